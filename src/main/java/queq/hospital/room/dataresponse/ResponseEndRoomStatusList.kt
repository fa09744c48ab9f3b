/*
 * Gson-mapped response holding room status entries, each with a description, a name and a numeric
 * id.
 */
package queq.hospital.room.dataresponse

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ResponseEndRoomStatusList : ResponseReturn() {
    @SerializedName("room_status_list")
    var roomStatusList: List<RoomStatusList> = ArrayList()

    class RoomStatusList {
        @SerializedName("status_desc")
        var statusDesc: String? = null

        @SerializedName("status_name")
        var statusName: String? = null

        // Keeps -999 when status_id is missing from the JSON, because this class has a no-arg
        // constructor.
        @SerializedName("status_id")
        var statusId = -999
    }
}
