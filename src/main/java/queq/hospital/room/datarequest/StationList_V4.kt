/*
 * Data class with a single station_id; Request_RoomList_V4 keeps these in its station_list.
 */
package queq.hospital.room.datarequest

data class StationList_V4(
    var station_id: Int
)
