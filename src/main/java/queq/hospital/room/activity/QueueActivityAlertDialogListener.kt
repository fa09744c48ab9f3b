/*
 * Dialog click listener whose onClick makes no change to the dialog.
 */
package queq.hospital.room.activity

import android.content.DialogInterface

internal object QueueActivityAlertDialogListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
    }

}
