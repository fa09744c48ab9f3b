/*
 * Room record with a default on every field, so RoomList() needs no arguments.
 */
package queq.hospital.room.dataresponse

data class RoomList(
    var room_id: Int = 0,
    var room_name: String = "",
    var station_id: Int = 0
)
