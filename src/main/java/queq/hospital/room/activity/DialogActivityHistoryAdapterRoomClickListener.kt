/*
 * A click listener that shows a bubble showcase with a fixed title, using the adapter's activity
 * as host. The bubble points at the room-name view of the clicked history row and has a black
 * background.
 */
package queq.hospital.room.activity

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.View

import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder

import queq.hospital.room.R

class DialogActivityHistoryAdapterRoomClickListener(private var adapter: DialogActivity.HistoryAdapter,private var holder: RecyclerView.ViewHolder) : View.OnClickListener{

    override fun onClick(v: View?) {
        // This throws if the adapter's activity is null or if the holder is not a
        // DialogActivity.Holder.
        BubbleShowCaseBuilder(adapter.activity!!)
                .title("เวลาส่งต่อคิว")
                .titleTextSize(15)
                .targetView((holder as DialogActivity.Holder).itemRoomName)
                .backgroundColor(ContextCompat.getColor(adapter.activity!!, R.color.colorBlack))
                .show()
    }
}
