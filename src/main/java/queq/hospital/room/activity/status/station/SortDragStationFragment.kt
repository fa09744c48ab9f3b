/*
 * Shows the transfer-station list in a bottom-sheet layout where rows can be dragged into a new
 * order and switched between shown and hidden. onViewCreated wires the buttons and labels.
 * setAdapter then builds the adapter over a JSON cache file named from the argument's suffix and
 * feeds it the station list from GlobalVar. An ItemTouchHelper moves the rows, and the adapter
 * starts a drag through the startDragViewHolder callback the fragment installs. The header
 * registers in onStart and unregisters in onStop, and only Save writes anything.
 */
package queq.hospital.room.activity.status.station

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.reflect.TypeToken

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.layout_include_bottom_sheet.view.*

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.status.update.TextArgument
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datamodel.StationData
import queq.hospital.room.helper.OrderingItemCacheFileHelper
import queq.hospital.room.helper.OrderingItemTouchHelperCallback
import queq.hospital.room.helper.PreferencesManager

/**
 * Hosts the drag-to-reorder list of transfer stations. Cancel and back close without saving, and
 * only Save persists the order and the show/hide flags.
 * The empty defaults are for the instance the fragment manager restores after recreation, which
 * SortDragActivity replaces with one built from its intent.
 */
class SortDragStationFragment(
    private val mArgument: TransferStationArgument = TransferStationArgument(Queue(), "", false),
    private val textArgument: TextArgument = TextArgument("", "", "")
) : Fragment(), View.OnClickListener, HeaderLayout.OnHeaderListener {

    private var itemHelperCallback by Delegates.notNull<OrderingItemTouchHelperCallback>()
    /**
     * Like itemHelperCallback, this is assigned only in setAdapter. Delegates.notNull throws on
     * any read before that, so onClick relies on onViewCreated having run first.
     */
    private var mAdapter by Delegates.notNull<TransferStationAdapter>()
    private val pref: PreferencesManager by lazy { PreferencesManager(activity!!) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_include_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.mCancelOrderItem.setOnClickListener(this)
        this.view!!.mSaveOrderItem.setOnClickListener(this)
        this.view!!.ibtBack.setOnClickListener(this)
        HeaderLayout(context!!).setOnHeaderListener(this)
        this.view!!.textSortQueue.text = textArgument.textTitleSort
        this.view!!.mCancelOrderItem.text = textArgument.textCancel
        this.view!!.mSaveOrderItem.text = textArgument.textConfirm
        setHeader()
        setAdapter()
    }

    private fun setHeader(){
        view!!.headerSort.setHospitalData(true)
        view!!.headerSort.checkConnection(true)
    }

    private fun setAdapter() {
        val type = object : TypeToken<ArrayList<StationData>>() {}.type
        // A suffixFile of "5" gives TransferStationQueue_5.json, so each suffix keeps its own
        // cached order.
        val fileName = "TransferStationQueue_"+ mArgument.suffixFile+".json"

        val helper = OrderingItemCacheFileHelper(fileName,type)
        mAdapter = TransferStationAdapter(context!!, helper)

        val list = GlobalVar.getStationList(context!!)
        //drag
        itemHelperCallback = OrderingItemTouchHelperCallback(mAdapter, true)
        val touchHelper = ItemTouchHelper(itemHelperCallback)
        itemHelperCallback.setDragEnabled(true)
        val layoutManager = LinearLayoutManager(context)
        view!!.mRecyclerDragItem.layoutManager = layoutManager
        view!!.mRecyclerDragItem.adapter = mAdapter
        touchHelper.attachToRecyclerView(view!!.mRecyclerDragItem)
        // The adapter calls this on touch-down of a row's drag handle, and the holder is handed to
        // the ItemTouchHelper attached above.
        mAdapter.startDragViewHolder = {
            touchHelper.startDrag(it)
        }
        // Orders the station list by the cached file before display. isDragItem is set afterwards
        // and is read each time onBindViewHolder binds a row.
        mAdapter.setItemsOrderByCache(list)
        mAdapter.isDragItem = true
    }

    override fun onStart() {
        super.onStart()
        view!!.headerSort.setRegister()
    }

    override fun onStop() {
        super.onStop()
        view!!.headerSort.setUnRegister()
    }

    override fun shareHeader(isConnect: Boolean?) {
        // isConnect!! throws if the header reports a null status.
        view!!.headerSort.checkConnection(isConnect!!)
    }

    override fun onClick(v: View?) {
        when (v) {
            view!!.mCancelOrderItem -> {
                activity?.finish()
            }

            view!!.mSaveOrderItem -> {
                // Saves the dragged order through the base adapter first, then the show/hide flags
                // through saveStationData, and only then finishes the activity.
                mAdapter.saveItemDragItem()
                mAdapter.saveStationData()
                activity?.finish()
            }

            view!!.ibtBack -> {
                activity?.finish()
            }
        }
    }
}
