/*
 * Click listener for one history row: a click shows a bubble titled with the status text, pointed
 * at that holder's itemIcon and drawn on the adapter's activity with a black background. Each
 * click builds and shows a new bubble.
 */
package queq.hospital.room.activity

import android.view.View

import androidx.core.content.ContextCompat

import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder

import queq.hospital.room.R

/**
 * status is captured per bind, so the bubble names the row it was created for.
 */
class DialogActivityHistoryAdapterStatusClickListener(private var holder: DialogActivity.Holder,private var adapter: DialogActivity.HistoryAdapter,private var status : String) : View.OnClickListener{

    override fun onClick(v: View?) {
        // Throws if the adapter's activity is null.
        BubbleShowCaseBuilder(adapter.activity!!)
                .title("สถานะ : $status")
                .titleTextSize(17)
                .targetView(holder.itemIcon)
                .backgroundColor(ContextCompat.getColor(adapter.activity!!, R.color.colorBlack))
                .show()
    }
}
