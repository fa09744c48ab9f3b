package queq.hospital.room.datamodel

import java.io.Serializable
import java.util.ArrayList

//Response getSTATStation
data class GetSTATStation(
    var num_queues_all: Int? = 0,
    var num_queues_mobile: Int? = 0,
    var num_queues_station: Int? = 0,
    var room_list: ArrayList<RoomList>,
    var return_code: String? = "",
    var return_message: String? = ""
) : Serializable
