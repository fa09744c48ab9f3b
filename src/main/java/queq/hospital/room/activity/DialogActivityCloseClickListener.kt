/*
 * Click listener holding a DialogActivity; a click on any view it is set on finishes that
 * activity.
 */
package queq.hospital.room.activity

import android.view.View

/**
 * Closing only finishes this activity, returning to the screen beneath.
 */
class DialogActivityCloseClickListener(private var dialogActivity: DialogActivity
) : View.OnClickListener{

    override fun onClick(v: View?) {
        dialogActivity.finish()
    }
}
