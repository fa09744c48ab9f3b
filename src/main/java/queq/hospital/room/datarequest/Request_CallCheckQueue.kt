package queq.hospital.room.datarequest

/**
 * The GetQueueList request; Request_CallCheckQueue_V2 adds station_list.
 */
class Request_CallCheckQueue(
    var search_text: String,
    var status: Int,
    var page_size: Int,
    var page_index: Int
)
