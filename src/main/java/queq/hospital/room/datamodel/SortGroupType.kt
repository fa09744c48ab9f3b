/*
 * Gson wrapper that reads the JSON "groupType" array into a list of GroupType objects.
 */
package queq.hospital.room.datamodel

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class SortGroupType (
    @SerializedName("groupType") var groupType: ArrayList<GroupType>
)
