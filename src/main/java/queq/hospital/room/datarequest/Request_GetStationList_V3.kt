/*
 * Wraps a read-only List of Request_StationList items, each carrying one station_id.
 */
package queq.hospital.room.datarequest

class Request_GetStationList_V3(var station_list : List<Request_StationList>)
