/*
 * Wraps a list of RoomList entries as a ResponseReturn, initially empty.
 */
package queq.hospital.room.dataresponse

import java.util.ArrayList

import queq.hospital.room.dataresponse.RoomList

data class MultiRoomList(var multi_room: ArrayList<RoomList> = arrayListOf()): ResponseReturn()
