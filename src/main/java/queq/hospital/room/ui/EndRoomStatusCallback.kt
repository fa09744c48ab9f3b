/*
 * Adapts a four-argument result callback to a three-argument one. The list, return code and
 * message are passed straight through, and the throwable is dropped.
 */
package queq.hospital.room.ui

import queq.hospital.room.dataresponse.ResponseEndRoomStatusList.RoomStatusList

class EndRoomStatusCallback(private val callBack : (MutableList<RoomStatusList>, String, String) -> Unit) : (MutableList<RoomStatusList>, String, String, Throwable) -> Unit {

    override fun invoke(list: MutableList<RoomStatusList>, returnCode: String, returnMessage: String, exception: Throwable) {
        callBack(list, returnCode, returnMessage)
    }

}
