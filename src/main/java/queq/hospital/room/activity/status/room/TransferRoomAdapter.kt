/*
 * Shows rooms in a reorderable list for room transfer: each row gives the room name and its
 * waiting-queue count, and the name is dimmed when the room status is not 1. In drag mode, binding
 * also points list at the adapter's items, and each row's delete and add icons rewrite list
 * through setDataRoomIsShowItem to hide or show that room. saveRoomData then stores list, so it
 * needs at least one drag-mode bind first. The base class keeps the selection as keys in mKeyItem,
 * and itemSelected turns those keys back into rooms by primaryId.
 */
package queq.hospital.room.activity.status.room

import android.annotation.SuppressLint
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
import queq.hospital.room.datamodel.RoomData
import queq.hospital.room.helper.OrderingItemCacheFileHelper
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.saveRoom
import queq.hospital.room.utils.setDataRoomIsShowItem

internal class TransferRoomAdapter(context: Context, cacheFileHelper: OrderingItemCacheFileHelper) :
    OrderItemRecyclerView<RoomData, RecyclerView.ViewHolder>(cacheFileHelper) {

    var list: List<RoomData>? = null
    var context: Context = context
    /**
     * Delegates.notNull gives no starting value, so reading this before the first bind throws;
     * each bind sets it again.
     */
    private var string: DataConfigLanguage by Delegates.notNull()

    /**
     * Built on first use from the context held at that moment; reassigning context later does not
     * rebuild it.
     */
    private val pref: PreferencesManager by lazy {
        PreferencesManager(this.context)
    }

    override val itemSelected: List<RoomData>
        get() {
            val items = ArrayList<RoomData>()
            // Result order follows mKeyItem, not list position, and a key that matches no
            // primaryId is skipped; two equal keys give the same room twice.
            for (key in mKeyItem) {
                val id = key.toInt()
                this.items.indexOfFirst { it.primaryId == id }.also { index ->
                    if (index != -1) {
                        items.add(this.items[index])
                    }
                }
            }
            return items
        }


    /**
     * Each read of this property builds a new listener object.
     */
    override val bindingViewHolderListener: BindingViewHolderListener get() {
        return object : BindingViewHolderListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onItemViewSelected(
                isSelect: Boolean,
                roomStatus: Int,
                viewHolder: RecyclerView.ViewHolder
            ) {
                // The cast holds because onCreateViewHolder only ever creates
                // QueueItemOrderingViewHolder.
                val holder = viewHolder as QueueItemOrderingViewHolder
                if (isSelect) {
                    holder.setSelectedItem(context, "room")
                } else {
                    holder.setUnSelectedItem(context, "room")
                    // A row that is deselected also loses its touch listener on the select icon.
                    holder.ivSelectItem.setOnTouchListener(null)
                }
            }

            override fun onClickItem() {

            }

            override fun onOrderingDragItemView(viewHolder: RecyclerView.ViewHolder) {
                val holder = viewHolder as QueueItemOrderingViewHolder
                holder.setShowDragItem()
                // ACTION_DOWN starts a drag through startDragViewHolder when it is set, and
                // returning false leaves the touch unconsumed.
                holder.clickLongMoveItem { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        startDragViewHolder?.invoke(holder)
                    }
                    false
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return QueueItemOrderingViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.custom_view_queue_item, parent, false)
        )
    }


    override fun onItemOrderingSelectedView(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as QueueItemOrderingViewHolder

        // Highlights the row while it is being dragged; onItemOrderingClearView puts the normal
        // background back.
        viewHolder.mRootView.setBackgroundResource(R.drawable.background_input_select)
    }

    override fun onItemOrderingClearView(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as QueueItemOrderingViewHolder

        viewHolder.mRootView.setBackgroundResource(R.drawable.shape_background_item)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The language config is reloaded on every bind, so the queue label follows the current
        // language.
        string = getDataConfigLanguage(context)
        val item = items[position]
        val viewHolder = holder as QueueItemOrderingViewHolder
        if (isDragItem) {
            // Every drag-mode bind replaces whatever the icon clicks had stored in list with
            // items.
            list = items
            viewHolder.mIvIconType2.visibility = View.GONE
            viewHolder.mRootView.alpha = 1f
            viewHolder.mTextStatus.text = item.roomName
            viewHolder.tvAmountQue.text =
                "${items[position].queueWaiting} ${string.main_page.adapter_status.txt_queue}"
            // Status 1 shows the name at full opacity; any other status, such as 0 or 2, shows it
            // at 0.3.
            if (items[position].roomStatus != 1) {
                viewHolder.mTextStatus.alpha = 0.3F
            } else {
                viewHolder.mTextStatus.alpha = 1F
            }
            // The room's own isHideItem flag picks how the row first looks, and the icons below
            // change it from there.
            if(!item.isHideItem){
                viewHolder.setShowItem()
            }else{
                viewHolder.setHideItem()
            }
            viewHolder.iconDeleteItem.setOnClickListener {
                // Delete passes true and add passes false for this roomId; the row view changes at
                // once without a rebind, and items stays as it was.
                this@TransferRoomAdapter.list = setDataRoomIsShowItem(true, item.roomId,  this@TransferRoomAdapter.list!!)
                viewHolder.setHideItem()
            }
            viewHolder.iconAddItem.setOnClickListener {
                this@TransferRoomAdapter.list = setDataRoomIsShowItem(false, item.roomId, this@TransferRoomAdapter.list!!)
                viewHolder.setShowItem()
            }
        } else {
            // Outside drag mode the row shows the same name, count and dimming, but it wires no
            // hide or show icons.
            viewHolder.mIvIconType2.visibility = View.GONE
            viewHolder.mRootView.alpha = 1f
            viewHolder.mTextStatus.text = items[position].roomName
            viewHolder.tvAmountQue.text =
                "${items[position].queueWaiting} ${string.main_page.adapter_status.txt_queue}"
            if (items[position].roomStatus != 1) {
                viewHolder.mTextStatus.alpha = 0.3F
            } else {
                viewHolder.mTextStatus.alpha = 1F
            }
        }
    }

    fun saveRoomData() {
        // The same list goes into Hawk under this key and, together with the current room and
        // station IDs, into saveRoom; list!! throws if no drag-mode bind has set it.
        Hawk.put("getRoomList_V3", list)
        saveRoom(pref.currentRoomID, pref.stationID, list!!)
    }
}
