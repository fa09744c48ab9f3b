/*
 * Holds four top bar text labels, each nullable and defaulting to an empty string.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

data class TopBar (
        var txt_check_queue: String? = "",
        var txt_counter: String? = "",
        var txt_refresh: String? = "",
        var txt_setting: String? = ""
        ) : Serializable
