/*
 * Adapter for the reorderable station list, built on OrderItemRecyclerView. The base class
 * receives the cache file helper and calls back into this class as its BindingViewHolderListener.
 * Each row shows the station name, its waiting count with a localized label, and a dimmed name
 * when status is not 1. In drag mode each row can be hidden or shown. The resulting list stays in
 * list until saveStationData writes it to Hawk and passes it to saveStation with the current room
 * and station IDs.
 */
package queq.hospital.room.activity.status.station

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.hawk.Hawk

import kotlin.properties.Delegates

import queq.hospital.room.R
import queq.hospital.room.activity.status.QueueItemOrderingViewHolder
import queq.hospital.room.common.OrderItemRecyclerView
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.StationData
import queq.hospital.room.helper.OrderingItemCacheFileHelper
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.saveStation
import queq.hospital.room.utils.setDataStationIsShowItem

class TransferStationAdapter(var context: Context, cacheFileHelper: OrderingItemCacheFileHelper) :
        OrderItemRecyclerView<StationData, RecyclerView.ViewHolder>(cacheFileHelper),
        OrderItemRecyclerView.BindingViewHolderListener {
    var string by Delegates.notNull<DataConfigLanguage>()
    private val pref: PreferencesManager by lazy { PreferencesManager(context) }
    var list: List<StationData>? = null

    override val bindingViewHolderListener: BindingViewHolderListener? get() {
        return this@TransferStationAdapter
    }

    /**
     * Maps each key in mKeyItem, in key order, to the item whose primaryId equals the key after
     * toInt, and skips keys with no match. For keys 3 and 7 over items with primaryIds 7, 3 and 5,
     * it returns the item for 3, then the item for 7.
     */
    override val itemSelected: List<StationData> get() {
        val stationArray = ArrayList<StationData>()

        if (mKeyItem.isEmpty()) return stationArray


        for (id in mKeyItem) {
            var indexItem: Int = -1
            for ((index, item) in items.withIndex()) {
                if (item.primaryId == id.toInt()) {
                    indexItem = index
                    break
                }
            }

            if (indexItem != -1) {
                stationArray.add(items[indexItem])
            }
        }

        return stationArray


    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int): RecyclerView.ViewHolder {
        // Loaded here so that string is set before any bind reads it; the notNull delegate throws
        // if onBindViewHolder ran first.
        string = getDataConfigLanguage(context)
        return QueueItemOrderingViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.custom_view_queue_item, parent, false))
    }

    override fun onItemOrderingSelectedView(holder: RecyclerView.ViewHolder) {
        (holder as QueueItemOrderingViewHolder).mRootView.setBackgroundResource(R.drawable.background_input_select)
    }

    override fun onItemOrderingClearView(holder: RecyclerView.ViewHolder) {
        (holder as QueueItemOrderingViewHolder).mRootView.setBackgroundResource(R.drawable.shape_background_item)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val mHolder = holder as QueueItemOrderingViewHolder
        // Holders are recycled, so icon visibility, alpha values and the show/hide state are reset
        // on every bind.
        mHolder.mIvIconType2.visibility = View.GONE
        mHolder.mRootView.alpha = 1.0f
        mHolder.mTextStatus.text = items[position].stationName
        mHolder.tvAmountQue.text =  items[position].queueWaiting.toString() + " " + string.main_page.adapter_status.txt_queue
        // Each bind points list back at items, so saveStationData stores whatever the last bind or
        // toggle left here.
        list = items

        if (items[position].status != 1) {
            mHolder.mTextStatus.alpha = 0.3f
        } else {
            mHolder.mTextStatus.alpha = 1.0f
        }

        if (isDragItem) {
            if(!items[position].isHideItem){
                mHolder.setShowItem()
            }else{
                mHolder.setHideItem()
            }

            // Hiding passes true and the row's stationId to setDataStationIsShowItem and keeps the
            // result in list. Nothing is persisted until saveStationData runs.
            mHolder.iconDeleteItem.setOnClickListener {
                list = setDataStationIsShowItem(true, items[position].stationId,items)
                mHolder.setHideItem()
            }

            mHolder.iconAddItem.setOnClickListener {
                list = setDataStationIsShowItem(false, items[position].stationId,items)
                mHolder.setShowItem()
            }

        }
    }

    override fun onItemViewSelected(isSelect: Boolean, roomStatus: Int, viewHolder: RecyclerView.ViewHolder) {
        val mHolder = viewHolder as QueueItemOrderingViewHolder
        if (isSelect) {
            mHolder.setSelectedItem(context, "department")
        } else {
            mHolder.setUnSelectedItem(context, "department")
            mHolder.ivSelectItem.setOnTouchListener(null)
        }
    }

    override fun onClickItem() {}
    override fun onOrderingDragItemView(viewHolder: RecyclerView.ViewHolder) {
        val mHolder = viewHolder as QueueItemOrderingViewHolder
        mHolder.setShowDragItem()
        // Only ACTION_DOWN starts a drag, through the host's callback, and nothing happens if that
        // callback is null. Returning false leaves the touch event unconsumed.
        mHolder.clickLongMoveItem { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) startDragViewHolder?.invoke(mHolder)
            false
        }
    }

    fun saveStationData() {
        Hawk.put("getStationList_V3", list)
        // list starts null, so list!! throws if no row has been bound or toggled yet.
        saveStation(pref.currentRoomID,pref.stationID, list!!)
    }
}
