/*
 * Carries a queue, a file suffix and a check-queue flag, as Serializable.
 */
package queq.hospital.room.activity.status.room

import java.io.Serializable
import queq.hospital.room.datamodel.Queue

class TransferRoomArgument(
    var queue: Queue,
    var suffixFile: String,
    var isCheckQueue: Boolean
) : Serializable
