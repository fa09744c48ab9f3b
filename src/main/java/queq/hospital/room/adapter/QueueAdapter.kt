/*
 * Shows a hospital room's patient queue as RecyclerView rows, lets staff search it, and sends call
 * or re-call requests for a patient. The adapter keeps two lists: tempItems is the full list, and
 * queueList is the one on screen. setQueue_list points both at the same instance, and a search
 * builds a new list that replaces only queueList. Each row is an ItemBaseViewHolder. It fills
 * labels from the language config loaded at construction, splits patient details out of hn_code,
 * and picks colours and button text from q_type and status_id. A click either sends a request
 * through TellerApi or is passed on to the QueueController listener or the OnShareClickedListener.
 */
package queq.hospital.room.adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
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

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.loopeer.itemtouchhelperextension.Extension
import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension

import kotlin.properties.Delegates

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.LoginActivity
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.TellerApi
import queq.hospital.room.api.helper.CheckResult
import queq.hospital.room.controller.QueueController
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datarequest.RequestRetryCallQueue
import queq.hospital.room.datarequest.Request_CallQueue
import queq.hospital.room.dataresponse.ResponseReturn
import queq.hospital.room.helper.MultiStation
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.helper.TimeCal
import queq.hospital.room.utils.checkCodeColor
import queq.hospital.room.utils.checkFormatTime
import queq.hospital.room.utils.checkHn
import queq.hospital.room.utils.checkStringNull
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

/**
 * The activity supplies the context for inflating, preferences, dialogs, starting LoginActivity
 * and building each row's ConnectService. The listener is kept in queueListener and gets the
 * manage-button clicks.
 */
class QueueAdapter(private val activity: Activity, listener: QueueController.onQueueListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    private var mItemTouchHelperExtension: ItemTouchHelperExtension? = null
    /**
     * These two counts are shared by every row and are overwritten on each bind, so they only hold
     * values for the row being bound at that moment. bind uses them to cap the status and
     * patient-type labels at 55 characters together.
     */
    private var statusLength = 0
    private var statusPatientTypeLength = 0
    private var listener = listener
    /**
     * The list on screen. It is a notNull delegate, so reading it before setQueue_list or
     * setQueueListSort throws IllegalStateException. That includes getItemCount, which reads it
     * through getQueue_list.
     */
    private var queueList: ArrayList<Queue> by Delegates.notNull()
    /**
     * The full list. Searches read from it, and addedQueue and removeQueue change it. It is the
     * same object as queueList until a filter result replaces queueList.
     */
    private var tempItems: ArrayList<Queue> by Delegates.notNull()
    /**
     * Holds the last list published by CustomFilter, which is also the list on screen after a
     * search.
     */
    private var suggestions = ArrayList<Queue>()
    /**
     * Supplies the user token, the current room ID and the call-multi-queue flag that the row
     * holders read when sending requests.
     */
    internal var pref: PreferencesManager by Delegates.notNull()
    var multiStation: MultiStation by Delegates.notNull()
    private var filter: CustomFilter by Delegates.notNull()
    /**
     * Set to false when a first-call request comes back with a success code.
     */
    internal var clickCallQueue = true
    private var firebaseAnalytics: FirebaseAnalytics by Delegates.notNull()


    /**
     * A new LayoutInflater lookup is done from the activity on every access.
     */
    private val layoutInflater: LayoutInflater
        get() = LayoutInflater.from(activity)
    /**
     * Must be set through setOnShareClickedListener before a row's close or info button is
     * clicked. Reading the notNull delegate while it is unset throws.
     */
    private var mCallback: OnShareClickedListener by Delegates.notNull()

    private var queueListener: QueueController.onQueueListener by Delegates.notNull()

    /**
     * The language config is read once, here in init. Rows bound later keep using these labels
     * even if the config changes afterwards.
     */
    var string: DataConfigLanguage by Delegates.notNull()

    var queue: Queue by Delegates.notNull()

    /**
     * A row's close button calls shareClicked with the row's queue, "UpdateQueue_V2" and its
     * adapter position. The info button calls getInfo.
     */
    interface OnShareClickedListener {
        fun getInfo(queue: Queue)
        fun shareClicked(queue: Queue,url: String, position: Int)
        fun swipeItem(queue: Queue,url: String, position: Int)
    }
    fun getActivity(): Activity {
        return activity
    }
    fun setOnShareClickedListener(callback: OnShareClickedListener) {
        mCallback = callback
    }
    /**
     * The filter is created here, so getFilter always has an instance to return.
     */
    init {
        pref = PreferencesManager(activity)
        multiStation = MultiStation(activity)
        this.filter = CustomFilter()
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        queueListener = listener
        string = activity.getDataConfigLanguage()
    }

    /**
     * tempItems and queueList become the same list here. After this, adds and removals on the full
     * list also show up in the displayed list, until a search result replaces queueList. Any
     * exception is printed and dropped.
     */
    fun setQueue_list(queue_list: ArrayList<Queue>) {
        try {
            this.tempItems = queue_list
            setQueueListSort(queue_list)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes from the full list only, using Queue's equals, and sends no notify call. The caller
     * has to refresh the view. If queueList is still the same object, the removed row is gone from
     * the data but not from the screen until that refresh.
     */
    fun removeQueue(queue: Queue) {
        this.tempItems.remove(queue)
    }

    /**
     * Returns the live full list, so changes the caller makes to it change the adapter's data.
     */
    fun returnDataQueue(): ArrayList<Queue> {
        return tempItems
    }
    /**
     * Appends to the end of the full list without sorting. The list is ordered by sortAddNewQueue
     * only on the next setQueueListSort.
     */
    fun addedQueue(queue: Queue) {
        try {
            this.tempItems.add(queue)
            // The row is new on screen only while the full list is the one shown.
            if (queueList === tempItems) notifyItemInserted(tempItems.size - 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /**
     * Replaces the shown list, hands it to sortAddNewQueue, and redraws every row. Exceptions are
     * sent to Crashlytics, and the old rows stay on screen.
     */
    fun setQueueListSort(queue_list: ArrayList<Queue>) {
        try {
            this.queueList = queue_list
            sortAddNewQueue(queueList)
            notifyDataSetChanged()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }
    /**
     * The return type is nullable, but queueList is a notNull delegate. Before the list is set,
     * this call throws instead of returning null.
     */
    fun getQueue_list(): ArrayList<Queue>? {
        return queueList
    }

    /**
     * The type comes from the Queue itself. onCreateViewHolder ignores it, so every type gets the
     * same list_item_main layout.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).getQueueItemViewType()
    }

    val activityContext: Context
        get() = activity

    fun setItemTouchHelperExtension(itemTouchHelperExtension: ItemTouchHelperExtension?) {
        mItemTouchHelperExtension = itemTouchHelperExtension
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = layoutInflater.inflate(R.layout.list_item_main, parent, false)
        return ItemBaseViewHolder(itemView)
    }

    /**
     * The cast holds because onCreateViewHolder only creates ItemBaseViewHolder instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemBaseViewHolder).bind(getItem(position))
    }

    /**
     * The id is the queue's hashCode, so two queues that are equal share an id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }

    private fun getItem(position: Int): Queue {
        return getQueue_list()!![position]
    }
    override fun getItemCount(): Int {
        return if (getQueue_list() != null) getQueue_list()!!.size else 0
    }
    /**
     * Every call returns the same CustomFilter. A new search replaces the previous result.
     */
    override fun getFilter(): Filter {
        return this.filter
    }

    /**
     * The list is searched from tempItems, the full list, into a new list on the filter's thread;
     * publishResults makes that list both suggestions and the shown queueList.
     */
    inner class CustomFilter : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            // A new list each time, so the list on screen is not changed from this thread.
            val suggestions = ArrayList<Queue>()
            // trim leading and trailing whitespace
            var startIndex = 0
            var stopIndex = 0
            var charSequence = constraint.toString().toLowerCase()
            var value = charSequence.length - 1
            // Lowercases the text, moves startIndex past leading characters at or below a space,
            // then moves value back past trailing ones. For example, "  A1 " gives startIndex 2
            // and value 3, so the pattern is "a1". An empty or all-blank constraint gives "", and
            // contains("") is true for every string, so the search returns every queue in
            // tempItems.
            while (startIndex <= value) {

                val isWhitespace: Boolean = charSequence[if (stopIndex == 0) startIndex else value] <= ' '

                if (stopIndex == 0) {
                    if (isWhitespace) {
                        startIndex++
                    } else {
                        stopIndex = 1
                    }

                } else {
                    if (!isWhitespace) {
                        break
                    }
                    value--
                }
            }
            val filterPattern = charSequence.subSequence(startIndex, value + 1).toString()
            Timber.e("filterPattern : " + filterPattern)
        try {
            for (q: Queue in tempItems) {
                // The separators packed into hn_code are removed before matching, so searching for
                // "comma" or ";" does not match every packed entry. A queue matches when its q_no,
                // cleaned HN or citizen_id contains the pattern, ignoring case.
                val hn: String = q.hn_code.checkStringNull().replace("comma;","").replace(";", "")
                if (q.q_no.checkStringNull().toLowerCase().contains(filterPattern) || hn.toLowerCase()
                        .contains(filterPattern) || q.citizen_id.checkStringNull().toLowerCase().contains(filterPattern)) {
                    suggestions.add(q)
                }
            }
            val filterResults = FilterResults()
            filterResults.values = suggestions
            filterResults.count = suggestions.size
            return filterResults
          } catch (e: Exception) {
              // If an exception is thrown during the search, values still holds the matches found
              // so far, but count is 0. publishResults reads only values, so those partial matches
              // are still shown.
              FirebaseCrashlytics.getInstance().recordException(e)
            val filterResults = FilterResults()
            filterResults.values = suggestions
            filterResults.count = 0
            return filterResults
          }
        }

        /**
         * The constraint is ignored; the list performFiltering built becomes the list shown.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            try {
                // This assigns the adapter's suggestions field, not the local list in
                // performFiltering. From here on, queueList is a different object from tempItems,
                // so addedQueue no longer sends insert notifications.
                suggestions = results.values as ArrayList<Queue>
                setQueueListSort(suggestions)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

      open inner class ItemSwipeWithActionWidthViewHolder(itemView: View) : ItemBaseViewHolder(itemView),
        Extension {

          /**
           * The delete action view of the swipe menu, found by the same id as buttonDelete in the
           * base holder.
           */
          var mActionViewDelete: View

        init {
            mActionViewDelete = itemView.findViewById(R.id.view_list_repo_action_delete)
        }

        /**
         * Reports the measured width of the action container as the distance the row can be swiped
         * open. Before layout, that width is 0.
         */
        override fun getActionWidth(): Float {
            return mActionContainer.width.toFloat()
        }
      }

    /**
     * Keeps a reference to the delete action but does not implement Extension, so it reports no
     * action width of its own.
     */
    inner class ItemViewHolderWithRecyclerWidth(itemView: View) : ItemBaseViewHolder(itemView) {
        var mActionViewDelete: View

        init {
            mActionViewDelete = itemView.findViewById(R.id.view_list_repo_action_delete)
        }
    }

    /**
     * Gives the same action width as its parent class. It only adds a second declaration of
     * Extension.
     */
    inner class ItemSwipeWithActionWidthNoSpringViewHolder(itemView: View) : ItemSwipeWithActionWidthViewHolder(itemView),
        Extension {
        override fun getActionWidth(): Float {
            return mActionContainer.width.toFloat()
        }
    }

    /**
     * Looks up every row view once per holder and owns its own TellerApi connection. bind loads a
     * queue into the views. onClick turns the four clickable areas into network calls or listener
     * callbacks.
     */
    open inner class ItemBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var mTextTitle: TextView
        var mViewContent: View
        var mActionContainer: View
        private val ivRefresh: ImageView
        private val iconStatus: ImageView
        private val layoutCallQueue: LinearLayout
        private val layoutTimeOut: LinearLayout
        private val textQueueNumber: TextView
        private val tvQueueTimeOut: TextView
        private val textTimeSlot: TextView
        private val textTime: TextView
        private val textHN: TextView
        private val textName: TextView
        private val textPhone: TextView
        private val textVN: TextView
        private val textCitizen: TextView
        private val buttonCallQueue: TextView
        private val tvPatientType: TextView
        private val textRemark: TextView
        /**
         * The queue currently bound to this holder. onClick and both request methods read it, so a
         * click before the first bind throws.
         */
        private var queue: Queue by Delegates.notNull()
        private var tellerApi: ConnectService<TellerApi> by Delegates.notNull()
        private var textStatus: TextView
        private var lineCloseQueue: LinearLayout
        private var lineManageQueue: LinearLayout
        private var textCloseQueue: TextView
        private var textManageQueue: TextView
        private var ivColorTab: ImageView
        private var backgroundType: LinearLayout
        private var viewLine: View
        var buttonDelete: LinearLayout
        private var lineInfo: LinearLayout
        private var textMoreInfo: TextView
        init {
            mTextTitle = itemView.findViewById(R.id.textQueueNumber)
            mViewContent = itemView.findViewById(R.id.surface)
            mActionContainer = itemView.findViewById(R.id.view_list_repo_action_container)
            ivRefresh = itemView.findViewById(R.id.ivRefresh)
            iconStatus = itemView.findViewById(R.id.iconStatus)
            layoutCallQueue = itemView.findViewById(R.id.layoutCallQueue)
            layoutTimeOut = itemView.findViewById(R.id.layoutTimeOut)
            textQueueNumber = itemView.findViewById(R.id.textQueueNumber)
            tvQueueTimeOut = itemView.findViewById(R.id.tvQueueTimeOut)
            textTimeSlot = itemView.findViewById(R.id.timeSlot)
            textTime = itemView.findViewById(R.id.textTime)
            textHN = itemView.findViewById(R.id.textHN)
            textName = itemView.findViewById(R.id.textName)
            textPhone = itemView.findViewById(R.id.textPhone)
            textVN = itemView.findViewById(R.id.textVN)
            textCitizen = itemView.findViewById(R.id.textCitizen)
            buttonCallQueue = itemView.findViewById(R.id.buttonCallQueue)
            tvPatientType = itemView.findViewById(R.id.tvPatientType)
            textRemark = itemView.findViewById(R.id.textRemark)
            textStatus = itemView.findViewById(R.id.textStatus)
            lineCloseQueue = itemView.findViewById(R.id.lineCloseQueue)
            lineManageQueue = itemView.findViewById(R.id.lineManageQueue)
            textCloseQueue = itemView.findViewById(R.id.textCloseQueue)
            textManageQueue = itemView.findViewById(R.id.textManageQueue)
            ivColorTab = itemView.findViewById(R.id.ivColorTab)
            backgroundType = itemView.findViewById(R.id.backgroundType)
            viewLine = itemView.findViewById(R.id.viewLine)
            buttonDelete = itemView.findViewById(R.id.view_list_repo_action_delete)
            lineInfo = itemView.findViewById(R.id.lineInfo)
            textMoreInfo = itemView.findViewById(R.id.textMoreInfo)
            layoutCallQueue.material(10)
            lineManageQueue.material(5)
            lineCloseQueue.material(5)
            lineInfo.material(10)
            // The base URL is read when the holder is created. Holders built before a URL change
            // keep using the old one.
            tellerApi = ConnectService(getActivity(), RequestUrl.getBaseUrl(getActivity()),
                TellerApi::class.java)
        }
        /**
         * The steps run in a fixed order. Text is set first, and the status text must be set
         * before the patient-type label is trimmed. Then detail views are hidden and re-shown,
         * then colours and the call button are set. Click listeners are set again on every bind,
         * always to this holder.
         */
        fun bind(queue: Queue) {
                layoutCallQueue.setOnClickListener(this)
                lineManageQueue.setOnClickListener(this)
                lineCloseQueue.setOnClickListener(this)
                buttonDelete.setOnClickListener(this)
                lineInfo.setOnClickListener(this)
                this.queue = queue
                // The difference is worked out from the queue time. A result that contains "-" or
                // is empty hides the timeout badge further down.
                var diffTime = TimeCal().getDiffTime(queue.time.checkStringNull())
                textCloseQueue.setText(string.main_page.adapter_queue.txt_close_queue)
                textManageQueue.setText(string.main_page.adapter_queue.txt_manage_queue)
                textMoreInfo.setText(string.main_page.adapter_queue.txt_more_info)
                textStatus.setText(getStatusMasterList(queue.status_id))
                // Must come after the status text is set, because the 55-character cap for the
                // patient-type label subtracts this length.
                statusLength = textStatus.length()
                // A patient_type_id of 0 is shown with the walk-in icon and the customer-level
                // label, or an empty label when q_cus_level is 0. Any other type gets the mobile
                // icon and the label for that patient type.
                when (val queue_patient_type = queue.patient_type_id) {
                    0 -> {
                        iconStatus.setImageResource(R.drawable.icon_via_walkin)
                        if (queue.q_cus_level != 0 ) {
                            getStatusCustomerLevelMasterList(queue.q_cus_level).also {
                                statusPatientTypeLength = it.length
                                // The patient-type label is cut so both labels total at most 55
                                // characters. For example, status 20 and type 40 give 60 > 55, so
                                // the type keeps its first 35 characters plus "..." (none when the
                                // status alone passes 55).
                                if ((statusLength + statusPatientTypeLength) > 55) {
                                    tvPatientType.setText(
                                        it.substring(
                                            0,
                                            maxOf(0, 55 - statusLength)
                                        ) + "..."
                                    )
                                } else {
                                    tvPatientType.setText(it)
                                }

                            }
                        } else {
                            tvPatientType.setText("")
                            statusPatientTypeLength = 0
                        }
                    }
                    else -> {
                        // Uses the same 55-character cap as the walk-in branch.
                        iconStatus.setImageResource(R.drawable.icon_mobile)
                        getPatientTypeMasterList(queue_patient_type).also {
                            statusPatientTypeLength = it.length
                            if ((statusLength + statusPatientTypeLength) > 55) {
                                tvPatientType.setText(
                                    it.substring(
                                        0,
                                        maxOf(0, 55 - statusLength)
                                    ) + "..."
                                )
                            } else {
                                tvPatientType.setText(it)
                            }
                        }
                    }

                }
                // All four detail views are hidden first because holders are reused. Otherwise a
                // row could keep the name or phone number from the queue it showed before. The
                // code below shows only the details present in this queue.
                textHN.visibility = View.GONE
                textName.visibility = View.GONE
                textPhone.visibility = View.GONE
                textVN.visibility = View.GONE
               // queue.init decides which flag controls the info button: flag_comment when init is
               // true, comment otherwise.
               if (queue.init) {
                   lineInfo.visibility = if (queue.flag_comment)  View.VISIBLE
                                            else View.GONE
               } else {
                   lineInfo.visibility = if (queue.comment)  View.VISIBLE
                                            else View.GONE
               }
                // An hn_code containing "comma" is treated as packed fields. checkHn splits it
                // into HN, name, phone and VN, in that order. If it returns more than four parts,
                // all four views stay hidden. If it throws, the error is recorded, and any views
                // already shown stay shown.
                if ((queue.hn_code.checkStringNull()).contains("comma")) {
                    try {
                        val hn: Array<String> =(queue.hn_code.checkStringNull()).checkHn()
                        when (hn.size) {
                            // 1 element
                            1 -> {
                                showTextHN(hn[0])
                            }
                            //  2 element
                            2 -> {
                                showTextHN(hn[0])
                                showTextName(hn[1])
                            }
                            //  3 element
                            3 -> {
                                showTextHN(hn[0])
                                showTextName(hn[1])
                                showTextPhone(hn[2])
                            }
                            //4 element
                            4 -> {
                                showTextHN(hn[0])
                                showTextName(hn[1])
                                showTextPhone(hn[2])
                                showTextVN(hn[3])
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Timber.e ("HNException : ${e.message}")
                    }
                } else {
                    // A plain hn_code is shown whole as the HN. If it is empty, the HN view stays
                    // hidden.
                    if (queue.hn_code.checkStringNull() != "") {
                        textHN.visibility = View.VISIBLE
                        textHN.text =string.main_page.adapter_queue.txt_hn + " " + queue.hn_code.checkStringNull()
                    }
                }
               // The citizen ID shows only when it is not empty, and that same field is one of the
               // fields the search matches against.
               if (queue.citizen_id.checkStringNull().isEmpty()) {
                  textCitizen.visibility = View.GONE
              } else {
                  textCitizen.visibility = View.VISIBLE
                  textCitizen.text = string.main_page.adapter_queue.txt_id + "  " + queue.citizen_id.checkStringNull()
              }
              //Call Timeslot
              if (queue.ap_slot.checkStringNull().length > 0) {
                  textTimeSlot.visibility = View.VISIBLE
                  textTimeSlot.text = string.main_page.adapter_queue.txt_call_slot + " " + queue.ap_slot.checkStringNull()
              } else {
                  textTimeSlot.visibility = View.GONE
              }
              textTime.text =queue.time.checkStringNull()
              // A negative or empty difference hides the timeout badge. Any other value is
              // formatted with the language labels.
              if (diffTime.contains("-") || diffTime.length == 0) {
                  layoutTimeOut.visibility = View.GONE
              } else {
                  layoutTimeOut.visibility = View.VISIBLE
                  tvQueueTimeOut.text = checkFormatTime(diffTime,string)
              }
              // Set Type Color
              when (queue.q_type.checkStringNull()) {
                  "A" -> {
                      textTimeSlot.setTextColor(Color.parseColor(checkCodeColor("A",getActivity())))
                  }
                  "B" -> {
                      textTimeSlot.setTextColor(Color.parseColor(checkCodeColor("B",getActivity())))
                  }
                  "C" -> {
                      textTimeSlot.setTextColor(Color.parseColor(checkCodeColor("C",getActivity())))
                  }
                  "D" -> {
                      textTimeSlot.setTextColor(Color.parseColor(checkCodeColor("D",getActivity())))
                  }
                  "Q" -> {
                      textTimeSlot.setTextColor(Color.parseColor(checkCodeColor("Q",getActivity())))
                  }
                  else -> {
                      // A q_type that is unknown or empty gets the "B" colour for the slot text.
                      textTimeSlot.setTextColor(Color.parseColor(checkCodeColor("B",getActivity())))
                  }
              }

              // When the configured colour is exactly "#FFFFFF", the tab colour comes from app
              // resources chosen by type instead. "Q" uses the same resource colour as "D", and
              // unknown types use the "B" colour. Any other code is parsed and used as it is.
              val colorCode = checkCodeColor(queue.q_type.checkStringNull(),getActivity())
              when (colorCode) {
                  "#FFFFFF" -> {
                      when (queue.q_type.checkStringNull()) {
                          "A" -> {
                              ivColorTab.setColorFilter(getActivity().resources.getColor(R.color.colorTypeA))
                          }
                          "B" -> {
                              ivColorTab.setColorFilter(getActivity().resources.getColor(R.color.colorTypeB))
                          }
                          "C" -> {
                              ivColorTab.setColorFilter(getActivity().resources.getColor(R.color.colorTypeC))
                          }
                          "D" -> {
                              ivColorTab.setColorFilter(getActivity().resources.getColor(R.color.colorTypeD))
                          }
                          "Q" -> {
                              ivColorTab.setColorFilter(getActivity().resources.getColor(R.color.colorTypeD))
                          }
                          else -> {
                              ivColorTab.setColorFilter(getActivity().resources.getColor(R.color.colorTypeB))

                          }
                      }
                  }
                  else -> {
                      ivColorTab.setColorFilter(Color.parseColor(colorCode))
                      Timber.d("responseQueueTypeAdapter 1: ${colorCode} ")
                  }
              }

              textQueueNumber.text = queue.q_no.checkStringNull()
              // Status 1 or 4 to 8 makes the row look already called. It gets the "call again"
              // text and is filled with the type colour. Every other status gets the first-call
              // look.
              val checkCall = (queue.status_id == 1) || (queue.status_id in 4..8)
              if (checkCall) {
                  // Writes a shared value in GlobalVar on every bind of a row that looks already
                  // called.
                  GlobalVar.stringCallAgain = "again"
                  setCallAgain()
                  setTypeColorCallAgain(queue.q_type.checkStringNull())

              } else {
                  setFirstCall()
                  setTypeColorFirstCall(queue.q_type.checkStringNull())
              }
        }

        /**
         * This helper and the three below each hide their view when given an empty part. A packed
         * hn_code with a blank field, such as an empty name, therefore leaves no bare label. A
         * non-empty part is shown after its label and one space.
         */
        private fun showTextHN(text: String) {
            Timber.e ("showText hn: --${text}--")
            if (text.isEmpty()) {
                textHN.visibility = View.GONE
            } else {
                textHN.visibility = View.VISIBLE
                textHN.text = string.main_page.adapter_queue.txt_hn + " " + text
            }
        }
        private fun showTextName(text: String) {
            Timber.e ("showText name: --${text}--")
            if (text.isEmpty()) {
                textName.visibility = View.GONE
            } else {
                textName.visibility = View.VISIBLE
                textName.text = string.main_page.adapter_queue.txt_name + " " + text
            }
        }
        private fun showTextPhone(text: String) {
            Timber.e ("showText phone: --${text}--")
            if (text.isEmpty()) {
                textPhone.visibility = View.GONE
            } else {
                textPhone.visibility = View.VISIBLE
                textPhone.text = string.main_page.adapter_queue.txt_phone + " " + text
            }
        }
        private fun showTextVN(text: String) {
            Timber.e ("showText vn: --${string.main_page.adapter_queue.txt_vn} --${text}--")
            if (text.isEmpty()) {
                textVN.visibility = View.GONE
            } else {
                textVN.visibility = View.VISIBLE
                textVN.text = string.main_page.adapter_queue.txt_vn + " " + text
            }
        }
        /**
         * Makes the refresh icon visible. setTypeColorCallAgain then sets its image and colour.
         */
        private fun setCallAgain() {
            buttonCallQueue.text = string.main_page.adapter_queue.txt_call_again
            ivRefresh.visibility = View.VISIBLE
        }
        private fun setFirstCall() {
            buttonCallQueue.text =  string.main_page.adapter_queue.txt_call_queue
        }

        /**
         * For an already-called row, the button is filled with the type colour and shows white
         * text and a white icon. The status gets a white pill, and the row background takes the
         * type colour at alpha 40 out of 255.
         */
        private fun setTypeColorCallAgain(type: String) {
            buttonCallQueue.setTextColor(ContextCompat.getColor(getActivity(), R.color.white))
            ivRefresh.setImageResource(R.drawable.icon_re_sound)
            // -------bg_call_again_a
            val colorCode = checkCodeColor(type,getActivity())
            val drawable = AppCompatResources.getDrawable(getActivity(), R.drawable.bg_call_again_a1)
            drawable!!.setTint(Color.parseColor(colorCode))
            layoutCallQueue.background = drawable
            ivRefresh.setColorFilter(Color.parseColor("#FFFFFF"))
            // Status Bg
            val drawable2 = AppCompatResources.getDrawable(getActivity(), R.drawable.shape_rectangle_status)
            drawable2!!.setTint(Color.parseColor("#FFFFFF"))
            textStatus.background = drawable2
            // Color background
            val drawable3 = AppCompatResources.getDrawable(getActivity(), R.drawable.background_item_queue)
            drawable3!!.setTint(Color.parseColor(colorCode))
            drawable3.alpha = 40
            backgroundType.background = drawable3
        }

        /**
         * For a first call, the button is white with black text, and only the icon takes the type
         * colour. The status pill turns light grey, and the row background is white.
         */
        private fun setTypeColorFirstCall(type: String) {
            buttonCallQueue.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack))
            ivRefresh.setImageResource(R.drawable.icon_call_a)
            //Bg ปุ่ม เหมือนกันทุกจุด
            val drawable2 = AppCompatResources.getDrawable(getActivity(), R.drawable.bg_call_again_a1)
            drawable2!!.setTint(Color.parseColor("#FFFFFF"))
            layoutCallQueue.background = drawable2
            // เปลี่ยน สี ดอกจัน ตามประเภท
            val colorCode = checkCodeColor(type,getActivity())
            ivRefresh.setColorFilter(Color.parseColor(colorCode))
            // Status Bg
            val drawable3 = AppCompatResources.getDrawable(getActivity(), R.drawable.shape_rectangle_status)
            drawable3!!.setTint(Color.parseColor("#e2e2e2"))
            textStatus.background = drawable3
            // Color background
            val drawable4 = AppCompatResources.getDrawable(getActivity(), R.drawable.background_default)
            drawable4!!.setTint(Color.parseColor("#FFFFFF"))
            backgroundType.background = drawable4

        }

        /**
         * Asks the server to call this queue into the room, sending the queue ID, the room ID from
         * multiStation and the user token. A null body is ignored. A success code sets
         * clickCallQueue to false. Any other code shows the server's message.
         */
        private fun callQueue() {
            val parameter = Request_CallQueue(
                queue.q_id,
                multiStation.getRoomID()
            )
            tellerApi.callService(tellerApi.service().tellerCallQueue(pref.getUserToken(),parameter), string.main_page.txt_ok, object : CallBack<ResponseReturn> {
                override fun onSuccess(call: Call<ResponseReturn>, response_return: ResponseReturn?) {
                    if (response_return != null) {
                        try {
                        if (CheckResult.checkSuccess(response_return.return_code)) {
                            clickCallQueue = false
                        } else {
                            DialogCreate.Alert(activityContext, response_return.return_message , string.main_page.txt_ok)
                        }

                        } catch (e: java.lang.Exception) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                            // Code "9001" is checked only when the try block above throws. In that
                            // case the OK button clears preferences, opens LoginActivity and
                            // finishes this activity. Any other code shows the exception message.
                            if (response_return.return_code == "9001") {
                                val builder = AlertDialog.Builder(getActivity())
                                builder.setMessage(response_return.return_message)
                                builder
                                    .setPositiveButton(
                                        string.main_page.txt_ok,
                                        DialogInterface.OnClickListener { di, i ->
                                            pref.clearPreferences()
                                            val intent = Intent(
                                                getActivity(),
                                                LoginActivity::class.java
                                            )
                                            getActivity().startActivity(intent)
                                            getActivity().finish()
                                        })
                                    .show()
                            } else {
                                DialogCreate.Alert(activityContext, e.message , string.main_page.txt_ok)
                            }
                        }
                    }
                }
                // Request failures give no feedback or logging from this callback.
                override fun onError(call: Call<ResponseReturn>, t: Throwable) {

                }

            })
        }


        /**
         * Sends a re-call for the already-called queue. The room ID here comes from preferences,
         * while callQueue takes it from multiStation.
         */
        private fun retryCallQueue() {
            val parameter = RequestRetryCallQueue(
                 queue.q_id,
                 pref.getCurrentRoomID()
                )
            tellerApi.callService(tellerApi.service().retryCallQueue(pref.getUserToken(),parameter), string.main_page.txt_ok, object : CallBack<ResponseReturn> {
                override fun onSuccess(call: Call<ResponseReturn>, response_return: ResponseReturn?) {
                    // A successful call may come with no body.
                    if (response_return == null) return
                    try {
                        // A success code changes nothing on screen. Only a failure shows the
                        // server's message.
                        if (!CheckResult.checkSuccess(response_return.return_code)) {
                           DialogCreate.Alert(activityContext, response_return.return_message , string.main_page.txt_ok)
                        }

                    } catch (e: java.lang.Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        e.printStackTrace()
                        if (response_return.return_code == "9001") {
                            val builder = AlertDialog.Builder(getActivity())
                            builder.setMessage(response_return.return_message)
                            builder
                                .setPositiveButton(string.main_page.txt_ok,
                                    DialogInterface.OnClickListener { di, i ->
                                        pref.clearPreferences()
                                        val intent =
                                            Intent(getActivity(), LoginActivity::class.java)
                                        getActivity().startActivity(intent)
                                        getActivity().finish()
                                    })
                                .show()
                        } else {
                            DialogCreate.Alert(activityContext, e.message , string.main_page.txt_ok)
                        }

                    }
                }
                // A failed request is only logged.
                override fun onError(call: Call<ResponseReturn>, t: Throwable) {
                    Timber.e ("Error Call Queue Again")
                }

            })
        }

        /**
         * The call button sends a request. Manage goes to queueListener. Close and info go to
         * mCallback, which must already be set.
         */
        override fun onClick(view: View) {
            if (view == layoutCallQueue) {
                // Status 1 or 93 to 95 counts as already called, which turns a click into a
                // re-call instead of a first call.
                val checkCallQueue: Boolean =  (queue.status_id == 1) || queue.status_id in 93..95
                var status = queue.status_id == 1
                // Each case traced: with multi-queue calling on, status 94 sends a re-call and
                // status 3 sends a first call. With it off, status 1 always re-calls. Other
                // statuses go ahead only when GlobalVar.checkCallQueue is empty, and otherwise
                // show the close-current-queue alert without sending anything.
                if (pref.getCallMultiQueue()) {
                    firstCallClick(!checkCallQueue)
                    Timber.d("checkCallQueue : 01")
                } else if (status) {
                    firstCallClick(false)
                    Timber.d("checkCallQueue : 02")
                } else {
                    if (GlobalVar.checkCallQueue.isEmpty()) {
                        firstCallClick(!checkCallQueue)
                        Timber.d("checkCallQueue : 03")
                    } else {
                        DialogCreate.Alert(activityContext, string.main_page.txt_close_current_queue , string.main_page.txt_ok)
                        Timber.d("checkCallQueue : 04 - ${GlobalVar.checkCallQueue}")
                    }
                }

            } else if (view == lineManageQueue){

                // Passes the button's current text, either the call-queue or the call-again label,
                // so the listener can tell how the row was last shown.
                queueListener.onUpdateStatusQueue(queue,buttonCallQueue.text.toString(),true)
            } else if (view == lineCloseQueue) {
                // adapterPosition is the row's current position in the adapter. It is
                // RecyclerView.NO_POSITION if the row is no longer in the adapter.
                mCallback.shareClicked(queue,"UpdateQueue_V2",adapterPosition)
            } else if (view == lineInfo) {
                mCallback.getInfo(queue)
            }
        }

        /**
         * true sends callQueue and false sends retryCallQueue. Only one request is sent per click.
         */
        private fun firstCallClick(firstCall: Boolean) {

            if (firstCall) {
                    callQueue()
            } else {
                retryCallQueue()
            }
        }

    }
}
