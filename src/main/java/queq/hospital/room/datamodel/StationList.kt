/*
 * Describes one station with its queue prefix and waiting count, read from JSON by Gson.
 */
package queq.hospital.room.datamodel

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin emits a no-argument constructor, so Gson keeps
 * these defaults for keys missing from the JSON.
 */
data class StationList (
        @SerializedName("station_id")
        var station_id: Int = 0,

        @SerializedName("station_code")
        var station_code: String = "",

        @SerializedName("station_name")
        var station_name: String = "",

        @SerializedName("queue_prefix")
        var queue_prefix: String = "",

        @SerializedName("hospital_id")
        var hospital_id: Int = 0,

        @SerializedName("queue_number_type")
        var queue_number_type: Int = 0,

        @SerializedName("queue_waiting")
        var queue_waiting: Int = 0
)
