/*
 * Pairs a mutable queue_id with a room_id; both are required non-null Ints.
 */
package queq.hospital.room.datarequest

class RequestRetryCallQueue(
    var queue_id: Int,
    var room_id: Int
)
