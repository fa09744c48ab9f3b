/*
 * Bundles a queue_id, a room_id and a required non-null comment string, all mutable.
 */
package queq.hospital.room.datarequest

class Request_AssignMoveQueue(
    var queue_id: Int,
    var room_id: Int,
    var comment: String
)
