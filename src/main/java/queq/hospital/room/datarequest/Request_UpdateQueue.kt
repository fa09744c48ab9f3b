package queq.hospital.room.datarequest

/**
 * Built empty and filled through its properties.
 */
class Request_UpdateQueue(
    var queue_id: Int = 0,
    var status: Int = 0,
    var room_id: Int = 0
)
