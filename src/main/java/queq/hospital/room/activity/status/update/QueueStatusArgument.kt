/*
 * Serializable bundle for the status screen: the queue, its status choices, the steal and
 * duplicate-check flags, and a comment.
 */
package queq.hospital.room.activity.status.update

import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datamodel.StatusData
import java.io.Serializable

class QueueStatusArgument(var queue: Queue, var statusData: List<StatusData>, var isSteal: Boolean, var isCheckQueue: Boolean, var comment: String) : Serializable {
}
