/*
 * Builds a drag-sortable room list. onViewCreated wires the Cancel, Save and back buttons, fills
 * the labels from textArgument, sets up the header and then the adapter with its touch helper. The
 * adapter gets a cache helper for a JSON file named from the argument's suffix, plus the room list
 * from GlobalVar. onStart and onStop register and unregister headerSort, and header connection
 * callbacks arrive through shareHeader.
 */
package queq.hospital.room.activity.status.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.reflect.TypeToken

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.layout_include_bottom_sheet.*

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.status.update.TextArgument
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datamodel.RoomData
import queq.hospital.room.helper.OrderingItemCacheFileHelper
import queq.hospital.room.helper.OrderingItemTouchHelperCallback

/**
 * Lets the user reorder rooms by dragging. The order is written only when Save is pressed.
 * The empty defaults are for the instance the fragment manager restores after recreation, which
 * SortDragActivity replaces with one built from its intent.
 */
class SortDragRoomFragment(
    private val mArgument: TransferRoomArgument = TransferRoomArgument(Queue(), "", false),
    private val textArgument: TextArgument = TextArgument("", "", "")
) : Fragment(), View.OnClickListener, HeaderLayout.OnHeaderListener {

    /**
     * Set in setAdapter; reading either field before onViewCreated has run throws
     * IllegalStateException.
     */
    private var mAdapter : TransferRoomAdapter by Delegates.notNull()
    private var itemHelperCallback : OrderingItemTouchHelperCallback by Delegates.notNull()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_include_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        mCancelOrderItem.setOnClickListener(this)
        mSaveOrderItem.setOnClickListener(this)
        ibtBack.setOnClickListener(this)


        // The listener goes on a newly constructed HeaderLayout, not on headerSort from the
        // inflated layout.
        HeaderLayout(context!!).setOnHeaderListener(this)

        textSortQueue.text = textArgument.textTitleSort
        mCancelOrderItem.text = textArgument.textCancel
        mSaveOrderItem.text = textArgument.textConfirm

        setHeader()
        setAdapter()

    }

    private fun setHeader() {
        headerSort.setHospitalData(true)
        headerSort.checkConnection(true)
    }

    private fun setAdapter() {


        // The TypeToken keeps the generic element type RoomData, which the plain ArrayList class
        // would lose to erasure, so Gson can read the cache file back as a typed list.
        val type = object : TypeToken<ArrayList<RoomData>>() {}.type
        // Each suffix gets its own file: suffixFile "3" gives TransferRoom_3.json, so orders saved
        // for different suffixes stay apart.
        val filePath = "TransferRoom_" + mArgument.suffixFile + ".json"
        var transferRoomData = GlobalVar.getRoomList(context!!)
        mAdapter = TransferRoomAdapter(context!!, OrderingItemCacheFileHelper(filePath, type))

        itemHelperCallback = OrderingItemTouchHelperCallback(mAdapter, true)
        val touchHelper = ItemTouchHelper(itemHelperCallback)

        itemHelperCallback.setDragEnabled(true)

        val layoutManager = LinearLayoutManager(context)

        mRecyclerDragItem.layoutManager = layoutManager
        mRecyclerDragItem.adapter = mAdapter

        touchHelper.attachToRecyclerView(mRecyclerDragItem)
        // A lambda the adapter can call with a view holder to start a drag through this touch
        // helper; it is set after the helper is attached to the list.
        mAdapter.startDragViewHolder = { viewHolder -> touchHelper.startDrag(viewHolder) }

        mAdapter.setItemsOrderByCache(transferRoomData)
        mAdapter.isDragItem = true

    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with setUnRegister in onStop, so the header listens only between
        // start and stop.
        headerSort.setRegister()
    }

    override fun onStop() {
        super.onStop()
        headerSort.setUnRegister()
    }

    override fun shareHeader(isConnect: Boolean?) {
        // A null isConnect throws here.
        headerSort.checkConnection(isConnect!!)
    }


    /**
     * Cancel and back only finish the activity, leaving nothing written. Save calls both adapter
     * save methods before finishing, so the new order and room data are written first.
     */
    override fun onClick(v: View?) {
        if (v == mCancelOrderItem) {
            activity?.finish()

        } else if (v == mSaveOrderItem) {
            mAdapter.saveItemDragItem()
            mAdapter.saveRoomData()
            activity?.finish()
        }
        else if(v == ibtBack){
            activity?.finish()
        }
    }
}
