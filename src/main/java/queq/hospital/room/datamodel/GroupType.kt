/*
 * Gson model that reads the JSON keys "group1" to "group4" into four separate lists.
 */
package queq.hospital.room.datamodel

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Each list holds its own Group class, although all four share identical fields.
 */
class GroupType (
    @SerializedName("group1") var group1: ArrayList<Group1> ,
    @SerializedName("group2") var group2: ArrayList<Group2> ,
    @SerializedName("group3") var group3: ArrayList<Group3> ,
    @SerializedName("group4") var group4: ArrayList<Group4>
        )
