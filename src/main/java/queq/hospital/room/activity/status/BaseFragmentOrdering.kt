/*
 * Base screen for reordering or confirming a queue's items: it inflates the status-queue layout,
 * attaches the subclass's adapter to a vertical RecyclerView and fills a header with queue number,
 * time, waiting time, department and HN/VN. onAttach requires a BaseActivity host, onViewCreated
 * loads the language config and builds the list and loading dialog, and only then calls initData.
 * setTitleToolbar must run before the ordering button is tapped, since it stores the arguments
 * that tap forwards to SortDragActivity. The confirm button hands the adapter's selected items to
 * the callback registered through setOnClickConfirm.
 */
package queq.hospital.room.activity.status

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.fragment_status_queue.*
import queq.hospital.room.R
import queq.hospital.room.activity.BaseActivity
import queq.hospital.room.activity.status.room.TransferRoomArgument
import queq.hospital.room.activity.status.station.TransferStationArgument
import queq.hospital.room.activity.status.update.QueueStatusArgument
import queq.hospital.room.activity.status.update.TextArgument
import queq.hospital.room.common.OrderItemRecyclerView
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.helper.OrderingItemTouchHelperCallback
import queq.hospital.room.helper.TimeCal
import queq.hospital.room.helper.UserLockBottomSheetBehavior
import queq.hospital.room.utils.checkFormatTime
import queq.hospital.room.utils.checkHn
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.material
import timber.log.Timber

/**
 * status is not used for display here; it is forwarded unchanged to SortDragActivity when the
 * ordering button is tapped.
 */
abstract class BaseFragmentOrdering<M : OrderItemRecyclerView.ItemDrag>(val status: Int) : Fragment(),
        View.OnClickListener, HeaderLayout.OnHeaderListener {

    /**
     * Loaded in onViewCreated; showTextHN, showTextVN and the time-out text read it, so calling
     * them earlier throws IllegalStateException from Delegates.notNull.
     */
    private var string: DataConfigLanguage by Delegates.notNull()
    private var progress: ProgressDialog? = null
    private var itemHelperCallback: OrderingItemTouchHelperCallback? = null
    private var mActivity: BaseActivity by Delegates.notNull()
    /**
     * Stays null until setOnClickConfirm is called, in which case tapping confirm does nothing.
     */
    private var functionCallbackConfirm: ((List<M>) -> Unit)? = null

    var mBottomSheetBehavior: UserLockBottomSheetBehavior<LinearLayout> by Delegates.notNull()

    /**
     * These argument fields are assigned only in setTitleToolbar, so tapping the ordering button
     * before that call throws IllegalStateException.
     */
    private var argumentQueue: QueueStatusArgument by Delegates.notNull()
    private var argumentRoom: TransferRoomArgument by Delegates.notNull()
    private var argumentStation: TransferStationArgument by Delegates.notNull()
    private var textArgument: TextArgument by Delegates.notNull()
    private var textTitle: String = ""
    private var textCancel: String = ""
    private var textConfirm: String = ""
    private var isClick = false

    /**
     * onViewCreated attaches this adapter while onClick and clearDragItem read it again, so the
     * getter should return one instance or the selection read on confirm will not match the list
     * on screen.
     */
    abstract val adapter: OrderItemRecyclerView<M, RecyclerView.ViewHolder>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mActivity is needed later to read the station name, so any other host type fails fast
        // here.
        if (context is BaseActivity)
            mActivity = context
        else
            throw IllegalArgumentException("implement BaseActivity")
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_status_queue, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.mOrderingItem.setOnClickListener(this)
        this.mButtonConfirm.setOnClickListener(this)

        this.mToolbarBack.setOnClickListener(this)

        this.mToolbarBack.material(10)

        // The view exists at this point, so the fragment is attached and context is non-null.
        val context = context!!

        this.string = context.getDataConfigLanguage()

        this.mStatusQRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BaseFragmentOrdering.adapter
        }


        // The dialog is built once per fragment instance and reused if the view is recreated; it
        // cannot be cancelled by the user.
        if (this.progress == null) {
            this.progress = ProgressDialog(context).apply {
                setMessage(this.context?.getString(R.string.text_dialog_loading))
                setCancelable(false)
            }
        }

        this.mLayoutHeader.setHospitalData(true)

        // Called last so subclasses see bound views, the adapter already attached and the language
        // strings loaded.
        this.initData(view)
    }

    protected fun setOnClickConfirm(l: ((List<M>) -> Unit)) {
        this.functionCallbackConfirm = l
    }

    override fun onResume() {
        HeaderLayout(context!!).setOnHeaderListener(this)
        super.onResume()
    }

    abstract fun initData(view: View)

    abstract fun setCancelOrderItem()

    protected fun setTitleToolbar(
            title: String
            , queue: Queue
            , textSort: String
            , textSortDrag: String
            , textSave: String
            , textCancel: String
            , textConfirm: String
            , argumentQueue: QueueStatusArgument
            , argumentRoom: TransferRoomArgument
            , argumentStation: TransferStationArgument
    ) {
        Timber.e("hn_code base : " + queue.hn_code)
        this.mToolbarTitle.text = title

        this.textQueueNumber.text = queue.q_no

        this.textTime.text = queue.time

        this.mButtonConfirm.text = textConfirm

        this.tvOrderItem.text = textSort

        this.argumentQueue = argumentQueue
        this.argumentRoom = argumentRoom
        this.argumentStation = argumentStation
        this.textTitle = textSortDrag
        this.textCancel = textCancel

        this.textConfirm = textConfirm

        this.textArgument = TextArgument(textSortDrag, textCancel, textSave)

        val timeCal = TimeCal()
        val getDiffTime = timeCal.getDiffTime(queue.time)

        // a negative difference or a missing time hides the time-out line
        if (!getDiffTime.contains("-") && queue.time.isNotEmpty()) {
            this.lineTimeOut.visibility = View.VISIBLE
            this.textTimeOut.text = getDiffTime.checkFormatTime(string)
        } else {
            this.lineTimeOut.visibility = View.GONE
        }

        // Only the leading [" and trailing "] markers are stripped, e.g. ["A","B"] becomes A","B,
        // while ["A"] becomes A.
        val departmentDrag = mActivity.multiStation.stationName
                .replace("[\"", "")
                .replace("\"]", "")
        this.textDepartment.text = departmentDrag

        val hn_code = queue.hn_code
        // Such codes are split by checkHn: with four parts, part 0 is shown as HN and part 3 as
        // VN; any other size shows only part 0. Any exception while splitting or indexing is
        // logged and leaves the HN and VN rows unchanged.
        if (hn_code.contains("comma")) {
            try {
                val hnParts = hn_code.checkHn()
                when (hnParts.size) {
                    1 -> showTextHN(hnParts[0])
                    4 -> {
                        showTextHN(hnParts[0])
                        showTextVN(hnParts[3])
                    }

                    else -> showTextHN(hnParts[0])
                }
            } catch (e: Exception) {
                Timber.e("HNException : ${e.message}")
            }

        } else {

            // For an empty code textHN keeps whatever visibility the layout gave it.
            if (hn_code != "") {
                this.textHN.apply {
                    visibility = View.VISIBLE
                    text = "${string.main_page.adapter_queue.txt_hn} ${queue.hn_code}"
                }
            }
        }

    }

    /**
     * An empty part hides the row rather than showing the label alone.
     */
    private fun showTextHN(texts: String) {
        Timber.e("showText hn: --$texts--")
        if (texts.isEmpty()) {
            this.textHN.visibility = View.GONE
        } else {
            this.textHN.apply {
                visibility = View.VISIBLE
                text = "${string.main_page.adapter_queue.txt_hn} $texts"
            }
        }
    }

    private fun showTextVN(texts: String) {
        Timber.e("showText hn: --$texts--")
        if (texts.isEmpty()) {
            this.textVN.visibility = View.GONE
        } else {
            this.textVN.apply {
                visibility = View.VISIBLE
                text = "${string.main_page.adapter_queue.txt_vn} $texts"
            }
        }
    }


    /**
     * Dispatches by view identity against the three views registered in onViewCreated.
     */
    override fun onClick(v: View?) {

        when (v) {
            this.mToolbarBack -> activity?.finish()

            this.mOrderingItem -> {

                SortDragActivity.open(
                        activity!!, argumentQueue, argumentRoom, argumentStation
                        , this.textArgument, status)

            }
            this.mButtonConfirm -> {
                // Requires itemSelected to be non-null at tap time; the list is passed to the
                // callback as the adapter holds it.
                this.functionCallbackConfirm?.invoke(this.adapter.itemSelected!!)
            }
        }
    }

    /**
     * Switches drag mode on the touch helper callback, if one is set, and on the adapter, rebinds
     * every row so each shows the new mode, then scrolls back to the first item.
     */
    protected fun clearDragItem(isDrag: Boolean) {
        itemHelperCallback?.isDragEnabled = isDrag
        adapter.isDragItem = isDrag
        adapter.notifyDataSetChanged()
        mStatusQRecyclerView.layoutManager?.scrollToPosition(0)
    }
}
