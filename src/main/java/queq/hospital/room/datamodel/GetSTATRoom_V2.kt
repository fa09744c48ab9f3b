package queq.hospital.room.datamodel

import java.io.Serializable
import java.util.ArrayList

//Response getSTATRoom V.2
data class GetSTATRoom_V2(
    var num_queues_all: Int? = 0,
    var num_queues_done: Int? = 0,
    var num_queues_wait: Int? = 0,
    var queue_type_list: ArrayList<QueueTypeList>,
    var return_code: String? = "",
    var return_message: String? = ""
) : Serializable
