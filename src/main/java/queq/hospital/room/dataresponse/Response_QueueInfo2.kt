/*
 * Adds a nullable queue list, filled by Gson from queue_list, to the fields of ResponseReturn; it
 * stays null when that key is absent.
 */
package queq.hospital.room.dataresponse

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList


class Response_QueueInfo2 : ResponseReturn(), Serializable {

    @SerializedName("queue_list")
    var queueList : ArrayList<Response_QueueInfoList>? = null
}
