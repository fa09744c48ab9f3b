/*
 * Bundles the page config sections into one Serializable object; only version has a default, so
 * all six sections must be passed.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

data class DataConfigLanguage (
    var version: String? = "",
    var login_page : DataConfigLogIn,
    var main_page : DataConfigMain,
    var check_queue_page : DataConfigCheckQueue,
    var scan_page : DataConfigScanQR,
    var setting_page : DataConfigSetting,
    var room_page : DataConfigRoom
) : Serializable
