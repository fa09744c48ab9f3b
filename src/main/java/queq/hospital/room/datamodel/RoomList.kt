/*
 * Holds one room's queue counts and status alongside its station, as a Serializable value that can
 * be passed whole.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

/**
 * Every property accepts null but starts as 0 or an empty string.
 */
data class RoomList (
        var station_id: Int? = 0,
        var station_name: String? = "",

        var room_id: Int? = 0,
        var room_name: String? = "",
        var status: Int? = 0,
        var reason_text: String? = "",
        var num_queues_stat: Int? = 0,
        var num_queues_done: Int? = 0,
        var num_queues_wait: Int? = 0,

        var order: Int? = 0
        ) : Serializable
