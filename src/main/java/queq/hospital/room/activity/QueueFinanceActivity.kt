/*
 * Runs a one-screen queue console that shows the queue being called and lets the operator call it,
 * call it again, transfer it, open settings or a checker screen, and switch the room between
 * accepting and not accepting queues. A QueueController, built around a QueueAdapter in
 * setViewQueue, holds the queue list that callQueueClick reads from. A ConnectWebSocket created
 * afterwards in initWebSocket feeds init, queue and room events back through the listener
 * overrides, which move to the UI thread before touching views. Server requests go through
 * tellerApi.callService with pref.userToken. The room toggle's listener is detached whenever
 * setStatusRoom applies a status, so only operator taps send the accept-queue flag.
 */
package queq.hospital.room.activity

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.CompoundButton
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.thekhaeng.pushdownanim.PushDownAnim
import com.thekhaeng.pushdownanim.PushDownAnim.MODE_SCALE

import kotlinx.android.synthetic.main.activity_queue_finance.*

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.setting.SettingActivity
import queq.hospital.room.adapter.QueueAdapter
import queq.hospital.room.api.ConnectWebSocket
import queq.hospital.room.controller.QueueController
import queq.hospital.room.customlayout.WaitingQueueLayout
import queq.hospital.room.customview.dialog.DialogReasonEndRoom
import queq.hospital.room.customview.dialog.DialogReasonEndRoom.CloseRoomCallback
import queq.hospital.room.customview.widget.ButtonCustomRSU
import queq.hospital.room.customview.widget.TextViewCustomRSU
import queq.hospital.room.customview.widget.ToggleButtonCustomRSU
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datamodel.QueueEvent
import queq.hospital.room.datamodel.Queue_Init
import queq.hospital.room.datamodel.Room
import queq.hospital.room.datamodel.StatusData
import queq.hospital.room.datarequest.RequestRetryCallQueue
import queq.hospital.room.datarequest.Request_CallQueue
import queq.hospital.room.datarequest.Request_Empty
import queq.hospital.room.datarequest.Request_SetAcceptQueueFlag
import queq.hospital.room.dataresponse.ResponseEndRoomStatusList
import queq.hospital.room.dataresponse.ResponseEndRoomStatusList.RoomStatusList
import queq.hospital.room.dataresponse.ResponseReturn
import queq.hospital.room.dataresponse.ResponseStatusList

import retrofit2.Call

import service.library.app.DialogCreate
import service.library.connection.listener.CallBack

/**
 * The activity is its own click, long-click, socket and queue-controller listener, so all of those
 * callbacks read and write the fields below.
 */
class QueueFinanceActivity : BaseActivity(), View.OnLongClickListener, ConnectWebSocket.CallBackWebSocketListener,
  QueueController.onQueueListener, View.OnClickListener {

  override fun getClickChangeRoom(): Int {
    TODO("not implemented")
  }

  /**
   * Stays null until setViewQueue runs and is set back to null in onDestroy, which is why every
   * use goes through a safe call.
   */
  private var queueController: QueueController? = null
  /**
   * Holds the last snapshot received in onQueueInit.
   */
  private var queue_init: Queue_Init? = null
  /**
   * Filled only by a successful callGetStatusList or by callGetStatusListMock; an error leaves the
   * previous value in place.
   */
  var status_list: List<StatusData>? = null
  /**
   * Delegates to the controller and returns null once the controller has been released.
   */
  override fun getQueueCalling(): Queue? {

    return queueController?.queueCalling
  }

  /**
   * Holds the head of the controller's list as of the last call tap; null means no queue is being
   * served, and setBackgroundNotQueue and onTransferClick branch on that.
   */
  private var currentQueue: Queue? = null
  private var rooms: ArrayList<Room>? = null
  private var room: Room? = null

  private var queuePrevId = 0
  /**
   * Compared with a room status in setStatusRoom to pick the temporary-off toggle background.
   */
  var TEMP_END = -1
  /**
   * Counts how many times the current queue has been called: callQueueClick resets it to 1 and
   * each call-again adds one, so a call followed by two call-agains shows 3.
   */
  private var countNumber = 2

  private var isComeBack = true

  /**
   * The room status that setStatusRoom treats as open and checked, and the one the dialog's cancel
   * path uses to turn the toggle back on.
   */
  var START = 1

  private var connectWebSocket: ConnectWebSocket? = null
  private var status = 1
  /**
   * Holds the q_id of currentQueue, or -1 when there is none; it is the queue id put into the call
   * and retry requests.
   */
  private var queueId = 0
  private var statusSkip = 13
  private var statusFin = 90


  private val filterQueueNoWatcher: TextWatcher = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {}
  }
  /**
   * Reacts only to operator taps. Turning the toggle off first fetches the end reasons so the
   * dialog can ask why. Turning it on sends WaitingQueueLayout.START straight away, with no
   * reason.
   */
  private val onCheckedChangeListener: CompoundButton.OnCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
      if (!isChecked) {
        getEndRoomStatus()
      } else {
        val endRoomStatus =
          RoomStatusList()
        endRoomStatus.statusId = WaitingQueueLayout.START
        setAcceptQueueFlag(endRoomStatus)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY)
    // The layout must be set before the synthetic view references below are read, because they
    // resolve against it.
    setContentView(R.layout.activity_queue_finance)

    // Each button shrinks to 0.89 scale while pressed and sends its click to onClick.
    PushDownAnim.setPushDownAnimTo(layout_call_queue).setScale(MODE_SCALE, 0.89f).setOnClickListener(this)
    PushDownAnim.setPushDownAnimTo(layout_transfer_queue).setScale(MODE_SCALE, 0.89f).setOnClickListener(this)
    PushDownAnim.setPushDownAnimTo(img_call_again).setScale(MODE_SCALE, 0.89f).setOnClickListener(this)
    PushDownAnim.setPushDownAnimTo(logout).setScale(MODE_SCALE, 0.89f).setOnClickListener(this)
    PushDownAnim.setPushDownAnimTo(btn_check_queue).setScale(MODE_SCALE, 0.89f).setOnClickListener(this)

    this.initialize()
    // Call-again, skip and transfer stay disabled until a queue is called; callQueueClick enables
    // them and clearDisplay disables them again.
    img_call_again.setEnabled(false)
    layout_skip_queue.setEnabled(false)
    layout_transfer_queue.setEnabled(false)
  }

  override fun initialize() {
    super.initialize()
    setEvent()
    // The controller is created before the socket, so it already exists when socket callbacks
    // start using it.
    setViewQueue()
    initWebSocket()
  }

  /**
   * Compares by identity against the synthetic view references to route each tap.
   */
  override fun onClick(v: View?) {
    if (v === layout_call_queue) {
      callQueueClick()
    } else if (v === img_call_again) {
      callAgainClick()
    } else if (v === btn_check_queue) {
      checkQueueClick()
    } else if (v === layout_transfer_queue) {
      onTransferClick()
    } else if (v === logout) {
      settingClick()
    }
  }

  private fun setCrashlytic() {
    val userData = pref.userName
    val hospitalData = pref.hospitalName
    val stationData = pref.stationName
    val serverMode = pref.serverMode
    val roomID = pref.userToken
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // 1005 is the request code settingClick passes. A result of 2000 clears the preferences, opens
    // the login screen and finishes this activity.
    if (requestCode == 1005) {
      if (resultCode == 2000) {
        pref.clearPreferences()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
      }
    }
  }

  /**
   * The snapshot is stored at once, but the controller and view updates run through runOnUiThread,
   * because Android views may only be touched on the main thread.
   */
  override fun onQueueInit(queue_init: Queue_Init) {
    this.queue_init = queue_init
    room = queue_init.room
    runOnUiThread(Runnable {
      queueController?.queueInit(queue_init.queue_list, queue_init, false, pref.tellerAppType, this)
      layout_finance_queue.setRoomInit(room)
      setStatusRoom(
        queue_init.room)
    })
  }

  /**
   * Ignores the event's contents and only restyles the action buttons from currentQueue.
   */
  override fun onQueueEvent(queueEvent: QueueEvent) {
    runOnUiThread(Runnable {
      setBackgroundNotQueue()
    })
  }

  override fun onRoomEvent(room: Room) {
    runOnUiThread(Runnable {
      setStatusRoom(room)
    })
  }

  /**
   * pref.noRoomQueue picks tellerCallQueue over callQueue; both calls get the same body of queue
   * id and multiStation.roomID, and the result goes to the caller's callBack.
   */
  override fun onCallQueue(queue_id: Int, callBack: CallBack<ResponseReturn>) {

    if (pref.noRoomQueue) {
      tellerApi.callService(tellerApi.service()
        .tellerCallQueue(pref.userToken, Request_CallQueue(queue_id, multiStation.roomID)), "", callBack)
    } else {
      tellerApi.callService(tellerApi.service()
        .callQueue(pref.userToken, Request_CallQueue(queue_id, multiStation.roomID)), "", callBack)
    }
  }

  override fun retryCallQueue(queue_id: Int, callBack: CallBack<ResponseReturn>?) {
  }

  /**
   * Asks for confirmation; only the first button finishes the activity, and the other just
   * dismisses the dialog.
   */
  override fun onBackPressed() {
    DialogCreate.Alert2Button(this,
      "คุณต้องการออกจากโปรแกรมใช่หรือไม่?",
      "ใช่", "ไม่ใช่", DialogInterface.OnClickListener { di, i ->
        di.dismiss()
        finish()
      }, DialogInterface.OnClickListener { di, _ ->
        di.dismiss()
      })
  }

  /**
   * Disconnects the socket and drops both references, so later socket or controller callbacks have
   * nothing left to act on.
   */
  protected override fun onDestroy() {
    super.onDestroy()
    if (connectWebSocket != null) {
      connectWebSocket!!.disconnectSocket()
      connectWebSocket = null
    }
    if (queueController != null) {
      queueController = null
    }
  }

  /**
   * A long press on the logo shows the user token. Returning false reports the long click as not
   * consumed.
   */
  override fun onLongClick(v: View): Boolean {
    if (v === ivLogo) {
      DialogCreate.Alert(this, "Token: " + pref.userToken, getString().main_page.txt_ok)
    }
    return false
  }

  private fun checkQueueClick() {
    bottomActivity(Intent(this, CheckerActivity::class.java))
  }

  /**
   * Takes the first queue in the controller's list. With [A12, A13], for example, it shows A12
   * with count 1, stores A12's q_id and enables the actions. An empty or null list greys the
   * transfer button and clears the display instead.
   */
  private fun callQueueClick() {
    countNumber = 1
    queueController?.getQueues()?.takeIf { it.size > 0 }?.let {
      currentQueue = it.get(0)

      val displayQueueno = findViewById<TextViewCustomRSU>(R.id.txt_queue)
      if (null != displayQueueno) {
        displayQueueno.text = currentQueue?.q_no
      }
      val displayCounterQueue = findViewById<TextViewCustomRSU>(R.id.txt_counter_queue)
      displayCounterQueue?.text = "เรียกครั้งที่: $countNumber"

      queueId = if (null != currentQueue) currentQueue!!.q_id else -1

      setBackgroundNotQueue()

      img_call_again.setEnabled(true)
      layout_skip_queue.setEnabled(true)
      layout_transfer_queue.setEnabled(true)
      callQueue()
    } ?: kotlin.run {
      val transfer_queue = findViewById<ImageView>(R.id.img_transfer_queue)
      transfer_queue.background = getDrawable(R.drawable.background_transfer_queue)
      val transfer_text = findViewById<TextViewCustomRSU>(R.id.txt_transfer_queue)
      transfer_text.setTextColor(resources.getColor(R.color.status_color_00))

      currentQueue = null
      clearDisplay()
    }
  }

  /**
   * With a queue being served it loads the status list; otherwise it disables transfer and shows
   * it greyed.
   */
  private fun onTransferClick() {
    if (currentQueue != null) {
      callGetStatusList()
    } else {
      val transfer_queue = findViewById<ConstraintLayout>(R.id.layout_transfer_queue)
      transfer_queue.isEnabled = false

      val img_transfer = findViewById<ImageView>(R.id.img_transfer_queue)
      img_transfer.background = getDrawable(R.drawable.background_transfer_queue)
      val txt_transfer = findViewById<TextViewCustomRSU>(R.id.txt_transfer_queue)
      txt_transfer.setTextColor(resources.getColor(R.color.status_color_00))
    }
  }

  /**
   * The counter goes up before the retry is sent, so the first call-again after a call shows 2.
   */
  private fun callAgainClick() {
    countNumber++
    val displayCounterQueue = findViewById<TextViewCustomRSU>(R.id.txt_counter_queue)
    displayCounterQueue.text = "เรียกครั้งที่: $countNumber"
    retryCallQueue()
  }

  private fun settingClick() {
    val intent = Intent(applicationContext, SettingActivity::class.java)
    // This request code is the one onActivityResult checks for 1005.
    bottomActivity(intent, 1005)
  }

  override fun onNewQueue(queue: Queue?) {
  }

  override fun onConnectWebSocket() {
  }

  override fun onDisConnectWebSocket() {
  }

  fun onRefreshClick(view: View) {
  }

  override fun onAmountChange(queue: ArrayList<Queue>) {}
  /**
   * Registers this activity as the socket's listener, so all socket events arrive in the overrides
   * above.
   */
  private fun initWebSocket() {
    connectWebSocket = ConnectWebSocket(this)
    connectWebSocket!!.onConnectServiceSocket(this)
  }

  override fun onUpdateStatusQueue(queue_id: Queue?, textStatus: String?, isClick: Boolean) {
  }

  /**
   * Fills the username and hospital labels from preferences, then builds the version label.
   */
  private fun setEvent() {
    // set txtUsername
    val txtUsername = findViewById<ButtonCustomRSU>(R.id.txt_username)
    txtUsername.text = pref.userName
    val txtLocation = findViewById<ButtonCustomRSU>(R.id.txt_location)
    txtLocation.text = pref.hospitalName
    // set version name
    val serverMode = pref.serverMode
    try {
      val versionName = packageManager.getPackageInfo(packageName, 0).versionName
      val versionSIT = resources.getString(R.string.versionSIT)
      val versionUAT = resources.getString(R.string.versionUAT)

      // serverMode 0 gives "S" plus versionSIT, 1 gives "U" plus versionUAT, and any other value
      // gives "V" plus the installed versionName.
      val build_mode_version =
        if (serverMode == 0) "S" + versionSIT else if (1 == serverMode) "U" + versionUAT else "V" + versionName

      val txtVersion = findViewById<TextViewCustomRSU>(R.id.txt_version)
      txtVersion.text = build_mode_version
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
    }
  }

  /**
   * A null list becomes an empty mutable list. Confirming sends the chosen reason as the
   * accept-queue flag. Cancelling puts the toggle back to open through a fresh Room with status
   * START, which sends no request because setStatusRoom detaches the listener.
   */
  internal fun openDialogEndRoom(endRoomStatusList: List<RoomStatusList>?) {
    val dialogReasonEndRoom: DialogReasonEndRoom =
      DialogReasonEndRoom(this, endRoomStatusList.orEmpty().toMutableList(), object : CloseRoomCallback {
        override fun onConfirm(endRoomStatus: RoomStatusList) {
          setAcceptQueueFlag(endRoomStatus)
        }

        override fun onCancel() {
          // The room stays open, so the toggle goes back on.
          setStatusRoom(Room().also { it.status = START })
        }
      })
    dialogReasonEndRoom.show()
  }

  /**
   * Status START (1) gives a checked toggle with the open label. TEMP_END (-1) gives an unchecked
   * toggle with the closed label and the temporary-off background. Any other value, such as 0,
   * gives unchecked and closed with the normal selector.
   */
  fun setStatusRoom(roomInfo: Room) {
    val roomStatus = roomInfo.status
    val status = roomStatus == START
    val toggle = findViewById<ToggleButtonCustomRSU>(R.id.toggle_queue)
    // Detached while the status is set, so a server-driven change does not fire the listener.
    toggle.setOnCheckedChangeListener(null)
    toggle.isChecked = status
    toggle.setOnCheckedChangeListener(onCheckedChangeListener)
    // Resetting the selector each time stops a temporary-off background from lingering after the
    // status changes.
    toggle.setBackgroundResource(R.drawable.toggle_selector)
    if (roomStatus == START) {
      toggle.text = "   เปิดรับคิว"
    } else {
      toggle.text = "ปิดรับคิว    "
      if (roomStatus == TEMP_END) {
        toggle.setBackgroundResource(R.drawable.toggle_temp_off)
      }
    }
  }

  private fun setViewQueue() {
    queueController = QueueController(this, QueueAdapter(this, this))
  }
  /**
   * With no queue, skip and transfer get the grey background, status_color_00 text and the
   * ic_next_queue1 icon. With a queue, they get bg_transfer_queue, black text and the
   * ic_next_queue icon.
   */
  private fun setBackgroundNotQueue() {
    if (currentQueue == null) {
      val skipQueue = findViewById<ImageView>(R.id.img_skip_queue)
      skipQueue.background = getDrawable(R.drawable.background_transfer_queue)
      val skipQueueText = findViewById<TextViewCustomRSU>(R.id.txt_skip_queue)
      skipQueueText.setTextColor(resources.getColor(R.color.status_color_00))
      val skipQueueCompound = findViewById<TextViewCustomRSU>(R.id.txt_skip_queue)
      skipQueueCompound.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_next_queue1), null, null)
      val transfer_queue = findViewById<ImageView>(R.id.img_transfer_queue)
      transfer_queue.background = getDrawable(R.drawable.background_transfer_queue)
      val transfer_text = findViewById<TextViewCustomRSU>(R.id.txt_transfer_queue)
      transfer_text.setTextColor(resources.getColor(R.color.status_color_00))
    } else {
      val transfer_queue = findViewById<ImageView>(R.id.img_transfer_queue)
      transfer_queue.background = getDrawable(R.drawable.bg_transfer_queue)
      val arrow_queue_transfer = findViewById<ImageView>(R.id.img_skip_queue)
      arrow_queue_transfer.background = getDrawable(R.drawable.bg_transfer_queue)

      val transfer_text = findViewById<TextViewCustomRSU>(R.id.txt_transfer_queue)
      transfer_text.setTextColor(resources.getColor(R.color.colorBlack))
      val skipQueue = findViewById<TextViewCustomRSU>(R.id.txt_skip_queue)
      skipQueue.setTextColor(resources.getColor(R.color.colorBlack))
      val skipQueueCompound = findViewById<TextViewCustomRSU>(R.id.txt_skip_queue)
      skipQueueCompound.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_next_queue), null, null)
    }
  }

  /**
   * Undoes what callQueueClick shows: it empties both labels, restyles for the no-queue state and
   * disables the three actions.
   */
  private fun clearDisplay() {

    val displayQueueno = findViewById<TextViewCustomRSU>(R.id.txt_queue)
    displayQueueno.text = ""

    val displayCounterQueue = findViewById<TextViewCustomRSU>(R.id.txt_counter_queue)
    displayCounterQueue.text = ""

    setBackgroundNotQueue()

    img_call_again.setEnabled(false)
    layout_transfer_queue.setEnabled(false)
    layout_skip_queue.setEnabled(false)
  }

  /**
   * On success the dialog opens even when the response is null, with an empty reason list. On
   * error nothing happens, so the toggle keeps the operator's off position.
   */
  private fun getEndRoomStatus() {
    tellerApi.callService(tellerApi.service().callGetEndRoomStatusList(pref.userToken, Request_Empty()), "",
      object : CallBack<ResponseEndRoomStatusList?> {
        override fun onSuccess(call: Call<ResponseEndRoomStatusList?>, responseReturn: ResponseEndRoomStatusList?) {
          openDialogEndRoom(responseReturn?.roomStatusList)
        }

        override fun onError(call: Call<ResponseEndRoomStatusList?>, throwable: Throwable) {}
      })
  }

  /**
   * Sends the reason's id and name. The response is not read, so the toggle only changes again
   * through setStatusRoom.
   */
  private fun setAcceptQueueFlag(endRoomStatus: RoomStatusList) {
    tellerApi.callService(tellerApi.service().callSetAcceptQueueFlag(pref.userToken,
      Request_SetAcceptQueueFlag(endRoomStatus.statusId, endRoomStatus.statusName)),
      "", object : CallBack<ResponseReturn?> {
        override fun onSuccess(call: Call<ResponseReturn?>, responseReturn: ResponseReturn?) {}
        override fun onError(call: Call<ResponseReturn?>, throwable: Throwable) {}
      })
  }

  /**
   * Only records the list; nothing in this activity shows it after loading.
   */
  private fun callGetStatusList() {
    tellerApi.callService(tellerApi.service()
      .callGetStatusList(pref.userToken, Request_Empty()), "",
      object : CallBack<ResponseStatusList?> {
        override fun onSuccess(call: Call<ResponseStatusList?>, responseReturn: ResponseStatusList?) {
          status_list = responseReturn?.status_list
        }

        override fun onError(call: Call<ResponseStatusList?>, throwable: Throwable) {}
      })
  }

  /**
   * Fills status_list from GlobalVar locally, with no network call.
   */
  private fun callGetStatusListMock(queue: Queue) {
    status_list = GlobalVar.getStatusList(this)
  }

  // Builds the request only; nothing is sent from here
  private fun callQueue() {
    val request_call_queue = Request_CallQueue(queueId, multiStation.roomID)
  }

  /**
   * Resends the current queueId with multiStation.roomID to the retry endpoint; the response is
   * not read.
   */
  private fun retryCallQueue() {
    val request_call_queue = RequestRetryCallQueue(queueId, multiStation.roomID)
    tellerApi.callService(tellerApi.service().retryCallQueue(pref.userToken, request_call_queue), "",
      object : CallBack<ResponseReturn?> {
        override fun onSuccess(call: Call<ResponseReturn?>, responseReturn: ResponseReturn?) {}
        override fun onError(call: Call<ResponseReturn?>, throwable: Throwable) {}
      })
  }
}
