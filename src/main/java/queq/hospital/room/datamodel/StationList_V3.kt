/*
 * Holds a station list with a return code and message, each mapped by Gson from its snake_case
 * JSON key.
 */
package queq.hospital.room.datamodel

import com.google.gson.annotations.SerializedName

data class StationList_V3(

        @SerializedName("station_list")
        var station_list : ArrayList<StationList>,

        @SerializedName("return_code")
        var return_code : String ="",

        @SerializedName("return_message")
        var return_message : String =""

)
