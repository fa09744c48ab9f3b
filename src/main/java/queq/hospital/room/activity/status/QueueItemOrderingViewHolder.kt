/*
 * Binds one row of a RecyclerView of queue items and switches its look between selected,
 * unselected, drag, shown and hidden states. Each view is found once on first access and then
 * cached, and each method changes visibility, images or alpha on only some of these views.
 * Whatever a method leaves alone keeps the value from earlier calls, so how a row looks depends on
 * the order of calls. clickLongMoveItem attaches the touch listener to the status icon, which acts
 * as the drag handle and appears only when a listener is given.
 */
package queq.hospital.room.activity.status

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import queq.hospital.room.FontAwesome
import queq.hospital.room.R

import timber.log.Timber

class QueueItemOrderingViewHolder(view: View): RecyclerView.ViewHolder(view) {

    /**
     * Each lazy runs findViewById on the first read and reuses that view on later reads.
     */
    val mIvIconType1 by lazy { view.findViewById<ImageView>(R.id.ivIconType1) }
    val mIvIconType2 by lazy { view.findViewById<ImageView>(R.id.ivIconType2) }
    val mIvStatusIcon by lazy { view.findViewById<ImageView>(R.id.ivStatusIcon) }
    val mTextStatus by lazy { view.findViewById<TextView>(R.id.tvStatus) }
    val tvAmountQue by lazy { view.findViewById<TextView>(R.id.tvAmountQue) }
    val mRootView by lazy { view.findViewById<LinearLayout>(R.id.rootView) }
    val ivSelectItem by lazy { view.findViewById<ImageView>(R.id.ivSelectItem) }
    val ivSelectTransfer by lazy { view.findViewById<ImageView>(R.id.ivSelectTransfer) }
    val iconTypeAwesome1 by lazy { view.findViewById<FontAwesome>(R.id.iconTypeAwesome1) }
    val iconTypeAwesome2 by lazy { view.findViewById<FontAwesome>(R.id.iconTypeAwesome2) }
    val iconAddItem by lazy { view.findViewById<CardView>(R.id.buttonAdd) }
    val iconDeleteItem by lazy { view.findViewById<CardView>(R.id.buttonDelete) }

    /**
     * The "room" and "department" branches set the same views the same way. Any other status only
     * shows the transfer check and makes ivSelectItem invisible, so the status icon and amount
     * text keep their previous visibility.
     */
    fun setSelectedItem(context: Context, status: String){
        when(status){
            //เลือกห้อง
            "room" -> {
                Timber.d("setSelectedItem 1: " + status)
                ivSelectTransfer.setImageResource(R.drawable.icon_selected)
                ivSelectTransfer.visibility = VISIBLE
                mIvStatusIcon.visibility = GONE
                ivSelectItem.visibility = GONE
                tvAmountQue.visibility = VISIBLE
            }
            //เลือกรายการ
            "department" -> {
                Timber.d("setSelectedItem 2: " + status)
                ivSelectTransfer.setImageResource(R.drawable.icon_selected)
                ivSelectTransfer.visibility = VISIBLE
                mIvStatusIcon.visibility = GONE
                ivSelectItem.visibility = GONE
                tvAmountQue.visibility = VISIBLE
            }
            else -> {
                Timber.d("setSelectedItem 3: " + status)
                ivSelectTransfer.setImageResource(R.drawable.icon_selected)
                ivSelectItem.visibility = INVISIBLE
                ivSelectTransfer.visibility = VISIBLE
            }
        }
    }

    /**
     * Unlike setSelectedItem, every branch here resets the row background. The default branch
     * leaves mIvStatusIcon untouched, so a drag handle shown earlier stays visible.
     */
    fun setUnSelectedItem(context: Context, status: String){
        when(status){
            //เลือกห้อง
            "room" -> {
                Timber.d("setUnSelectedItem 1: " + status)
                mRootView.setBackgroundResource(R.drawable.shape_background_item)
                ivSelectTransfer.visibility = INVISIBLE
                tvAmountQue.visibility = VISIBLE
                ivSelectItem.visibility = GONE
                mIvStatusIcon.visibility = GONE
            }
            //เลือกรายการ
            "department" -> {
                Timber.d("setUnSelectedItem 2: " + status)
                mRootView.setBackgroundResource(R.drawable.shape_background_item)
                ivSelectTransfer.visibility = INVISIBLE
                tvAmountQue.visibility = VISIBLE
                ivSelectItem.visibility = GONE
                mIvStatusIcon.visibility = GONE
            }
            else -> {
                Timber.d("setUnSelectedItem 3: " + status)
                mRootView.setBackgroundResource(R.drawable.shape_background_item)
                ivSelectItem.visibility = INVISIBLE
                ivSelectTransfer.visibility = INVISIBLE
                tvAmountQue.visibility = VISIBLE
            }
        }
    }

    /**
     * The reorder image is loaded while the icon stays hidden. It appears only once
     * clickLongMoveItem is given a non-null listener.
     */
    fun setShowDragItem(){
        mRootView.setBackgroundResource(R.drawable.shape_background_item)
        mIvStatusIcon.setImageResource(R.drawable.ic_reorder_black_24dp)
        mIvStatusIcon.visibility = GONE
        ivSelectTransfer.visibility = GONE
        tvAmountQue.visibility = GONE
        ivSelectItem.visibility = INVISIBLE
    }

    fun setShowItem(){
        iconDeleteItem.visibility = VISIBLE
        iconAddItem.visibility = GONE
        // Drawable alpha runs from 0 to 255, so 225 is close to opaque, while setHideItem's 50 is
        // faint.
        mRootView.background.alpha = 225
        mTextStatus.alpha = 1f
        mIvStatusIcon.alpha = 1f
    }

    fun setHideItem(){
        iconDeleteItem.visibility = GONE
        iconAddItem.visibility = VISIBLE
        // The row's text and status icon fade to 0.4, and the add button stays at full opacity so
        // it still reads as clickable.
        mRootView.background.alpha = 50
        iconAddItem.alpha = 1f
        mTextStatus.alpha = 0.4f
        mIvStatusIcon.alpha = 0.4f
    }

    /**
     * A null listener hides the handle and removes any earlier touch listener. A non-null one
     * shows the handle, and its Boolean result tells Android whether the touch was consumed. The
     * amount text is hidden in both cases.
     */
    fun clickLongMoveItem(listener: ((View, MotionEvent) -> Boolean)?){
        if(listener != null) {
            mIvStatusIcon.visibility = VISIBLE
        }else{
            mIvStatusIcon.visibility = GONE
        }
        tvAmountQue.visibility = GONE
        mIvStatusIcon.setOnTouchListener(listener)
    }
}
