/*
 * Serializable bundle that carries the queue, a file suffix and the duplicate-check flag for a
 * station transfer.
 */
package queq.hospital.room.activity.status.station

import queq.hospital.room.datamodel.Queue
import java.io.Serializable

class TransferStationArgument(var queue: Queue, var suffixFile: String = "", var isCheckQueue: Boolean) : Serializable {
}
