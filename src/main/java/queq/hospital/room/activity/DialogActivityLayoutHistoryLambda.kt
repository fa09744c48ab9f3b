/*
 * Wraps a DialogActivity as a callable: each invoke builds a new bubble with the same title as the
 * queue number bubble, pointed at the activity's layoutHistory view on a black background.
 */
package queq.hospital.room.activity

import androidx.core.content.ContextCompat

import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder

import kotlinx.android.synthetic.main.view_dialog_history2.*

import queq.hospital.room.R

/**
 * As a no-argument function type, it can be passed wherever a lambda is expected. It points a
 * bubble at layoutHistory.
 */
class DialogActivityLayoutHistoryLambda(private var dialogActivity: DialogActivity
) : () -> Unit {
    override fun invoke() {
        showLayoutHistory()
    }

    private fun showLayoutHistory(){
        BubbleShowCaseBuilder(dialogActivity)
                .title("เลขคิว")
                .targetView(dialogActivity.layoutHistory)
                .backgroundColor(ContextCompat.getColor(dialogActivity, R.color.colorBlack))
                .show()
    }
}
