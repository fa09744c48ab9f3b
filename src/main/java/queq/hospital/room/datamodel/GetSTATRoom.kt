/*
 * A serializable room snapshot with its id, name, done and waiting queue counts, status and
 * reason.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

class GetSTATRoom : Serializable {

    var room_id = 0
    var num_queues_done = 0
    var num_queues_wait = 0
    var status = 0
    var room_name = ""
    var reason_text = ""

}
