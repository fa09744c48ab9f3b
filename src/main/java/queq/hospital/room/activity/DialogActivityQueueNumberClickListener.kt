/*
 * Click listener that ignores the clicked view: every click shows the same bubble, built on the
 * DialogActivity and drawn with a black background.
 */
package queq.hospital.room.activity

import android.view.View

import androidx.core.content.ContextCompat

import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder

import kotlinx.android.synthetic.main.view_dialog_history2.*

import queq.hospital.room.R

/**
 * Points a bubble at the queue number. The synthetic import resolves tvQueueNumber from the
 * activity's layout.
 */
class DialogActivityQueueNumberClickListener(private var dialogActivity: DialogActivity
                                          ) : View.OnClickListener{

    override fun onClick(v: View?) {
        // A new bubble is built and shown on each click; this class keeps no reference to it.
        BubbleShowCaseBuilder(dialogActivity)
                .title("เลขคิว")
                .targetView(dialogActivity.tvQueueNumber)
                .backgroundColor(ContextCompat.getColor(dialogActivity, R.color.colorBlack))
                .show()
    }
}
