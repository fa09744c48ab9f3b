/*
 * Base RecyclerView adapter for items that can be reordered by dragging and selected by tapping,
 * with their order kept in a file cache. Items come in through setItemsOrderByCache, which reads
 * the cache against the given list and applies the result through a DiffUtil diff. Drag moves swap
 * both positions and index fields, and the save methods write the current list back. Binding
 * branches on item type: RoomData rows and all other rows, which are treated as StationData, get
 * different click and drag handling, and both share mKeyItem as the set of selected primary ids.
 * isDragItem switches rows between selection and drag mode.
 */
package queq.hospital.room.common

import android.annotation.SuppressLint
import android.util.Log
import android.view.MotionEvent
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Collections
import kotlin.properties.Delegates
import queq.hospital.room.activity.status.QueueItemOrderingViewHolder
import queq.hospital.room.activity.status.room.TransferRoomArgument
import queq.hospital.room.datamodel.RoomData
import queq.hospital.room.datamodel.StationData
import queq.hospital.room.helper.OrderingItemCacheFileHelper
import queq.hospital.room.helper.OrderingItemTouchHelperCallback
import timber.log.Timber

@SuppressLint("CheckResult", "ClickableViewAccessibility")
abstract class OrderItemRecyclerView<M : OrderItemRecyclerView.ItemDrag, VH : RecyclerView.ViewHolder>(
        private val cacheHelper: OrderingItemCacheFileHelper
) : RecyclerView.Adapter<VH>()
        , OrderingItemTouchHelperCallback.ItemTouchListener{

    /**
     * Contract for list items: index is rewritten on every drag move, primaryId identifies an item
     * for selection and diffing, and closeRoom picks the room selection mode and the row opacity.
     */
    interface ItemDrag {
        var index: Int
        var currentQue: Int
        val primaryId: Int
        var closeRoom: Boolean
    }

    /**
     * Callbacks the subclass supplies for styling rows; when no listener is set, onBindViewHolder
     * binds nothing.
     */
    interface BindingViewHolderListener {
        fun onItemViewSelected(isSelect: Boolean, roomStatus: Int, viewHolder: RecyclerView.ViewHolder)
        fun onOrderingDragItemView(viewHolder: RecyclerView.ViewHolder)
        fun onClickItem()
    }
    /**
     * When true, rows are bound for drag reordering instead of click selection; a row only picks
     * up a change when it is rebound.
     */
    var isDragItem: Boolean = false
    /**
     * Applies only to non-room rows: true toggles each tapped id, false keeps a single selection.
     */
    var isMultiSelect: Boolean = false
    var isFirstClick: Boolean = false
    // Every assignment logs the item order and refreshes the whole list
    var items: List<M> by Delegates.observable(arrayListOf()) {_,_, _->
        for (i in 0 until items.size){
            Timber.d("MutableList : ${items[i].index}")
        }
        notifyDataSetChanged()
    }
    private var mArgument: TransferRoomArgument by Delegates.notNull()
    // Primary ids of the selected items
    protected var mKeyItem: ArrayList<Int> = arrayListOf()
    /**
     * Called after each tap handled by a clickable row.
     */
    var onSelectItemListener: (() -> Unit)? = null
    /**
     * Called with the row's holder when a touch goes down on a station row in drag mode, so the
     * owner can start the drag.
     */
    var startDragViewHolder: ((RecyclerView.ViewHolder) -> Unit)? = null
    private var disposable: Disposable? = null
    /**
     * Holds the cache read and write subscriptions until clearDisposable clears them.
     */
    val compositeDisposable = CompositeDisposable()

    abstract val itemSelected: List<M>?
    abstract val bindingViewHolderListener: BindingViewHolderListener?

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Swaps the two items and their index fields so that index keeps matching position. For
     * example, moving 2 to 3 leaves the item now at 3 with index 3 and the item now at 2 with
     * index 2.
     */
    override fun onItemOrderingMove(fromPosition: Int, toPosition: Int): Boolean {
        this.items[fromPosition].index = toPosition
        this.items[toPosition].index = fromPosition
        Collections.swap(items, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }
    /**
     * Writes the current list, with its order and index values, to the cache. Errors are only
     * logged, and the empty error handler keeps them from reaching the caller.
     */
    fun saveItemDragItem(){
        val dis = cacheHelper.writeFileCache(items)
                .doOnError {
                    Log.e(OrderItemRecyclerView::class.java.simpleName, "error", it)
                }
                .subscribe({}, {})
        compositeDisposable.add(dis)
    }
    /**
     * Uses the same cache write as saveItemDragItem.
     */
    fun saveStatusHide(){

        val dis = cacheHelper.writeFileCache(items)
                .doOnError {
                    Log.e(OrderItemRecyclerView::class.java.simpleName, "error", it)
                }
                .subscribe({}, {})
        compositeDisposable.add(dis)
    }
    fun setItemsOrderByCache(list: List<M>) {
        loadCache(list)
    }
    /**
     * Reads the cache against the given list and applies the result through setItemListDiff; on
     * error only a log entry is written and items stay as they were.
     */
    private fun loadCache(items: List<M>) {

        val disposable = cacheHelper.readFileCache(items)
                .subscribe({ list -> setItemListDiff(list) },
                        { throwable ->
                            Log.e(OrderItemRecyclerView::class.java.simpleName, "error", throwable)
                        })

        compositeDisposable.add(disposable)

    }

    fun clearDisposable(){
        // Disposes pending cache reads and writes; the container stays usable for later calls.
        compositeDisposable.clear()
    }

    /**
     * The first load fills the empty list outright; later loads diff the old list against the new
     * one so that only changed rows animate.
     */
    private fun setItemListDiff(list: List<M>) {
        if (items.isEmpty()) {
            items = list
            notifyItemRangeInserted(0, items.size)
        } else {

            // The diff must run before items is reassigned, because its callbacks read the old
            // list from items. Rows match by primaryId and count as unchanged when their hashCode
            // values are equal.
            val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return items[oldItemPosition].primaryId == list[newItemPosition].primaryId
                }

                override fun getOldListSize(): Int {
                    return items.size
                }

                override fun getNewListSize(): Int {
                    return list.size
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return items[oldItemPosition].hashCode() == list[newItemPosition].hashCode()
                }
            })

            items = list
            result.dispatchUpdatesTo(this)
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Copied into a local so that the null check and the call see the same listener.
        val listener = this.bindingViewHolderListener
        if (listener != null) {
            onBindViewHolder(holder, position, listener)
        }
    }

    private fun onBindViewHolder(holder: VH, position: Int, listener: BindingViewHolderListener) {
        // Every VH this adapter binds must be a QueueItemOrderingViewHolder, or the cast throws.
        val itemViewHolder = holder as QueueItemOrderingViewHolder
        val itemDrag = this.items[position]
        // Rows that are not RoomData are handled as StationData and cast to it.
        if(items[position] is RoomData) {
            itemViewHolder.setUnSelectedItem(holder.itemView.context,"")
            setDataViewRoom(listener, itemDrag, position, holder, itemViewHolder)
        }else{
            setDataViewTransfer(listener, itemDrag, holder, position, itemViewHolder)
        }

    }

    private fun setDataViewTransfer(listener: BindingViewHolderListener, item: M, holder: VH, position: Int, itemViewHolder: QueueItemOrderingViewHolder) {
        // Station rows pass 0 as the status; the flag is whether the row's id is in mKeyItem.
        listener.onItemViewSelected((mKeyItem.indexOf(item.primaryId) != -1), 0, holder)
        if (!isDragItem) {
            // Only status 1 rows are clickable; other rows drop any click listener left on a
            // recycled holder.
            if ((items[position] as StationData).status == 1) {
                holder.itemView.setOnClickListener {
                    val indexOf = mKeyItem.indexOf(item.primaryId)
                    if (isMultiSelect) {
                        if (indexOf != -1) {
                            mKeyItem.removeAt(indexOf)
                        } else {
                            mKeyItem.add(item.primaryId)
                        }
                        notifyItemChanged(position)
                    } else {
                        // Single selection keeps one id at slot 0. The row found for the old
                        // selection is refreshed, or the whole list if none is found, and then the
                        // slot is overwritten.
                        if (mKeyItem.isNotEmpty()) {
                            val index = items.indexOfFirst { item.primaryId == mKeyItem[0] }
                            if (index == -1) {
                                notifyDataSetChanged()
                            } else {
                                notifyItemChanged(index)
                            }
                            mKeyItem[0] = item.primaryId
                        } else {
                            mKeyItem.add(item.primaryId)
                        }
                        notifyItemChanged(position)
                    }
                    onSelectItemListener?.invoke()
                }

            } else {
                holder.itemView.setOnClickListener(null)
            }
        } else {
            itemViewHolder.setShowDragItem()
            Log.d("setShowDragItem", "${item.currentQue}")
            // Only ACTION_DOWN starts the drag; the handler returns false for every event.
            itemViewHolder.clickLongMoveItem { _, motionEvent ->
                if(motionEvent.action == MotionEvent.ACTION_DOWN) startDragViewHolder?.invoke(holder)
               false
            }

        }
    }

    /**
     * Room rows report their selection state and roomStatus, and only status 1 rows react to taps.
     * In drag mode, styling goes to onOrderingDragItemView instead.
     */
    private fun setDataViewRoom(listener: BindingViewHolderListener, item: M, position: Int, holder: VH, itemViewHolder: QueueItemOrderingViewHolder) {
        if (!isDragItem) {
            if (mKeyItem.indexOf(item.primaryId) == -1) {
                listener.onItemViewSelected(false, (items[position] as RoomData).roomStatus, holder)
            } else {
                listener.onItemViewSelected(true, (items[position] as RoomData).roomStatus, holder)
            }

            if ((items[position] as RoomData).roomStatus == 1) {
                holder.itemView.setOnClickListener {
                    with(item) {
                        // closeRoom items use single selection. Others toggle their id.
                        if (closeRoom) {
                            if (items.isEmpty()) {
                                notifyDataSetChanged()
                            } else {
                                if (mKeyItem.isNotEmpty()) {
                                    val index = items.indexOfFirst { item.primaryId == mKeyItem[0] }
                                    if (index == -1) {
                                        notifyDataSetChanged()
                                    } else {
                                        notifyItemChanged(index)
                                    }
                                    mKeyItem[0] = item.primaryId
                                } else {
                                    mKeyItem.add(item.primaryId)
                                }
                                notifyItemChanged(position)

                            }
                        } else {
                            // Toggle: a tap on a selected id removes it and a tap on any other
                            // adds it, so several rooms can be selected.
                            val indexOf = mKeyItem.indexOf(item.primaryId)
                            if (indexOf != -1) mKeyItem.removeAt(indexOf) else mKeyItem.add(item.primaryId)
                        }
                        notifyItemChanged(position)
                        onSelectItemListener?.invoke()
                    }

                }

            } else {
                holder.itemView.setOnClickListener(null)
            }
        } else {
            listener.onOrderingDragItemView(itemViewHolder)
        }
        // Set in both modes: closeRoom rows stay fully opaque and the others are dimmed to 0.3.
        itemViewHolder.mRootView.alpha = if (item.closeRoom) 1f else 0.3f
    }
}
