/*
 * Shows the stations a queue can be transferred to, lets the user pick one or more, sends the
 * transfer request and, on success, shows a success dialog, posts an update event and closes the
 * activity. newInstance stores the argument in the bundle, onCreate reads it back and builds the
 * data source, and the adapter getter builds the station list once and reuses it. initData fills
 * the toolbar labels, prepares the progress dialog and installs the confirm handler. That handler
 * builds the request, can first ask for a comment, and then calls transferQueueCheckQueueDup,
 * whose result goes to setDialogSuccess or handleError.
 */
package queq.hospital.room.activity.status.station

import android.annotation.SuppressLint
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
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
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
import queq.hospital.room.activity.status.room.TransferRoomArgument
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
import queq.hospital.room.datamodel.StationData
import queq.hospital.room.datamodel.UpdateStatusQueueEventBus
import queq.hospital.room.datarequest.Request_TransferStationQueue
import queq.hospital.room.datarequest.Request_TransferStationQueue.StationCode
import queq.hospital.room.helper.OrderingItemCacheFileHelper
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.utils.getDataConfigLanguage
import service.library.connection.ConnectService
import timber.log.Timber

class TransferStationQueueFragment : BaseFragmentOrdering<StationData>(2)  {

    /**
     * Built only by the adapter getter; initData and onStart use it afterwards, and onStart's
     * non-null assertions throw if the getter has not run yet.
     */
    private var mAdapter: TransferStationAdapter? = null
    private var progress: ProgressDialog? = null
    /**
     * Holds the latest transfer call; each confirm replaces it, and onDestroyView disposes it.
     */
    private var disposable: Disposable? = null

    /**
     * Set in onCreate and again in initData from the same bundle; reading it before onCreate
     * throws IllegalStateException from Delegates.notNull.
     */
    internal var mArgument: TransferStationArgument by Delegates.notNull()
        private set
    private var dataSource: TransferStationDataSource by Delegates.notNull()
    /**
     * Lazy and built with context!!, so the first read must happen while the fragment is attached.
     */
    internal val pref: PreferencesManager by lazy { PreferencesManager(context!!) }
    /**
     * Assigned at the start of initData; any read before that throws.
     */
    private var string by Delegates.notNull<DataConfigLanguage>()

    companion object {
        const val ARGS_TRANSFER_STATION = "transfer_station"

        @JvmStatic
        fun newInstance(argument: TransferStationArgument) : TransferStationQueueFragment {
            val bundle = Bundle()
            // The argument travels as Serializable, so it survives the fragment being recreated
            // from its bundle.
            bundle.putSerializable(ARGS_TRANSFER_STATION, argument)
            return TransferStationQueueFragment().apply {
                arguments = bundle
            }
        }
    }


    /**
     * One event object per fragment; setDialogSuccess fills it and produceUpdateStatusQueue
     * returns this same instance.
     */
    private var updateStatusQueueEventBus = UpdateStatusQueueEventBus()
    /**
     * Both are built with empty values in initData only to be passed to setTitleToolbar.
     */
    private var argumentQueue: QueueStatusArgument by Delegates.notNull()
    private var argumentRoom: TransferRoomArgument by Delegates.notNull()

    /**
     * Builds the adapter on first read and returns the same instance afterwards. The cache file
     * name depends on the argument, e.g. suffixFile "A" gives "TransferStationQueue_A.json", so
     * each suffix keeps its own file.
     */
    override val adapter: OrderItemRecyclerView<StationData, RecyclerView.ViewHolder> get() {
        if (mAdapter == null) {
            // Gson Parser
            val type = object : TypeToken<ArrayList<StationData?>?>() {}.type
            val fname = "TransferStationQueue_" + mArgument.suffixFile + ".json"
            val manager = OrderingItemCacheFileHelper(fname, type)
            mAdapter = TransferStationAdapter(context!!, manager)
            // Stations flagged isHideItem are left out, e.g. 5 stations with 2 hidden give 3 rows.
            val itemData = GlobalVar.getStationList(context!!).filter { roomStation -> !roomStation.isHideItem }
            mAdapter?.setItemsOrderByCache(itemData.toMutableList())
        }

        return mAdapter!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument makes this cast of null to a non-null type throw, so the fragment
        // must be created through newInstance.
        mArgument = arguments?.getSerializable(ARGS_TRANSFER_STATION) as TransferStationArgument
        // The service targets the base URL from RequestUrl, and the data source is given the user
        // token read from preferences at this point.
        val service = ConnectService(context, RequestUrl.getBaseUrl(context!!), UpdateQueueStatusService::class.java).service()
        dataSource = TransferStationService(pref.userToken, service)
    }

    override fun shareHeader(isConnect: Boolean?) {
        // A null isConnect makes the non-null assertion throw.
        this.requireView().findViewById<HeaderLayout>(R.id.mLayoutHeader).checkConnection(isConnect!!)
    }

    override fun setCancelOrderItem() {
        mAdapter?.notifyDataSetChanged()
    }
    @SuppressLint("WrongConstant", "SetTextI18n")
    override fun initData(view: View) {

        string = getDataConfigLanguage(context!!)

        this.requireView().findViewById<Button>(R.id.mButtonConfirm).visibility = View.VISIBLE
        mArgument = arguments?.getSerializable(ARGS_TRANSFER_STATION) as TransferStationArgument

        argumentQueue = QueueStatusArgument(Queue(), ArrayList(), false, false, "")
        argumentRoom = TransferRoomArgument(Queue(), "", false)
        // The safe call attaches the listener only if the adapter getter has already built
        // mAdapter; the listener hides the "please select" prompt once an item is selected.
        this.mAdapter?.onSelectItemListener = {
            // reset item please select
            this.requireView().findViewById<TextView>(R.id.textPleaseSelect).visibility = View.GONE
        }

        // isCheckQueue decides whether the labels come from the check-queue texts or the main-page
        // texts.
        if (mArgument.isCheckQueue) {
            try {
                setTitleToolbar(string.check_queue_page.txt_title_transfer_patient_department!!, mArgument.queue, string.check_queue_page.txt_sort_station!!,
                    string.check_queue_page.txt_sort_drag_station!!, string.check_queue_page.txt_sort_drag_station_save!!, string.check_queue_page.txt_sort_drag_station_cancel!!, string.check_queue_page.txt_confirm_station!!,
                    this.argumentQueue, this.argumentRoom, this.mArgument)
            }catch (e: NullPointerException){
                setTitleToolbar("", mArgument.queue, "", "", "", "", "",
                    this.argumentQueue, this.argumentRoom, this.mArgument)
            }
            this.requireView().findViewById<TextView>(R.id.textPleaseSelect).setText(string.check_queue_page.txt_please_select_department)
        } else {
            try {
                setTitleToolbar(string.main_page.txt_title_transfer_patient_department!!, mArgument.queue, string.main_page.txt_sort_station!!,
                    string.main_page.txt_sort_drag_station!!, string.main_page.txt_sort_drag_station_save!!, string.main_page.txt_sort_drag_station_cancel!!, string.main_page.txt_confirm_station!!,
                    this.argumentQueue, this.argumentRoom, this.mArgument)
            } catch (e: NullPointerException) {
                setTitleToolbar("", mArgument.queue, "", "", "", "", "",
                    this.argumentQueue, this.argumentRoom, this.mArgument)
            }

            this.requireView().findViewById<TextView>(R.id.textPleaseSelect).setText(string.main_page.txt_please_select_department)
        }

        // setLayout Header
        this.requireView().findViewById<HeaderLayout>(R.id.mLayoutHeader).setHospitalData(true)
        this.requireView().findViewById<HeaderLayout>(R.id.mLayoutHeader).checkConnection(true)
        // Created once per fragment instance and not cancelable, so the user cannot dismiss it
        // while a call is running.
        if (progress == null){
            progress = ProgressDialog(context)
            progress?.setMessage(
                context?.getString(R.string.text_dialog_loading)
            )
            progress?.setCancelable(false)
        }
        setOnClickConfirm {
            // it is the list of selected stations; an empty list sends nothing and shows the
            // prompt again.
            if (it.isNotEmpty()) {

                // init data request
                val request = Request_TransferStationQueue()
                request.queue_id = mArgument.queue.q_id
                // Each selected station becomes one StationCode, in the order of the selection.
                request.station_list = it.map { StationCode(it.stationCode) }.toCollection(ArrayList())
                request.isIs_come_back = pref.comeBack
                request.status = 10
                request.comment = "-"


                // The comment dialog appears only when the preference equals exactly "show". Its
                // callback replaces the "-" default with the typed text before sending.
                if (pref.transferComment == "show"){
                    // show dialog comment
                    val bundle = Bundle()
                    // The dialog is given the name of the first selected station only.
                    bundle.putSerializable("NAME", it.first().stationName)

                    val dialogComment = DialogComment {
                        request.comment = it
                        transferQueueCheckQueueDup(request)
                    }
                    dialogComment.arguments = bundle
                    dialogComment.show(fragmentManager!!, dialogComment.tag)
                } else {
                    transferQueueCheckQueueDup(request)
                }

            } else {
                this.requireView().findViewById<TextView>(R.id.textPleaseSelect).visibility = View.VISIBLE
            }
        }

    }

    internal fun transferQueueCheckQueueDup(request: Request_TransferStationQueue) {
        // The progress dialog is shown on subscribe and hidden again whether the call succeeds or
        // fails. Leaving the screen disposes the call.
        disposable = dataSource.transferQueueCheckQueueDup(request)
            .doOnSubscribe {
                enabledProcessDialog(true)
            }.doAfterTerminate {
                enabledProcessDialog(false)
            }.doOnError {
                enabledProcessDialog(false)
            }.subscribe({
                setDialogSuccess()
            }, this::handleError)
    }

    /**
     * A TokenException clears all preferences and opens LoginActivity, finishing the current
     * activity. The other errors each show a dialog whose only OK button just closes it. Types not
     * matched below, like ConnectException, get the not-connected text. Every dialog branch uses
     * context!!, so it throws if the error arrives after the fragment has been detached.
     */
    private fun handleError(throwable: Throwable){
        Timber.d("castException Presenter : " + throwable.message)
        if (throwable is TokenException){
            throwable.printStackTrace()
            pref.clearPreferences()
            // start activity LoginActivity
            val i = Intent(activity, LoginActivity::class.java)
            activity?.startActivity(i)
            activity?.finish()

        }else if (throwable is UnknownHostException){
            throwable.printStackTrace()
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage(
                resources.getString(R.string.text_dialog_notconnect)
            )
            builder.setPositiveButton(
                R.string.text_dialog_ok
            ){ dialog, _ ->

            }.show()
        }else if (throwable is SocketTimeoutException){
            throwable.printStackTrace()
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage(
                resources.getString(R.string.text_dialog_connect_loss)
            )
            builder.setPositiveButton(
                R.string.text_dialog_ok
            ){ dialog, _ ->

            }.show()
        }else if (throwable is SSLHandshakeException){
            throwable.printStackTrace()
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage("Time Out")
            builder.setPositiveButton(
                R.string.text_dialog_ok
            ){ dialog, _ ->

            }.show()
        }else if (throwable is ConnectionShutdownException){
            throwable.printStackTrace()
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage(
                resources.getString(R.string.text_dialog_notconnect)
            )
            builder.setPositiveButton(
                R.string.text_dialog_ok
            ){ dialog, _ ->

            }.show()
        }
        else if (throwable is ConnectException){
            throwable.printStackTrace()
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage(
                resources.getString(R.string.text_dialog_notconnect)
            )
            builder.setPositiveButton(
                R.string.text_dialog_ok
            ){ dialog, _ ->

            }.show()
        }else {
            throwable.printStackTrace()
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage(
                resources.getString(R.string.text_dialog_notconnect)
            )
            builder.setPositiveButton(
                R.string.text_dialog_ok
            ){ dialog, _ ->

            }.show()
        }
    }

    override fun onStart() {
        // The header is registered before super.onStart and unregistered in onStop, so the two
        // calls stay paired.
        this.requireView().findViewById<HeaderLayout>(R.id.mLayoutHeader).setRegister()
        super.onStart()

        // reload station
        val itemData = GlobalVar.getStationList(context!!).filter { roomStation -> !roomStation.isHideItem }
        Timber.e("filterStation : " + itemData.size + " ------*" + Gson().toJson(itemData))
        mAdapter!!.setItemsOrderByCache(itemData.toMutableList())
        mAdapter!!.notifyDataSetChanged()
    }

    override fun onStop() {
        this.requireView().findViewById<HeaderLayout>(R.id.mLayoutHeader).setUnRegister()
        super.onStop()
    }

    override fun onDestroyView() {
        // Disposing the pending call keeps its success and error handlers from running after the
        // view is gone.
        disposable?.dispose()
        super.onDestroyView()
    }

    /**
     * Shows the success dialog, and 2000 ms later dismisses it, posts the update event and
     * finishes the activity.
     */
    private fun setDialogSuccess() {

        val dialog = DialogSuccess()
        dialog.show(fragmentManager!!, dialog.tag)

        // The try only covers scheduling the delayed task; an exception thrown inside it later is
        // not caught here.
        try {
            Handler().postDelayed({
                dialog.dismiss()
                // post update queue
                updateStatusQueueEventBus.tag = "update_status_queue from ${TransferStationQueueFragment::class.java.simpleName}"
                updateStatusQueueEventBus.queue = mArgument.queue
                RxBus.get().post(produceUpdateStatusQueue())
                activity?.finish()
            }, 2000)
        }catch (e: Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    private fun enabledProcessDialog(enabled: Boolean){
        // Nothing happens while progress is null. The dialog is shown only when enabled is true
        // and it is not already showing; every other call dismisses it.
        if (progress != null){
            if (enabled && !progress!!.isShowing) {
                progress?.show()
            } else {
                progress?.dismiss()
            }
        }
    }

    // RxEvent Section
    @Produce(tags = [Tag("update_status_queue")])
    fun produceUpdateStatusQueue(): UpdateStatusQueueEventBus {
        Log.d("EventBus", "produce update status: update_status_queue")
        return updateStatusQueueEventBus
    }
}
