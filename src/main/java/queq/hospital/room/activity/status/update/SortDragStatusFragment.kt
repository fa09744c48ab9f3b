/*
 * Shows a status list that the user can reorder by dragging, and saves the new order.
 * onViewCreated fills in the labels and the header, then setAdapter builds a QueueStatusAdapter
 * with a cache-file helper and hooks an ItemTouchHelper to the RecyclerView. The status list comes
 * from Hawk or from GlobalVar, depending on isSteal. The save button asks the adapter to store the
 * status data and the dragged order, then closes the activity. The header's register and
 * unregister calls are tied to onStart and onStop.
 */
package queq.hospital.room.activity.status.update

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.orhanobut.hawk.Hawk
import kotlin.properties.Delegates
import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.customview.widget.ButtonCustomRSU
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datamodel.StatusData
import queq.hospital.room.helper.OrderingItemCacheFileHelper
import queq.hospital.room.helper.OrderingItemTouchHelperCallback
import queq.hospital.room.helper.PreferencesManager

/**
 * mArgument.isSteal picks which status list is loaded and saved; textArgument supplies the title
 * and button labels.
 * The empty defaults are for the instance the fragment manager restores after recreation, which
 * SortDragActivity replaces with one built from its intent.
 */
class SortDragStatusFragment(
    private val mArgument: QueueStatusArgument = QueueStatusArgument(Queue(), arrayListOf(), false, false, ""),
    private val textArgument: TextArgument = TextArgument("", "", "")
) : Fragment(), View.OnClickListener,
    HeaderLayout.OnHeaderListener {
    /**
     * Delegates.notNull throws if this is read before setAdapter assigns it, so every use depends
     * on onViewCreated having already run.
     */
    private var mAdapter by Delegates.notNull<QueueStatusAdapter>()
    private var itemHelperCallback by Delegates.notNull<OrderingItemTouchHelperCallback>()
    /**
     * Built on first access only, and activity!! throws if the fragment is not attached at that
     * moment.
     */
    private val pref by lazy { PreferencesManager(activity!!) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_include_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ButtonCustomRSU>(R.id.mCancelOrderItem).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.mSaveOrderItem).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ibtBack).setOnClickListener(this)
        HeaderLayout(requireContext()).setOnHeaderListener(this)
        requireView().findViewById<TextView>(R.id.textSortQueue).text = textArgument.textTitleSort
        requireView().findViewById<ButtonCustomRSU>(R.id.mCancelOrderItem).setText(textArgument.textCancel)
        requireView().findViewById<Button>(R.id.mSaveOrderItem).setText(textArgument.textConfirm)
        setHeader()
        setAdapter()
    }

    private fun setHeader() {
        requireView().findViewById<HeaderLayout>(R.id.headerSort).setHospitalData(true)
        requireView().findViewById<HeaderLayout>(R.id.headerSort).checkConnection(true)
    }

    private fun setAdapter() {
        // The anonymous TypeToken subclass keeps the full ArrayList<StatusData> type at runtime,
        // which type erasure would otherwise drop. That type goes to the cache helper together
        // with the file name.
        val type = object : TypeToken<ArrayList<StatusData>>() {}.type
        val helper = OrderingItemCacheFileHelper("StatusQueue.json",type)
        // isSteal picks the source: the Hawk entry stored under "getStatusListSteal" when true,
        // otherwise GlobalVar's status list for this context.
        val list = if (mArgument.isSteal) Hawk.get<MutableList<StatusData>>("getStatusListSteal") else GlobalVar.getStatusList(requireContext())

        mAdapter = QueueStatusAdapter(requireContext(),helper,mArgument){ _, _ -> }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerDragItem).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerDragItem).adapter = mAdapter
        mAdapter.isDragItem = true

        // The touch-helper callback is built on mAdapter, so moves made during a drag are reported
        // back to that same adapter.
        itemHelperCallback = OrderingItemTouchHelperCallback(mAdapter, true)
        val itemTouchHelper = ItemTouchHelper(itemHelperCallback)
        itemHelperCallback.isDragEnabled = true
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerDragItem).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.mRecyclerDragItem).adapter = mAdapter
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.mRecyclerDragItem))
        // The adapter passes a view holder to this lambda to start a drag through the touch helper
        // attached just above.
        mAdapter.startDragViewHolder = {
            itemTouchHelper.startDrag(it)
        }


        // The items are loaded only after the adapter and the touch helper are wired, so the
        // ordered list arrives in a RecyclerView that is ready for dragging.
        mAdapter.setItemsOrderByCache(list)
    }

    override fun onStart() {
        super.onStart()
        // Paired with setUnRegister in onStop, so the header only listens while the fragment is
        // started.
        requireView().findViewById<HeaderLayout>(R.id.headerSort).setRegister()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<HeaderLayout>(R.id.headerSort).setUnRegister()
    }

    override fun shareHeader(isConnect: Boolean?) {
        // isConnect!! throws if the header reports a null connection state.
        requireView().findViewById<HeaderLayout>(R.id.headerSort).checkConnection(isConnect!!)

    }

    override fun onClick(v: View?) {
        // Each branch looks up its view again and compares it with the clicked view; a click from
        // any other view does nothing.
        when (v) {
            requireView().findViewById<ButtonCustomRSU>(R.id.mCancelOrderItem) -> {
                activity?.finish()
            }
            requireView().findViewById<Button>(R.id.mSaveOrderItem) -> {
                // The status data is saved for the chosen list (steal or normal) first, then the
                // dragged order, and only after both does the activity finish.
                mAdapter.saveDataStatus(mArgument.isSteal)
                mAdapter.saveItemDragItem()
                activity?.finish()
            }
            requireView().findViewById<ImageView>(R.id.ibtBack) -> {
                activity?.finish()
            }
        }
    }
}
