/*
 * Binds one appointment `Queue` to a list row and acts on taps of the row's call-queue control.
 * `setView` must run before any click because it sets the `queueAppointment` and `mPresenter` that
 * `onClick` reads. `setView` fills the texts, then picks either the plain call style or the
 * call-again style from the queue status, and colours the row by queue type. A tap goes through
 * `changeRoomForMulti`, which checks whether another queue is already calling. `firstClick` then
 * calls `mPresenter.retryCallQueue()` only for queues that are not waiting.
 */
package queq.hospital.room.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import queq.hospital.room.R
import queq.hospital.room.activity.BaseActivity
import queq.hospital.room.activity.status.update.QueueStatusPresenter
import queq.hospital.room.activity.status.update.QueueStatusService
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.UpdateQueueStatusService
import queq.hospital.room.controller.QueueController
import queq.hospital.room.customview.widget.ButtonCustomRSU
import queq.hospital.room.customview.widget.TextViewCustomRSU
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.helper.MultiStation
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.helper.QueueStatus
import queq.hospital.room.helper.TimeCal
import service.library.app.DialogCreate
import service.library.connection.ConnectService

/**
 * Constructing the holder needs an `Activity` that is a `BaseActivity`; any other activity makes
 * `mActivity` throw `IllegalArgumentException` while the holder is built.
 */
class AppointmentViewHolder (view: View,
                             activity: Activity,
                             queueListener: QueueController.onQueueListener) : RecyclerView.ViewHolder(view), View.OnClickListener{

    /**
     * Each view is looked up with `findViewById` on first access and then kept for the life of the
     * holder.
     */
    val layoutColor     by lazy { view.findViewById<RelativeLayout>(R.id.layoutColor) }
    val mTvPatientType  by lazy { view.findViewById<TextViewCustomRSU>(R.id.tvPatientType) }
    val txtTime         by lazy { view.findViewById<TextViewCustomRSU>(R.id.txtTime) }
    val txtQueueNumber  by lazy { view.findViewById<TextViewCustomRSU>(R.id.txtQueueNumber) }
    val txtHNCode       by lazy { view.findViewById<TextViewCustomRSU>(R.id.txtHNCode) }
    val txtTimeOut      by lazy { view.findViewById<TextViewCustomRSU>(R.id.txtTimeOut) }
    val layoutSuccess   by lazy { view.findViewById<ConstraintLayout>(R.id.layoutSuccess) }
    val buttonSuccess   by lazy { view.findViewById<ButtonCustomRSU>(R.id.buttonSuccess) }

    val txtCallQueue        by lazy { view.findViewById<ButtonCustomRSU>(R.id.txtCallQueue) }
    val layoutCallQueue     by lazy { view.findViewById<ConstraintLayout>(R.id.layoutCallQueue) }
    val imgRefresh          by lazy { view.findViewById<ImageView>(R.id.imgRefresh) }
    /**
     * Reading this or `mPresenter` before the first `setView` throws `IllegalStateException`,
     * because `Delegates.notNull` has no starting value.
     */
    private var queueAppointment: Queue by Delegates.notNull()
    private var mPatientType: QueueStatus by Delegates.notNull()

    private var pref: PreferencesManager = PreferencesManager(activity)
    private var multiStation: MultiStation = MultiStation(activity)
    /**
     * This stays false until a tap succeeds while `pref.callMultiQueue` is on. After that,
     * `changeRoomForMulti` lets later taps on this holder through even when another queue is
     * calling.
     */
    private var callQueue: Boolean = false

    var activity: Activity = activity
    var queueListener: QueueController.onQueueListener = queueListener

    private var mPresenter: QueueStatusPresenter by Delegates.notNull()
    private var mActivity: BaseActivity = if (activity is BaseActivity) {
        activity
    } else {
        throw IllegalArgumentException("implement BaseActivity")
    }

    /**
     * Property initializers run in declaration order, so `pref` and `mActivity` already hold
     * values when `dataSource` reads them. Moving `dataSource` above either would read an unset
     * field.
     */
    private var updateQueueApi: UpdateQueueStatusService =
        ConnectService(activity, RequestUrl.getBaseUrl(activity), UpdateQueueStatusService::class.java).service()
    /**
     * `pref.userToken` is read once, when the holder is built, and that value is kept in this
     * service for every presenter that `setView` creates.
     */
    private var dataSource : QueueStatusService = QueueStatusService(
            pref.userToken,
            updateQueueApi,
            mActivity.tellerApi.service())

    fun setView (queueAppointment: Queue) {
        this.queueAppointment = queueAppointment
        // Each bind creates a new presenter for the new queue, so a reused holder never retries
        // the queue it showed before.
        mPresenter = QueueStatusPresenter(queueAppointment, multiStation, activity, dataSource)

        val cal = TimeCal()

        mPatientType = QueueStatus(activity)
        mPatientType.patientType = queueAppointment.patient_type_id


        // When the patient type's display text matches one of these three strings, the row shows
        // `citizen_id`; every other type shows `hn_code`.
        if (mPatientType.displayText() == activity.getString(R.string.patientType1) ||
            mPatientType.displayText() == activity.getString(R.string.patientType5) ||
            mPatientType.displayText() == activity.getString(R.string.patientType6)) {
            txtHNCode.text = queueAppointment.citizen_id
        }
        else {
            txtHNCode.text = queueAppointment.hn_code.toString()
        }

        txtQueueNumber.text = queueAppointment.q_no
        txtTime.text = queueAppointment.time
        // The time-out text is worked out from `queueAppointment.time` only once, at bind time, so
        // it does not change until the row is bound again.
        txtTimeOut.text = cal.getDiffTime(queueAppointment.time)

        mTvPatientType.text = mPatientType.displayText()
        buttonSuccess.text = queueAppointment.status

        // The status is compared against literal texts, the same two onClick accepts, so any other
        // spelling or language counts as not waiting.
        val q_status = queueAppointment.isCallQueue || queueAppointment.status == "รอตรวจ" ||
            queueAppointment.status == "Wait for Diagnosis"

        // For example, a queue with status "Wait for Diagnosis" gets the call-queue text and a
        // hidden refresh icon. Any other status, when `isCallQueue` is false, gets the call-again
        // text and a visible icon.
        if(q_status)
        {
            setCallQueueDefault()
            setTypeColor(queueAppointment.q_type,q_status)
        }
        else{
            setCallAgain()
            setTypeColor(queueAppointment.q_type,q_status)
        }

    }
    /**
     * A true `statusClick` means the queue is waiting, and then nothing is sent. Only non-waiting
     * queues are retried.
     */
    private fun firstClick(statusClick: Boolean) {
        if(!statusClick)
            mPresenter.retryCallQueue()
    }

    /**
     * Only the waiting style sets white text here, which is why `setTypeColor` leaves the text
     * colour alone when `statusCall` is true.
     */
    private fun setCallQueueDefault(){
        txtCallQueue.setTextColor(ContextCompat.getColor(activity, android.R.color.white))
        txtCallQueue.text = activity.resources.getString(R.string.text_call_queue)
        imgRefresh.visibility = View.GONE
    }

    private fun setCallAgain(){
        // `getDimension` returns pixels, and dividing by density turns them back into dp for the
        // sp-based `setTextSize(float)`. For example, 10dp at density 2 gives 20px, and 20 / 2 =
        // 10.
        txtCallQueue.setTextSize(txtCallQueue.resources.getDimension(R.dimen.dimen_10dp)/txtCallQueue.resources.displayMetrics.density)
        txtCallQueue.text = activity.resources.getString(R.string.call_agains)
        imgRefresh.visibility = View.VISIBLE
    }

    /**
     * A `qType` other than "A" to "D" matches no branch, so the row keeps the colours it had from
     * its last bind.
     */
    private fun setTypeColor(qType: String, statusCall : Boolean){
        if (statusCall){
            when (qType){
                "A" -> {
                    imgRefresh.imageTintList = ContextCompat.getColorStateList(activity, R.color.colorTypeA)
                    layoutColor.background = ContextCompat.getDrawable(activity,R.drawable.background_type_a)
                    layoutCallQueue.background = ContextCompat.getDrawable(activity,R.drawable.button_type_a)
                }
                "B" -> {
                    imgRefresh.imageTintList = ContextCompat.getColorStateList(activity, R.color.colorTypeB)
                    layoutColor.background = ContextCompat.getDrawable(activity,R.drawable.background_type_b)
                    layoutCallQueue.background = ContextCompat.getDrawable(activity,R.drawable.button_type_b)
                }
                "C" -> {
                    imgRefresh.imageTintList = ContextCompat.getColorStateList(activity, R.color.colorTypeC)
                    layoutColor.background = ContextCompat.getDrawable(activity,R.drawable.background_type_c)
                    layoutCallQueue.background = ContextCompat.getDrawable(activity,R.drawable.button_type_c)
                }
                "D" -> {
                    imgRefresh.imageTintList = ContextCompat.getColorStateList(activity, R.color.colorTypeD)
                    layoutColor.background = ContextCompat.getDrawable(activity,R.drawable.background_type_d)
                    layoutCallQueue.background = ContextCompat.getDrawable(activity,R.drawable.button_type_d)
                }
            }
        }
        else{
            // In the call-again style the text also takes the type colour, so it matches the
            // refresh icon tint and the button background.
            when (qType){
                "A" -> {
                    txtCallQueue.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeA))
                    imgRefresh.imageTintList = ContextCompat.getColorStateList(activity, R.color.colorTypeA)
                    layoutColor.background = ContextCompat.getDrawable(activity,R.drawable.background_type_a)
                    layoutCallQueue.background = ContextCompat.getDrawable(activity,R.drawable.button_type_a)
                }
                "B" -> {
                    txtCallQueue.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeB))
                    imgRefresh.imageTintList = ContextCompat.getColorStateList(activity, R.color.colorTypeB)
                    layoutColor.background = ContextCompat.getDrawable(activity,R.drawable.background_type_b)
                    layoutCallQueue.background = ContextCompat.getDrawable(activity,R.drawable.button_type_b)
                }
                "C" -> {
                    txtCallQueue.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeC))
                    imgRefresh.imageTintList = ContextCompat.getColorStateList(activity, R.color.colorTypeC)
                    layoutColor.background = ContextCompat.getDrawable(activity,R.drawable.background_type_c)
                    layoutCallQueue.background = ContextCompat.getDrawable(activity,R.drawable.button_type_c)
                }
                "D" -> {
                    txtCallQueue.setTextColor(ContextCompat.getColor(activity, R.color.colorTypeD))
                    imgRefresh.imageTintList = ContextCompat.getColorStateList(activity, R.color.colorTypeD)
                    layoutColor.background = ContextCompat.getDrawable(activity,R.drawable.background_type_d)
                    layoutCallQueue.background = ContextCompat.getDrawable(activity,R.drawable.button_type_d)
                }
            }
        }
    }

    /**
     * Only taps on `layoutCallQueue` or `txtCallQueue` are handled. Any other view passed here is
     * ignored.
     */
    override fun onClick(v: View?) {
        if(v == layoutCallQueue || v == txtCallQueue){
            // The same two literal status texts are checked as in `setView`, but here
            // `isCallQueue` is not counted.
            val isWaiting = queueAppointment.status == "รอตรวจ" || queueAppointment.status == "Wait for Diagnosis"
            if(queueListener.clickChangeRoom == 1) {
                changeRoomForMulti(isWaiting)
            }else {
                changeRoomForMulti(isWaiting)
            }

        }
    }
    private fun changeRoomForMulti(statusButton: Boolean) {
        // The first branch runs only when some other queue, with a different `q_id`, is currently
        // calling. No calling queue, or this same queue calling, goes straight to `firstClick`.
        if (queueListener.queueCalling != null && queueListener.queueCalling!!.q_id != queueAppointment.q_id ) {
            // With multi-queue calling on in preferences, the tap is processed and `callQueue` is
            // set, so later taps skip the alert.
            if (pref.callMultiQueue) {
                firstClick(statusButton)
                callQueue = true
            } else {
                if (callQueue){
                    firstClick(statusButton)
                } else {
                    callQueue = false
                    // With multi-queue calling off and no earlier tap let through, the user gets
                    // an alert and no call is made.
                    DialogCreate.Alert(activity, activity.getString(R.string.text_close_current_queue_first),"")
                }
            }
        }
        else  {
            firstClick(statusButton)
        }
    }
}
