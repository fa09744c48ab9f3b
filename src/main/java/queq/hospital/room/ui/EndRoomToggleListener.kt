/*
 * Handles the end-room toggle for QueueActivity. Turning it off closes the waiting-queue toggle
 * and requests end-room statuses. Turning it on sets the accept-queue flag with a new status whose
 * statusId is START.
 */
package queq.hospital.room.ui

import android.widget.CompoundButton

import queq.hospital.room.R
import queq.hospital.room.customlayout.WaitingQueueLayout
import queq.hospital.room.dataresponse.ResponseEndRoomStatusList.RoomStatusList

class EndRoomToggleListener(private val activity : QueueActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        if (!isChecked) {
            activity.findViewById<WaitingQueueLayout>(R.id.layoutWaitingQueue).setCloseToggle()
            activity.getEndRoomStatus { endRoomStatusList, returnCode, returnMessage ->
                if (returnCode == "0000") {
                    activity.openDialogEndRoom(endRoomStatusList)
                } else {
                    activity.alertDialog(returnMessage, returnCode)
                }
            }
        } else {
            activity.setAcceptQueueFlag(RoomStatusList().also { roomStatus ->
                roomStatus.statusId = WaitingQueueLayout.START
            })
        }
    }
}
