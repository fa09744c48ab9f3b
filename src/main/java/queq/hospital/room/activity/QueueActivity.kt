/*
 * Runs a room's queue screen. It lists the waiting queues in a RecyclerView and keeps them live
 * through a ConnectWebSocket, whose init, queue and room callbacks arrive here and are handed to
 * QueueController. Staff can close, call, inspect or scan queues from it. Closing removes the
 * queue from the list at once and shows an undo Snackbar; only a dismissal without undo queues the
 * status request through AutoSyncDataHelper, tagged with the queue number. onCreate waits for the
 * hospital config, then loads texts, creates the sync helper and calls initialize(), and
 * mPresenter is rebuilt by assignValueTeller on every onResume.
 */
package queq.hospital.room.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.zxing.integration.android.IntentIntegrator
import com.hwangjr.rxbus.RxBus
import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension
import com.orhanobut.hawk.Hawk
import com.mivovel.libqueqservice.exception.QueQServiceException
import com.mivovel.libqueqservice.helper.AutoSyncDataHelper
import com.mivovel.libqueqservice.helper.QueQSyncOption
import com.mivovel.libqueqservice.model.Method
import com.mivovel.libqueqservice.model.ResponseCallState
import com.mivovel.libqueqservice.service.QueQService
import com.mivovel.libqueqservice.ui.Notifications

import java.util.ArrayList
import java.util.HashMap
import java.util.TimerTask

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_queue.*

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.setting.SettingActivity
import queq.hospital.room.activity.status.ContainerContentActivity
import queq.hospital.room.activity.status.update.QueueStatusArgument
import queq.hospital.room.activity.status.update.QueueStatusPresenter
import queq.hospital.room.activity.status.update.QueueStatusService
import queq.hospital.room.adapter.QueueAdapter
import queq.hospital.room.api.ConnectWebSocket
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.TellerApi
import queq.hospital.room.api.UpdateQueueStatusService
import queq.hospital.room.api.helper.CheckResult
import queq.hospital.room.controller.QueueController
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.customlayout.WaitingQueueLayout
import queq.hospital.room.customview.dialog.DialogConfirm
import queq.hospital.room.customview.dialog.DialogDetail
import queq.hospital.room.customview.dialog.DialogReasonEndRoom
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datamodel.QueueEvent
import queq.hospital.room.datamodel.Queue_Init
import queq.hospital.room.datamodel.Room
import queq.hospital.room.datamodel.StatusData
import queq.hospital.room.datarequest.RequestRetryCallQueue
import queq.hospital.room.datarequest.Request_CallQueue
import queq.hospital.room.datarequest.Request_SetAcceptQueueFlag_V2
import queq.hospital.room.datarequest.Request_StationRoomList
import queq.hospital.room.dataresponse.MultiRoomList
import queq.hospital.room.dataresponse.ResponseEndRoomStatusList
import queq.hospital.room.dataresponse.ResponseReturn
import queq.hospital.room.dataresponse.Response_GetQueueTransInfo
import queq.hospital.room.dataresponse.RoomList
import queq.hospital.room.helper.MultiStation
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.getStatusListSteal
import queq.hospital.room.utils.hideKeyboard
import queq.hospital.room.utils.material
import queq.hospital.room.utils.setPriorityNumber
import queq.hospital.room.utils.sortByTime

import service.library.app.DialogCreate
import service.library.connection.ConnectService
import service.library.connection.listener.CallBack

import timber.log.Timber

class QueueActivity : BaseActivity(), View.OnLongClickListener, ConnectWebSocket.CallBackWebSocketListener,
    QueueController.onQueueListener, View.OnClickListener,
    QueueAdapter.OnShareClickedListener, HeaderLayout.OnHeaderListener, WaitingQueueLayout.OnClickDismiss {

    /**
     * At most one socket is held. Every reconnect path disconnects this one and sets it to null
     * before calling initWebSocket, which builds a socket only when this is null.
     */
    private var connectWebSocket: ConnectWebSocket? = null

    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Replaced by each setProgress call, so later dismiss calls reach only the most recently built
     * dialog.
     */
    private var progress: ProgressDialog? = null
    /**
     * Size of the list last passed to onAmountChange; setAmountQueue writes it into the all-queue
     * label.
     */
    private var queueAmount = 0
    /**
     * Set to true by the Snackbar undo action so that onDismissed skips the close request;
     * checkSnackBar resets it to false each time a new Snackbar is built.
     */
    private var isCheckSnackBar = false
    /**
     * When true, onResume rebuilds the socket. onActivityResult and showDialogStatusQueue set it
     * to false, so returning from those screens keeps the current socket; every onResume sets it
     * back to true.
     */
    private var isRefreshSocket = false
    /**
     * Set by any scroll-state change of the list. If the list was scrolled while a close Snackbar
     * was up, undo skips restoring the saved scroll position.
     */
    private var isScrollCloseQueue = false

    var mItemTouchHelper: ItemTouchHelperExtension? = null
    var mCallback: ItemTouchHelperExtension.Callback? = null
    private var queueController: QueueController? = null

    /**
     * Built from multiStation in setEvent and appended to stationIDLogin.
     */
    private var stationId: RoomList? = null

    /**
     * A notNull delegate: reading it before autoSyncData assigns it throws IllegalStateException.
     * syncOptionConnectApi pushes every close request into it.
     */
    private var sync by Delegates.notNull<AutoSyncDataHelper>()

    private var statusListNew: ArrayList<StatusData> = ArrayList()
    private var room by Delegates.notNull<Room>()
    private var stationIDLogin: ArrayList<RoomList> = arrayListOf()
    private var switchRoom = Request_StationRoomList()
    /**
     * Status choices handed to the status screen. getStatusList and showDialogStatusQueue refill
     * it from GlobalVar's cached list.
     */
    private var statusList: MutableList<StatusData> = arrayListOf()
    /**
     * Queue numbers whose sync requests are still pending. It is mirrored into GlobalVar.allTag
     * after each change, and a number leaves it when sync reports a response with that tag or a
     * socket event for that queue number arrives.
     */
    private val allTags = ArrayList<String>()
    private var type = ""
    private var searchQueueNumber = ""

    /**
     * Last room status built in onRoomEvent.
     */
    private var roomStatusList by Delegates.notNull<ResponseEndRoomStatusList.RoomStatusList>()

    private var connectService by Delegates.notNull<ConnectService<TellerApi>>()
    /**
     * setRecyclerViewQueue replaces this, so the adapter built in onCreate lives only until
     * initialize runs.
     */
    private var adapterQueue: QueueAdapter by Delegates.notNull()
    private var queue: Queue by Delegates.notNull()

    /**
     * Queue ids as strings. The list is assigned to GlobalVar.checkCallQueue after each add or
     * remove.
     */
    private val callQueue = arrayListOf<String>()

    /**
     * Only onTextChanged acts: each edit runs the controller adapter's filter with the typed queue
     * number.
     */
    private var filterQueueNoWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val filterQueueNo = s.toString()
            queueController?.adapter?.filter?.filter(filterQueueNo)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy.
        RxBus.get().register(this)
        setContentView(R.layout.activity_queue)
        btQRCode.setOnClickListener(this)
        checkQueueClick.setOnClickListener(this)
        counterClick.setOnClickListener(this)
        refreshClick.setOnClickListener(this)
        settingClick.setOnClickListener(this)
        ivLogo.setOnClickListener(this)
        layoutWaitingQueue.setOnClickUpdateQueueListener(this)
        // Must be set before setEvent and onClick read room and station ids from multiStation.
        setMultiStation(MultiStation(this))

        adapterQueue = QueueAdapter(this, this)

        // The rest of setup waits for the hospital config request; this block runs before the
        // progress dialog is dismissed.
        checkLoadFileLanguage {

            if (pref.scanQRCode) {
                layoutQR.visibility = View.VISIBLE
            } else {
                layoutQR.visibility = View.GONE
            }


            // The language config has to be loaded before setText and setAmountQueue read labels
            // through getString().
            string = getDataConfigLanguage()
            setText()
            setAmountQueue()
            btQRCode.material(20)
            checkQueueClick.material(10)
            counterClick.material(10)
            refreshClick.material(10)
            settingClick.material(10)
            // The sync helper is created before initialize, so a queue can be closed only after
            // sync is assigned.
            autoSyncData()
            initialize()
        }
    }

    /**
     * Builds a new non-cancelable dialog but does not show it; each caller shows it.
     */
    private fun setProgress() {
        progress = ProgressDialog(this).apply {
            setMessage("Loading...")
            setCancelable(false)
        }
    }

    /**
     * Shows a progress dialog, requests the hospital config and, when the request completes, runs
     * callBack and then dismisses the dialog.
     */
    private fun checkLoadFileLanguage(callBack: () -> Unit) {
        setProgress()
        progress?.show()
        requestConfigHospital(false) {
            callBack.invoke()
            progress?.dismiss()
        }

    }

    /**
     * Called with the list of rooms and a type string. The type is stored whatever
     * GlobalVar.changeMultiRoom holds.
     */
    override fun updateQueue(multiRoom: MultiRoomList, type: String) {
        this@QueueActivity.type = type
        // Acts only when GlobalVar.changeMultiRoom is 1. The old socket is disconnected and dropped
        // first because initWebSocket() creates a socket only when none is held.
        if (GlobalVar.changeMultiRoom == 1) {
            queueController?.updateQueueSwitchRoom(pref.currentRoomID)
            layoutHeader.setHospitalData(true)
            connectWebSocket?.disconnectSocket()
            connectWebSocket = null
            initWebSocket()
            queueController?.setClickChangeRoom(GlobalVar.changeMultiRoom)
            // Passes null as the calling queue so the new room starts with no queue marked as
            // calling.
            queueController?.setQueueCalling(null, false)
            // Scrolls to the top only when the adapter holds at least one queue.
            if (adapterQueue.returnDataQueue().size > 0) {
                rvQueue.scrollToPosition(0)
            }
        }
    }

    /**
     * Order matters. setEvent builds stationId and the pull-to-refresh handler, and
     * setRecyclerViewQueue creates queueController. That has to happen before
     * updateQueueSwitchRoom, which is reached through ?. and does nothing while the controller is
     * null.
     */
    override fun initialize() {
        super.initialize()
        setEvent()
        setRecyclerViewQueue()
        initPlaceLogo()
        initWebSocket()
        queueController?.updateQueueSwitchRoom(pref.currentRoomID)
        ivLogo.setOnLongClickListener(this)
        // Any scroll-state change, even one that ends without moving the list, marks
        // isScrollCloseQueue.
        rvQueue.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                isScrollCloseQueue = true
            }
        })

    }

    /**
     * A null connection state leaves the header unchanged.
     */
    override fun shareHeader(isConnected: Boolean?) {
        isConnected?.let { layoutHeader.checkConnection(it) }
    }

    /**
     * Close started from the adapter's button path, with fade animations on removal and undo.
     */
    override fun shareClicked(queue: Queue, url: String, position: Int) {
        checkDialogConfirm(queue, url, position, true)
    }

    /**
     * Close started by a swipe. The queue is kept in this.queue, and no animation is played.
     */
    override fun swipeItem(queue: Queue, url: String, position: Int) {
        this.queue = queue
        checkDialogConfirm(queue, url, position, false)
        Timber.d("swipeItem :  ${queue.q_no} / $position")
    }

    /**
     * Fetches transaction info by the queue's QR value under a progress dialog. On a success code
     * it passes the queue and the response to DialogDetail in a bundle; otherwise it toasts the
     * server's return message.
     */
    override fun getInfo(queue: Queue) {
        callGetQueueTransInfo(queue.q_qr) {
            if (CheckResult.checkSuccess(it.return_code)) {
                val bundle = Bundle()
                bundle.putSerializable("Q_DETAIL", queue)
                bundle.putSerializable("QUEUE_TRANS_INFO", it)
                val detail = DialogDetail(this)
                detail.arguments = bundle
                detail.show(this.supportFragmentManager, detail.tag)
            } else {
                Toast.makeText(this@QueueActivity, it.return_message, Toast.LENGTH_LONG /* = 1 */).show()
            }
        }
    }

    /**
     * The header registers before super.onStart, and onStop unregisters it before super.onStop.
     */
    override fun onStart() {
        layoutHeader.setRegister()
        super.onStart()
    }

    override fun onStop() {
        layoutHeader.setUnRegister()
        super.onStop()
    }

    /**
     * Decides whether closing needs confirmation before the undo Snackbar is shown.
     */
    private fun checkDialogConfirm(queue: Queue, url: String, position: Int, isShowAnimate: Boolean) {
        val bundle = Bundle()
        bundle.putSerializable("Q_NUMBER", queue.q_no)
        etSearch.addTextChangedListener(filterQueueNoWatcher)
        // A status_id of 0 or from 93 to 95 inclusive needs confirmation; any other value goes
        // straight to the Snackbar. For example, status_id 94 opens DialogConfirm, while status_id
        // 1 skips it.
        if (queue.status_id != 0 && (queue.status_id < 93 || queue.status_id > 95)) {

            checkSnackBar(queue, url, position, isShowAnimate)

        } else {
            val dialog = DialogConfirm {
                val toast = Toast.makeText(
                    this@QueueActivity,
                    " ${queue.q_no} ${getString().main_page.txt_success_close_queue} ",
                    Toast.LENGTH_SHORT /* = 0 */
                )
                // Shown at the bottom, raised 170 pixels.
                toast.setGravity(
                    Gravity.BOTTOM,
                    0, 170
                )
                toast.show()
                checkSnackBar(queue, url, position, isShowAnimate)
            }
            dialog.arguments = bundle
            dialog.show(this.supportFragmentManager, dialog.tag)
        }
    }

    /**
     * Removes the queue from the list and shows an undo Snackbar for 5000 ms. A dismissal without
     * undo sends status 90 for this queue, using url as the sync endpoint; undo puts the queue
     * back.
     */
    private fun checkSnackBar(queue: Queue, url: String, position: Int, isShowAnimate: Boolean) {
        isCheckSnackBar = false
        isScrollCloseQueue = false
        // Local to this Snackbar, so a second tap on undo does nothing beyond refiltering and the
        // toast.
        var isClickUndo = false
        val bundle = Bundle()
        bundle.putSerializable("Q_NUMBER", queue.q_no)
        // The scroll state is saved before the removal so that undo can return to the same
        // position.
        var recyclerViewState = rvQueue.layoutManager!!.onSaveInstanceState()
        if (isShowAnimate) {
            YoYo.with(Techniques.FadeInUp)
                .duration(700)
                .repeat(0)
                .playOn(rvQueue)
        }
        etSearch.addTextChangedListener(filterQueueNoWatcher)
        // The list is read before the queue is removed and set back into the adapter afterwards;
        // undo sorts and sets this same list again.
        val list = adapterQueue.returnDataQueue()
        adapterQueue.removeQueue(queue)
        adapterQueue.setQueue_list(list)
        // The queue's id leaves call tracking here; undo re-adds it only if its status_id is 1.
        removeCallQueue(queue)
        // Reapplies the current search text so the filtered view matches the changed list.
        queueController?.adapter?.filter?.filter(etSearch.text.toString())

        val typeface = Typeface.createFromAsset(assets, "fonts/OpenSans_Regular.ttf")

        // setDuration(5000) overrides LENGTH_LONG. The request is therefore sent about five
        // seconds later, or sooner if the bar is dismissed another way, unless undo was pressed.
        Snackbar.make(
            snackQueue, " ${getString().main_page.txt_snack_bar_close} ${queue.q_no}",
            Snackbar.LENGTH_LONG /* = 0 */
        ).setDuration(5000) /* mill sec */.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                super.onDismissed(transientBottomBar, event)
                // Sends status 90 for the closed queue, with its queue number as the sync tag.
                if (!isCheckSnackBar) syncOptionConnectApi(queue.q_id, pref.currentRoomID, url, 90, queue.q_no)
            }
        }).apply {
            setAction(getString().main_page.txt_snack_bar_undo) {
                if (!isClickUndo) {
                    isClickUndo = true
                    dismiss()
                    isCheckSnackBar = true
                    rvQueue.recycledViewPool.clear()
                    // The priority number is reapplied before the queue is re-added.
                    queue.setPriorityNumber(this@QueueActivity)
                    adapterQueue.addedQueue(queue)
                    // Sorting by time puts the re-added queue back at its time position instead of
                    // at the end.
                    list.sortByTime()
                    adapterQueue.setQueue_list(list)
                    checkCallQueue(queue)
                    // The saved scroll position is restored only if the list was not scrolled
                    // while the Snackbar was up.
                    if (!isScrollCloseQueue) {
                        etSearch.addTextChangedListener(filterQueueNoWatcher)
                        rvQueue.layoutManager!!.onRestoreInstanceState(recyclerViewState)

                        if (isShowAnimate) {
                            YoYo.with(Techniques.FadeInDown)
                                .duration(700)
                                .repeat(0)
                                .playOn(rvQueue)
                        }
                    }
                }
                // Runs on every tap, so the search filter is reapplied even when undo has already
                // been handled.
                queueController?.adapter?.filter?.filter(etSearch.text.toString())
                Toast.makeText(
                    this@QueueActivity,
                    "${queue.q_no} ${getString().main_page.txt_success_close_queue}", Toast.LENGTH_SHORT
                ).show()
                isScrollCloseQueue = false
            }
            // Underlines the action button and sets both its font and the message font to the
            // bundled OpenSans at size 20.
            view.findViewById<Button>(R.id.snackbar_action).apply {
                paintFlags = this.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                this.typeface = typeface
                textSize = 20F
            }

            view.findViewById<TextView>(R.id.snackbar_text).apply {
                this.typeface = typeface
                textSize = 20F
            }
            view.background = resources.getDrawable(
                R.drawable.shape_rectangle_snack_bar
            )
            // Stretches the bar across the whole parent width.
            view.layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
            setActionTextColor(resources.getColor(R.color.colorWhite))
            show()
        }
    }

    /**
     * Tracks a queue id only when its status_id is 1, and skips ids already in
     * GlobalVar.checkCallQueue so duplicates are not added.
     */
    private fun checkCallQueue(queue: Queue) {
        if (queue.status_id == 1) {
            if (!GlobalVar.checkCallQueue.contains("${queue.q_id}")) {
                callQueue.add("${queue.q_id}")
                GlobalVar.checkCallQueue = callQueue
                Timber.d("CheckCallQueue controller 1.1: ${queue.q_no} : ${GlobalVar.checkCallQueue}")
            }
        }
    }

    /**
     * Checks membership in GlobalVar.checkCallQueue, removes the id from the local callQueue, then
     * assigns the local list back to the global.
     */
    private fun removeCallQueue(queue: Queue) {
        if (GlobalVar.checkCallQueue.contains("${queue.q_id}")) {
            callQueue.remove("${queue.q_id}")
            GlobalVar.checkCallQueue = callQueue
            Timber.d("CheckCallQueue controller 2.1: ${queue.q_no} : ${GlobalVar.checkCallQueue}")
        }
    }

    /**
     * Rebuilds the socket and clears the search text. Clearing fires the watcher, so the filter is
     * reset to empty before the watcher is removed and re-added once. The four master lists are
     * then reloaded with no-op callbacks.
     */
    private fun refresh() {
        connectWebSocket?.disconnectSocket()
        connectWebSocket = null
        initWebSocket()
        etSearch.setText("")
        etSearch.removeTextChangedListener(filterQueueNoWatcher)
        etSearch.addTextChangedListener(filterQueueNoWatcher)

        getStatusList {}
        getCustomerLevelMasterList {}
        getStatusMasterList {}
        getPatientTypeMasterList {}
    }

    /**
     * Ignores the presenter's three result values and only signals completion.
     */
    private fun getStatusMasterList(callBack: () -> Unit) {
        mPresenter.getStatusMasterList { _, _, _ ->
            callBack.invoke()
        }
    }

    /**
     * Rebuilds the teller service, the update service and mPresenter from the current base URL and
     * user token in preferences. The presenter gets an empty Queue, multiStation, this activity
     * and the combined QueueStatusService.
     */
    private fun assignValueTeller() {
        val queue = Queue()
        connectService = ConnectService(
            this,
            RequestUrl.getBaseUrl(this),
            TellerApi::class.java
        )

        updateQueueApi = ConnectService(
            this@QueueActivity,
            RequestUrl.getBaseUrl(this@QueueActivity),
            UpdateQueueStatusService::class.java
        ).service()

        val updateService = QueueStatusService(userToken = pref.userToken, updateQueueApi = updateQueueApi, tellerApi = connectService.service())
        mPresenter = QueueStatusPresenter(queue, multiStation, this, updateService)
    }

    /**
     * Request codes: 1001 scanner, 1003 checker, 1005 settings, 1006 counter. Of these,
     * onActivityResult acts on 1001 and 1005.
     */
    override fun onClick(v: View) {
        when (v) {
            btQRCode -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(
                            this, Manifest.permission.CAMERA
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissionCamera()
                        scanQRCode()
                    } else {
                        scanQRCode()
                    }
                } else {
                    scanQRCode()
                }
            }
            counterClick -> {
                val intent = Intent(applicationContext, MultiCounterActivity::class.java)
                intent.putExtra("STATION_ID", multiStation.stationID.toInt())
                bottomActivity(intent, 1006)
            }
            refreshClick -> {
                refresh()
            }
            settingClick -> {
                bottomActivity(
                    Intent(applicationContext, SettingActivity::class.java),
                    1005
                )
            }
            checkQueueClick -> {
                val intent = Intent(applicationContext, CheckerActivity::class.java)
                intent.putExtra("STATION_ID", multiStation.stationID.toInt())
                intent.putExtra("SWITCH_ROOM", multiStation.roomID)
                bottomActivity(intent, 1003)
                // Set after the checker screen is launched.
                GlobalVar.checkGetQueueList = true
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("onActivityResult : $requestCode, $resultCode , $data")
        // Set to false so the onResume that follows this result keeps the current socket.
        isRefreshSocket = false
        Timber.d("isRefreshSocket 3: $isRefreshSocket")
        when (requestCode) {
            1001 -> {
                // Scanner result for request 1001. The text after the first "id=" is used as the
                // QR value, so "…?id=AB12" gives "AB12"; with no "id=", substringAfter returns the
                // whole text.
                val result = IntentIntegrator.parseActivityResult(resultCode, data)
                result?.apply {
                    try {
                        Timber.d("QRCODE TEST SCAN : $contents")
                        callGetQueueTransInfo(contents.substringAfter("id="))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } ?: super.onActivityResult(requestCode, resultCode, data)
            }

            1005 -> {
                Timber.d("ResultCode.SETTING 1: $requestCode")

                when (resultCode) {
                    // Result 2000 drops the socket and four cached Hawk entries, then opens
                    // LoginActivity and finishes this screen.
                    2000 -> {
                        connectWebSocket?.disconnectSocket()
                        connectWebSocket = null
                        Hawk.delete("getRoomList_V3")
                        Hawk.delete("getStationList_V3")
                        Hawk.delete("getStationList_V3Section")
                        Hawk.delete("getRoomList_V3Section")
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    }

                    // Result 3000 rebuilds the presenter first because every reload below goes
                    // through it. It then reloads the language, labels and lists. The progress
                    // dialog is dismissed only when the switch-room list returns, whatever the
                    // other requests are doing.
                    3000 -> {
                        assignValueTeller()
                        setProgress()
                        progress?.show()
                        setString(getDataConfigLanguage())
                        layoutHeader.setHospitalData(true)
                        adapterQueue.string = getDataConfigLanguage()
                        setText()
                        getEndRoomStatus { endRoomStatus, _,_ ->
                            layoutWaitingQueue.updateLanguage(this)
                        }
                        getStatusList {
                            adapterQueue.notifyDataSetChanged()
                        }
                        getCustomerLevelMasterList {
                            adapterQueue.notifyDataSetChanged()
                        }
                        getStatusMasterList {
                            adapterQueue.notifyDataSetChanged()
                        }
                        getPatientTypeMasterList {
                            adapterQueue.notifyDataSetChanged()
                        }
                        getSwitchRoomList {
                            progress?.dismiss()
                            layoutWaitingQueue.updateLanguage(this)
                        }
                    }
                }
            }

        }
    }

    /**
     * Calls callBack once the presenter reports that the switch-room list has loaded.
     */
    private fun getSwitchRoomList(callBack: () -> Unit) {
        mPresenter.getSwitchRoomList {
            callBack.invoke()
        }
    }

    /**
     * Handles the socket's initial room snapshot. It clears call tracking and the call-again text,
     * then builds room from the id and name still in preferences. Only after that are preferences
     * overwritten with the snapshot's room and station ids, so room.r_id keeps the previous
     * preference value.
     */
    override fun onQueueInit(queue_init: Queue_Init) {
        GlobalVar.clearCheckCallQueue()
        GlobalVar.stringCallAgain = ""
        room = Room().apply {
            r_id = pref.currentRoomID
            r_name = pref.roomName
            reason_text = queue_init.room.reason_text
            status = queue_init.room.status
        }
        pref.currentRoomID = queue_init.room.r_id
        pref.stationID = queue_init.room.s_id
        Timber.e("pref.stationID : ${pref.stationID}")
        // The list and views are updated inside runOnUiThread.
        runOnUiThread {
            var no_room_queue_list = queue_init.no_room_queue_list
            Timber.e("onQueueInit : ${pref.noRoomNoBooking}")
            // Unless noRoomNoBooking is set, queues with customer_id > 0, status_id <= 0 and
            // another room are dropped. For example, customer 5, status 0, room 7 is dropped when
            // the current room is 3, but kept if its room is 3.
            if (!pref.noRoomNoBooking) {
                //Filter
                no_room_queue_list =
                    queue_init.no_room_queue_list.filter { queue -> !(queue.customer_id > 0 && queue.status_id <= 0 && queue.r_id != pref.currentRoomID) } as ArrayList<Queue>

            }
            queueController?.queueInit(
                no_room_queue_list,
                queue_init,
                pref.noRoomQueue,
                pref.tellerAppType,
                this@QueueActivity
            )
            // The search is cleared because the whole list has just been replaced.
            etSearch.setText("")
            searchQueueNumber = ""
            layoutWaitingQueue.setRoomInit(room)
        }
    }

    /**
     * Removes the event's queue number from the pending sync tags. The watcher is removed and
     * re-added so it is attached once.
     */
    override fun onQueueEvent(queueEvent: QueueEvent) {
        runOnUiThread {
            allTags.remove(queueEvent.q_no)
            GlobalVar.allTag = allTags
            etSearch.removeTextChangedListener(filterQueueNoWatcher)
            etSearch.addTextChangedListener(filterQueueNoWatcher)
            Timber.e("onQueueEvent : ${queueEvent.customer_id} / ${queueEvent.status_id} / ${etSearch.text}")

            // Events for the current room always pass. An event for another room passes if
            // customer_id <= 0, or if customer_id > 0 and status_id > 0; this is the same rule
            // onQueueInit uses. For example, another room with customer 4 and status 0 is ignored,
            // while status 2 is passed on.
            if (!pref.noRoomNoBooking) {
                if (queueEvent.r_id == pref.currentRoomID) {
                    Timber.e("onQueueEvent 1: ")
                    queueController?.queueEvent(
                        queueEvent,
                        pref.writeLog,
                        this@QueueActivity,
                        pref.currentRoomID,
                        pref.noRoomQueue,
                        pref.stationID,
                        etSearch
                    )
                } else {
                    Timber.e("onQueueEvent 2:")
                    if (queueEvent.customer_id <= 0) {
                        Timber.e("onQueueEvent 3:")
                        queueController?.queueEvent(
                            queueEvent,
                            pref.writeLog,
                            this@QueueActivity,
                            pref.currentRoomID,
                            pref.noRoomQueue,
                            pref.stationID,
                            etSearch
                        )
                    } else {
                        Timber.e("onQueueEvent 4:")
                        if (queueEvent.status_id > 0) {
                            Timber.e("onQueueEvent 5:")
                            queueController?.queueEvent(
                                queueEvent,
                                pref.writeLog,
                                this@QueueActivity,
                                pref.currentRoomID,
                                pref.noRoomQueue,
                                pref.stationID,
                                etSearch
                            )
                        }
                    }
                }
            } else {
                Timber.e("onQueueEvent 5: $queueEvent")
                queueController?.queueEvent(
                    queueEvent,
                    pref.writeLog,
                    this@QueueActivity,
                    pref.currentRoomID,
                    pref.noRoomQueue,
                    pref.stationID,
                    etSearch
                )
            }
        }
        // Runs right after the UI block is posted, not inside it.
        GlobalVar.stringCallAgain = ""
    }

    /**
     * The TimerTask is only run directly through run() on the UI thread, with no timer. It turns
     * the room's status and reason text into a RoomStatusList, shows it and stores it.
     */
    override fun onRoomEvent(room: Room) {
        runOnUiThread {
            object : TimerTask() {
                override fun run() {
                    val roomStatusList = ResponseEndRoomStatusList.RoomStatusList().apply {
                        statusId = room.status
                        statusName = room.reason_text
                    }
                    layoutWaitingQueue.setStatusRoom(roomStatusList, room.r_id)
                    this@QueueActivity.roomStatusList = roomStatusList
                }
            }.run()
        }
    }

    override fun onConnectWebSocket() {
        runOnUiThread {
        }
    }

    override fun onDisConnectWebSocket() {
        runOnUiThread {
        }
    }

    /**
     * Counts queues per queue-type prefix from the station config, adding one single-entry map per
     * type in config order. For example, types A and B with queues A, A, B, C give [{A=2}, {B=1}].
     * C appears only in the total, which comes from the full list size.
     */
    override fun onAmountChange(queue: ArrayList<Queue>) {
        val queueTypeList = GlobalVar.getDataStationQueueTypeList(this).type_list
        val list = arrayListOf<HashMap<String, Int>>()
        for (i in queueTypeList.indices) {
            val statusQueueList = queue.filter { it.q_type == queueTypeList[i].queue_type_prefix }
            list.add(hashMapOf(queueTypeList[i].queue_type_prefix to statusQueueList.size))
        }
        layoutWaitingQueue.setTypeAmountQueue(list)
        Timber.e("onAmountChange2 :  ${Gson().toJson(list)} **${list.size}")
        queueAmount = queue.size
        setAmountQueue()
    }

    /**
     * Asks the server to call queue_id in multiStation's room and passes the OK label and callBack
     * through to callService.
     */
    override fun onCallQueue(queue_id: Int, callBack: CallBack<ResponseReturn>) {
        tellerApi.apply {
            callService(
                service().tellerCallQueue(
                    pref.userToken,
                    Request_CallQueue(queue_id = queue_id, room_id = multiStation.roomID)
                ),
                getString().main_page.txt_ok,
                callBack
            )
        }
    }

    /**
     * Same request shape as onCallQueue, sent to the retry-call endpoint.
     */
    override fun retryCallQueue(queue_id: Int, callBack: CallBack<ResponseReturn>) {
        tellerApi.apply {
            callService(
                service().retryCallQueue(
                    pref.userToken,
                    RequestRetryCallQueue(
                        queue_id = queue_id,
                        room_id = multiStation.roomID
                    )
                ),
                getString().main_page.txt_ok,
                callBack
            )
        }
    }

    /**
     * textStatus is not used; the status screen opens with an empty comment.
     */
    override fun onUpdateStatusQueue(queue: Queue, textStatus: String, isClick: Boolean) {
        showDialogStatusQueue(queue, isClick, "")
    }

    override fun onResume() {
        super.onResume()
        // The presenter is rebuilt on every resume, so a token or base URL changed in settings is
        // picked up.
        assignValueTeller()

        if (pref.scanQRCode) {
            layoutQR.visibility = View.VISIBLE
        } else {
            layoutQR.visibility = View.GONE
        }


        rvQueue.adapter?.notifyDataSetChanged()
        layoutWaitingQueue.updateLanguage(this)
        setHeaderListener(this, this)
        // The socket is rebuilt only when isRefreshSocket is still true from the previous resume.
        if (isRefreshSocket) {
            connectWebSocket?.disconnectSocket()
            connectWebSocket = null
            initWebSocket()
            Timber.d("isRefreshSocket 1 : $isRefreshSocket")
        }
        isRefreshSocket = true
        Timber.d("isRefreshSocket 2 : $isRefreshSocket")
    }

    /**
     * Finishes only when the user confirms; the second button only closes the dialog.
     */
    override fun onBackPressed() {
        DialogCreate.Alert2Button(this,
            getString().main_page.txt_exit_app,
            getString().main_page.txt_exit_app_yes,
            getString().main_page.txt_exit_app_no,
            { dialog, _ ->
                dialog.dismiss()
                finish()
            }, { _, _ ->

            })
    }

    override fun getQueueCalling(): Queue? {
        return queueController?.getQueueCalling()
    }

    override fun getClickChangeRoom(): Int {
        return queueController?.getClickChangeRoom()!!
    }

    /**
     * The presenter is detached and the bus unregistered before super.onDestroy; the socket and
     * controller are released after it.
     */
    override fun onDestroy() {
        mPresenter.detachView()
        RxBus.get().unregister(this)
        super.onDestroy()
        connectWebSocket?.apply {
            disconnectSocket()
            connectWebSocket = null
        }
        if (queueController != null) {
            queueController = null
        }
    }

    /**
     * Long-pressing the logo shows the current user token in an alert. Returning false reports the
     * long press as not consumed.
     */
    @SuppressLint("LogNotTimber")
    override fun onLongClick(v: View): Boolean {
        when (v) {
            ivLogo -> {
                DialogCreate.Alert(
                    this,
                    "Token: ${pref.userToken}",
                    getString().main_page.txt_ok
                )
            }
        }
        return false
    }

    /**
     * Every label comes from getString(), so this must run after the language config has been
     * loaded.
     */
    private fun setText() {
        textRoom.text = getString().main_page.top_bar.txt_counter
        textCheckQueue.text = getString().main_page.top_bar.txt_check_queue
        textRefresh.text = getString().main_page.top_bar.txt_refresh
        textSetting.text = getString().main_page.top_bar.txt_setting
        text_scan_queue.text = getString().main_page.txt_scan_queue
        etSearch.hint = getString().main_page.waiting_bar.txt_search_hint
        setAmountQueue()
    }

    /**
     * Does nothing while a socket is held, which is why every reconnect path nulls
     * connectWebSocket first.
     */
    private fun initWebSocket() {
        if (connectWebSocket == null) {
            connectWebSocket = ConnectWebSocket(this)
            connectWebSocket?.onConnectServiceSocket(this)
        }
    }

    /**
     * Opens the scanner with the app's own capture activity and a locked orientation. Request code
     * 1001 is matched in onActivityResult.
     */
    private fun scanQRCode() {
        IntentIntegrator(this).apply {
            setBarcodeImageEnabled(false)
            setOrientationLocked(true)
            captureActivity = ScanQRCodeActivity::class.java
            setRequestCode(1001)
            initiateScan()
        }
    }

    /**
     * Asks for the camera permission under request code 1002.
     */
    private fun requestPermissionCamera() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.CAMERA),
            1002
        )
    }

    /**
     * If multiStation.stationID is not numeric, toInt throws NumberFormatException, which is
     * caught, and stationIDLogin is left unchanged.
     */
    private fun setEvent() {
        try {
            stationId = RoomList(
                multiStation.roomID,
                multiStation.roomName,
                multiStation.stationID.toInt()
            )
            stationId?.room_id = multiStation.roomID
            stationId?.station_id = multiStation.stationID.toInt()
            stationIDLogin.add(stationId!!)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        switchRoom.setRoom_list(stationIDLogin)
        switchRoom.room_list.clear()

        layoutHeader.setHospitalData(true)
        // The end-room toggle in the waiting layout is handled by
        // QueueActivityEndRoomToggleListener.
        layoutWaitingQueue.onCheckedChangeListener = QueueActivityEndRoomToggleListener(this)

        // Pull-to-refresh rebuilds the socket and stops the spinner straight away, without waiting
        // for the reconnect.
        refreshData.setOnRefreshListener {
            hideKeyboard()
            connectWebSocket?.disconnectSocket()
            connectWebSocket = null
            initWebSocket()
            refreshData.isRefreshing = false
        }
    }

    /**
     * Sends the station, room, status id and status name from preferences and the chosen status.
     * On completion the waiting layout shows that status for the current room.
     */
    fun setAcceptQueueFlag(
        endRoomStatus: ResponseEndRoomStatusList.RoomStatusList,
    ) {

        val body = Request_SetAcceptQueueFlag_V2(
            pref.stationID, pref.currentRoomID, endRoomStatus.statusId,
            endRoomStatus.statusName
        )

        mPresenter.setAcceptQueueFlagV2(
            body
        ) {
            layoutWaitingQueue.setStatusRoom(endRoomStatus, pref.currentRoomID)
        }
    }

    /**
     * Confirm sends the chosen reason. Cancel sends a status whose statusId is
     * WaitingQueueLayout.START and whose name keeps its default.
     */
    fun openDialogEndRoom(
        endRoomStatusList: MutableList<ResponseEndRoomStatusList.RoomStatusList>
    ) {
        DialogReasonEndRoom(
            this,
            endRoomStatusList,
            object : DialogReasonEndRoom.CloseRoomCallback {
                override fun onConfirm(endRoomStatus: ResponseEndRoomStatusList.RoomStatusList) {
                    setAcceptQueueFlag(endRoomStatus)
                }

                override fun onCancel() {
                    val endRoomStatus = ResponseEndRoomStatusList.RoomStatusList()
                    endRoomStatus.statusId = WaitingQueueLayout.START
                    setAcceptQueueFlag(endRoomStatus)
                    Timber.e("WaitingQueueLayout.START : 1")
                }
            }
        ).show()
    }

    /**
     * Creates a new adapter and a QueueController that wraps it; the list ends up showing the
     * controller's adapter. A null itemAnimator turns off the default change animations.
     */
    private fun setRecyclerViewQueue() {
        rvQueue.layoutManager = LinearLayoutManager(this)
        adapterQueue = QueueAdapter(this, this)
        rvQueue.adapter = adapterQueue
        adapterQueue.setOnShareClickedListener(this)

        queueController = QueueController(
            this,
            adapterQueue,
            etSearch,
            this
        )
        rvQueue.itemAnimator = null
        rvQueue.adapter = queueController?.adapter
    }

    /**
     * Glide loads the logo into ivLogo with centerCrop and a loading placeholder. The load is
     * skipped when the activity is finishing.
     */
    private fun initPlaceLogo() {
        val logoUrl = pref.hospitalLogoUrl
        Timber.d("logoUrl : --${pref.hospitalLogoUrl}--")
        val options = RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.ic_loading)
        if (!this.isFinishing) {
            Glide.with(this)
                .setDefaultRequestOptions(options)
                .load(logoUrl)
                .into(ivLogo)
        }
    }

    /**
     * Builds a Queue from the last entry of the response list; customer_id and patient_type_id are
     * set to 0, and the scanned value is kept as q_qr. An empty list only shows the not-found
     * toast.
     */
    private fun callGetQueueTransInfo(qr: String) {
        mPresenter.getQueueTransInfo2(qr) { response ->
            if (response.queue_info_list.isNotEmpty()) {
                val queue = Queue()
                queue.q_id = response.queue_info_list.last().queue_id
                queue.q_no = response.queue_info_list.last().queue_number_text
                queue.time = response.queue_info_list.last().create_time
                queue.q_qr = qr
                queue.customer_id = 0
                queue.status_id = response.queue_info_list.last().status
                queue.hn_code = response.queue_info_list.last().hn_code
                queue.patient_type_id = 0
                queue.s_id = response.queue_info_list.last().station_id
                queue.r_id = response.queue_info_list.last().room_id
                queue.station_name = response.queue_info_list.last().station_name
                // a non-empty comment on any entry is passed on as "-"
                val commentList = response.queue_info_list.filter { it.comment != "" }
                if (commentList.isNotEmpty()) {
                    showDialogStatusQueue(queue, false, "-")
                } else {
                    showDialogStatusQueue(queue, false, "")
                }
            } else {
                Toast.makeText(this, getString().main_page.txt_qrcode_not_found, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Chooses which status list the status screen gets, and whether it opens in normal or steal
     * mode.
     */
    private fun showDialogStatusQueue(queue: Queue, isClick: Boolean, comment: String) {
        var itemsCacheQueue = GlobalVar.getStatusList(this)
        Timber.e("itemsCacheQueue: ${Gson().toJson(itemsCacheQueue)}")
        if (statusListNew.size > 0) {
            statusListNew.clear()
        }

        var isCall = false
        // Keeps the current socket when the user comes back from the status screen.
        isRefreshSocket = false
        // A non-empty cache replaces statusList, and a call entry with status 1 is put first when
        // no cached item has status 1. For example, cache [2, 3] gives [1, 2, 3], while [1, 2]
        // stays as it is. With an empty cache, statusList keeps its previous contents.
        if (!itemsCacheQueue.isNullOrEmpty() && itemsCacheQueue.size > 0) {
            statusList = itemsCacheQueue.toMutableList()
            for (i in itemsCacheQueue.indices) {
                val checkIndex = itemsCacheQueue.indexOfFirst {
                    it.status == 1
                }
                if (checkIndex == -1) {
                    isCall = true
                }
            }
        } else {
            isCall = false
        }
        if (isCall) {
            statusList.add(0, StatusData(1, getString().main_page.adapter_queue.txt_call_queue))
        }
        for (i in statusList.indices) {
            Timber.d("CheckStatusList 1 : ${statusList[i].status_name} , ${statusList[i].isHideItem}")
        }
        // Queues of this station with this room, or with no room (r_id 0), get the normal list.
        // Queues elsewhere get it only when isClick is true. Otherwise they get the steal list
        // with its flag set, as for s_id equal but r_id 5 against current room 3.
        if ((queue.s_id == pref.stationID &&
                    (queue.r_id == pref.currentRoomID || queue.r_id == 0))
        ) {
            Timber.d("CheckStatusTest 1 : ${Gson().toJson(statusList)}")

            ContainerContentActivity.open(
                this@QueueActivity,
                QueueStatusArgument(queue, statusList, false, false, comment)
            )
        } else {
            if (isClick) {
                Timber.d("CheckStatusTest 2 : ")
                ContainerContentActivity.open(
                    this@QueueActivity,
                    QueueStatusArgument(queue, statusList, false, false, comment)
                )
            } else {
                Timber.d("CheckStatusTest 3 :  ${getString().main_page.txt_send_room} , ${getString().main_page.txt_send_station}")
                val statusListSteal = getStatusListSteal(
                    getString().main_page.txt_steal_call_queue!!,
                    getString().main_page.txt_steal_wait_queue!!,
                    getString().main_page.txt_send_room!!,
                    getString().main_page.txt_send_station!!
                )
                ContainerContentActivity.open(
                    this@QueueActivity,
                    QueueStatusArgument(queue, statusListSteal, true, false, comment)
                )
            }
        }
    }

    /**
     * Ignores the presenter's values and reloads statusList from GlobalVar's cache before calling
     * back.
     */
    private fun getStatusList(callBack: () -> Unit) {
        mPresenter.getStatusList { list, returnCode, message, _ ->
            statusList = GlobalVar.getStatusList(this).toMutableList()
            callBack.invoke()
        }
    }

    /**
     * For return code "9001", OK clears all preferences and opens LoginActivity. Any other code
     * shows the message with an OK that only closes the alert.
     */
    fun alertDialog(message: String, returnCode: String) {
        if (returnCode == "9001") {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(message)
            builder.setPositiveButton(getString().main_page.txt_ok) { _, _ ->
                PreferencesManager(this).clearPreferences()
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }.show()
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(message)
            builder.setPositiveButton(getString().main_page.txt_ok) { _, _ ->
            }.show()
        }

    }

    /**
     * Every lowercase "x" in the template is replaced by the count; for example, "x queues" with
     * 12 becomes "12 queues".
     */
    @SuppressLint("SetTextI18n")
    private fun setAmountQueue() {
        textQueueAllMain.text =
            getString().main_page.waiting_bar.txt_all_queue!!.replace(
                "x",
                "$queueAmount",
                false
            )
    }

    /**
     * The helper is tied to the activity lifecycle. On a response it drops the tag from the
     * pending list when GlobalVar.allTag holds it, parses the body as ResponseReturn and raises
     * alertDialog on code "9001". On an error that has a message, it only logs.
     */
    private fun autoSyncData() {
        sync = AutoSyncDataHelper(
            this,
            lifecycle,
            object : QueQService.ServiceResponseCallback {
                override fun onResponseCallState(responseCallState: ResponseCallState) {
                    if (responseCallState is ResponseCallState.Response) {
                        val tag = responseCallState.tag
                        Timber.d("onResponseCallState success tag:  " + tag)

                        if (GlobalVar.allTag.size > 0 && GlobalVar.allTag.contains(tag)) {
                            allTags.remove(tag)
                            GlobalVar.allTag = allTags
                        }

                        val response = Gson().fromJson(
                            responseCallState.response,
                            ResponseReturn::class.java
                        )
                        if (response.return_code == "9001") {
                            alertDialog(
                                response.return_message,
                                "9001"
                            )
                        }
                    } else if (responseCallState is ResponseCallState.ErrorException) {
                        if (responseCallState.exception.message?.isNotEmpty() == true) {
                            Timber.d("onResponseCallState error tag:  " + responseCallState.tag + " " + responseCallState.exception.message!!)
                            if (responseCallState.exception is QueQServiceException.ReplaceCurrent) {
                                val tag =
                                    responseCallState.exception.tag
                                Timber.d("responseCallState.tag error: $tag")
                            }
                        }
                    }
                }

            }
        )
    }

    /**
     * Builds a POST to the base URL plus endpoint, with the user token header and the queue number
     * as tag, and pushes it to sync. The body depends on the endpoint: closing queue 42 in room 3
     * through "UpdateQueue_V2" sends {queue_id=42, status=90, room_id=3}. "CallQueue" omits
     * status, and any other endpoint sends an empty map.
     */
    private fun syncOptionConnectApi(
        queue_id: Int,
        room_id: Int,
        endpoint: String,
        status: Int,
        queue_number_text: String,
    ) {
        val dataBody: HashMap<String, Int> = when (endpoint) {
            "CallQueue" -> {
                hashMapOf(
                    "queue_id" to queue_id,
                    "room_id" to room_id
                )
            }
            "UpdateQueue_V2" -> {
                hashMapOf(
                    "queue_id" to queue_id,
                    "status" to status,
                    "room_id" to room_id
                )
            }
            else -> hashMapOf()
        }
        val option = QueQSyncOption.Builder(this) {
            tag = queue_number_text
            method = Method.POST
            body = dataBody
            urlEndpoint = RequestUrl.getBaseUrl(this@QueueActivity) + endpoint
            header =
                hashMapOf(
                    "X-QueqHospital-UserToken" to pref.userToken
                )
        }.build()
        sync.push(option)
        // A queue number is added to the pending list once, even if several requests carry it.
        if (!allTags.contains(queue_number_text)) {
            allTags.add(queue_number_text)
            GlobalVar.allTag = allTags
        }
    }


    /**
     * Ignores the presenter's three values and only signals completion.
     */
    private fun getCustomerLevelMasterList(callBack: () -> Unit) {
        mPresenter.getCustomerLevelMasterList { _, _, _ ->
            callBack.invoke()
        }
    }

    /**
     * Drops the presenter's fourth value and hands on a mutable copy of the list with the return
     * code and message.
     */
    fun getEndRoomStatus(callBack: (MutableList<ResponseEndRoomStatusList.RoomStatusList>, String, String) -> Unit) {
        mPresenter.getEndRoomStatus { list, returnCode, returnMessage, _ ->
            callBack.invoke(list.toMutableList(), returnCode, returnMessage)
        }
    }

    private fun getPatientTypeMasterList(callBack: () -> Unit) {
        mPresenter.getPatientTypeMasterList { _, _, _ ->
            callBack.invoke()
        }
    }

    /**
     * Keeps a progress dialog up until the presenter answers, then hands the raw response to
     * callBack.
     */
    private fun callGetQueueTransInfo(
        qr: String,
        callBack: (Response_GetQueueTransInfo) -> Unit
    ) {
        setProgress()
        progress?.show()
        mPresenter.getQueueTransInfo2(qr) { queueTransList ->
            progress?.dismiss()
            callBack.invoke(queueTransList)
        }
    }

    /**
     * Only logs and defers to the default menu handling.
     */
    @SuppressLint("LogNotTimber")
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        Timber.d("onOptionsItemSelected 1: ")
        return super.onCreateOptionsMenu(menu)
    }

    @SuppressLint("LogNotTimber")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Timber.d("onOptionsItemSelected 2: $item")
        return super.onOptionsItemSelected(item)
    }

    /**
     * Adds the notification 5000 ms later through a Handler on the current thread's looper.
     */
    @SuppressLint("LogNotTimber")
    fun notification() {
        Handler().postDelayed({
            Notifications(this).addNotification(this)
            Timber.d("notificationQueue : 1")
        }, 5000)

    }

    /**
     * New-queue events need no action on this screen.
     */
    override fun onNewQueue(queue: Queue) {}

}
