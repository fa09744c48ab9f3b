/*
 * Switch listener for the accept-queue toggle of QueueActivity. Turning it off starts the end-room
 * flow through the activity's server call and dialogs. Turning it on passes the activity a status
 * whose only set field is the START id.
 */
package queq.hospital.room.activity

import android.widget.CompoundButton

import queq.hospital.room.R
import queq.hospital.room.customlayout.WaitingQueueLayout
import queq.hospital.room.dataresponse.ResponseEndRoomStatusList

import timber.log.Timber

internal class QueueActivityEndRoomToggleListener(private val activity: QueueActivity) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Unchecked means ending the room. The toggle is closed first, then end statuses are
        // fetched.
        if (!isChecked) {
            activity.findViewById<WaitingQueueLayout>(R.id.layoutWaitingQueue).setCloseToggle()
            activity.getEndRoomStatus { list, returnCode, returnMessage ->
                if(returnCode == "0000") {
                    activity.openDialogEndRoom(list)
                } else {
                    activity.alertDialog(returnMessage, returnCode)
                }
            }
        } else {
            // Checked means accepting queues. A fresh status carrying only the START id is handed
            // to the activity.
            val statusAccept = ResponseEndRoomStatusList.RoomStatusList()
            statusAccept.statusId = WaitingQueueLayout.START
            Timber.e("WaitingQueueLayout.START : 2")

            activity.setAcceptQueueFlag(statusAccept)
        }
    }

}
