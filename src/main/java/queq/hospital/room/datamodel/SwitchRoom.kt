/*
 * Adds one room's station and queue settings, including its queue prefix and number type, to the
 * ResponseReturn fields.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

import queq.hospital.room.dataresponse.ResponseReturn

class SwitchRoom: ResponseReturn(), Serializable {
    var online : Int = 0
    var queue_number_type: Int = 0
    var room_id: Int = 0
    var station_id: Int = 0
    var station_mode: Int = 0
    var station_code: String = ""
    var station_name: String = ""
    var queue_prefix: String = ""

    var room_name : String = ""
}
