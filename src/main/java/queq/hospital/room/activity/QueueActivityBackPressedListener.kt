/*
 * Dialog click listener that dismisses the dialog whose button was clicked.
 */
package queq.hospital.room.activity

import android.content.DialogInterface

internal object QueueActivityBackPressedListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }

}
