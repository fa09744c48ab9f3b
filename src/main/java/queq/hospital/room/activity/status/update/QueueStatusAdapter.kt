/*
 * Shows a queue's status options as a list that can be reordered and selected, built on
 * OrderItemRecyclerView, and reports choices through the callback lambda. Each bind works in one
 * of two modes. When isDragItem is false, taps select items by primaryId in mKeyItem, one or many
 * depending on isMultiSelect, and send the status and transfer flag to the callback. When it is
 * true, rows show drag handles and hide/show toggles that rewrite the working list. saveDataStatus
 * persists that working list, so it holds edits only after a drag-mode bind has copied items into
 * it.
 */
package queq.hospital.room.activity.status.update

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.status.QueueItemOrderingViewHolder
import queq.hospital.room.common.OrderItemRecyclerView
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.StatusData
import queq.hospital.room.helper.OrderingItemCacheFileHelper
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.saveStatus
import queq.hospital.room.utils.setDataStatusIsShowItem
import kotlin.properties.Delegates
import timber.log.Timber

class QueueStatusAdapter(var context: Context,
                         cacheFileHelper: OrderingItemCacheFileHelper,
                         private val argument: QueueStatusArgument,
                         private val callback: (String, Int) -> Unit) : OrderItemRecyclerView<StatusData, RecyclerView.ViewHolder>(cacheFileHelper) {
    /**
     * Assigned on every bind before use; reading a Delegates.notNull property before it is set
     * throws IllegalStateException.
     */
    private var string: DataConfigLanguage by Delegates.notNull()
    /**
     * Also assigned in each bind; saveDataStatus reads it on the non-steal path, so that path
     * throws until at least one row has been bound.
     */
    private var pref: PreferencesManager by Delegates.notNull()
    /**
     * Working copy of the statuses that saveDataStatus stores; it is replaced with items in drag
     * mode and rewritten by the hide/show handlers.
     */
    private var list: List<StatusData> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.custom_view_queue_item, parent, false)
        return QueueItemOrderingViewHolder(v)
    }

    /**
     * In steal mode, stores the list only in Hawk under its own key. Otherwise, publishes it to
     * GlobalVar and saves it per room and station, logging any failure instead of throwing it.
     */
    fun saveDataStatus(isSteal: Boolean) {
        if (isSteal) {
            Hawk.put("getStatusListSteal",list)
        } else {
            GlobalVar.responseStatusList = list
            try {
                saveStatus(pref.currentRoomID, pref.stationID, isSteal,list.toMutableList())
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.e("saveStatusAdapter : " + e.message + " / " + e.cause)
            }
        }
    }

    /**
     * Every toggled view is reset first because a recycled holder keeps the state of the row it
     * showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        pref = PreferencesManager(context)
        val item = holder as QueueItemOrderingViewHolder
        val data = items[position]
        string = getDataConfigLanguage(context)
        item.mIvIconType1.setBackgroundResource(R.color.colorWhite)
        item.ivSelectItem.visibility = View.GONE
        item.ivSelectTransfer.visibility = View.GONE
        item.iconTypeAwesome1.visibility = View.GONE
        item.iconTypeAwesome2.visibility = View.GONE
        // A status name that contains a marker word picks an icon and has the marker removed from
        // the shown text, e.g. "icon_bag Done" shows "Done" with the end-case icon.
        if (data.status_name.contains("icon_bag")) {
            item.mIvIconType2.visibility = View.VISIBLE
            item.mIvIconType2.setBackgroundResource(R.drawable.icon_end_case)
            item.mTextStatus.text = data.status_name.replace("icon_bag", "").trim()
        } else if (data.status_name.contains("icon_close")) {
            item.mIvIconType2.visibility = View.VISIBLE
            item.mIvIconType2.setBackgroundResource(R.drawable.icon_disconnect)
            item.mTextStatus.text = data.status_name.replace("icon_close", "").trim()
        } else if (data.status == 1 || data.status == -3) {
            val isCurrentRoom = argument.queue.r_id == pref.currentRoomID
            var txt: String? = " "
            if (isCurrentRoom) {
                txt = if (argument.queue.status_id != 1) {
                    string.main_page.adapter_queue.txt_call_queue
                } else {
                    string.main_page.adapter_queue.txt_call_again
                }
            } else {
                txt = string.main_page.txt_steal_call_queue
            }
            item.mIvIconType2.visibility = View.VISIBLE
            item.mIvIconType2.setBackgroundResource(R.drawable.sound_icon)
            item.mTextStatus.text = txt
        } else {
            item.mIvIconType2.visibility = View.GONE
            item.mTextStatus.text = data.status_name
        }
        item.tvAmountQue.visibility = View.VISIBLE
        // Each row starts unselected so a recycled holder loses any old highlight; the selection
        // is applied again below if primaryId is in mKeyItem.
        item.setUnSelectedItem(context, "")
        if (!isDragItem) {
            Timber.d("setShowDragItem 1 : $isDragItem")
            if (mKeyItem.indexOf(data.primaryId) != -1) {
                item.setSelectedItem(context, "")
            }
            item.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The key is looked up at click time, not at bind time, because mKeyItem may
                    // have changed since the row was bound.
                    val index = mKeyItem.indexOf(data.primaryId)
                    // Multi-select toggles this id in or out of mKeyItem and redraws only this
                    // row.
                    if (isMultiSelect) {
                        if (index != -1) {
                            mKeyItem.removeAt(index)
                        } else {
                            mKeyItem.add(data.primaryId)
                        }
                        notifyItemChanged(position)
                    } else {
                        // Single-select keeps at most one key: it overwrites slot 0 and refreshes
                        // the old row before the new one.
                        if (mKeyItem.isNotEmpty()) {
                            val selected = items.indexOfFirst { data.primaryId == mKeyItem[0] }
                            if (selected == -1) {
                                notifyDataSetChanged()
                            } else {
                                notifyItemChanged(selected)
                            }
                            mKeyItem[0] = data.primaryId
                        } else {
                            mKeyItem.add(data.primaryId)
                        }
                        notifyItemChanged(position)
                    }
                    // The listener fires on every click before the callback, whether the id was
                    // added or removed.
                    if (onSelectItemListener != null) {
                        onSelectItemListener!!()
                    }
                    callback.invoke(data.status.toString(), data.is_transfer)
                }
            })
            // Clears any touch handler left over from drag mode on this recycled holder.
            item.clickLongMoveItem(null)
        } else {
            item.setShowDragItem()
            // Points the working list at the adapter items, so hide/show edits and saveDataStatus
            // follow the shown order.
            list = items
            if (!data.isHideItem) {
                item.setShowItem()
            } else {
                item.setHideItem()
            }
            item.iconDeleteItem.setOnClickListener { v: View? ->
                list = setDataStatusIsShowItem(true, data.status, list)
                item.setHideItem()
            }
            item.iconAddItem.setOnClickListener { v: View? ->
                list = setDataStatusIsShowItem(false, data.status, list)
                item.setShowItem()
            }

            // Reports drag mode, with this row's transfer flag, on each bind in drag mode.
            callback.invoke("drag",data.is_transfer)
            // A drag starts when the touch goes down; returning false leaves the event unconsumed.
            item.clickLongMoveItem { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    startDragViewHolder?.invoke(holder)
                }
                false
            }
        }
    }

    /**
     * Maps each key in mKeyItem back to its current item, in selection order, and drops keys whose
     * item is no longer in items.
     */
    override val itemSelected: List<StatusData> get() {
        val result: MutableList<StatusData> = ArrayList()
        if (mKeyItem.isNotEmpty()) {
            for (item in mKeyItem) {
                val index = items.indexOfFirst { it.primaryId == item }
                if (index != -1) {
                    result.add(items[index])
                }
            }
        }
        return result
    }


    /**
     * Highlights a row picked up for reordering; onItemOrderingClearView restores the normal
     * background.
     */
    override fun onItemOrderingSelectedView(holder: RecyclerView.ViewHolder) {
        val item = holder as QueueItemOrderingViewHolder
        item.mRootView.setBackgroundResource(R.drawable.background_input_select)
    }

    override fun onItemOrderingClearView(holder: RecyclerView.ViewHolder) {
        val item = holder as QueueItemOrderingViewHolder
        item.mRootView.setBackgroundResource(R.drawable.shape_background_item)
    }

    /**
     * No bind hook is given to the base class.
     */
    override val bindingViewHolderListener: OrderItemRecyclerView.BindingViewHolderListener? get() {
        return null
    }

}
