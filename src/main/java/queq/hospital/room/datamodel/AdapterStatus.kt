/*
 * Wraps one nullable queue string, empty by default, as serializable data.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

data class AdapterStatus (
        var txt_queue : String?  = "") : Serializable {
}
