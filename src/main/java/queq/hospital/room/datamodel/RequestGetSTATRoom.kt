/*
 * Pairs a station id with a room id. room_id defaults to -1 and station_id to 0.
 */
package queq.hospital.room.datamodel

data class RequestGetSTATRoom(var station_id: Int=0,
                              var room_id: Int = -1)
