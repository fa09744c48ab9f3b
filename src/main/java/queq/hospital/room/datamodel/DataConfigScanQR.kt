/*
 * Wraps one serializable nullable text value that has no default, so callers must supply it.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

data class DataConfigScanQR(
        var txt_title_scan : String?
        ) : Serializable
