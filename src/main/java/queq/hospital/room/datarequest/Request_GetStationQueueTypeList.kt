/*
 * Holds one immutable station_id Int, which is set once at construction.
 */
package queq.hospital.room.datarequest

class Request_GetStationQueueTypeList(val station_id: Int)
