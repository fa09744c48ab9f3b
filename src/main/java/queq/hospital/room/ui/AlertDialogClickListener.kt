/*
 * Dialog button listener that ignores every click and leaves the dialog open.
 */
package queq.hospital.room.ui

import android.content.DialogInterface

object AlertDialogClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
