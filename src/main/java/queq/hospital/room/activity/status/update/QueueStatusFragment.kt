/*
 * Shows one patient queue's details and a list of statuses to pick from, then sends the chosen
 * status through QueueStatusPresenter. onAttach requires the host to be both a BaseActivity and a
 * ContainerContentActivity. onCreate builds the presenter and stores the status list, and
 * onViewCreated fills the adapter and header texts before calling attachView. The adapter's pick
 * callback decides whether a DialogConfirm must come first, and connectApi is where the update is
 * actually sent. The presenter answers through the QueueStatusView methods, which show dialogs,
 * open transfer screens or finish the activity. GlobalVar.checkGetQueueList is set false while
 * this screen is open and set back to true when leaving or submitting.
 */
package queq.hospital.room.activity.status.update

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Produce
import com.hwangjr.rxbus.annotation.Tag
import com.orhanobut.hawk.Hawk

import kotlin.properties.Delegates.notNull

import kotlinx.android.synthetic.main.fragment_status_queue.*

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.BaseActivity
import queq.hospital.room.activity.status.ContainerContentActivity
import queq.hospital.room.activity.status.SortDragActivity
import queq.hospital.room.activity.status.room.TransferRoomArgument
import queq.hospital.room.activity.status.room.TransferRoomFragment
import queq.hospital.room.activity.status.station.TransferStationArgument
import queq.hospital.room.activity.status.station.TransferStationQueueFragment
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.UpdateQueueStatusService
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.customview.dialog.DialogConfirm
import queq.hospital.room.customview.dialog.DialogFinish
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datamodel.StatusData
import queq.hospital.room.dataresponse.Response_RoomList
import queq.hospital.room.dataresponse.Response_StationList
import queq.hospital.room.helper.MultiStation
import queq.hospital.room.helper.OrderingItemCacheFileHelper
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.helper.TimeCal
import queq.hospital.room.utils.checkFormatTime
import queq.hospital.room.utils.checkHn
import queq.hospital.room.utils.checkStringNull
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.saveStatus

import service.library.app.DialogCreate
import service.library.connection.ConnectService

import timber.log.Timber

/**
 * Implements QueueStatusView so the presenter can call back into the screen; the header listener
 * receives connection state.
 */
class QueueStatusFragment : Fragment(),
    QueueStatusView,
        View.OnClickListener,
        HeaderLayout.OnHeaderListener {

    /**
     * Set in onAttach, and used with safe calls to swap in the transfer fragments.
     */
    private var mContainerContentActivity: ContainerContentActivity? = null
    /**
     * Created once in initData and then shown or hidden only through enabledProcessDialog.
     */
    private var progress : ProgressDialog? = null
    /**
     * The notNull delegates throw IllegalStateException if read before they are assigned. mAdapter
     * is assigned in setAdapter during onViewCreated, so the adapter callback and onStart depend
     * on that order.
     */
    private var mAdapter : QueueStatusAdapter by notNull()
    private var mArgument: QueueStatusArgument by notNull()
    private  var mPresenter: QueueStatusPresenter by notNull()
    private var mActivity: BaseActivity by notNull()
    private var pref : PreferencesManager by notNull()
    private var multiStation : MultiStation by notNull()
    /**
     * Localized texts, loaded at the end of onCreate; initData reads them, so onCreate must finish
     * before the view is built.
     */
    private  var string : DataConfigLanguage by notNull()
    /**
     * Assigned in every branch of initData and handed to SortDragActivity when the ordering item
     * is clicked.
     */
    private var textArgument: TextArgument by notNull()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each cast fails with IllegalArgumentException unless the host context is of both types.
        mActivity = context as? BaseActivity
                ?: throw IllegalArgumentException("implement BaseActivity")
        mContainerContentActivity = context as? ContainerContentActivity
                ?: throw IllegalArgumentException("context not implement ContainerContentActivity")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments must come from newInstance under the same key; a missing argument makes this
        // non-null cast throw.
        mArgument = arguments?.getSerializable(ARGS_QUEUE_STATUS_ARGUMENT) as QueueStatusArgument
        pref = PreferencesManager(context!!)
        multiStation = MultiStation(context)
        val service = ConnectService(context, RequestUrl.getBaseUrl(context!!), UpdateQueueStatusService::class.java)
                .service()
        // The data source combines the stored user token, the UpdateQueueStatusService client
        // built above and the activity's teller API service.
        val dataSource = QueueStatusService(pref.userToken, service,  mActivity.tellerApi.service() )
        mPresenter = QueueStatusPresenter(mArgument.queue, multiStation, context, dataSource)

        for (x in 0 until mArgument.statusData.size) {
            Timber.d("CheckStatusList 2 : "+mArgument.statusData[x].status_name+" , "+mArgument.statusData[x].isHideItem)
        }

        // isSteal decides where the status list is kept: under the Hawk key, which onStart reads
        // back, or in GlobalVar plus saveStatus for the current room and station.
        if (mArgument.isSteal){
            Hawk.put("getStatusListSteal",mArgument.statusData)
        }else{
            GlobalVar.responseStatusList = mArgument.statusData
            saveStatus(pref.getCurrentRoomID(),pref.stationID,false,mArgument.statusData.toMutableList())
        }

        // Stays false while this screen is open; back navigation and connectApi set it to true.
        GlobalVar.checkGetQueueList = false

        string = getDataConfigLanguage(context!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_status_queue, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mOrderingItem.setOnClickListener(this)
        mButtonConfirm.setOnClickListener(this)
        mToolbarBack.setOnClickListener(this)
        // No confirm button is used here; a pick in the adapter goes straight to the callback in
        // setAdapter.
        mButtonConfirm.visibility = View.GONE
        setAdapter()
        initData()
        // The presenter is attached only after the adapter and texts exist, since its callbacks
        // use them.
        mPresenter.attachView(this)

        // Hides the warning that onAlertMessageNotSelected shows, once the user picks an item.
        mAdapter.onSelectItemListener = {
            textPleaseSelect.visibility = View.GONE
        }

        HeaderLayout(context!!).setOnHeaderListener(this)
    }

    private fun setAdapter() {
        // The TypeToken keeps the generic element type so the cache file can be read as a list of
        // StatusData.
        val type = object : TypeToken<ArrayList<StatusData>>() {}.type
        val orderingItemHelper = OrderingItemCacheFileHelper("StatusQueue.json", type)
        // Hidden statuses are dropped before display. In steal mode onStart replaces this list
        // with the Hawk one.
        val list = GlobalVar.getStatusList(context!!).filter { !it.isHideItem } as MutableList<StatusData>

        Timber.d("OrderingItemCacheFileHelper 1 : ")

        // The callback gets a status value string and an index. Values containing "drag" never
        // trigger an update here.
        mAdapter = QueueStatusAdapter(context!!, orderingItemHelper, mArgument) { value, i ->
            val queue = mArgument.queue

            Timber.d("callbackAdapter : "+value)

            if (!value.contains("drag")){
                // For index 0 with a non-zero current status_id, ids 93, 94 and 95 go through
                // checkDialogCloseQueue, and every other id is handled by the "-3" rule below.
                if (i == 0 && queue.status_id != 0){
                    when(queue.status_id){
                        93 -> {
                            checkDialogCloseQueue(value)
                        }
                        94 -> {
                            checkDialogCloseQueue(value)
                        }
                        95 -> {
                            checkDialogCloseQueue(value)
                        }
                        else -> {
                            // For "-3", with multi-queue calling off and GlobalVar.checkCallQueue
                            // not empty, an alert is shown and nothing is sent. With multi-queue
                            // calling on, or an empty checkCallQueue, the update is sent.
                            if (value == "-3") {
                                if (!pref.callMultiQueue) {
                                    if (GlobalVar.checkCallQueue.isEmpty()){
                                        connectApi()
                                    }else {
                                        DialogCreate.Alert(
                                                context,
                                                string.main_page.txt_close_current_queue,
                                                string.main_page.txt_ok
                                        )
                                    }
                                }else connectApi()
                            } else
                                connectApi()
                        }
                    }
                }else {
                    // Reached when the index is not 0 or the queue's status_id is 0. Index 0 here
                    // (status_id 0) still checks for a confirmation dialog, and any other index
                    // sends at once.
                    if (i == 0){
                        checkDialogCloseQueue(value)
                    }else
                        connectApi()
                }
            }
        }

        mStatusQRecyclerView.layoutManager = LinearLayoutManager(context)
        mStatusQRecyclerView.adapter = mAdapter
        // The filtered list and the OrderingItemCacheFileHelper given to the constructor are used
        // together to set the items.
        mAdapter.setItemsOrderByCache(list)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Any value other than the two listed sends the update without asking.
     */
    private fun checkDialogCloseQueue(s: String) {
        when(s){
            // these statuses ask for confirmation before the update is sent
            "90","91" -> {
                dialogCloseQueue()
            } else -> {
                connectApi()
            }
        }
    }

    private fun dialogCloseQueue() {
        // The update for "90" and "91" is sent only from this lambda passed to DialogConfirm.
        val dialog = DialogConfirm{
            connectApi()

        }
        val queue = mArgument.queue
        val bundle = Bundle()
        bundle.putSerializable("Q_NUMBER", checkStringNull(queue.q_no))
        dialog.arguments = bundle

        // fragmentManager!! throws if the fragment is no longer attached.
        dialog.show(fragmentManager!!, "dialogConfirm")
    }

    private fun connectApi() {
        val queue = mArgument.queue

        // Sends the adapter's selected item, the current status id, the steal flag and the
        // comment; results come back through the view callbacks.
        mPresenter.setClickConfirmQueueStatus(mAdapter.itemSelected,queue.status_id,mArgument.isSteal,mArgument.comment)
        // Set as soon as the request is issued, not when it succeeds.
        GlobalVar.checkGetQueueList = true
    }

    override fun shareHeader(isConnect: Boolean?) {
        // A null connection state throws here.
        mLayoutHeader.checkConnection(isConnect!!)
    }

    private fun initData() {
        val queue = this.mArgument.queue
        val cal = TimeCal()
        // Companion-level value, so each initData call overwrites it for every instance.
        QUEUE_NUMBER = checkStringNull(queue.q_no)

        val checkString= mArgument.isCheckQueue

        // Six cases pick the title, ordering label and TextArgument from three facts:
        // isCheckQueue, whether s_id matches this station, and whether r_id matches this room. For
        // example, isCheckQueue false, same station and r_id 0 gives the plain select-status
        // texts. In check mode the same queue gets the check_queue_page texts instead.
        if (checkString){
            if (mArgument.queue.s_id == pref.stationID){
                if (mArgument.queue.r_id != pref.getCurrentRoomID() && queue.r_id != 0 ){
                    Timber.d("checkString 2: "+checkString)
                    mToolbarTitle.text = string.main_page.txt_send_queue_from_other_room
                    tvOrderItem.text = string.main_page.txt_sort_other_room
                    // The !! calls throw if the language config lacks any of these strings.
                    textArgument = TextArgument(
                            string.main_page.txt_sort_other_room_drag!!,
                            string.main_page.txt_cancel_other_room!!,
                            string.main_page.txt_save_other_room!!)
                } else {
                    Timber.d("checkString 1: "+checkString)
                    mToolbarTitle.text = string.check_queue_page.txt_head_select_status
                    tvOrderItem.text = string.check_queue_page.txt_sort_status
                    textArgument = TextArgument(
                            string.check_queue_page.txt_sort_drag_status!!,
                            string.check_queue_page.txt_cancel!!,
                            string.check_queue_page.txt_save!!)
                }
            } else {
                Timber.d("checkString 3: "+checkString)
                mToolbarTitle.text = string.main_page.txt_send_queue_from_other_station
                tvOrderItem.text = string.main_page.txt_sort_other_station
                textArgument = TextArgument(
                        string.main_page.txt_sort_other_station_drag!!,
                        string.main_page.txt_cancel_other_station!!,
                        string.main_page.txt_save_other_station!!)
            }
        } else {
            if (mArgument.queue.s_id == pref.stationID){
                if (mArgument.queue.r_id == pref.getCurrentRoomID() || queue.r_id == 0 ){
                    Timber.d("checkString 4: "+checkString)
                    mToolbarTitle.text = string.main_page.txt_head_select_status
                    tvOrderItem.text = string.main_page.txt_sort_status
                    textArgument = TextArgument(
                            string.main_page.txt_sort_drag_status!!,
                            string.main_page.txt_cancel!!,
                            string.main_page.txt_save!!)
                } else {
                    Timber.d("checkString 5: "+checkString)
                    mToolbarTitle.text = string.main_page.txt_send_queue_from_other_room
                    tvOrderItem.text = string.main_page.txt_sort_other_room
                    textArgument = TextArgument(
                            string.main_page.txt_sort_other_room_drag!!,
                            string.main_page.txt_cancel_other_room!!,
                            string.main_page.txt_save_other_room!!)
                }
            } else {
                Timber.d("checkString 6: "+checkString)
                mToolbarTitle.text = string.main_page.txt_send_queue_from_other_station
                tvOrderItem.text = string.main_page.txt_sort_other_station
                textArgument = TextArgument(
                        string.main_page.txt_sort_other_station_drag!!,
                        string.main_page.txt_cancel_other_station!!,
                        string.main_page.txt_save_other_station!!)
            }
        }

        // This if governs the whole try, and the else-if below belongs to it. A coded HN is split
        // by checkHn: 4 parts show HN from part 0 and VN from part 3, 0 parts shows nothing, and
        // any other count shows only part 0.
        if (checkStringNull(queue.hn_code).contains("comma"))
        try {
            val hnParts = checkHn(checkStringNull(queue.hn_code))
                Timber.e("hn_code size : "+hnParts.size)
            when (hnParts.size) {
                0 -> {
                }
                1 -> {
                    showTextHN(hnParts[0])
                }
                4 -> {
                    showTextHN(hnParts[0])
                    showTextVN(hnParts[3])
                }
                else -> {
                    showTextHN(hnParts[0])
                }
            }
        }catch (e : Exception){
        // A parse failure is only logged, so the HN and VN views keep their layout state.
        Timber.e("HNException: "+e.message)
    } else if (checkStringNull(queue.hn_code) != "") {
        textHN.visibility = View.VISIBLE
        textHN.text = string.main_page.adapter_queue.txt_hn+" "+checkStringNull(queue.hn_code)
    }

        if (!queue.time.isNullOrEmpty()){
            // A difference that is empty or contains "-" hides the timeout row; otherwise it is
            // formatted with the localized strings.
            val time = cal.getDiffTime(queue.time)
            textTime.text = queue.time
            if (!time.contains("-") && time.isNotEmpty()) {
                lineTimeOut.visibility = View.VISIBLE
                textTimeOut.text = checkFormatTime(time, string)
            } else {
                lineTimeOut.visibility = View.GONE
            }
        }

        textQueueNumber.text = checkStringNull(queue.q_no)
        // Created only once per fragment instance, so a rebuilt view reuses the same dialog.
        if (progress == null){
            progress = ProgressDialog(context)
            progress!!.setMessage("Loading...")
            progress!!.setCancelable(false)
        }

        mLayoutHeader.setHospitalData(true)

        mLayoutHeader.checkConnection(true)

        // Falls back to the station name saved in preferences when the queue has none.
        if (queue.station_name.isNullOrEmpty()){
            textDepartment.text = pref.stationName
        } else
            textDepartment.text = queue.station_name
    }

    private fun showTextHN(s : String){
        Timber.e("showText hn: --"+s+"--")
        // An empty part hides the row rather than showing a bare label.
        if (s.isEmpty()) {
            textHN.visibility = View.GONE
        } else {
            textHN.visibility = View.VISIBLE
            textHN.text = string.main_page.adapter_queue.txt_hn+" "+s
        }
    }

    private fun showTextVN(s : String){
        Timber.e("showText hn: --"+s+"--")
        if (s.isEmpty()) {
            textVN.visibility = View.GONE
        } else {
            textVN.visibility = View.VISIBLE
            textVN.text = string.main_page.adapter_queue.txt_vn+" "+s
        }
    }

    override fun onStart() {
        // Registered here and unregistered in onStop, so header updates arrive only while the
        // fragment is started.
        mLayoutHeader.setRegister()
        super.onStart()

        // Refreshes the list from the same store onCreate wrote. In steal mode this replaces the
        // GlobalVar list that setAdapter loaded.
        if (mArgument.isSteal) {
            val list = Hawk.get<ArrayList<StatusData>>("getStatusListSteal").filter { !it.isHideItem } as MutableList<StatusData>

            Timber.d("StatusDataFragment 1: "+list.size)
            mAdapter.setItemsOrderByCache(list)
            mAdapter.notifyDataSetChanged()
        }else {
            // Failures loading the GlobalVar list are only logged, leaving the adapter with the
            // items it already had.
            try {
                val list = GlobalVar.getStatusList(context!!).filter { !it.isHideItem } as MutableList<StatusData>
                Timber.d("StatusDataFragment 2: "+Gson().toJson(list)+ " ----*"+list.size)
                mAdapter.setItemsOrderByCache(list)
                mAdapter.notifyDataSetChanged()
            }catch (e : Exception){
                Timber.d("StatusDataFragment error: "+e.message)
            }
        }
    }

    override fun onStop() {
        mLayoutHeader.setUnRegister()
        super.onStop()
    }

    companion object {


        const val ARGS_QUEUE_STATUS_ARGUMENT = "queue_status_argument"
        var QUEUE_NUMBER = ""

        /**
         * The only place that puts the argument under ARGS_QUEUE_STATUS_ARGUMENT, which onCreate
         * requires.
         */
        @JvmStatic
        fun newInstance(argumentQueue: QueueStatusArgument): QueueStatusFragment {
            val args = Bundle()
            args.putSerializable(ARGS_QUEUE_STATUS_ARGUMENT, argumentQueue)
            val fragment = QueueStatusFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onClick(v: View?) {
        when(v){
            mToolbarBack -> {
                // The activity is finished first, then the flag is set so the list can be fetched
                // again.
                activity?.finish()
                GlobalVar.checkGetQueueList = true
            }
            mOrderingItem -> {
                // The transfer arguments carry an empty Queue and false flags; this queue's data
                // travels only in mArgument and textArgument.
                val arg = TransferRoomArgument(Queue(),"",false)
                val arg2 = TransferStationArgument(Queue(),"",false)

                SortDragActivity.open(activity!!,mArgument,arg,arg2,textArgument,0)
            }
        }
    }

    override fun onShowDialogLogin(message: String) {
        (activity as ContainerContentActivity).loginActivity(message)
    }

    override fun onShowAlertMessageError(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    override fun getMultiStationId(): Int = multiStation.stationID.toInt()

    override fun getMultiStationRoomId(): Int = multiStation.roomID

    override fun isNoRoomQueue(): Boolean = pref.noRoomQueue

    override fun getQr(): String = mArgument.queue.q_qr

    override fun onShowTransferStationQueueFragment(stationList: Response_StationList) {
        // Replaces this screen inside the container, passing the same queue and the check-queue
        // flag.
        mContainerContentActivity?.replaceFragment(TransferStationQueueFragment.newInstance(
                TransferStationArgument(mArgument.queue,"",mArgument.isCheckQueue))
        )
    }

    override fun onShowTransferRoomFragment(roomList: Response_RoomList) {
        mContainerContentActivity?.replaceFragment(TransferRoomFragment.newInstance(
                TransferRoomArgument(mArgument.queue,"",mArgument.isCheckQueue))
        )
    }

    override fun onAlertMessageNotSelected(message: String) {
        // The prompt is hidden again by the adapter's onSelectItemListener.
        textPleaseSelect.visibility = View.VISIBLE
    }

    override fun onShowAlertMessage(message: String) {
        val alert = AlertDialog.Builder(context!!)
        alert.setMessage(message)
        // Pressing OK closes the whole activity, not just the dialog.
        alert.setPositiveButton(string.main_page.txt_ok, DialogInterface.OnClickListener { dialog, which ->
            activity?.finish()
        }).show()
    }

    override fun onShowDialogFinish() {
        setDialogFinish()
    }

    private fun setDialogFinish(){
        val queue = this.mArgument.queue
        val args = Bundle()
        args.putSerializable("Q_NUMBER", checkStringNull(queue.q_no))
        val dialog = DialogFinish()
        dialog.arguments = args
        // fragmentManager!! throws if the fragment is detached.
        dialog.show(fragmentManager!!, dialog.tag)
        try {
            // The dialog is dismissed after 1000 ms. Handler() binds to the calling thread's
            // looper, so this must run on a looper thread, and failures are sent to Crashlytics.
            Handler().postDelayed(Runnable {
                dialog.dismiss()
            }, 1000)
        }catch (e : Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun enabledProcessDialog(enabled: Boolean) {
        progress?.run {
            // A true value shows a dialog that is hidden, a false value dismisses it, and nothing
            // happens before initData has created the dialog.
            if (enabled && ! isShowing) show() else dismiss()
        }
    }

    override fun getMContext(): Context {
        // Throws if the presenter asks after the fragment has detached.
        return context!!
    }

    override fun callServiceApiSuccessfully() {
        // Finishes the activity and posts the string from produceUpdateCheckerActivity on RxBus.
        activity?.finish()
        RxBus.get().post(produceUpdateCheckerActivity())
    }

    override fun onDestroyView() {
        // Detaching before super stops the presenter from calling into views that are being
        // destroyed, which pairs with attachView in onViewCreated.
        mPresenter.detachView()
        super.onDestroyView()
    }

    //**************************************** RXBUS ****************************************
    @Produce(tags = [(Tag("update_to_checker_activity"))])
    /**
     * Annotated as a producer for the "update_to_checker_activity" tag, and also called directly
     * in callServiceApiSuccessfully to build the posted value.
     */
    fun produceUpdateCheckerActivity(): String { return "from. callUpdateQueueStation" }
}
