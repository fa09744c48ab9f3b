/*
 * Shows a paged, filterable list of the current room's queues and opens a status-change screen for
 * a queue, either from a tapped list item or from a scanned QR code. onResume builds the services
 * and presenter. callQueue then reads the selected radio filter and the search text and passes
 * them through callGetQueueList to the presenter, whose reply either appends to or replaces the
 * adapter's list. resetQueue must run before any new filter or search so paging starts again from
 * page 1, and refreshCheckQueue.isRefreshing keeps a second list request from starting while one
 * is pending. A scanned code goes through callGetQueueTransInfo to showDialogStatusQueue, which
 * picks the status list and steal mode before opening ContainerContentActivity.
 */
package queq.hospital.room.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.zxing.integration.android.IntentIntegrator
import com.hwangjr.rxbus.RxBus
import com.orhanobut.hawk.Hawk

import java.util.Timer
import java.util.TimerTask

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_check_queue.*

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.status.ContainerContentActivity
import queq.hospital.room.activity.status.update.QueueStatusArgument
import queq.hospital.room.activity.status.update.QueueStatusPresenter
import queq.hospital.room.activity.status.update.QueueStatusService
import queq.hospital.room.adapter.CheckerItemAdapter
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.TellerApi
import queq.hospital.room.api.UpdateQueueStatusService
import queq.hospital.room.api.helper.TokenException
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datamodel.StatusData
import queq.hospital.room.datamodel.StatusMaster
import queq.hospital.room.datarequest.Request_GetQueueTransInfo
import queq.hospital.room.datarequest.StationList_V3
import queq.hospital.room.dataresponse.ResponseGetQueueList
import queq.hospital.room.dataresponse.Response_GetQueueTransInfo
import queq.hospital.room.dataresponse.RoomQueueList
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.utils.getStatusListSteal
import queq.hospital.room.utils.material

import retrofit2.Call

import service.library.connection.ConnectService
import service.library.connection.listener.CallBack

import timber.log.Timber

class CheckerActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener, HeaderLayout.OnHeaderListener, CheckerItemAdapter.OnListener {
    /**
     * Created only in setAdapter, and only when the cached status master list is non-empty, so it
     * can stay null; every use goes through ?.
     */
    private var mAdapter: CheckerItemAdapter? = null
    /**
     * roomID and stationID are filled from the SWITCH_ROOM and STATION_ID intent extras in
     * initStatusList.
     */
    private var roomID: Int = 0
    private var stationID: Int = 0
    /**
     * A copy of GlobalVar.responseStatusList, rebuilt each time showDialogStatusQueue runs.
     */
    private var statusList: MutableList<StatusData> = mutableListOf()
    private var roomQueueList: ArrayList<RoomQueueList> = arrayListOf()
    private var isUpdatePaging: Boolean = false
    private var isLoader: Boolean = false
    /**
     * The 1-based page the next request asks for. It moves forward only when a page comes back
     * with rows, and resetQueue and onResume set it back to 1. For example, after pages 1 and 2
     * both return rows, it is 3.
     */
    private var pageIndex = 1
    private var pageSize = 10
    private var lastPageIndex = 0
    /**
     * Delegates.notNull throws IllegalStateException on a read before setAdapter assigns it, and
     * the scroll listener reads it.
     */
    private var mLayoutManager: RecyclerView.LayoutManager by Delegates.notNull()
    /**
     * Holds the rows of the most recent successful page.
     */
    private var queues = ArrayList<RoomQueueList>()
    private var statusListNew = ArrayList<StatusData>()
    /**
     * Reassigned in assignValueTeller on every onResume.
     */
    private var connectService : ConnectService<TellerApi> by Delegates.notNull()

    override fun onDestroy() {
        // Unregisters before super.onDestroy, pairing with the register call in onCreate.
        RxBus.get().unregister(this)
        super.onDestroy()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // initStatusList runs before init and before the listeners, so the intent extras are read
        // first. The scan button and the send-queue filter are shown or hidden together, following
        // pref.scanQRCode.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_queue)
        RxBus.get().register(this)
        material(ibtBack, 10)
        material(buttonScanQueue, 20)
        setText()
        initStatusList()
        init()
        if (pref.scanQRCode) {
            buttonScanQueue.visibility = View.VISIBLE
            rdSendQueue.visibility = View.VISIBLE
        } else {
            buttonScanQueue.visibility = View.GONE
            rdSendQueue.visibility = View.GONE
        }

        // Loads the next page only while scrolling down. It fires when the first visible position
        // plus the visible child count reaches the item count: 4 + 6 >= 10 with 10 items.
        // callQueue drops this trigger while a request is pending.
        recyclerQueue.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    val visibleItemNumber = mLayoutManager.childCount
                    val totalItemNumber = mLayoutManager.itemCount
                    val pastVisibleItems = (mLayoutManager as LinearLayoutManager).findFirstVisibleItemPosition()


                    if (visibleItemNumber + pastVisibleItems >= totalItemNumber) {
                        Timber.d("recyclerQueue : $visibleItemNumber , $pastVisibleItems = $totalItemNumber")
                        callQueue(true)
                    }
                }
            }
        })

        buttonScanQueue.setOnClickListener {
            // Runtime camera permission applies only from API M upward. Below that the scan starts
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    scanQRCode()
                } else {
                    requestPermissionCamera()
                    scanQRCode()
                }
            } else {
                scanQRCode()
            }
        }
    }

    override fun onStart() {
        // Header registration is paired across onStart and onStop, so it is active only while the
        // activity is visible.
        headerLayout.setRegister()
        super.onStart()
    }

    override fun onStop() {
        headerLayout.setUnRegister()
        super.onStop()
    }

    @SuppressLint("SetTextI18n")
    override fun shareHeader(isConnect: Boolean?) {
        isLoader = false
        if (isConnect == true) {
            headerLayout.checkConnection(true)
        } else {
            headerLayout.checkConnection(false)
        }
    }

    /**
     * Builds a TellerApi service and an update-status service on the same base URL, then a
     * presenter that uses both with pref.userToken. onResume calls this before callQueue, because
     * callGetQueueList goes through mPresenter.
     */
    private fun assignValueTeller() {
        val qQueue = Queue()
        connectService = ConnectService(
                this@CheckerActivity,
                RequestUrl.getBaseUrl(this@CheckerActivity),
                TellerApi::class.java)
        updateQueueApi = ConnectService<UpdateQueueStatusService>(
                this@CheckerActivity,
                RequestUrl.getBaseUrl(this@CheckerActivity),
                UpdateQueueStatusService::class.java).service()
        mPresenter = QueueStatusPresenter(
                queue = qQueue,
                multiStation = multiStation, context = this@CheckerActivity,
                dataSource = QueueStatusService(pref.userToken,
                        updateQueueApi, connectService.service())
        )
    }

    /**
     * Labels come from the runtime string object rather than from Android resources.
     */
    private fun setText() {
        textQueue.text = string.check_queue_page.txt_head_queue
        textScanQueue.text = string.check_queue_page.txt_scan_queue
        searchBox.hint = string.check_queue_page.txt_search
        rdAll.text = string.check_queue_page.txt_checkpage_all
        rdWait.text = string.check_queue_page.txt_checkpage_waiting
        rdSendQueue.text = string.check_queue_page.txt_checkpage_send_queue
        rdClose.text = string.check_queue_page.txt_checkpage_close
    }

    @SuppressLint("SetTextI18n")
    private fun setAdapter() {
        val getStatusMasterList: ArrayList<StatusMaster>? = Hawk.get("getStatusMasterList")
        if (!getStatusMasterList.isNullOrEmpty()) {
            mAdapter = CheckerItemAdapter(this@CheckerActivity, roomQueueList, tellerApi, getStatusMasterList)
            Timber.d("roomQueueListData : $roomQueueList ${roomQueueList.size}")
            mLayoutManager = LinearLayoutManager(this@CheckerActivity, RecyclerView.VERTICAL, false)
            recyclerQueue.layoutManager = mLayoutManager
            recyclerQueue.adapter = mAdapter
            mAdapter?.setOnEditStatusListener {
                resetQueue()
                callQueue(false)
            }
        } else {
            Toast.makeText(this@CheckerActivity, "getStatusMasterList : null", Toast.LENGTH_SHORT).show()
        }
        mAdapter?.clickedListener(this@CheckerActivity)
    }

    private fun initStatusList() {
        statusList = GlobalVar.responseStatusList.toMutableList()
        // If either extra is missing or not an Int, the as Int cast throws and onCreate fails.
        stationID = this.intent?.getSerializableExtra("STATION_ID") as Int
        roomID = this.intent?.getSerializableExtra("SWITCH_ROOM") as Int
    }

    override fun finish() {
        // The slide animation runs after every finish, including those from invalidUserToken and
        // the back button.
        super.finish()
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

    private fun init() {
        // BaseActivity.initialize runs before listeners are attached.
        super.initialize()
        setListener()
        setHeaderLayout()
    }

    private fun setListener() {
        ibtBack.setOnClickListener {
            finish()
        }
        rgQueueStatus.setOnCheckedChangeListener(this)
        // Debounces the search. Each edit cancels the pending Timer and schedules a new one 1000
        // ms out, so only the last edit within a second resets and reloads. A cancelled Timer
        // cannot be scheduled again, so a new one is created each time. TimerTask runs off the
        // main thread, so the view work is posted with runOnUiThread.
        searchBox.addTextChangedListener(object : TextWatcher {
            private var timer = Timer()
            override fun afterTextChanged(s: Editable) {
                timer.cancel() //reset the timer
                timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        this@CheckerActivity.runOnUiThread{
                            resetQueue()
                            callQueue(false)
                        }
                    }
                }, 1000)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Any filter change drops the loaded pages and requests page 1 under the new status.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        resetQueue()
        callQueue(true)
    }

    private fun setHeaderLayout() {
        headerLayout.setHospitalData(true)
    }

    override fun onResume() {
        // pageIndex is reset on each resume. When GlobalVar.isCheckGetQueueList is true, the
        // refresh flag is cleared first so callQueue is not blocked, and the adapter is rebuilt.
        // The flag is then set to true, so a skipped reload, such as after returning from a scan,
        // happens only once.
        assignValueTeller()
        pageIndex = 1
        if (GlobalVar.isCheckGetQueueList) {
            refreshCheckQueue.isRefreshing = false
            callQueue(true)
            setAdapter()
            recyclerQueue.adapter?.notifyDataSetChanged()
            mAdapter?.clearQueueList()
        }
        setHeaderListener(this@CheckerActivity, this@CheckerActivity)
        GlobalVar.isCheckGetQueueList = true
        super.onResume()
    }

    @SuppressLint("SetTextI18n")
    internal fun callQueue(dataQueue: Boolean) {
        if (!refreshCheckQueue.isRefreshing) {
            Timber.e("refreshCheckQueue 1 : ${refreshCheckQueue.isRefreshing} / $pageIndex")
            val status = when {
                rdAll.isChecked -> 9999
                rdWait.isChecked -> 0
                rdClose.isChecked -> 9
                rdSendQueue.isChecked -> 14
                else -> 9999
            }
            val search = searchBox.text.toString()
            refreshCheckQueue.isRefreshing = true
            callGetQueueList(search, status, pageSize, pageIndex, dataQueue)
        }
    }

    /**
     * Toggles all four filters together so none can change while a page is loading.
     */
    private fun setEnableRadioButton(isEnable: Boolean) {
        if (isEnable) {
            rdAll.isEnabled = true
            rdWait.isEnabled = true
            rdClose.isEnabled = true
            rdSendQueue.isEnabled = true
        } else {
            rdAll.isEnabled = false
            rdWait.isEnabled = false
            rdClose.isEnabled = false
            rdSendQueue.isEnabled = false
        }

    }


    /**
     * stopScroll keeps the scroll listener from asking for the next page of the old list. Paging
     * goes back to page 1 and the adapter list is emptied. Without this, a new filter would start
     * at the old pageIndex and append to stale rows.
     */
    internal fun resetQueue() {
        recyclerQueue.stopScroll()
        recyclerQueue.adapter?.notifyDataSetChanged()
        lastPageIndex = 0
        pageIndex = 1
        isUpdatePaging = false
        mAdapter?.clearQueueList()
    }

    /**
     * The pageIndex parameter is the page being requested, while this.pageIndex in the callback is
     * the field that advances. On "0000", a non-empty page moves the field forward and is merged
     * in. An empty page after page 1 is merged without advancing, so further scrolls ask for the
     * same page again. An empty first page replaces the list. For example, if page 3 comes back
     * empty, pageIndex stays 3. Codes other than those handled below change no list. The refresh
     * flag and the radio buttons are restored in every case, including after an exception.
     */
    private fun callGetQueueList(searchText: String, status: Int, pageSize: Int, pageIndex: Int, dataQueue: Boolean) {
        val roomListArray: ArrayList<StationList_V3> = arrayListOf()
        val roomList = StationList_V3()
        roomList.station_id = pref.stationID
        roomList.room_id = pref.currentRoomID
        roomListArray.add(roomList)
        setEnableRadioButton(false)
        mPresenter.callGetQueueList_V3(searchText, status, pageSize, pageIndex, dataQueue) { response: ResponseGetQueueList ->
            val statusMaster = Hawk.get<ArrayList<StatusMaster>>("getStatusMasterList")
            try {
                when (response.return_code) {
                    "" -> invalidUserToken("Invalid User Token")
                    "9001" -> invalidUserToken(response.return_message)
                    "0000" -> {
                        queues = (response.room_queue_list)
                        if (response.room_queue_list.isNotEmpty()) {
                            this.pageIndex++
                            mAdapter?.updateCheckQueue(response.room_queue_list, dataQueue, statusMaster)
                            Timber.e("checkPage 1: $pageIndex / $dataQueue")
                        } else if (this.pageIndex > 1) {
                            mAdapter?.updateCheckQueue(response.room_queue_list, dataQueue, statusMaster)
                            Timber.e("checkPage 2: $pageIndex / $dataQueue")
                        } else {
                            mAdapter?.setQueueList(response.room_queue_list, statusMaster)
                            Timber.e("checkPage 3: $pageIndex / $dataQueue")
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception while handling the reply is shown through the token dialog with
                // the server's message.
                invalidUserToken(response.return_message)
            }
            refreshCheckQueue.isRefreshing = false
            setEnableRadioButton(true)
        }
    }

    private fun requestPermissionCamera() {
        // 1002 is the request code for the camera permission request.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1002)
    }

    private fun scanQRCode() {
        // Starts a portrait-locked scan with ScanQRCodeActivity, without saving the barcode image.
        // Its result returns under request code 1001.
        val mIntentIntegrator = IntentIntegrator(this)
        mIntentIntegrator.setBarcodeImageEnabled(false)
        mIntentIntegrator.setOrientationLocked(true)
        mIntentIntegrator.setCaptureActivity(ScanQRCodeActivity::class.java)
        mIntentIntegrator.setRequestCode(1001)
        mIntentIntegrator.initiateScan()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 matches the request code set in scanQRCode. substringAfter returns the whole string
        // when "id=" is absent: "abc?id=42" gives "42", and "42" gives "42". When contents is
        // null, the call throws and the catch only prints the trace.
        if (requestCode == 1001) {
            val result = IntentIntegrator.parseActivityResult(resultCode, data)
            if (result != null) {
                try {
                    // the queue id follows "id=" in the scanned content
                    Timber.d("QRCODE TEST SCAN : ${result.contents}")
                    val qrCodeString = result.contents
                    callGetQueueTransInfo(qrCodeString.substringAfter("id="))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }

        } else if (requestCode == 1005) {
            // Result code 2000 from request 1005 clears stored preferences and returns to the
            // login screen.
            when (resultCode) {
                2000 -> {
                    pref.clearPreferences()
                    startActivity(Intent(this@CheckerActivity, LoginActivity::class.java))
                    finish()
                }
            }
        }
    }

    /**
     * Clears GlobalVar.isCheckGetQueueList so that the next onResume, after the status screen
     * closes, does not reload the list. The flag is set back only when no queue matches. The queue
     * is built from the last entry of queue_info_list. "9001" goes to the token dialog, and a
     * TokenException is handled the same way.
     */
    private fun callGetQueueTransInfo(qr: String) {
        GlobalVar.isCheckGetQueueList = false
        tellerApi.callService(
            tellerApi.service().getQueueTransInfo(pref.userToken, Request_GetQueueTransInfo(qr)),
                string.main_page.txt_ok, object : CallBack<Response_GetQueueTransInfo> {
            override fun onSuccess(call: Call<Response_GetQueueTransInfo>, response_getQueueTransInfo: Response_GetQueueTransInfo) {
                try {
                    if (response_getQueueTransInfo.return_code == "9001")
                        invalidUserToken(response_getQueueTransInfo.return_message)
                    else {
                        if (!response_getQueueTransInfo.queue_info_list.isNullOrEmpty()) {
                            val queue = Queue()
                            queue.q_id = response_getQueueTransInfo.queue_info_list.last().queue_id
                            queue.q_no = response_getQueueTransInfo.queue_info_list.last().queue_number_text
                            queue.time = response_getQueueTransInfo.queue_info_list.last().create_time
                            queue.status_id = response_getQueueTransInfo.queue_info_list.last().status_id
                            queue.q_qr = qr
                            queue.customer_id = 0
                            queue.hn_code = response_getQueueTransInfo.queue_info_list.last().hn_code
                            queue.patient_type_id = 0
                            queue.s_id = response_getQueueTransInfo.queue_info_list.last().station_id
                            queue.r_id = response_getQueueTransInfo.queue_info_list.last().room_id
                            queue.station_name = response_getQueueTransInfo.queue_info_list.last().station_name
                            // If any entry has a non-empty comment, "-" is passed as the comment;
                            // otherwise an empty string is passed.
                            val statusComment = response_getQueueTransInfo.queue_info_list.filter { it.comment != "" }

                            if (statusComment.isNotEmpty()) {
                                showDialogStatusQueue(queue, false, "-")
                                Timber.e("showDialogStatusQueue 1 : comment -")
                            } else {
                                showDialogStatusQueue(queue, false, "")
                                Timber.e("showDialogStatusQueue 2 : comment null")

                            }
                        } else {
                            GlobalVar.isCheckGetQueueList = true
                            Toast.makeText(this@CheckerActivity, string.main_page.txt_qrcode_not_found, Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: TokenException) {
                    e.printStackTrace()
                    invalidUserToken(response_getQueueTransInfo.return_message)
                }
            }

            override fun onError(call: Call<Response_GetQueueTransInfo>?, t: Throwable?) {
                // Errors are only printed, so nothing tells the user that the lookup failed.
                t!!.printStackTrace()
            }
        })
    }

    /**
     * Picks one of three routes. A queue in this station whose room matches the current room or is
     * 0 gets the normal status list. A queue from elsewhere also gets the normal list when tapped
     * in the list (isClick). A scanned queue from elsewhere gets the steal list, with isSteal
     * true. queue!! throws on null.
     */
    fun showDialogStatusQueue(queue: Queue?, isClick: Boolean, comment: String) {
        Timber.d("showDialogStatusQueue :")
        if (statusListNew.size > 0) statusListNew.clear()

        // statusList is a copy of GlobalVar.responseStatusList. The insert below changes only the
        // copy, so the stored list still lacks status 1 and later calls insert it again.
        statusList = GlobalVar.responseStatusList.toMutableList()
        // Set to true when no stored status equals 1. repeat only runs the same check once per
        // entry, so an empty stored list leaves the flag false and nothing is inserted.
        var the0status = false
        repeat(GlobalVar.responseStatusList.size) {
            if (GlobalVar.responseStatusList.indexOfFirst { it.status == 1 } == -1) {
                the0status = true
            }
        }
        if (the0status) {
            // Inserting at index 0 puts the call-queue status first.
            statusList.add(0, StatusData(1, string.main_page.adapter_queue.txt_call_queue))
        }

        if (queue!!.s_id == pref.stationID && (queue.r_id == pref.currentRoomID || queue.r_id == 0)) {
            ContainerContentActivity.open(
                this@CheckerActivity,
                argumentQueue = QueueStatusArgument(
                    queue = queue,
                    statusData = statusList,
                    isSteal = false,
                    isCheckQueue = false,
                    comment = comment
                )
            )

        } else if (isClick) {
            ContainerContentActivity.open(
                this@CheckerActivity,
                argumentQueue = QueueStatusArgument(
                    queue = queue,
                    statusData = statusList,
                    isSteal = false,
                    isCheckQueue = false,
                    comment = comment
                )
            )
        } else {
            Timber.d("CheckLangString  : " + string.main_page.txt_steal_wait_queue + " / " + string.main_page.txt_send_room + " / " + string.main_page.txt_send_station)
            // Each !! throws if that label string is missing.
            val statusListSteal = getStatusListSteal(
                string.main_page.txt_steal_call_queue!!,
                string.main_page.txt_steal_wait_queue!!,
                string.main_page.txt_send_room!!,
                string.main_page.txt_send_station!!
            )
            ContainerContentActivity.open(
                this@CheckerActivity,
                argumentQueue = QueueStatusArgument(
                    queue = queue,
                    statusData = statusListSteal,
                    isSteal = true,
                    isCheckQueue = false,
                    comment = comment
                )
            )
        }
    }

    private fun invalidUserToken(message: String) {
        // Preferences are cleared and login opens only when OK is pressed; dismissing the dialog
        // any other way leaves this screen as it is.
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(string.main_page.txt_ok) { _, _ ->
                PreferencesManager(this).clearPreferences()
                val intentLogin = Intent(this, LoginActivity::class.java)
                startActivity(intentLogin)
                finish()
            }
            .show()
    }

    override fun listener(queue: Queue) {
        // Adapter taps pass isClick true, so a queue from another room still gets the normal
        // status list rather than the steal list.
        showDialogStatusQueue(queue, true, "")
    }
}
