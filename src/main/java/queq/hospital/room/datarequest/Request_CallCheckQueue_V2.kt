package queq.hospital.room.datarequest

/**
 * One page of the queues of the stations and rooms in station_list. status 9999 means every
 * status; page_index starts at 1.
 */
class Request_CallCheckQueue_V2(
    var search_text: String,
    var status: Int,
    var page_size: Int,
    var page_index: Int,
    var station_list: ArrayList<StationList_V3>
)
