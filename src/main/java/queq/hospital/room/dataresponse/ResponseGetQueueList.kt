/*
 * Response carrying the room queue list; the list has no default.
 */
package queq.hospital.room.dataresponse

import java.util.ArrayList

import queq.hospital.room.dataresponse.RoomQueueList

data class ResponseGetQueueList(var room_queue_list:ArrayList<RoomQueueList>): ResponseReturn()
