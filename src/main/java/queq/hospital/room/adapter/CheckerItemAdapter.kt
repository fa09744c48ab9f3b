/*
 * Drives a RecyclerView list of queue entries, where each row shows a queue's number, type colour,
 * status, elapsed time, patient identifiers and two actions. The host screen fills the adapter
 * through setQueueList or updateCheckQueue, and onBindViewHolder hands each RoomQueueList to the
 * holder's bindItem. The edit action packs the item's newest station entry into a Queue and passes
 * it to mCallback, so clickedListener must run before any row's edit button is tapped. The history
 * action calls the teller service, stores the result in Hawk and opens DialogHistoryActivity, or
 * on a TokenException clears preferences and sends the user to LoginActivity.
 */
package queq.hospital.room.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.hawk.Hawk

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.DialogHistoryActivity
import queq.hospital.room.activity.LoginActivity
import queq.hospital.room.api.TellerApi
import queq.hospital.room.api.helper.CheckResult
import queq.hospital.room.api.helper.TokenException
import queq.hospital.room.customview.widget.TextViewCustomRSU
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datamodel.StatusMaster
import queq.hospital.room.datarequest.Request_GetQueueTransInfo
import queq.hospital.room.dataresponse.Response_GetQueueTransInfo
import queq.hospital.room.dataresponse.RoomQueueList
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.helper.TimeCal
import queq.hospital.room.utils.checkCodeColor
import queq.hospital.room.utils.checkFormatTime
import queq.hospital.room.utils.checkHn
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.getPatientTypeMasterList
import queq.hospital.room.utils.getStatusCustomerLevelMasterList
import queq.hospital.room.utils.getStatusMasterList
import queq.hospital.room.utils.material

import retrofit2.Call

import service.library.connection.ConnectService
import service.library.connection.listener.CallBack

import timber.log.Timber

import kotlin.properties.Delegates

/**
 * Each row reads its item's station_list at both ends. The last entry drives the time, status
 * icon, status text, station name and edit payload. The first entry drives the elapsed time.
 * Every item needs at least one station entry, or first(), last() and [size - 1] throw.
 */
class CheckerItemAdapter(
        private val activity: AppCompatActivity
        , private var queueList: ArrayList<RoomQueueList>
        , private var tellerApi: ConnectService<TellerApi>
        , private var statusMasterList: ArrayList<StatusMaster>
) : RecyclerView.Adapter<CheckerItemAdapter.MyViewHolder>() {

    private var listener: (() -> Unit)? = null
    /**
     * Set only in setQueueList and read only there for the empty-list toast; the holders load
     * their own copy on each bind.
     */
    private var string: DataConfigLanguage by Delegates.notNull()

    /**
     * Delegates.notNull makes any read before clickedListener throw IllegalStateException, and
     * every edit-button tap reads this field.
     */
    var mCallback: OnListener by Delegates.notNull()

    /**
     * The two button layouts get material(10) here, once per inflated view, so recycled rows are
     * not styled again on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.view_item_check_queue, parent, false)
        val buttonEditQueue = itemView.findViewById<LinearLayout>(R.id.buttonEditQueue)
        buttonEditQueue.material(10)
        val layoutHistory = itemView.findViewById<LinearLayout>(R.id.layoutHistory)
        layoutHistory.material(10)

        // The holder shares the adapter's activity and service, which it needs for dialogs,
        // navigation and the history request.
        return MyViewHolder(activity, itemView, tellerApi)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItem(queueList[position])
    }

    override fun getItemCount(): Int {
        return queueList.size
    }

    fun setOnEditStatusListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun clickedListener(mCallback: OnListener) {
        this.mCallback = mCallback
    }

    /**
     * With isUpdate true the new items are appended to the current list, so 20 rows plus 10 gives
     * 30. With false the list reference is replaced, so the same call leaves 10 rows. Either way
     * the status master list is replaced and the whole list is redrawn.
     */
    fun updateCheckQueue(queueList: ArrayList<RoomQueueList>, isUpdate: Boolean, statusMasterList: ArrayList<StatusMaster>) {
        if (isUpdate) {
            Timber.e("checkPage 1.1: ${queueList.size} / $isUpdate")
            this.queueList.addAll(queueList)
            this.statusMasterList = statusMasterList
        } else {
            Timber.e("checkPage 1.2: ${queueList.size} / $isUpdate")
            this.queueList = queueList
            this.statusMasterList = statusMasterList
        }
        notifyDataSetChanged()
    }

    /**
     * An empty list keeps the previous rows and status list and only shows a not-found toast.
     * notifyDataSetChanged still runs in both branches.
     */
    fun setQueueList(queueList: ArrayList<RoomQueueList>, statusMasterList: ArrayList<StatusMaster>) {
        string = activity.getDataConfigLanguage()
        if (queueList.isNotEmpty()) {
            this.queueList = queueList
            this.statusMasterList = statusMasterList
            Timber.e("checkPage 2.1: ${queueList.size} ")
        } else {
            Timber.e("checkPage 2.2: ${queueList.size} ")
            Toast.makeText(activity, string.check_queue_page.txt_not_found_queue, Toast.LENGTH_LONG).show()
        }
        notifyDataSetChanged()
    }

    /**
     * Nothing is notified here, so the RecyclerView keeps its old row count until a later update
     * calls notifyDataSetChanged.
     */
    fun clearQueueList() {
        queueList.clear()
    }

    /**
     * Inner, so the click handler can reach the adapter's mCallback.
     */
    inner class MyViewHolder(
            private val activity: AppCompatActivity
            , itemView: View
            , private val tellerApi: ConnectService<TellerApi>
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Reloaded at the start of every bindItem, and the showText helpers and the history
         * request rely on it having been set by that bind.
         */
        internal var string: DataConfigLanguage by Delegates.notNull()

        /**
         * These cached views are the same ids that bindItem hides with findViewById, and only the
         * showText helpers write to them.
         */
        private var textHNCode: TextView = itemView.findViewById(R.id.textHNCode)
        private var textName: TextView = itemView.findViewById(R.id.textName)
        private var textPhone: TextView = itemView.findViewById(R.id.textPhone)
        private var textVN: TextView = itemView.findViewById(R.id.textVN)

        /**
         * Every view state is set in both branches or reset first, because a recycled holder would
         * otherwise show values from the row it had before.
         */
        fun bindItem(data: RoomQueueList) {
            with(itemView) {
                string = activity.getDataConfigLanguage()

                val historyText = SpannableString(string.check_queue_page.txt_history)
                // The underline spans the whole history label. The !! throws if txt_history is
                // null.
                historyText.setSpan(UnderlineSpan(), 0, string.check_queue_page.txt_history?.length!!, 0)
                findViewById<TextView>(R.id.textHistory).text = historyText
                findViewById<TextView>(R.id.textEditQueue).text = string.check_queue_page.txt_edit_queue

                // A patient_type_id of 0 shows the icon_via_walkin image and a customer-level
                // label, and only a non-null, non-zero level gets one. Any other type shows
                // icon_mobile and the patient-type label.
                if (data.patient_type_id == 0) {
                    findViewById<ImageView>(R.id.ivPaper).setImageResource(R.drawable.icon_via_walkin)

                    if (data.customer_level_id != null && data.customer_level_id != 0) {
                        val txtState = getStatusCustomerLevelMasterList(data.customer_level_id!!)
                        findViewById<TextView>(R.id.text_status_queue).text = txtState
                    } else {
                        // Cleared explicitly so a recycled row does not keep an earlier level
                        // label.
                        findViewById<TextView>(R.id.text_status_queue).text = ""
                    }
                } else {
                    findViewById<ImageView>(R.id.ivPaper).setImageResource(R.drawable.icon_mobile)
                    findViewById<TextView>(R.id.text_status_queue).text = getPatientTypeMasterList(data.patient_type_id)
                }

                // Maps queue_type_id to a tag letter, for example 3 gives "C", and any value
                // outside 1 to 5 falls back to "B".
                val tagName = when (data.queue_type_id) {
                    1 -> "A"
                    2 -> "B"
                    3 -> "C"
                    4 -> "D"
                    5 -> "Q"
                    else -> "B"
                }
                // A result of "#FFFFFF" is taken as no configured colour, so the tab uses the
                // colour resource for the tag. For example, tag "C" with "#FFFFFF" gets
                // colorTypeC. Any other string is parsed and applied, and Color.parseColor throws
                // on a malformed value.
                val checkColor = checkCodeColor(tagName, context)
                if (checkColor != "#FFFFFF") {
                    findViewById<ImageView>(R.id.ivColorTabCheckQueue).setColorFilter(Color.parseColor(checkColor))
                } else {
                    when (tagName) {
                        "A" -> findViewById<ImageView>(R.id.ivColorTabCheckQueue).setColorFilter(activity.resources.getColor(R.color.colorTypeA))
                        "B" -> findViewById<ImageView>(R.id.ivColorTabCheckQueue).setColorFilter(activity.resources.getColor(R.color.colorTypeB))
                        "C" -> findViewById<ImageView>(R.id.ivColorTabCheckQueue).setColorFilter(activity.resources.getColor(R.color.colorTypeC))
                        "D" -> findViewById<ImageView>(R.id.ivColorTabCheckQueue).setColorFilter(activity.resources.getColor(R.color.colorTypeD))
                        "Q" -> findViewById<ImageView>(R.id.ivColorTabCheckQueue).setColorFilter(activity.resources.getColor(R.color.colorTypeQ))
                        else -> findViewById<ImageView>(R.id.ivColorTabCheckQueue).setColorFilter(activity.resources.getColor(R.color.colorTypeB))
                    }
                }

                findViewById<TextView>(R.id.textQueueNumber2).text = data.queue_number_text
                // Index size - 1 is the same entry as last(), the newest station record used by
                // the rest of the row.
                findViewById<TextView>(R.id.textTime2).text = data.station_list[data.station_list.size - 1].create_time

                // Each listed status code picks its own drawable, and every other code shows
                // other_icon.
                when (data.station_list.last().status) {
                    10 -> findViewById<ImageView>(R.id.iconStatus).setImageResource(R.drawable.send_queue_icon)
                    14 -> findViewById<ImageView>(R.id.iconStatus).setImageResource(R.drawable.change_icon)
                    90 -> findViewById<ImageView>(R.id.iconStatus).setImageResource(R.drawable.ic_check_success)
                    91 -> findViewById<ImageView>(R.id.iconStatus).setImageResource(R.drawable.cancel_icon)
                    else -> findViewById<ImageView>(R.id.iconStatus).setImageResource(R.drawable.other_icon)
                }
                // The master text has the substrings "icon_bag" and "icon_close" removed before
                // display.
                findViewById<TextViewCustomRSU>(R.id.tvQueueStatus2).text = getStatusMasterList(data.station_list.last().status)
                        .replace("icon_bag", "").replace("icon_close", "")

                // The elapsed time counts from the first station entry, and the !! throws if its
                // create_time is null. The row is shown only when the result is non-empty and has
                // no "-", so a value such as "-5" hides it.
                val time = TimeCal().getDiffTime(data.station_list.first().create_time!!)
                if (!time.contains("-") && time.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.lineTimeOut2).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvQueueTimeOut).text = checkFormatTime(time, string)
                } else {
                    findViewById<LinearLayout>(R.id.lineTimeOut2).visibility = View.GONE
                }

                findViewById<TextView>(R.id.textStation).text = data.station_list.last().station_name

                // The !! throws when appointment_slot_time is null, while an empty string hides
                // the slot line.
                if (data.appointment_slot_time?.length!! > 0) {
                    findViewById<TextView>(R.id.timeSlot).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.timeSlot).text = string.main_page.adapter_queue.txt_call_slot + " " + data.appointment_slot_time
                } else {
                    findViewById<TextView>(R.id.timeSlot).visibility = View.GONE
                }

                if (data.citizen_id == null || data.citizen_id!!.isEmpty()) {
                    findViewById<TextView>(R.id.textCitizen).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.textCitizen).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.textCitizen).text = string.main_page.adapter_queue.txt_id + " " + data.citizen_id
                }

                // All four identifier lines start hidden, and the code below turns on only those
                // it fills.
                findViewById<TextView>(R.id.textName).visibility = View.GONE
                findViewById<TextView>(R.id.textPhone).visibility = View.GONE
                findViewById<TextView>(R.id.textHNCode).visibility = View.GONE
                findViewById<TextView>(R.id.textVN).visibility = View.GONE

                // The !! throws if hn_code is null. A value containing "comma" is split by
                // checkHn, and 1 to 4 parts fill HN, name, phone and VN in that order. With 3
                // parts, for example, VN stays hidden. Any other count shows nothing, and an
                // exception is only logged, so the row is left with all four hidden.
                if (data.hn_code!!.contains("comma")) {
                    try {
                        val hnList = checkHn(data.hn_code!!)
                        when (hnList.size) {
                            1 -> showTextHN(hnList[0])
                            2 -> {
                                showTextHN(hnList[0])
                                showTextName(hnList[1])
                            }
                            3 -> {
                                showTextHN(hnList[0])
                                showTextName(hnList[1])
                                showTextPhone(hnList[2])
                            }
                            4 -> {
                                showTextHN(hnList[0])
                                showTextName(hnList[1])
                                showTextPhone(hnList[2])
                                showTextVN(hnList[3])
                            }
                        }
                    } catch (e: Exception) {
                        Timber.e("HNException : ${e.message}")
                    }
                } else {
                    // A plain, non-empty hn_code is shown as HN alone, and an empty one leaves the
                    // line hidden.
                    if (data.hn_code != "") {
                        findViewById<TextView>(R.id.textHNCode).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.textHNCode).text = string.main_page.adapter_queue.txt_hn + " " + data.hn_code
                    }
                }

                // The Queue is built from the newest station entry, with its status stored both as
                // text in status and as the raw number in status_id.
                findViewById<LinearLayout>(R.id.buttonEditQueue).setOnClickListener {
                    val queue = Queue()
                    queue.q_id = data.station_list[data.station_list.size - 1].queue_id
                    queue.q_no = data.queue_number_text
                    queue.time = data.station_list.last().create_time
                    queue.status = data.station_list.last().status.toString()
                    queue.s_id = data.station_list.last().station_id
                    queue.r_id = data.station_list.last().room_id
                    queue.station_name = data.station_list.last().station_name
                    queue.status_id = data.station_list.last().status
                    queue.hn_code = data.hn_code
                    mCallback.listener(queue)
                }

                findViewById<LinearLayout>(R.id.layoutHistory).setOnClickListener {
                    callGetQueueTransInfo(itemView.context, data)
                }
            }
        }

        /**
         * Each showText helper hides its line for an empty part, so a split such as an empty name
         * leaves only the other fields visible.
         */
        private fun showTextHN(text: String) {
            if (text.isEmpty()) {
                textHNCode.visibility = View.GONE
            } else {
                textHNCode.visibility = View.VISIBLE
                textHNCode.text = string.main_page.adapter_queue.txt_hn + " " + text
            }
        }

        private fun showTextName(text: String) {
            if (text.isEmpty()) {
                textName.visibility = View.GONE
            } else {
                textName.visibility = View.VISIBLE
                textName.text = string.main_page.adapter_queue.txt_name + " " + text
            }
        }

        private fun showTextPhone(text: String) {
            if (text.isEmpty()) {
                textPhone.visibility = View.GONE
            } else {
                textPhone.visibility = View.VISIBLE
                textPhone.text = string.main_page.adapter_queue.txt_phone + " " + text
            }
        }

        private fun showTextVN(text: String) {
            if (text.isEmpty()) {
                textVN.visibility = View.GONE
            } else {
                textVN.visibility = View.VISIBLE
                textVN.text = string.main_page.adapter_queue.txt_vn + " " + text
            }
        }

        // get queue trans history
        fun callGetQueueTransInfo(context: Context, roomList: RoomQueueList) {
            // The !! throws if qr_url is null. The request carries the stored user token and the
            // item's qr_url.
            val service = tellerApi.service()
                    .getQueueTransInfo(PreferencesManager(context).userToken, Request_GetQueueTransInfo(roomList.qr_url!!))

            // string.main_page.txt_ok is handed to callService alongside the request and callback.
            tellerApi.callService(service, string.main_page.txt_ok, object : CallBack<Response_GetQueueTransInfo> {
                override fun onSuccess(call: Call<Response_GetQueueTransInfo>, response_getQueueTransInfo: Response_GetQueueTransInfo) {
                    try {
                        // Only a success code stores queue_info_list in Hawk under
                        // "responseGetQueueTransInfo" and opens DialogHistoryActivity. A
                        // non-success code that does not throw leaves the screen unchanged.
                        if (CheckResult.checkSuccess(response_getQueueTransInfo.return_code)) {
                            GlobalVar.checkGetQueueList = false
                            Hawk.put("responseGetQueueTransInfo", response_getQueueTransInfo.queue_info_list)
                            val intent = Intent(context, DialogHistoryActivity::class.java)
                            activity.startActivity(intent)
                        }
                    } catch (e: TokenException) {
                        e.printStackTrace()
                        AlertDialog.Builder(activity).apply {
                            setMessage(response_getQueueTransInfo.return_message)
                            // Confirming clears all stored preferences, opens LoginActivity and
                            // finishes the current activity.
                            setPositiveButton(string.main_page.txt_ok) { _, _ ->
                                PreferencesManager(activity).clearPreferences()
                                val intent = Intent(activity, LoginActivity::class.java)
                                activity.startActivity(intent)
                                activity.finish()
                            }
                            show()
                        }
                    }
                }

                // The failure is only printed, and the user sees no message.
                override fun onError(call: Call<Response_GetQueueTransInfo>?, t: Throwable?) {
                    t!!.printStackTrace()
                }
            })
        }
    }

    /**
     * Implemented by the host to receive the Queue built when a row's edit button is tapped.
     */
    interface OnListener {
        fun listener(queue: Queue)
    }
}
