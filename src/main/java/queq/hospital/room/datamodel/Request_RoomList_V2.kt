/*
 * Pairs a room id with a station id, both nullable and defaulting to 0.
 */
package queq.hospital.room.datamodel

class Request_RoomList_V2(
        var room_id: Int ?= 0,
        var station_id: Int ?= 0
)
