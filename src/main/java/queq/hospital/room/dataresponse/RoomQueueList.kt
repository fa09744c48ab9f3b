package queq.hospital.room.dataresponse

/**
 * One queue of GetQueueList_V3. station_list holds its steps, oldest first; the property names are
 * the JSON keys.
 */
data class RoomQueueList(
    var queue_number_text: String = "",
    var queue_type_id: Int = 0,
    var patient_type_id: Int = 0,
    var customer_level_id: Int? = null,
    var hn_code: String? = "",
    var citizen_id: String? = "",
    var appointment_slot_time: String? = "",
    var qr_url: String? = "",
    var station_list: ArrayList<Response_QueueInfoList> = arrayListOf()
)
