/*
 * Shows hospital queue entries in a RecyclerView with swipe actions, per-row buttons that call or
 * re-call a queue through the teller API, and a filter on queue numbers. Setting queue_list stores
 * one list as both tempItems, the full list, and queueList, the displayed list, until a filter run
 * swaps in a separate list for display. Each row is bound by ItemBaseViewHolder.bind, and its
 * clicks go to network calls, to the QueueController listener or to OnShareClickedListener.
 * queue_list must be assigned before the adapter is laid out, and setOnShareClickedListener before
 * a close click, because both back notNull delegates that throw when read unset.
 */
package queq.hospital.room.adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.loopeer.itemtouchhelperextension.Extension

import io.fabric.sdk.android.Fabric

import kotlin.properties.Delegates

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.LoginActivity
import queq.hospital.room.api.helper.CheckResult
import queq.hospital.room.api.helper.TokenException
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.TellerApi
import queq.hospital.room.controller.QueueController
import queq.hospital.room.customview.widget.TextViewCustomRSU
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.dataresponse.ResponseReturn
import queq.hospital.room.datarequest.RequestRetryCallQueue
import queq.hospital.room.datarequest.Request_CallQueue
import queq.hospital.room.helper.MultiStation
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.helper.TimeCal
import queq.hospital.room.utils.checkCodeColor
import queq.hospital.room.utils.checkFormatTime
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.getPatientTypeMasterList
import queq.hospital.room.utils.getStatusCustomerLevelMasterList
import queq.hospital.room.utils.getStatusMasterList
import queq.hospital.room.utils.material
import queq.hospital.room.utils.sortAddNewQueue

import retrofit2.Call

import service.library.app.DialogCreate
import service.library.connection.ConnectService
import service.library.connection.listener.CallBack

import timber.log.Timber

class TestAdapter(activity : Activity, private var listener : QueueController.onQueueListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() , Filterable {

    private var pref: PreferencesManager by Delegates.notNull()
    var multiStation: MultiStation by Delegates.notNull()
    private var filter: CustomFilter by Delegates.notNull()
    private var tempItems : ArrayList<Queue> by Delegates.notNull()
    /**
     * Holds the list last published by CustomFilter, which is also the displayed list after any
     * filter run.
     */
    private var suggestions = ArrayList<Queue>()
    /**
     * Becomes false once callQueue receives a success return code.
     */
    var clickCallQueue = true
    private var firebaseAnalytics: FirebaseAnalytics by Delegates.notNull()
    private val activity : Activity

    private var mCallback: OnShareClickedListener by Delegates.notNull()

    private var queueListener : queq.hospital.room.controller.QueueController.onQueueListener by Delegates.notNull()
    /**
     * Localized labels, loaded once in init and read by every bind and dialog.
     */
    var string: DataConfigLanguage by Delegates.notNull()

    /**
     * Scratch values overwritten by each bind call to size the patient-type label, so they carry
     * nothing between rows.
     */
    private var statusLength = 0
    private var statusPatientTypeLength = 0

    /**
     * Must be called before a close click reaches mCallback, or the notNull delegate throws.
     */
    fun setOnShareClickedListener(mCallback: OnShareClickedListener) {
        this.mCallback = mCallback
    }

    private var queueList: ArrayList<Queue> by Delegates.notNull()
    /**
     * Reads give the displayed list. Assigning a list makes it both the full list and the
     * displayed list, one shared object, so a later sort of the display also reorders tempItems
     * until a filter runs.
     */
    var queue_list : ArrayList<Queue>
        get() = queueList
        set(queue_list) {
            this.tempItems = queue_list
            this.setQueueListSort(queue_list)
        }

    init {
        this.activity = activity
        this.pref = PreferencesManager(activity)
        this.multiStation = MultiStation(activity)
        this.filter = CustomFilter()
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        this.queueListener = listener
        string = getDataConfigLanguage(activity)
    }

    /**
     * Removes only from the full list and notifies nothing; after a filter run the displayed copy
     * still holds the row, so the caller must refresh the view.
     */
    fun removeQueue(queue: Queue) {
        tempItems.remove(queue)
    }

    /**
     * Returns the live full list itself, so changes made by the caller change the adapter's data.
     */
    fun returnDataQueue() : ArrayList<Queue> {
        return tempItems
    }

    /**
     * Appends to the full list, which is also the displayed list unless a filter has run; the new
     * row goes to the end without a new sort.
     */
    fun addedQueue(queue: Queue) {
        tempItems.add(queue)
        // The row is new on screen only while the full list is the one shown.
        if (queueList === tempItems) notifyItemInserted(tempItems.size - 1)
    }

    /**
     * The queue always goes to the end of tempItems, while the position reported to the
     * RecyclerView is whatever the caller passes.
     */
    fun addedQueue2(queue: Queue, position: Int) {
        tempItems.add(queue)
        notifyItemInserted(position)
    }

    /**
     * Makes the given list the displayed one, passes it to sortAddNewQueue and redraws every row;
     * tempItems is left as it was.
     */
    fun setQueueListSort(queue_list : ArrayList<Queue>) {
        this.queueList = queue_list
        sortAddNewQueue(this.queueList)
        notifyDataSetChanged()
    }

    /**
     * Hands the activity to dialogs that take a Context.
     */
    fun getActivity(): Context {
        return activity
    }

    val ITEM_TYPE_RECYCLER_WIDTH = 1000
    val ITEM_TYPE_ACTION_WIDTH = 1001
    val ITEM_TYPE_ACTION_WIDTH_NO_SPRING = 1002

    override fun getItemViewType(position: Int): Int {
        return when {
            getItem(position).status_id == 1 -> ITEM_TYPE_ACTION_WIDTH_NO_SPRING
            getItem(position).status_id == 2 -> ITEM_TYPE_RECYCLER_WIDTH
            else -> ITEM_TYPE_ACTION_WIDTH
        }
    }

    /**
     * Every row gets the same layout and ItemSwipeWithActionWidthNoSpringViewHolder, which the
     * casts in onBindViewHolder depend on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_main, parent, false)
        return ItemSwipeWithActionWidthNoSpringViewHolder(view)
    }

    /**
     * Reading queue_list before it is ever assigned throws from the notNull delegate rather than
     * giving 0.
     */
    override fun getItemCount(): Int {
        return if (null != queue_list) this.queue_list.size else 0
    }

    /**
     * Both casts hold because onCreateViewHolder only creates
     * ItemSwipeWithActionWidthNoSpringViewHolder, a subclass of ItemBaseViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemBaseViewHolder).bind(getItem(position))
        (holder as ItemSwipeWithActionWidthNoSpringViewHolder).mActionViewDelete.setOnClickListener { Toast.makeText(activity, "Delete", Toast.LENGTH_SHORT).show() }
    }

    /**
     * The id comes from Queue.hashCode(), so two queues with equal hashes share an id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }

    /**
     * Indexes the displayed list, so positions refer to the filtered and sorted rows, not to
     * tempItems.
     */
    private fun getItem(position: Int): Queue {
        return queue_list[position]
    }

    /**
     * Looks up every row view once, registers itself as click listener for the call button area,
     * the manage and close buttons and the refresh text, and keeps the last bound queue so onClick
     * and the API calls act on that row.
     */
    open inner class ItemBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val mTextTitle: TextView
        var mViewContent : View
        var buttonDelete : View
        private val ivRefresh = itemView.findViewById(R.id.ivRefresh) as ImageView
        private val iconStatus = itemView.findViewById(R.id.iconStatus) as ImageView
        private val layoutCallQueue = itemView.findViewById(R.id.layoutCallQueue) as LinearLayout
        private val layoutTimeOut = itemView.findViewById(R.id.layoutTimeOut) as LinearLayout
        val textQueueNumber = itemView.findViewById(R.id.textQueueNumber) as TextViewCustomRSU
        private val tvQueueTimeOut = itemView.findViewById(R.id.tvQueueTimeOut) as TextViewCustomRSU
        private val textTimeSlot = itemView.findViewById(R.id.timeSlot) as TextViewCustomRSU
        private val textTime = itemView.findViewById(R.id.textTime) as TextViewCustomRSU
        private val textHN = itemView.findViewById(R.id.textHN) as TextViewCustomRSU
        private val textName = itemView.findViewById(R.id.textName) as TextViewCustomRSU
        private val textPhone = itemView.findViewById(R.id.textPhone) as TextViewCustomRSU
        private val textCitizen = itemView.findViewById(R.id.textCitizen) as TextViewCustomRSU
        private val buttonCallQueue = itemView.findViewById(R.id.buttonCallQueue) as TextViewCustomRSU
        private val tvPatientType = itemView.findViewById(R.id.tvPatientType) as TextViewCustomRSU
        private val textRemark = itemView.findViewById(R.id.textRemark) as TextViewCustomRSU
        private var queue : Queue by Delegates.notNull()
        /**
         * Rebuilt on every call or re-call, pointing at the base URL read at that moment.
         */
        private var tellerApi: ConnectService<TellerApi> by Delegates.notNull()

        private var textStatus: TextViewCustomRSU
        private var lineCloseQueue : LinearLayout
        private var lineManageQueue : LinearLayout
        private var textCloseQueue: TextViewCustomRSU
        private var textManageQueue: TextViewCustomRSU
        private var ivColorTab : ImageView
        private var backgroundType : LinearLayout
        private var textRefresh : TextView

        init { mTextTitle = itemView.findViewById(R.id.textQueueNumber)
        mViewContent = itemView.findViewById(R.id.view_list_main_content)
        buttonDelete = itemView.findViewById(R.id.view_list_repo_action_container)
        textStatus = itemView.findViewById(R.id.textStatus)
        lineCloseQueue = itemView.findViewById(R.id.lineCloseQueue)
        lineManageQueue = itemView.findViewById(R.id.lineManageQueue)
        textCloseQueue = itemView.findViewById(R.id.textCloseQueue)
        textManageQueue = itemView.findViewById(R.id.textManageQueue)
        ivColorTab = itemView.findViewById(R.id.ivColorTab)
        backgroundType = itemView.findViewById(R.id.backgroundType)
        textRefresh = itemView.findViewById(R.id.view_list_repo_action_update)

        // buttonDelete is not registered here; bind gives it its own listener.
        layoutCallQueue.setOnClickListener(this)
        lineManageQueue.setOnClickListener(this)
        lineCloseQueue.setOnClickListener(this)
        textRefresh.setOnClickListener(this)

            material(layoutCallQueue, 10)
            material(lineManageQueue, 5)
            material(lineCloseQueue, 5)
        }

        fun bind(queue: Queue) {
            mTextTitle.text = queue.q_no
            buttonDelete.setOnClickListener {
                Toast.makeText(this@TestAdapter.activity, "Item Content click: #", Toast.LENGTH_SHORT)
                    .show()
            }

            this.queue = queue

            // diffTime decides the timeout row further down: a value containing "-" or an empty
            // value hides it.
            val timeCal = TimeCal()

            val diffTime = timeCal.getDiffTime(queue.time)

            textCloseQueue.text = string.main_page.adapter_queue.txt_close_queue
            textManageQueue.text = string.main_page.adapter_queue.txt_manage_queue


            textStatus.text = getStatusMasterList(queue.status_id)
            statusLength = textStatus.length()
            // A patient type of 0 shows the walk-in icon and labels the row by customer level, if
            // any; any other type shows the mobile icon and its patient-type label.
            if (queue.patient_type_id == 0) {
                iconStatus.setImageResource(R.drawable.icon_via_walkin)

                if (queue.q_cus_level != 0) {
                    var tempText = getStatusCustomerLevelMasterList(queue.q_cus_level)
                    statusPatientTypeLength = tempText.length

                    // Once the status and label together pass 55 characters, the label is cut to
                    // 55 minus the status length (none when the status alone passes 55) and gets
                    // "...". Example: status 20 and label 40 give 60, so the label keeps 35
                    // characters.
                    if (statusLength + statusPatientTypeLength > 55) {
                        val minLength = maxOf(0, 55 - statusLength)
                        // The cut stays in range: the total passed 55, so the label is longer than
                        // 55 minus the status length, which is at least minLength.
                        tempText = tempText.substring(0,minLength)
                        tvPatientType.text = "$tempText..."
                    } else {
                        tvPatientType.text = tempText
                    }
                } else {
                    tvPatientType.text = ""
                    statusPatientTypeLength = 0
                }

            } else {
                iconStatus.setImageResource(R.drawable.icon_mobile)

                var tempText = getPatientTypeMasterList(queue.patient_type_id)
                statusPatientTypeLength = tempText.length

                // Same 55-character cut as the walk-in branch, applied to the patient-type label.
                if (statusLength + statusPatientTypeLength > 55) {
                    val minLength = maxOf(0, 55 - statusLength)
                    tempText = tempText.substring(0,minLength)
                    tvPatientType.text = "$tempText..."
                } else {
                    tvPatientType.text = tempText
                }
            }

            if (queue.hn_code.isEmpty()) {
                textHN.visibility = View.GONE
                textName.visibility = View.GONE
                textPhone.visibility = View.GONE
            } else {
                // hn_code may pack HN, name and phone separated by the literal word "comma", with
                // ";" stripped from each part. Example: "H1commaABcomma;" gives HN "H1", name "AB"
                // and an empty phone, so the phone row is hidden.
                if (queue.hn_code.contains("comma")) {
                    // Empty fields are kept, and a missing phone field reads as empty.
                    val fields = queue.hn_code.split(Regex("comma")).toTypedArray()

                    var hn = fields[0]
                    hn = hn.replace(";", "")
                    // fields[1] always exists, because a string containing the separator splits
                    // into at least two parts.
                    var name = fields[1]
                    name = name.replace(";", "")
                    var phone = fields.getOrElse(2) { "" }
                    phone = phone.replace(";","")

                    if (hn.isEmpty()) {
                        textHN.visibility = View.GONE
                    } else {
                        textHN.visibility = View.VISIBLE
                        textHN.text = "${string.main_page.adapter_queue.txt_hn} $hn"
                    }

                    if (name.isEmpty()) {
                        textName.visibility = View.GONE
                    } else {
                        textName.visibility = View.VISIBLE
                        textName.text = "${string.main_page.adapter_queue.txt_name} $name"
                    }

                    if (phone.isEmpty()) {
                        textPhone.visibility = View.GONE
                    } else {
                        textPhone.visibility = View.VISIBLE
                        textPhone.text = "${string.main_page.adapter_queue.txt_phone} $phone"
                    }

                } else {
                    // Without the separator the whole hn_code is shown as the HN, and name and
                    // phone are hidden.
                    textHN.visibility = View.VISIBLE
                    textHN.text = "${string.main_page.adapter_queue.txt_hn} ${queue.hn_code}"
                    textName.visibility = View.GONE
                    textPhone.visibility = View.GONE
                }
            }

            if (queue.citizen_id.isEmpty()) {
                textCitizen.visibility = View.GONE
            } else {
                textCitizen.visibility = View.VISIBLE
                textCitizen.text = "${string.main_page.adapter_queue.txt_id} ${queue.citizen_id}"
            }

            if (queue.ap_slot.isNotEmpty()) {
                textTimeSlot.visibility = View.VISIBLE
                textTimeSlot.text = "${string.main_page.adapter_queue.txt_call_slot} ${queue.ap_slot}"
            } else {
                textTimeSlot.visibility = View.GONE
            }

            textTime.text = queue.time

            if (diffTime.contains("-")) {
                layoutTimeOut.visibility = View.GONE
            } else {
                if (diffTime.isNotEmpty()) {
                    layoutTimeOut.visibility = View.VISIBLE
                    tvQueueTimeOut.text = checkFormatTime(diffTime, string)
                } else {
                    layoutTimeOut.visibility = View.GONE
                }
            }

            // Types A to D take their own color from checkCodeColor and any other type takes B's;
            // the returned string must be one Color.parseColor accepts, or the bind throws.
            when (queue.q_type) {
                "A" -> textTimeSlot.setTextColor(Color.parseColor(checkCodeColor("A", activity)))
                "B" -> textTimeSlot.setTextColor(Color.parseColor(checkCodeColor("B", activity)))
                "C" -> textTimeSlot.setTextColor(Color.parseColor(checkCodeColor("C", activity)))
                "D" -> textTimeSlot.setTextColor(Color.parseColor(checkCodeColor("D", activity)))
                else -> textTimeSlot.setTextColor(Color.parseColor(checkCodeColor("B", activity)))
            }

            // Only the exact string "#FFFFFF" falls back to the resource colors, with unknown
            // types again using type B.
            val colorCode = checkCodeColor(queue.q_type, activity)
            if (colorCode != "#FFFFFF") {
                ivColorTab.setColorFilter(Color.parseColor(colorCode))
                Timber.d("responseQueueTypeAdapter 1: $colorCode ")
            } else {
                when (queue.q_type) {
                    "A" -> ivColorTab.setColorFilter(activity.resources.getColor(R.color.colorTypeA))
                    "B" -> ivColorTab.setColorFilter(activity.resources.getColor(R.color.colorTypeB))
                    "C" -> ivColorTab.setColorFilter(activity.resources.getColor(R.color.colorTypeC))
                    "D" -> ivColorTab.setColorFilter(activity.resources.getColor(R.color.colorTypeD))
                    else -> ivColorTab.setColorFilter(activity.resources.getColor(R.color.colorTypeB))
                }
            }

            textQueueNumber.text = queue.q_no

            // Status 1 or 4 through 8 styles the row as a call-again row and sets the shared
            // GlobalVar.stringCallAgain; any other status gets first-call styling.
            val setColorCallAgain = queue.status_id == 1 || queue.status_id in 4..8

            if (setColorCallAgain) {
                GlobalVar.stringCallAgain = "again"
                setCallAgain()
                setTypeColorCallAgain(queue.q_type)
            } else {
                setFirstCall()
                setTypeColorFirstCall(queue.q_type)
            }
        }

        private fun setCallAgain() {
            buttonCallQueue.text = string.main_page.adapter_queue.txt_call_again
            ivRefresh.visibility = View.VISIBLE
        }

        private fun setFirstCall() {
            buttonCallQueue.text = string.main_page.adapter_queue.txt_call_queue
        }

        /**
         * Call-again look: white button text, call area and row background tinted in the type
         * color (row at alpha 60 of 255), white icon and white status badge.
         */
        private fun setTypeColorCallAgain(type: String) {
            buttonCallQueue.setTextColor(ContextCompat.getColor(activity,R.color.white))
            ivRefresh.setImageResource(R.drawable.icon_re_sound)
            val colorCode = checkCodeColor(type, activity)

            val shape = AppCompatResources.getDrawable(activity, R.drawable.bg_call_again_a1)!!
            shape.setTint(Color.parseColor(colorCode))
            layoutCallQueue.background = shape

            ivRefresh.setColorFilter(Color.parseColor("#FFFFFF"))

            val shapeStatus = AppCompatResources.getDrawable(activity, R.drawable.shape_rectangle_status)!!
            shapeStatus.setTint(Color.parseColor("#FFFFFF"))
            textStatus.background = shapeStatus

            val shapeItemQueue = AppCompatResources.getDrawable(activity, R.drawable.background_item_queue)!!
            shapeItemQueue.setTint(Color.parseColor(colorCode))
            shapeItemQueue.alpha = 60
            backgroundType.background = shapeItemQueue

        }

        /**
         * First-call look: black button text on a white call area, icon tinted in the type color,
         * grey status badge and a white row background.
         */
        private fun setTypeColorFirstCall(type: String) {
            buttonCallQueue.setTextColor(ContextCompat.getColor(activity,R.color.colorBlack))
            ivRefresh.setImageResource(R.drawable.icon_call_a)

            val shape = AppCompatResources.getDrawable(activity, R.drawable.bg_call_again_a1)!!
            shape.setTint(Color.parseColor("#FFFFFF"))
            layoutCallQueue.background = shape

            val colorCode = checkCodeColor(type, activity)

            ivRefresh.setColorFilter(Color.parseColor(colorCode))

            val shapeStatus = AppCompatResources.getDrawable(activity, R.drawable.shape_rectangle_status)!!
            shapeStatus.setTint(Color.parseColor("#e2e2e2"))
            textStatus.background = shapeStatus

            val shapeItemQueue = AppCompatResources.getDrawable(activity, R.drawable.background_default)!!
            shapeItemQueue.setTint(Color.parseColor("#FFFFFF"))
            backgroundType.background = shapeItemQueue

        }

        /**
         * Posts a first call for the bound queue and this room with the stored user token. A
         * success code only clears clickCallQueue, another code shows the server message, and a
         * body of null is ignored.
         */
        private fun callQueue() {
            val request = Request_CallQueue(this.queue.q_id,
                multiStation.roomID.toInt())
            // Starts Crashlytics here so the Crashlytics.log in the token branch has it running.
            Fabric.with(activity, Crashlytics())
            tellerApi = ConnectService(activity, RequestUrl.getBaseUrl(activity), TellerApi::class.java)
            tellerApi.callService(tellerApi.service().tellerCallQueue(pref.userToken, request),
                    string.main_page.txt_ok,
                    object : CallBack<ResponseReturn> {
                        override fun onSuccess(call: Call<ResponseReturn>, response_return: ResponseReturn?) {
                            if (null != response_return) {
                                try {
                                    if (CheckResult.checkSuccess(response_return.return_code)) {
                                        clickCallQueue = false
                                    } else {
                                        DialogCreate.Alert(this@TestAdapter.getActivity(), response_return.return_message, string.main_page.txt_ok)
                                    }

                                } catch (e: TokenException) {
                                    Crashlytics.log(e.toString())
                                    e.printStackTrace()
                                    val builder = AlertDialog.Builder(this@TestAdapter.activity)
                                    builder.setMessage(response_return.return_message)
                                    builder.setPositiveButton(R.string.text_dialog_ok) { _, _ ->
                                        pref.clearPreferences()
                                        val intent = Intent(this@TestAdapter.activity, LoginActivity::class.java)
                                        activity.startActivity(intent)
                                        activity.finish()
                                    }.show()
                                }
                            }
                        }

                        override fun onError(call: Call<ResponseReturn>, t: Throwable) {
                        }
                    })
        }

        /**
         * Sends the re-call request for the bound queue and room. Success needs no local change, a
         * failing code shows the server message, a TokenException sends the user back to login as
         * in callQueue, and transport errors are only logged.
         */
        private fun retryCallQueue() {
            Fabric.with(activity, Crashlytics())
            val request = RequestRetryCallQueue(this.queue.q_id,
                multiStation.roomID.toInt())
            tellerApi = ConnectService(activity, RequestUrl.getBaseUrl(activity), TellerApi::class.java)
            tellerApi.callService(tellerApi.service().retryCallQueue(pref.userToken, request),
                    string.main_page.txt_ok,
                    object : CallBack<ResponseReturn> {
                        override fun onSuccess(call: Call<ResponseReturn>, response_return: ResponseReturn?) {
                            // A successful call may come with no body.
                            if (response_return == null) return
                            try {
                                if (!CheckResult.checkSuccess(response_return.return_code)) {
                                    DialogCreate.Alert(this@TestAdapter.getActivity(), response_return.return_message, string.main_page.txt_ok)
                                }

                            } catch (e: TokenException) {
                                Crashlytics.log(e.toString())
                                e.printStackTrace()
                                val builder = AlertDialog.Builder(activity)
                                builder.setMessage(response_return.return_message)
                                builder.setPositiveButton(string.main_page.txt_ok) { di, i ->
                                    pref.clearPreferences()
                                    val intent = Intent(activity, LoginActivity::class.java)
                                    activity.startActivity(intent)
                                    activity.finish()
                                }.show()
                            }

                        }

                        override fun onError(call: Call<ResponseReturn>, t: Throwable) {
                            Timber.e("Error Call Queue Again")
                        }
                    })
        }

        /**
         * The call button sends a first call or a re-call by status, and the other buttons pass
         * the bound queue to the listeners.
         */
        override fun onClick(view: View) {

            when (view) {
                layoutCallQueue -> {
                    // isCall is true for status 1 and for 93 to 95. With multi-queue calling on,
                    // status 3 gives a first call and status 94 a re-call.
                    val isCall = if (queue.status_id != 1) queue.status_id in 93..95 else true
                    val isCallAgain = queue.status_id == 1

                    if (pref.callMultiQueue) {
                        firstCallClick(isCall.not())
                        Timber.d("checkCallQueue : 01")
                    } else {

                        // In single-queue mode status 1 always re-calls; other statuses call only
                        // while GlobalVar.checkCallQueue is empty, and otherwise the user is told
                        // to close the current queue first.
                        if (isCallAgain) {
                            firstCallClick(false)
                            Timber.d("checkCallQueue : 02")
                        } else if (GlobalVar.checkCallQueue.isEmpty()) {
                            firstCallClick(isCall.not())
                            Timber.d("checkCallQueue : 03")
                        } else{
                            DialogCreate.Alert(getActivity(),string.main_page.txt_close_current_queue,string.main_page.txt_ok)
                            Timber.d("checkCallQueue : 04 - ${GlobalVar.checkCallQueue}")
                        }
                    }

                }
                lineManageQueue -> {
                    // Passes the button's current label, "call" or "call again", so the listener
                    // knows which state the row was in.
                    queueListener.onUpdateStatusQueue(queue,buttonCallQueue.text.toString(),true)
                }
                lineCloseQueue -> {
                    // adapterPosition can be RecyclerView.NO_POSITION when the holder is no longer
                    // bound to a row.
                    mCallback.shareClicked(queue ,"UpdateQueue_V2", adapterPosition)
                }
                buttonDelete -> {
                    mCallback.swipeItem(queue, "UpdateQueue_V2",adapterPosition)
                    Toast.makeText(activity, "delete", Toast.LENGTH_SHORT).show()
                }
                else -> {
                    Toast.makeText(activity, "refresh", Toast.LENGTH_SHORT).show()
                }
            }
        }

        /**
         * True sends a first call through callQueue and false a re-call through retryCallQueue.
         */
        private fun firstCallClick(firstCall : Boolean) {
            if (firstCall) callQueue() else retryCallQueue()
        }
    }

    /**
     * Implemented by the host to close a queue or handle a swiped row, with a keyword and the
     * row's adapter position.
     */
    interface OnShareClickedListener {
        fun shareClicked(queue : Queue ,keyWord : String, position : Int)
        fun swipeItem(queue : Queue ,keyWord : String, position : Int)
    }

    open inner class ItemViewHolderWithRecyclerWidth internal constructor(itemView: View) : ItemBaseViewHolder(itemView) {
        var mActionViewDelete: View

        init {

            mActionViewDelete = itemView.findViewById(R.id.view_list_repo_action_delete)
        }

    }

    /**
     * Implements the swipe helper's Extension, reporting the action container's width as how far a
     * row opens; that width is 0 until the row has been laid out.
     */
    open inner class ItemSwipeWithActionWidthViewHolder internal constructor(itemView: View) : ItemBaseViewHolder(itemView), Extension {

        override fun getActionWidth(): Float {
            return buttonDelete.width.toFloat()
        }
    }

    /**
     * The holder every row uses; onBindViewHolder wires its delete view.
     */
    inner class ItemSwipeWithActionWidthNoSpringViewHolder internal constructor(itemView: View) : ItemSwipeWithActionWidthViewHolder(itemView), Extension {
        var mActionViewDelete: View

        init {

            mActionViewDelete = itemView.findViewById(R.id.view_list_repo_action_delete)
        }

        override fun getActionWidth(): Float {
            return buttonDelete.width.toFloat()
        }
    }

    /**
     * Hands out the same CustomFilter on each call.
     */
    override fun getFilter(): Filter {
        return filter
    }

    /**
     * Matches queue numbers against the full list in tempItems, so each new filter searches every
     * item, not the previous result. Each run builds a new list on the filter's thread.
     */
    inner class CustomFilter : Filter() {

        override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
            // A new list each time, so the list on screen is not changed from this thread.
            val suggestions = ArrayList<Queue>()
            val filterResults = FilterResults()
            // Lowercases the constraint and trims characters up to a space. Example: " 12 "
            // becomes "12" and matches "A012" and "B120", while an empty constraint matches every
            // item, giving a copy of the full list.
            val text = constraint.toString().toLowerCase().trim({ it <= ' ' })
            for (queue in tempItems) {
                if (queue.q_no.toLowerCase().contains(text)) {
                    suggestions.add(queue)
                }
            }
            filterResults.values = suggestions
            filterResults.count = suggestions.size

            return filterResults
        }

        /**
         * Both branches do the same thing: the list performFiltering built becomes suggestions and
         * the displayed list and is sorted in place, while tempItems stays the full list.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // The cast holds because performFiltering always stores an ArrayList of Queue in
            // values.
            suggestions = results.values as ArrayList<Queue>
            if (constraint.toString() == "" && constraint.isEmpty()) {
                setQueueListSort(suggestions)
            } else {
                setQueueListSort(suggestions)
            }
        }
    }
}
