/*
 * Describes one queue type for a station as Gson reads it from JSON, with each property tied to
 * its key by @SerializedName.
 */
package queq.hospital.room.dataresponse

import com.google.gson.annotations.SerializedName

/**
 * color is kept as the received string without parsing, and priority_no and order_no are stored
 * without range checks.
 */
data class Response_QueueTypeList(
    @SerializedName("station_id")
    var station_id: Int,

    @SerializedName("queue_type_id")
    var queue_type_id: Int,

    @SerializedName("queue_type_prefix")
    var queue_type_prefix: String,

    @SerializedName("queue_type_name")
    var queue_type_name: String,

    @SerializedName("color")
    var color: String,

    @SerializedName("priority_no")
    var priority_no: Int,

    @SerializedName("order_no")
    var order_no: Int,

    @SerializedName("status")
    var status: Int
)
