/*
 * Response carrying queue type entries, read from the JSON key type_list, with no default value.
 */
package queq.hospital.room.dataresponse

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class Response_GetStationQueueTypeList( @SerializedName("type_list")
                                        var type_list: ArrayList<Response_QueueTypeList>): ResponseReturn()
