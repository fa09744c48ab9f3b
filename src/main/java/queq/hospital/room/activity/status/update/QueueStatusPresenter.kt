/*
 * Presenter behind the queue status screen, acting on the single `queue` it was built with: it
 * sends a chosen status, calls or recalls the queue, moves it, and loads stations, rooms, statuses
 * and other master data for the view. Every request goes through `dataSource` as an RxJava
 * `Single`, and each subscription is added to `compositeDisposable`. Most requests show the view's
 * progress dialog before they start; a successful reply calls `view.callServiceApiSuccessfully()`
 * and sets the shared `isSuccess` flag. Fetched lists are kept in Hawk or `GlobalVar`, with the
 * user's hidden flags carried over from earlier copies. Errors either go to `handleError`, which
 * shows a dialog, or are handed to the caller's callback.
 */
package queq.hospital.room.activity.status.update

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.google.gson.Gson
import com.orhanobut.hawk.Hawk

import io.reactivex.Single

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

import kotlin.properties.Delegates

import okhttp3.internal.http2.ConnectionShutdownException

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.api.helper.CheckResult
import queq.hospital.room.api.helper.TokenException
import queq.hospital.room.common.BasePresenter
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.Language
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datamodel.RoomData
import queq.hospital.room.datamodel.StationData
import queq.hospital.room.datamodel.StatusData
import queq.hospital.room.datarequest.RequestRetryCallQueue
import queq.hospital.room.datarequest.Request_AssignMoveQueue
import queq.hospital.room.datarequest.Request_CallCheckQueue_V2
import queq.hospital.room.datarequest.Request_CallQueue
import queq.hospital.room.datarequest.Request_Empty
import queq.hospital.room.datarequest.Request_GetQueueTransInfo
import queq.hospital.room.datarequest.Request_GetStationList_V3
import queq.hospital.room.datarequest.Request_GetStationQueueTypeList
import queq.hospital.room.datarequest.Request_Login
import queq.hospital.room.datarequest.Request_RoomList_V4
import queq.hospital.room.datarequest.Request_SemiDetailQueue
import queq.hospital.room.datarequest.Request_SetAcceptQueueFlag_V2
import queq.hospital.room.datarequest.Request_StationList
import queq.hospital.room.datarequest.Request_UpdateQueue
import queq.hospital.room.datarequest.StationList_V3
import queq.hospital.room.datarequest.StationList_V4
import queq.hospital.room.dataresponse.ResponseEndRoomStatusList
import queq.hospital.room.dataresponse.ResponseGetQueueList
import queq.hospital.room.dataresponse.Response_GetQueueTransInfo
import queq.hospital.room.helper.AutoLogin
import queq.hospital.room.helper.MultiStation
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.utils.getDataConfigLanguage

import service.library.app.DialogCreate

import timber.log.Timber

class QueueStatusPresenter(var queue: Queue, var multiStation: MultiStation, var context: Context?, private var dataSource: QueueStatusService) : BasePresenter<QueueStatusView>() {

    /**
     * Delegates.notNull makes a read before assignment throw IllegalStateException; `init` assigns
     * it, so it is always set once the constructor returns.
     */
    private var pref: PreferencesManager by Delegates.notNull()
    /**
     * Localised texts from the context; `checkCallQueue` takes its alert wording from here.
     */
    private var string: DataConfigLanguage by Delegates.notNull()
    /**
     * Shared by every request. A success handler sets it true and `handleError` sets it false.
     * Responses that arrive with a failure return code leave it unchanged.
     */
    var isSuccess = false
    /**
     * One placeholder passed as the third callback argument whenever the reply arrived, even when
     * its return code is a failure. Callers must therefore judge the outcome by the return code
     * and not by whether a throwable is present.
     */
    val throwable = Throwable()

    /**
     * `context!!` throws if the presenter is built with a null context, so despite the nullable
     * type a context is required at construction.
     */
    init {
        this.pref = PreferencesManager(context!!)
        this.string = context!!.getDataConfigLanguage()
    }

    companion object {
        /**
         * Used twice: as a `statusID` that counts as a call, and as a `primaryId` that routes to
         * `checkCallQueue`.
         */
        private const val TRANSFER = 1
    }

    /**
     * Only the first selected item decides the action. Transfer items (`is_transfer` 1) open the
     * station list for status 10 and the room list for status 11, and do nothing for any other
     * status. Other items are routed by `primaryId`. The return value is `isSuccess` as it stands
     * when this returns; the requests started here change it only when they emit.
     */
    fun setClickConfirmQueueStatus(itemSelected: List<StatusData>, statusID: Int, isSteal: Boolean, comment: String): Boolean {
        if (itemSelected.isNotEmpty()) {
            val itemSt = itemSelected.first().status
            val itemTr = itemSelected.first().is_transfer
            // `call` is true for status 1 or 93–95. For example, 94 gives true and 2 gives false.
            // It is used only as the `callStatus` argument of `assignMoveQueue`.
            val call = if (statusID == TRANSFER)
                true
            else (statusID in 93..95)

            Timber.e("itemStatus : ${Gson().toJson(itemSelected)}")

            if (itemTr.equals(1)) {

                if (itemSt.equals(10)) {
                    callStationList()
                } else if (itemSt.equals(11)) {
                    callRoomList()
                }

            } else {
                // Routing by `primaryId`: -5 opens the stations and -4 the rooms. -3 moves the
                // queue and then calls it, while -2 only moves it. -1 and 1 go through the
                // call/recall rules. Any other id sends the item's own status as an update.
                when (itemSelected.first().primaryId) {
                    -5 -> callStationList()
                    -4 -> callRoomList()
                    -3 -> {
                        assignMoveQueue(isMoveCallQueue = true, callStatus = call, comment = comment, primaryId = itemSelected.first().primaryId)
                    }
                    -2 -> {
                        assignMoveQueue(isMoveCallQueue = false, callStatus = call, comment = comment, primaryId = itemSelected.first().primaryId)
                    }
                    -1 -> checkCallQueue()
                    TRANSFER -> checkCallQueue()

                    else -> {
                        // The item's `status`, not `statusID`, is what gets sent.
                        submitStatus(itemSt, isSteal, itemSelected)
                    }
                }
            }
        } else {
            // An empty selection starts no request, so the return value is just the current flag.
            view?.onAlertMessageNotSelected("message")
        }
        return isSuccess
    }

    /** Call Login */
    fun callLogin(callBack: (e: String, e2: String, e3: Throwable) -> Unit) {
        // Neither handler below hides this dialog.
        this.view?.enabledProcessDialog(true)
        val autoLogin by lazy { AutoLogin(context!!) }
        // The auth file is "login,password,stationCode,serverMode", a comma in a field escaped
        // (AutoLogin.authLine). Field 3 must be numeric, or this throws before any request.
        val authVal = AutoLogin.authFields(autoLogin.readAuthFile())
        // The version sent with the login comes from the `versionSIT` string resource.
        val versionName = context!!.resources.getString(R.string.versionSIT)
        // Stored before the request, so the server mode from the file is kept even if the login
        // fails. A non-numeric field 3 throws here.
        pref.serverMode = authVal[3].toInt()
        // An empty stored language falls back to `GlobalVar.langCode`. Otherwise the stored value
        // is read a second time and used.
        val langCode: String = if (autoLogin.readAuthFileLang() == "") GlobalVar.langCode else autoLogin.readAuthFileLang()
        // Argument order follows the auth file fields: station code (field 2), login (0) and
        // password (1), then the fixed value, the language and the version.
        val disposable = dataSource.login(Request_Login(authVal[2], authVal[0], authVal[1], 44, langCode, versionName)).subscribe({
            if (CheckResult.checkSuccess(it.return_code)) {
                // The first station in the reply supplies the station id, room name and station
                // name, so a successful reply must list at least one station.
                val stationId = it.station_list[0].station_id
                pref.userName = it.user_name
                pref.hospitalName = it.hospital_name
                // An empty language from the server keeps the saved preference, yet
                // `GlobalVar.langCode` below is overwritten even when it is empty.
                if (it.lang.count() > 0) {
                    pref.language = it.lang
                }

                pref.userToken = it.user_token
                pref.hospitalLogoUrl = it.hospital_logo
                GlobalVar.langCode = it.lang
                pref.roomName = it.station_list.first().room_name
                pref.userLogin = authVal[0]
                pref.parameter = it.parameter
                // Formatting with %s and parsing back gives an Int whether `station_id` arrives as
                // a number or as a numeric string.
                pref.stationID = String.format("%s", stationId).toInt()
                pref.stationName = it.station_list.first().station_name
                pref.zoneLink = it.zone_links
                pref.zoneLinkApi = it.zone_links_api
                pref.zoneLinkSocket = it.zone_links_socket
                // The auth file is rebuilt from the same three fields plus the server mode already
                // saved, then rewritten along with the language that is now current.
                val authInfo = AutoLogin.authLine(authVal[0], authVal[1], authVal[2], pref.serverMode)
                val authLang = GlobalVar.langCode
                // The folder is created before the two files are written into it.
                autoLogin.createdFolder()
                autoLogin.writeAuthFile(authInfo)
                autoLogin.writeAuthFileLang(authLang)
                view?.callServiceApiSuccessfully()
                isSuccess = true
            }
            // Runs for success and failure codes alike. Unlike the other master-list calls, no
            // alert is shown here for a failure code.
            callBack(it.return_code, it.return_message, throwable)
        }, {
            // Transport errors go only to the callback. `handleError` is not used, so no dialog is
            // shown or hidden here.
            callBack("", "Call Login Error", it)
        })
        compositeDisposable.add(disposable)
    }

    /**
     * Fetches the patient type master data and keeps the whole reply in Hawk. The result is
     * reported to the callback for every reply and every error.
     */
    fun getPatientTypeMasterList(callBack: (e: String, e2: String, e3: Throwable) -> Unit) {
        val request_Empty = Request_Empty()
        this.view?.enabledProcessDialog(true)
        val disposable = dataSource.getPatientTypeMasterList(request_Empty)
                .subscribe({
                    if (CheckResult.checkSuccess(it.return_code)) {
                        // An empty `language_list` is not stored, so the previously cached reply
                        // stays in Hawk.
                        if (it.language_list.isNotEmpty()) {
                            Hawk.put("getPatientTypeMasterList", it)
                        }
                        view?.callServiceApiSuccessfully()
                        isSuccess = true
                    } else view?.onShowAlertMessageError(it.return_message)

                    callBack(it.return_code, it.return_message, throwable)
                }, {
                    callBack("", "get Patient Type Master List Error", it)
                })
        compositeDisposable.add(disposable)
    }

    /**
     * Loads the statuses offered when a room ends its work, and caches the whole reply under
     * "ResponseEndRoomStatusList".
     */
    fun getEndRoomStatus(callBack: (statusList: List<ResponseEndRoomStatusList.RoomStatusList>, ms1: String, ms2: String, throwable: Throwable) -> Unit) {
        val request_Empty = Request_Empty()
        this.view?.enabledProcessDialog(true)
        val disposable = dataSource.callGetEndRoomStatusList(request_Empty)
                .subscribe({
                    if (CheckResult.checkSuccess(it.return_code)) {
                        if (it.roomStatusList.isNotEmpty()) {
                            Hawk.put("ResponseEndRoomStatusList", it)
                        }
                        view?.callServiceApiSuccessfully()
                        isSuccess = true
                        Timber.d("getEndRoomStatus : ${it.return_code}")
                    } else view?.onShowAlertMessageError(it.return_message)
                    // The callback gets the reply's list even for a failure code; on a transport
                    // error it gets an empty list instead.
                    callBack(it.roomStatusList, it.return_code, it.return_message, throwable)
                }, {
                    callBack(arrayListOf(), "", "get End Room Status Error", it)
                })
        compositeDisposable.add(disposable)
    }

    /**
     * Unlike the patient type call, this stores only `status_list` in Hawk, not the whole reply.
     * Anything that reads the key must expect a list.
     */
    fun getStatusMasterList(callBack: (ms: String, ms2: String, throwable: Throwable) -> Unit) {
        val request_Empty = Request_Empty()
        this.view?.enabledProcessDialog(true)
        val disposable = dataSource.getStatusMasterList(request_Empty)
                .subscribe({
                    if (CheckResult.checkSuccess(it.return_code)) {
                        if (it.status_list.size > 0) {
                            Hawk.put("getStatusMasterList", it.status_list)
                        }
                        view?.callServiceApiSuccessfully()
                        isSuccess = true
                        Timber.d("getStatusMasterList : ${it.return_code}")
                    } else view?.onShowAlertMessageError(it.return_message)
                    callBack(it.return_code, it.return_message, throwable)
                }, {
                    callBack("", "Get Status Master List Error", it)
                })
        compositeDisposable.add(disposable)
    }

    /**
     * Loads the rooms used for switching, caches the reply and updates the saved room name. The
     * callback runs only for a success code. Transport errors go to `handleError`.
     */
    fun getSwitchRoomList(callBack: () -> Unit) {

        val request_Empty = Request_Empty()
        this.view?.enabledProcessDialog(true)
        val disposable = dataSource.roomOnline(request_Empty).subscribe({
            if (CheckResult.checkSuccess(it.return_code)) {
                if (it.station_list.isNotEmpty()) {
                    Hawk.put("SwitchRoomList", it)

                    // Every online room overwrites `roomName`, so the last online entry wins. For
                    // example, online flags [0, 1, 1] store the room name at index 2. If no room
                    // is online, the old name stays.
                    for (j in it.station_list.indices) {
                        if (it.station_list[j].online == 1) {
                            pref.roomName = it.station_list[j].room_name
                        }
                    }
                }

                callBack()

                view?.callServiceApiSuccessfully()
                isSuccess = true
            } else {
                view?.onShowAlertMessageError(it.return_message)
            }
        }, ::handleError)
        compositeDisposable.add(disposable)
    }

    /**
     * Unlike the other master-list calls, the list is cached whatever the return code, as long as
     * it is non-empty.
     */
    fun getCustomerLevelMasterList(callBack: (ms: String, ms2: String, throwable: Throwable) -> Unit) {
        val request_Empty = Request_Empty()
        this.view?.enabledProcessDialog(true)
        val disposable = dataSource.getCustomerLevelMasterList(request_Empty)
                .subscribe({
                    if (CheckResult.checkSuccess(it.return_code)) {
                        view?.callServiceApiSuccessfully()
                        isSuccess = true
                    } else view?.onShowAlertMessageError(it.return_message)
                    if (it.customer_level_list.isNotEmpty()) {
                        Hawk.put("getCustomerLevelMasterList", it.customer_level_list)
                    }
                    callBack(it.return_code, it.return_message, throwable)
                }, {
                    // Both message strings are empty on a transport error; only the throwable
                    // carries the cause.
                    callBack("", "", it)
                })
        compositeDisposable.add(disposable)
    }

    /**
     * The callback runs before the view is told of success, and only for a success code.
     */
    fun setAcceptQueueFlagV2(request: Request_SetAcceptQueueFlag_V2, callBack: () -> Unit) {
        this.view?.enabledProcessDialog(true)
        val disposable = dataSource.setAcceptQueueFlag_V2(request)
                .subscribe({
                    if (CheckResult.checkSuccess(it.return_code)) {
                        callBack()
                        view?.callServiceApiSuccessfully()
                        isSuccess = true
                    } else view?.onShowAlertMessageError(it.return_message)
                }, ::handleError)
        compositeDisposable.add(disposable)
    }

    /**
     * Fetches the status list, stores it in Hawk and `GlobalVar`, and keeps the hidden flags the
     * user already set.
     */
    fun getStatusList(callBack: (e: List<StatusData>, ms1: String, ms2: String, throwable: Throwable) -> Unit) {
        val request_Empty = Request_Empty()
        this.view?.enabledProcessDialog(true)
        val disposable = dataSource.getStatusList(request_Empty)
                .subscribe({
                    if (CheckResult.checkSuccess(it.return_code)) {
                        // `list` is the same object as `it.status_list`, so the flags merged below
                        // are also visible to the callback at the end.
                        val list = it.status_list

                        val itemStatusHide = GlobalVar.responseStatusList
                        // The cache write happens before the hidden flags are merged.
                        Hawk.put("getStatusListCache", list)

                        if (itemStatusHide.isNullOrEmpty()) {
                            GlobalVar.responseStatusList = list
                        } else {
                            if (itemStatusHide.size > 0) {
                                // Carry the hidden state of already known statuses over to the new list
                                for (item in itemStatusHide) {
                                    // A match is found by status code. If none exists,
                                    // `indexOf(null)` gives -1 and the item is skipped. For
                                    // example, an old entry for status 3 marked hidden sets
                                    // `isHideItem` on the new entry for status 3, wherever it now
                                    // sits.
                                    val itemStatus = list.firstOrNull { it.status == item.status }
                                    val position = list.indexOf(itemStatus)
                                    if (position != -1) {
                                        list[position].isHideItem = item.isHideItem
                                    }

                                    // The assignment runs on every pass, but it is always the same
                                    // list, so the result equals a single assignment after the
                                    // loop.
                                    GlobalVar.responseStatusList = list
                                }
                            } else {
                                GlobalVar.responseStatusList = list
                            }

                        }

                        view?.callServiceApiSuccessfully()
                        isSuccess = true
                    } else view?.onShowAlertMessageError(it.return_message)
                    // On a transport error the callback receives an empty list and an empty code.
                    callBack(it.status_list, it.return_code, it.return_message, throwable)
                }, {
                    callBack(arrayListOf(), "", "Get Status List Error", it)
                })
        compositeDisposable.add(disposable)
    }

    /**
     * Shows the progress dialog on subscribe and hides it after success or error. On error,
     * doOnError hides it before the error reaches the subscriber and doAfterTerminate hides it
     * again afterwards, so enableProcess must tolerate false twice.
     */
    private fun <T> Single<T>.enableProcessSingleRx(enableProcess: (Boolean) -> Unit): Single<T> =
            this.doOnSubscribe { enableProcess(true) }
                    .doAfterTerminate { enableProcess(false) }
                    .doOnError { enableProcess(false) }

    /**
     * `statusId` is the selected item's status. When `isSteal` is set and the item is a transfer,
     * the queue is moved to the current room instead, and no status is sent.
     */
    private fun submitStatus(statusId: Int, isSteal: Boolean, itemSelected: List<StatusData>) {

        Request_UpdateQueue().run {
            this.queue_id = queue.q_id
            this.status = statusId
            this.room_id = pref.currentRoomID

            // Built for every call but only used in the steal-and-transfer branch. It carries an
            // empty comment.
            val moveRequest: Request_AssignMoveQueue = Request_AssignMoveQueue(queue.q_id, this.room_id, "")

            if (isSteal) {

                if (itemSelected.first().is_transfer == 1) {
                    Timber.d("submitStatus : 1")

                    Timber.e("primaryId 1 : ${itemSelected.first().primaryId}")

                    // Shown by hand here; this branch does not use `enableProcessSingleRx`, so its
                    // success path does not hide the dialog itself.
                    this@QueueStatusPresenter.view?.enabledProcessDialog(true)
                    val disposable = dataSource.assignMoveQueue(moveRequest).subscribe({
                        // Success is recorded only for a non-null reply; no return code is
                        // checked.
                        if (it != null) {
                            view?.callServiceApiSuccessfully()
                            isSuccess = true
                        }
                    }, { handleError(it) })
                    compositeDisposable.add(disposable)

                } else {
                    Timber.d("submitStatus : 2")
                    // The status update path; `enableProcessSingleRx` shows the dialog on
                    // subscribe and hides it when the request ends.
                    val disposable = dataSource.callUpdateQueueV2(this).enableProcessSingleRx { view?.enabledProcessDialog(it) }.subscribe({
                        view?.callServiceApiSuccessfully()
                        isSuccess = true
                    }, { handleError(it) })
                    compositeDisposable.add(disposable)
                }
            } else {
                Timber.d("submitStatus : 3")

                val disposable = dataSource.callUpdateQueueV2(this).enableProcessSingleRx { view?.enabledProcessDialog(it) }.subscribe({
                    view?.callServiceApiSuccessfully()
                    isSuccess = true
                }, { handleError(it) })
                compositeDisposable.add(disposable)
            }
        }
    }

    /**
     * Sends `statusId` for the queue, and on success calls it at once through `connectCallQueue`.
     * `checkCallQueue` uses this with status 0 for cancelled queues.
     */
    private fun updateCall(statusId: Int) {
        Request_UpdateQueue().run {
            this.queue_id = queue.q_id
            this.status = statusId
            this.room_id = pref.currentRoomID
            val disposable = dataSource.callUpdateQueueV2(this).enableProcessSingleRx { view?.enabledProcessDialog(it) }.subscribe({
                view?.callServiceApiSuccessfully()
                isSuccess = true
                firstCallClick(true)
                view?.enabledProcessDialog(false)
            }, { handleError(it) })
            compositeDisposable.add(disposable)
        }
    }

    /**
     * true starts a new call (`connectCallQueue`); false recalls the queue (`retryCallQueue`).
     */
    private fun firstCallClick(firstCall: Boolean) {
        if (firstCall) {
            connectCallQueue(queue.q_id)
        } else {
            retryCallQueue()
        }
    }

    /**
     * Decides between call, recall, reset-then-call and refusal from the queue's current status.
     * Status 90 or 91 is cancelled and is reset to 0, then called. `callStatus` covers statuses 1,
     * 4–8 and 93–95, which are recalled; any other status gets a new call.
     */
    private fun checkCallQueue() {

        val callStatus: Boolean = queue.status_id == 1 || queue.status_id in 93..95 || queue.status_id in 4..8
        val firstCall: Boolean = queue.status_id == 1
        val cancel = queue.status_id == 91 || queue.status_id == 90

        if (cancel) {
            updateCall(0)
        } else {
            Timber.d("checkPresenter :${pref.callMultiQueue}")
            // The `!!` throws if the multi-queue preference is null. With multi-queue on, for
            // example, status 5 is recalled and status 2 is called.
            if (pref.callMultiQueue!!) {
                firstCallClick(!callStatus)
                Timber.d("checkPresenter : 1 ${pref.callMultiQueue}")
            } else if (firstCall) {
                firstCallClick(false)
                Timber.d("checkPresenter : 2")
            } else {
                // With multi-queue off and another queue still recorded in
                // `GlobalVar.checkCallQueue`, nothing is sent. The user only sees an alert to
                // close the current queue.
                if (GlobalVar.checkCallQueue.isEmpty()) {
                    firstCallClick(!callStatus)
                    Timber.d("checkPresenter : 3")
                } else {
                    DialogCreate.Alert(context, string.main_page.txt_close_current_queue, string.main_page.txt_ok)
                    Timber.d("checkPresenter : 4 - ${GlobalVar.checkCallQueue}")
                }
            }
        }
    }

    /**
     * Recalls this presenter's queue in the current room; success is recorded only for a non-null
     * reply.
     */
    fun retryCallQueue() {
        this.view?.enabledProcessDialog(true)
        val disposable = dataSource.retryCallQueue(RequestRetryCallQueue(queue.q_id, pref.currentRoomID)).subscribe(
                { if (it != null) {
                    view?.callServiceApiSuccessfully()
                    isSuccess = true
                } }, { handleError(it) }
        )
        compositeDisposable.add(disposable)
    }

    /**
     * Calls the given queue id to the current room. The id can differ from `queue.q_id` after a
     * move.
     */
    private fun connectCallQueue(queueID: Int) {

        Request_CallQueue(queueID, pref.currentRoomID).run {
            this@QueueStatusPresenter.view?.enabledProcessDialog(true)
            val disposable = dataSource.tellerCallQueueStation(this).subscribe({
                view?.callServiceApiSuccessfully()
                // Reset on success so that other code reading `GlobalVar.statusCall` sees no call
                // pending.
                GlobalVar.statusCall = false
                isSuccess = true
            }, { handleError(it) })
            compositeDisposable.add(disposable)
        }
    }

    /**
     * Requests the rooms the queue can be moved to, merges the saved hidden flags, and opens the
     * room transfer view.
     */
    private fun callRoomList() {

        // The current station always comes first. Ids from `onlyInDepartment` are split on "/",
        // and the current station is skipped to avoid a repeat. For example, station 12 with
        // "12/15/20" gives [12, 15, 20]. A single value is added without that check, so "12" gives
        // [12, 12]. A non-numeric part throws in `toInt`.
        val requestRoomList = ArrayList<StationList_V4>().also { array ->
            array.add(StationList_V4(pref.stationID))

            Timber.e("callRoomList : ${pref.onlyInDepartment}")
            if (pref.onlyInDepartment != "") {
                if (pref.onlyInDepartment.contains("/")) {
                    val multiStation: List<String> = pref.onlyInDepartment.split("/")
                    for (index in multiStation.indices) {
                        if (multiStation[index].toInt() != pref.stationID) {
                            array.add(StationList_V4(multiStation[index].toInt()))
                        }
                    }

                    Timber.e("callRoomList 1 : ${pref.onlyInDepartment} / ${array.size}")
                } else {
                    array.add(StationList_V4(pref.onlyInDepartment.toInt()))
                    Timber.e("callRoomList 2 : ${pref.onlyInDepartment} / ${array.size}")
                }
            }
            Timber.e("callRoomList 3 : ${pref.onlyInDepartment} / ${array.size}")
        }

        // only_indepartment is true only when onlyInDepartment is empty.
        Request_RoomList_V4(only_indepartment = pref.onlyInDepartment == "", room_id = pref.currentRoomID, station_list = requestRoomList).run {
            val disposable = dataSource.callGetRoomList_V4(this).enableProcessSingleRx { this@QueueStatusPresenter.view?.enabledProcessDialog(it) }.subscribe(
                    {
                        it?.let {
                            // Rooms whose `roomStatus` is 0 are dropped from what is stored in
                            // Hawk.
                            val list = it.room_list.filter { mSta -> mSta.roomStatus != 0 }

                            // The stored list from the last load holds the hidden flags chosen
                            // before.
                            val itemRoomHide = Hawk.get<ArrayList<RoomData>>("getRoomList_V3")

                            // The cache key always gets the server's filtered list, without merged
                            // flags.
                            Hawk.delete("getRoomList_V3Cache")
                            Hawk.put("getRoomList_V3Cache", list)

                            Timber.e("getRoomList api: ${Gson().toJson(list)} ")

                            // Hidden flags from the stored list are copied onto the new list by
                            // roomId, and the stored list is replaced with the merged one. Rooms
                            // that are new keep their default flag.
                            if (itemRoomHide.isNullOrEmpty()) {
                                Hawk.put("getRoomList_V3", list)
                            } else {
                                // Because the list is non-empty at this point, the size check
                                // always passes.
                                if (itemRoomHide.size > 0) {
                                    for (item in itemRoomHide) {
                                        val itemRoom = list.indexOfFirst { it.roomId == item.roomId }
                                        if (itemRoom != -1) {
                                            list[itemRoom].isHideItem = item.isHideItem
                                        }
                                    }
                                    Hawk.put("getRoomList_V3", list)
                                } else {
                                    Hawk.put("getRoomList_V3", list)
                                }
                            }

                            // The view receives the whole reply, including rooms with `roomStatus`
                            // 0; only the Hawk copies are filtered.
                            view?.onShowTransferRoomFragment(it)
                            isSuccess = true
                        }
                    },
                    { handleError(it) }
            )
            compositeDisposable.add(disposable)
        }
    }

    /**
     * Looks up queue transfer info for a QR value. The callback runs only for a success code, and
     * transport errors go to `handleError`.
     */
    fun getQueueTransInfo2(qr: String, callBack: (it: Response_GetQueueTransInfo) -> Unit) {
        Request_GetQueueTransInfo(qr).run {
            this@QueueStatusPresenter.view?.enabledProcessDialog(true)
            val disposable = dataSource.getQueueTransInfo(this).subscribe({
                if (CheckResult.checkSuccess(it.return_code)) {
                    callBack(it)
                    view?.callServiceApiSuccessfully()
                    isSuccess = true
                } else view?.onShowAlertMessageError(it.return_message)

            }, { handleError(it) })
            compositeDisposable.add(disposable)
        }
    }

    /**
     * Requests only the current station, merges the saved hidden flags by `stationId` in the same
     * way as `callRoomList`, and opens the station transfer view.
     */
    private fun callStationList() {

        val requestBody: ArrayList<Request_StationList> = arrayListOf(
                Request_StationList(station_id = pref.stationID)
        )
        val request = Request_GetStationList_V3(requestBody)

        val disposable = dataSource.callGetStationList(request).enableProcessSingleRx { view?.enabledProcessDialog(it) }.subscribe({ _it ->
            _it?.run {
                // Only stations with status 1 are kept for the Hawk copies.
                val stationList = this@run.station_list.filter { it.status == 1 }

                val itemStationStatusHide = Hawk.get<ArrayList<StationData>>("getStationList_V3")
                Timber.e("getStationList http : ${Gson().toJson(stationList)}")

                Hawk.delete("getStationList_V3Cache")
                Hawk.put("getStationList_V3Cache", stationList)

                Timber.e("getStationList api : ${Gson().toJson(stationList)}")

                if (itemStationStatusHide.isNullOrEmpty()) {
                    Hawk.put("getStationList_V3", stationList)
                } else {
                    if (itemStationStatusHide.size > 0) {
                        for (item in itemStationStatusHide) {
                            val itemStatus = stationList.indexOfFirst { it.stationId == item.stationId }
                            if (itemStatus != -1) {
                                stationList[itemStatus].isHideItem = item.isHideItem
                            }
                            // Rewritten on every pass through the loop; the last write holds the
                            // fully merged list.
                            Hawk.put("getStationList_V3", stationList)
                        }
                    } else {
                        Hawk.put("getStationList_V3", stationList)
                    }
                }

                // The view is given the whole reply, with its unfiltered `station_list`.
                this@QueueStatusPresenter.view?.onShowTransferStationQueueFragment(this@run)

                this@QueueStatusPresenter.isSuccess = true
            }
        }, { handleError(it) })
        compositeDisposable.add(disposable)
    }

    /**
     * Moves the queue to the current room with the user's comment. With `isMoveCallQueue`
     * (primaryId -3), the dialog is hidden and the id returned by the move is called. Otherwise
     * (-2) only success is recorded.
     */
    private fun assignMoveQueue(isMoveCallQueue: Boolean, callStatus: Boolean, comment: String, primaryId: Int) {

        val assignMoveQueue = Request_AssignMoveQueue(queue.q_id, pref.currentRoomID, comment)
        Timber.e("primaryId 2 : $primaryId")

        this.view?.enabledProcessDialog(true)
        val disposable = dataSource.assignMoveQueue(assignMoveQueue).subscribe(
                {
                    if (it != null) {
                        if (isMoveCallQueue) {
                            this.view?.enabledProcessDialog(false)
                            // The `!!` throws if the move reply has no queue id.
                            connectCallQueue(it.queue_id!!)
                        } else {
                            view?.callServiceApiSuccessfully()
                            isSuccess = true
                        }
                    }
                }, { handleError(it) }
        )
        compositeDisposable.add(disposable)
    }

    /**
     * Finds the queue's transfer record by its QR. When asked to call, it calls the last entry's
     * queue id; `last()` throws if the list is empty.
     */
    private fun getQueueTransInfo(isMoveCallQueue: Boolean, callStatus: Boolean) {
        Request_GetQueueTransInfo(queue.q_qr).run {
            this@QueueStatusPresenter.view?.enabledProcessDialog(true)
            val disposable = dataSource.getQueueTransInfo(this).subscribe({
                if (it != null) {
                    if (isMoveCallQueue) {
                        this@QueueStatusPresenter.view?.enabledProcessDialog(false)
                        connectCallQueue(it.queue_info_list.last().queue_id)
                    } else {
                        view?.callServiceApiSuccessfully()
                        isSuccess = true
                    }
                }
            }, { handleError(it) })
            compositeDisposable.add(disposable)
        }
    }

    /**
     * Passes the language list to the callback only for a success code. Transport errors go to
     * `handleError`.
     */
    fun callGetLanguageList(callBack: (e: List<Language>) -> Unit) {
        val request = Request_Empty()
        this.view?.enabledProcessDialog(true)
        val disposable = dataSource.getLanguageList(request)
                .subscribe(
                        {
                            if (CheckResult.checkSuccess(it.return_code)) {
                                callBack(it.language_list)
                                view?.callServiceApiSuccessfully()
                                isSuccess = true
                                Timber.d("callGetLanguageList : 1")
                            } else view?.onShowAlertMessageError(it.return_message)
                        },
                        { handleError(it) }
                )
        compositeDisposable.add(disposable)
    }

    fun callGetStationQueueTypeList(callBack: (ms: String, ms2: String, throwable: Throwable) -> Unit) {
        // Cleared before the request, so an empty type list or a failure leaves no station queue
        // types in `GlobalVar`.
        GlobalVar.deleteDataStationQueueTypeList()

        Request_GetStationQueueTypeList(pref.stationID).run {
            this@QueueStatusPresenter.view?.enabledProcessDialog(true)
            val disposable = dataSource.getStationQueueTypeList(this).subscribe({
                if (CheckResult.checkSuccess(it.return_code)) {
                    if (it.type_list.isNotEmpty()) {
                        GlobalVar.dataStationQueueTypeList = it
                    }
                    view?.callServiceApiSuccessfully()
                    isSuccess = true
                } else view?.onShowAlertMessageError(it.return_message)
                callBack(it.return_code, it.return_message, throwable)
            }, {
                callBack("", "Station Queue Type List Error", it)
            })
            compositeDisposable.add(disposable)
        }
    }

    /**
     * Caches the whole detail reply under "semiDetailQueue" for a success code. Either way the
     * callback receives the return code and message.
     */
    fun callSemiDetailQueue(id: Int, callBack: (ms: String, ms2: String, throwable: Throwable) -> Unit) {
        Request_SemiDetailQueue(id).run {
            this@QueueStatusPresenter.view?.enabledProcessDialog(true)
            val disposable = dataSource.semiDetailQueue(this).subscribe({
                if (CheckResult.checkSuccess(it.return_code)) {
                    Hawk.put("semiDetailQueue", it)
                    view?.callServiceApiSuccessfully()
                    isSuccess = true
                } else view?.onShowAlertMessageError(it.return_message)
                callBack(it.return_code, it.return_message, throwable)
            }, {
                callBack("", "Semi Detail Queue Error", it)
            })
            compositeDisposable.add(disposable)
        }
    }

    /**
     * Searches one page of the queue list for the current station and room. The callback receives
     * the reply for success and failure codes alike.
     */
    fun callGetQueueList_V3(searchText: String, status: Int, pageSize: Int, pageIndex2: Int, dataQueue: Boolean, callBack: (response: ResponseGetQueueList) -> Unit) {

        val stationList = arrayListOf(StationList_V3().apply {
            this.station_id = pref.stationID
            this.room_id = pref.currentRoomID
        })

        Request_CallCheckQueue_V2(searchText, status, pageSize, pageIndex2, stationList).run {
            this@QueueStatusPresenter.view?.enabledProcessDialog(true)
            val disposable = dataSource.callGetQueueList_V3(this).subscribe(
                    {
                        if (CheckResult.checkSuccess(it.return_code)) {
                            Timber.e("callGetQueueList_V3 1 : $it")
                            callBack(it)
                            view?.callServiceApiSuccessfully()
                            isSuccess = true
                        } else {
                            Timber.e("callGetQueueList_V3 2: $it")
                            callBack(it)
                        }
                    }, {
                // Transport errors become an empty reply with return code "" and the error text as
                // the message. A null message becomes the text "null". The dialog is not hidden
                // here.
                callBack(ResponseGetQueueList(arrayListOf()).apply { return_code = ""; return_message = it.message.toString() })
            }
            )
            compositeDisposable.add(disposable)
        }
    }

    /**
     * The common error sink for requests without an error callback. It clears `isSuccess`, then
     * shows a dialog suited to the error type. `context!!` must still be valid when an error
     * arrives.
     */
    private fun handleError(throwable: Throwable) {
        isSuccess = false
        Timber.e("callGetQueueList_V3 castException: ${throwable.message}")
        when (throwable) {
            is TokenException -> {
                throwable.printStackTrace()
                this.view?.onShowDialogLogin("Invalid User Token")
                Timber.d("castException Presenter 1: ${throwable.message}")
            }
            is UnknownHostException -> {
                throwable.printStackTrace()
                this.view?.enabledProcessDialog(false)
                AlertDialog.Builder(context!!).apply {
                    setMessage(context?.getString(R.string.text_dialog_notconnect))
                    setPositiveButton(R.string.text_dialog_ok) { _, _ -> }
                    show()
                }
                Timber.d("castException Presenter 2: ${throwable.message}")
            }
            is SocketTimeoutException -> {
                throwable.printStackTrace()
                this.view?.enabledProcessDialog(false)
                AlertDialog.Builder(context!!).apply {
                    setMessage(context?.getString(R.string.text_dialog_connect_loss))
                    setPositiveButton(R.string.text_dialog_ok) { _, _ -> }
                    show()
                }
                Timber.d("castException Presenter : ${throwable.message}")
            }
            is SSLHandshakeException -> {
                throwable.printStackTrace()
                this.view?.enabledProcessDialog(false)
                AlertDialog.Builder(context!!).apply {
                    setMessage("Time Out")
                    setPositiveButton(R.string.text_dialog_ok) { _, _ -> }
                    show()
                }
            }
            is ConnectionShutdownException -> {
                throwable.printStackTrace()
                this.view?.enabledProcessDialog(false)
                AlertDialog.Builder(context!!).apply {
                    setMessage(context?.getString(R.string.text_dialog_notconnect))
                    setPositiveButton(R.string.text_dialog_ok) { _, _ -> }
                    show()
                }
            }
            is ConnectException -> {
                throwable.printStackTrace()
                this.view?.enabledProcessDialog(false)
                AlertDialog.Builder(context!!).apply {
                    setMessage(context?.getString(R.string.text_dialog_notconnect))
                    setPositiveButton(R.string.text_dialog_ok) { _, _ -> }
                    show()
                }
            }
            else -> {
                throwable.printStackTrace()
                this.view?.enabledProcessDialog(false)
                AlertDialog.Builder(context!!).apply {
                    setMessage(throwable.message)
                    setPositiveButton(R.string.text_dialog_ok) { _, _ -> }
                    show()
                }
            }
        }
    }
}
