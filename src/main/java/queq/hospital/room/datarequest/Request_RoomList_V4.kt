/*
 * Data class combining room_id, the only_indepartment flag and an ArrayList of StationList_V4;
 * generated equality compares all three.
 */
package queq.hospital.room.datarequest

import java.util.ArrayList

data class Request_RoomList_V4(
    var only_indepartment: Boolean,
    var room_id: Int,
    var station_list: ArrayList<StationList_V4>
)
