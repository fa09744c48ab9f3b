/*
 * Gson model that pairs a JSON "type" string with an integer "weight".
 */
package queq.hospital.room.datamodel

import com.google.gson.annotations.SerializedName

data class Group1(
    @SerializedName("type") var type : String ,
    @SerializedName("weight") var weight : Int
)
