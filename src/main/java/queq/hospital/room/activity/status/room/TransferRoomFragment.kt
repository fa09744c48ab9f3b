/*
 * Lets the user pick a destination room and transfer the current queue to it. onCreate reads the
 * serialized TransferRoomArgument and builds TransferRoomService with the stored user token. The
 * adapter is built lazily and filled with the non-hidden rooms from the global room list, ordered
 * by a per-argument cache file. initData sets the toolbar texts and wires the confirm button,
 * which builds a Request_TransferSingleRoom, may ask for a comment, and then sends it through
 * callTransferRoomQueue. A success shows a dialog for 2000 ms, posts an update event on RxBus and
 * finishes the activity; a failure goes to handleError, which picks a message or a return to login
 * by exception type.
 */
package queq.hospital.room.activity.status.room

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.reflect.TypeToken
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Produce
import com.hwangjr.rxbus.annotation.Tag

import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

import kotlin.properties.Delegates

import okhttp3.internal.http2.ConnectionShutdownException

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.LoginActivity
import queq.hospital.room.activity.status.BaseFragmentOrdering
import queq.hospital.room.activity.status.station.TransferStationArgument
import queq.hospital.room.activity.status.update.QueueStatusArgument
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.UpdateQueueStatusService
import queq.hospital.room.api.helper.TokenException
import queq.hospital.room.common.OrderItemRecyclerView
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.customview.dialog.DialogComment
import queq.hospital.room.customview.dialog.DialogSuccess
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datamodel.RoomData
import queq.hospital.room.datamodel.UpdateStatusQueueEventBus
import queq.hospital.room.datarequest.Request_TransferSingleRoom
import queq.hospital.room.helper.OrderingItemCacheFileHelper
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.utils.getDataConfigLanguage

import service.library.connection.ConnectService

import timber.log.Timber

/**
 * Ordered list screen over RoomData; the base class drives the list, the confirm callback and the
 * drag-sort toolbar set up here.
 */
class TransferRoomFragment : BaseFragmentOrdering<RoomData>(1), View.OnClickListener {


    /**
     * Delegates.notNull throws if read before initData assigns the placeholder values passed to
     * setTitleToolbar.
     */
    private var argumentQueue: QueueStatusArgument by Delegates.notNull()

    private var argumentStation: TransferStationArgument by Delegates.notNull()
    private var mAdapter: TransferRoomAdapter? = null

    private var dataSource: TransferRoomService by Delegates.notNull()
    /**
     * Created on first access, which is in onCreate; context!! throws if the fragment is not
     * attached by then.
     */
    internal val pref: PreferencesManager by lazy { PreferencesManager(context!!) }

    private var string: DataConfigLanguage by Delegates.notNull()

    private var progress: ProgressDialog? = null
    private var disposable: Disposable? = null

    /**
     * Filled in by setDialogSuccess and returned by produceUpdateStatusQueue; before a successful
     * transfer it stays a freshly constructed object.
     */
    private var updateStatusQueueEventBus = UpdateStatusQueueEventBus()
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    companion object {
        const val ARGS_TRANSFER_ROOM: String = "transfer_room"

        @JvmStatic
        fun newInstance(transferRoom: TransferRoomArgument): TransferRoomFragment {
            return TransferRoomFragment().apply {
                arguments = Bundle().apply { putSerializable(ARGS_TRANSFER_ROOM, transferRoom) }
            }
        }
    }

    internal var mArgument: TransferRoomArgument by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        // The cast throws if the bundle has no entry under ARGS_TRANSFER_ROOM, so the fragment
        // must be made through newInstance.
        mArgument = arguments?.getSerializable(ARGS_TRANSFER_ROOM) as TransferRoomArgument

        // The user token is read once here, so dataSource keeps sending the token that was stored
        // when the fragment was created.
        val service = ConnectService(context, RequestUrl.getBaseUrl(context!!), UpdateQueueStatusService::class.java).service()
        dataSource = TransferRoomService(pref.userToken, service)
    }

    /**
     * Builds the adapter on first access and returns the same instance after that. The cache file
     * name comes from suffixFile, e.g. suffixFile "A" gives "TransferRoom_A.json", and the
     * TypeToken lets the helper read it back as ArrayList<RoomData>.
     */
    override val adapter: OrderItemRecyclerView<RoomData, RecyclerView.ViewHolder> get() {

        if (mAdapter == null) {
            mAdapter = TransferRoomAdapter(
                    context!!
                    , OrderingItemCacheFileHelper(
                    "TransferRoom_${mArgument.suffixFile}.json"
                    ,object : TypeToken<ArrayList<RoomData>>() {}.type))

            // Rooms flagged isHideItem are dropped, and the remaining rooms are ordered by the
            // cached sequence.
            mAdapter?.setItemsOrderByCache(GlobalVar.getRoomList(context!!).filter { !it.isHideItem } as MutableList<RoomData>)
        }
        return mAdapter!!
    }

    /**
     * isConnect!! throws if the base class passes null.
     */
    override fun shareHeader(isConnect: Boolean?) {
        view!!.findViewById<HeaderLayout>(R.id.mLayoutHeader)
                .checkConnection(isConnect!!)
    }

    override fun initData(view: View) {
        string = getDataConfigLanguage(context!!)

        val mButtonConfirm = view.findViewById<Button>(R.id.mButtonConfirm)
        mButtonConfirm.visibility = View.VISIBLE

        mArgument = arguments?.getSerializable(ARGS_TRANSFER_ROOM) as TransferRoomArgument

        // instantiate temporary variable
        argumentQueue = QueueStatusArgument(Queue(), arrayListOf(), false, false, "")
        argumentStation = TransferStationArgument(Queue(), "", false)



        // isCheckQueue selects the check_queue_page texts, otherwise the main_page texts. If any
        // of the five texts is null, its !! throws NullPointerException, and the toolbar is set
        // with empty strings for all of them.
        if (mArgument.isCheckQueue){
            try {
                setTitleToolbar(
                        string.check_queue_page.txt_title_transfer_patient_room!!,
                        mArgument
                        .queue,
                        string.check_queue_page.txt_sort_room!!,
                        string.check_queue_page.txt_sort_drag_room!!,
                        string.check_queue_page.txt_sort_drag_room_save!!,
                        string.check_queue_page.txt_sort_drag_room_cancel!!,
                        string.check_queue_page.txt_confirm_room!!,
                        argumentQueue, mArgument, argumentStation)
            } catch (e: NullPointerException) {
                setTitleToolbar("", mArgument.queue, "", "", "", "", "", argumentQueue, mArgument, argumentStation)
            }
            view.findViewById<TextView>(R.id.textPleaseSelect).text = string.check_queue_page.txt_select_room
        }else{
            try {
                setTitleToolbar(
                        string.main_page.txt_title_transfer_patient_room!!,
                        mArgument
                        .queue,
                        string.main_page.txt_sort_room!!,
                        string.main_page.txt_sort_drag_room!!,
                        string.main_page.txt_sort_drag_room_save!!,
                        string.main_page.txt_sort_drag_room_cancel!!,
                        string.main_page.txt_confirm_room!!,
                        argumentQueue, mArgument, argumentStation)
            } catch (e: NullPointerException) {
                setTitleToolbar("", mArgument.queue, "", "", "", "", "", argumentQueue, mArgument, argumentStation)
            }
            view.findViewById<TextView>(R.id.textPleaseSelect).text = string.main_page.txt_select_room

        }

        view.findViewById<HeaderLayout>(R.id.mLayoutHeader).setHospitalData(true)
        view.findViewById<HeaderLayout>(R.id.mLayoutHeader).checkConnection(true)


        // Built only once per fragment instance. It cannot be cancelled, so it stays on screen
        // until enabledProcessDialog(false) runs.
        if (progress == null) {

            progress = ProgressDialog(context).apply {
                setMessage(context?.getString(R.string.text_dialog_loading))
                setCancelable(false)
            }
        }

        // Picking a room hides the "please select" prompt; pressing confirm with nothing selected
        // shows it again.
        mAdapter?.onSelectItemListener = { view.findViewById<TextView>(R.id.textPleaseSelect).visibility = View.GONE }

        // Only the first selected room is sent: for a selection [roomA, roomB], room_id is
        // roomA.roomId.
        setOnClickConfirm { itemList ->
            if (itemList.isNotEmpty()) {

                val requestUpdateQueue = Request_TransferSingleRoom().apply {
                    queue_id = mArgument.queue.q_id
                    room_id = itemList.first().roomId
                    // The come-back flag comes from preferences, not from the argument.
                    isIs_come_back = pref.comeBack
                    // "-" is what gets sent when no comment dialog is shown.
                    comment = "-"
                }

                Timber.d("callTransferRoomQueue 5: ${mArgument.queue.comment}")

                // Only the exact value "show" opens the comment dialog; any other value sends the
                // request at once with comment "-".
                if (pref.transferComment == "show") {
                    val bundle = Bundle()
                    // The dialog gets the chosen room name under "NAME"; its callback writes the
                    // typed comment into the request before sending it.
                    bundle.putSerializable("NAME", itemList.first().roomName)
                    val dialogComment: DialogComment = DialogComment(){comment: String ->

                        requestUpdateQueue.comment = comment
                        callTransferRoomQueue(requestUpdateQueue)
                    }
                    dialogComment.arguments = bundle
                    dialogComment.show(fragmentManager!!, dialogComment.tag)

                } else {
                    callTransferRoomQueue(requestUpdateQueue)
                }

            } else {
                view.findViewById<TextView>(R.id.textPleaseSelect).visibility = View.VISIBLE
                return@setOnClickConfirm
            }
        }

    }

    /**
     * The progress dialog opens on subscribe and closes after the call ends; a success shows the
     * success dialog, and any failure goes to handleError. Leaving the screen disposes the call.
     */
    internal fun callTransferRoomQueue(requestUpdateQueue: Request_TransferSingleRoom) {

        // doOnError hides the progress dialog before handleError runs, and doAfterTerminate hides
        // it again once the call ends. Each call replaces the stored disposable, so onDestroyView
        // disposes only the most recent call.
        disposable = dataSource.callTransferRoomQueue(requestUpdateQueue)
                .doOnSubscribe { enabledProcessDialog(true) }
                .doAfterTerminate { enabledProcessDialog(false) }
                .doOnError { enabledProcessDialog(false) }
                .subscribe({
                    setDialogSuccess()
                }, {

                    handleError(it)

                })

    }

    /**
     * Adds nothing; clicks are handled by the base class.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
    }

    /**
     * The header registers before super.onStart, and onStop unregisters it. The room list is
     * reloaded on each start so changes to the global list show up. mAdapter!! relies on the
     * adapter getter having run before this point.
     */
    override fun onStart() {
        view!!.findViewById<HeaderLayout>(R.id.mLayoutHeader).setRegister()
        super.onStart()

        val data = GlobalVar.getRoomList(context!!)

        val list = arrayListOf<RoomData>()
        data.forEach {
            if (!it.isHideItem)
                list.add(it)
        }

        mAdapter!!.setItemsOrderByCache(list)
        mAdapter!!.notifyDataSetChanged()
    }


    override fun onStop() {
        view!!.findViewById<HeaderLayout>(R.id.mLayoutHeader).setUnRegister()
        super.onStop()
    }

    /**
     * Disposing here stops a pending transfer from calling back into a view that no longer exists.
     */
    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    /**
     * Cancelling a drag sort calls clearDragItem(true).
     */
    override fun setCancelOrderItem() {
        clearDragItem(true)
    }

    /**
     * After 2000 ms the success dialog is dismissed, the event is filled with a tag and the
     * current queue, posted, and the activity finishes. The try covers only scheduling the
     * runnable; the runnable runs later, outside it. The Handler posts to the looper of the
     * calling thread.
     */
    private fun setDialogSuccess() {
        val dialogSuccess = DialogSuccess()
        dialogSuccess.show(fragmentManager!!, dialogSuccess.tag)
        try {
            Handler().postDelayed({
                dialogSuccess.dismiss()
                updateStatusQueueEventBus = updateStatusQueueEventBus.apply {
                    tag = "update_status_queue from ${TransferRoomFragment::class.java.simpleName}"
                    queue = mArgument.queue
                }

                RxBus.get().post(produceUpdateStatusQueue())
                //finish activity
                activity?.finish()
            }, 2000)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * A dialog is shown only when enabled is true and it is not already showing; every other call
     * dismisses it. For example, enabled=true while it is already showing falls to the else branch
     * and dismisses it.
     */
    private fun enabledProcessDialog(enabled: Boolean) {
        progress?.apply {
            if (enabled && !this.isShowing) {
                this.show()
            } else {
                this.dismiss()
            }
        }
    }

    /**
     * Producer for the "update_status_queue" tag. setDialogSuccess also posts its result directly,
     * so it returns whatever state the shared event object holds at that moment.
     */
    @Produce(tags = [Tag("update_status_queue")])
    fun produceUpdateStatusQueue(): UpdateStatusQueueEventBus {
        Log.d("EventBus", "produce update status: update_status_queue")
        return updateStatusQueueEventBus
    }

    /**
     * A TokenException clears all preferences, opens LoginActivity and finishes the current
     * activity. A SocketTimeoutException shows the connection-loss message, and an
     * SSLHandshakeException shows the literal "Time Out". Every other throwable, including unknown
     * host, shutdown and connect failures, shows the not-connected message. The OK button only
     * closes the alert.
     */
    private fun handleError(throwable: Throwable) {
        Timber.d("castException Presenter : ${throwable.message}")
        when (throwable) {
            is TokenException -> {
                throwable.printStackTrace()
                pref.clearPreferences()
                val intent = Intent(activity, LoginActivity::class.java)
                activity?.apply {
                    startActivity(intent)
                    finish()
                }
            }
            is UnknownHostException -> {
                throwable.printStackTrace()
                val builder = AlertDialog.Builder(context!!)
                builder.setMessage(resources.getString(R.string.text_dialog_notconnect))
                builder.setPositiveButton(R.string.text_dialog_ok) { dialog, which -> }.show()
            }
            is SocketTimeoutException -> {
                throwable.printStackTrace()
                val builder = AlertDialog.Builder(context!!)
                builder.setMessage(resources.getString(R.string.text_dialog_connect_loss))
                builder.setPositiveButton(R.string.text_dialog_ok) { dialog, which -> }.show()
            }
            is SSLHandshakeException -> {
                throwable.printStackTrace()
                val builder = AlertDialog.Builder(context!!)
                builder.setMessage("Time Out")
                builder.setPositiveButton(R.string.text_dialog_ok) { dialog, which -> }.show()
            }
            is ConnectionShutdownException -> {
                throwable.printStackTrace()
                val builder = AlertDialog.Builder(context!!)
                builder.setMessage(resources.getString(R.string.text_dialog_notconnect))
                builder.setPositiveButton(R.string.text_dialog_ok) { dialog, which -> }.show()
            }
            is ConnectException -> {
                throwable.printStackTrace()
                val builder = AlertDialog.Builder(context!!)
                builder.setMessage(resources.getString(R.string.text_dialog_notconnect))
                builder.setPositiveButton(R.string.text_dialog_ok) { dialog, which -> }.show()
            }
            else -> {
                throwable.printStackTrace()
                val builder = AlertDialog.Builder(context!!)
                builder.setMessage(resources.getString(R.string.text_dialog_notconnect))
                builder.setPositiveButton(R.string.text_dialog_ok) { dialog, which -> }.show()
            }
        }
    }

}
