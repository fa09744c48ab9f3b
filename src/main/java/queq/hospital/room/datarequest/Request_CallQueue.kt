/*
 * Request body pairing a queue id with a room id.
 */
package queq.hospital.room.datarequest

class Request_CallQueue(
    var queue_id: Int,
    var room_id: Int
)
