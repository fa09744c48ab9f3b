/*
 * Its empty body adds no action beyond what the dialog itself does when a button is clicked.
 */
package queq.hospital.room.activity.status.update

import android.content.DialogInterface

/**
 * A stateless singleton, so one instance can serve any dialog; a click runs nothing here.
 */
object NoOpDialogClickListener4 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
