/*
 * Maps one queue record from a JSON payload through Gson, with every property bound to its wire
 * key by @SerializedName. Dates and times stay as the raw strings received, and nothing here
 * parses or checks them.
 */
package queq.hospital.room.dataresponse

import com.google.gson.annotations.SerializedName

/**
 * No property has a default, so Kotlin code must pass all nineteen values. status_id and status
 * are separate keys and are kept apart. As a data class, equality and copy() cover every field.
 */
data class Response_QueueInfoList(
    @SerializedName("queue_id")
    var queue_id: Int,

    @SerializedName("hn_code")
    var hn_code: String,

    @SerializedName("hospital_id")
    var hospital_id: Int,

    @SerializedName("station_id")
    var station_id: Int,

    @SerializedName("status_id")
    var status_id: Int,

    @SerializedName("station_name")
    var station_name: String,

    @SerializedName("room_id")
    var room_id: Int,

    @SerializedName("room_name")
    var room_name: String,

    @SerializedName("queue_number_text")
    var queue_number_text: String,

    @SerializedName("status")
    var status: Int,

    @SerializedName("create_date")
    var create_date: String,

    @SerializedName("create_time")
    var create_time: String,

    @SerializedName("call_time")
    var call_time: String,

    @SerializedName("commit_time")
    var commit_time: String,

    @SerializedName("from_station_id")
    var from_station_id: Int,

    @SerializedName("comment")
    var comment: String,

    @SerializedName("create_by")
    var create_by: String,

    @SerializedName("update_by")
    var update_by: String,

    @SerializedName("update_time")
    var update_time: String

)
