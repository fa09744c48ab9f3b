/*
 * Carries a user's first name, read from and written to JSON under the key firstName.
 */
package queq.hospital.room.datamodel

import com.google.gson.annotations.SerializedName

data class User(
        @SerializedName("firstName")
        var firstName: String
        ) {

}
