/*
 * Holds a status text and a boolean flag that Gson reads and writes under the keys status and
 * status_boolean, defaulting to an empty string and true.
 */
package queq.hospital.room

import com.google.gson.annotations.SerializedName

data class StatusCall(
        @SerializedName("status")
        var status : String = "",
        @SerializedName("status_boolean")
        var status_boolean : Boolean = true
)
