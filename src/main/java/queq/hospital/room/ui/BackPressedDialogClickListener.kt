/*
 * Dialog button listener that dismisses the dialog whichever button was pressed.
 */
package queq.hospital.room.ui

import android.content.DialogInterface

object BackPressedDialogClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
