/*
 * Keeps room_list as an untyped Gson JsonArray, which defaults to an empty array.
 */
package queq.hospital.room.dataresponse

import com.google.gson.JsonArray

data class ResponseRoomList(var room_list: JsonArray = JsonArray()): ResponseReturn()
