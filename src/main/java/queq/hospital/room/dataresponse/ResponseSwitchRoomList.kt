/*
 * Response holding SwitchRoom entries under station_list, which starts empty.
 */
package queq.hospital.room.dataresponse

import java.util.ArrayList

import queq.hospital.room.datamodel.SwitchRoom

class ResponseSwitchRoomList : ResponseReturn() {
    var station_list: ArrayList<SwitchRoom> = ArrayList()

    /**
     * Alias for station_list, so reads and writes go to the same field.
     */
    var roomList: ArrayList<SwitchRoom>
        get() = station_list
        set(value) {
            station_list = value
        }
}
