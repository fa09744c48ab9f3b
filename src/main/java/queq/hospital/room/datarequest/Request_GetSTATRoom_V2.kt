/*
 * Wraps a mutable ArrayList of Request_RoomList_V2 entries, which come from the datamodel package.
 */
package queq.hospital.room.datarequest

import java.util.ArrayList

import queq.hospital.room.datamodel.Request_RoomList_V2

class Request_GetSTATRoom_V2 (
    var room_list : ArrayList<Request_RoomList_V2>
)
