/*
 * Response listing statistics for each room: counts of done and waiting queues, status, name and
 * reason text.
 */
package queq.hospital.room.dataresponse

import java.util.ArrayList

class ResponseGetSTATRoom(var room_list: ArrayList<ResponseGetSTATRoom.GetSTATRoom>): ResponseReturn(){
    /**
     * Every field starts at zero or an empty string.
     */
    class GetSTATRoom {
        var num_queues_done: Int = 0
        var num_queues_wait: Int = 0
        var room_id: Int = 0
        var status: Int = 0
        var room_name: String = ""
        var reason_text: String = ""
    }
}
