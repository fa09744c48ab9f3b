/*
 * Holds a return code and message, both defaulting to empty strings. It is open to subclassing and
 * is Java Serializable.
 */
package queq.hospital.room.datamodel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class ReturnResponse(

    @SerializedName("return_code")
    var returnCode: String = "",

    @SerializedName("return_message")
    var returnMessage: String = ""

) : Serializable
