/*
 * Response carrying queue info entries, read from the JSON key queue_info_list, with no default
 * value.
 */
package queq.hospital.room.dataresponse

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class Response_GetQueueTransInfo( @SerializedName("queue_info_list")
                                  var queue_info_list: ArrayList<Response_QueueInfoList>): ResponseReturn()
