/*
 * Data class wrapping one queue_id, so its equals and hashCode follow only that value.
 */
package queq.hospital.room.datarequest

data class Request_SemiDetailQueue(
    var queue_id: Int
)
