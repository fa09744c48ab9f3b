/*
 * Callback contract that the queue status presenter drives. It covers alerts, a progress flag, a
 * finish dialog and the transfer fragments, plus queries the view answers about station ids and
 * whether it has no room queue.
 */
package queq.hospital.room.activity.status.update

import queq.hospital.room.common.View
import queq.hospital.room.dataresponse.Response_RoomList
import queq.hospital.room.dataresponse.Response_StationList

interface QueueStatusView : View {

    fun onShowAlertMessage(message : String)
    fun onShowAlertMessageError(message: String)
    fun onAlertMessageNotSelected(message: String)
    fun callServiceApiSuccessfully()
    fun enabledProcessDialog(enabled: Boolean)
    fun onShowDialogLogin(message: String)

    fun onShowDialogFinish()
    fun getMultiStationId() : Int
    fun getMultiStationRoomId(): Int
    fun onShowTransferStationQueueFragment(stationList: Response_StationList)
    fun onShowTransferRoomFragment(roomList: Response_RoomList)
    fun isNoRoomQueue() : Boolean

}
