/*
 * Wraps a mutable list of room requests that starts empty. The setter swaps in the caller's list
 * reference.
 */
package queq.hospital.room.datamodel

class MRequestGetSTATRoom {

    var room_list: ArrayList<RequestGetSTATRoom> = arrayListOf()

    fun getRoomList(): ArrayList<RequestGetSTATRoom> {
        return room_list
    }

    fun setRoomList(room_list: ArrayList<RequestGetSTATRoom>) {
        this.room_list = room_list
    }
}
