/*
 * Adapts a four-argument result handler to a three-argument callBack. It passes the room status
 * list, return code and return message through unchanged, and it drops the Throwable, so callBack
 * never sees the exception.
 */
package queq.hospital.room.activity

import queq.hospital.room.dataresponse.ResponseEndRoomStatusList

internal class QueueActivityEndRoomStatusCallback(
    private val callBack: (list : List<ResponseEndRoomStatusList.RoomStatusList>, returnCode : String, returnMessage : String) -> Unit
) : (List<ResponseEndRoomStatusList.RoomStatusList>, String, String, Throwable) -> Unit {

    override fun invoke(list: List<ResponseEndRoomStatusList.RoomStatusList>, returnCode: String, returnMessage: String, exception: Throwable) {
        callBack(list, returnCode, returnMessage)
    }

}
