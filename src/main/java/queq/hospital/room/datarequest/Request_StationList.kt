/*
 * Holds one mutable station_id and serves as the element type of Request_GetStationList_V3's list.
 */
package queq.hospital.room.datarequest

class Request_StationList(var station_id: Int)
