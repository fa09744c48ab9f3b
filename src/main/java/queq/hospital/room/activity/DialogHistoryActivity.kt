/*
 * Shows a full-screen dialog, with a transparent background, of the queue transaction history
 * saved in Hawk under "responseGetQueueTransInfo". onCreate reads that list once and hands it to
 * the inner adapter. It fills the header from the list's first entry (queue number, time, HN/VN)
 * and its last entry (elapsed-time label). The adapter draws one row per entry and picks the icon
 * and timestamp by status code. Every label uses the language config loaded at the start of
 * onCreate, so it must be set before showTextHN or showTextVN runs.
 */
package queq.hospital.room.activity

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import kotlin.properties.Delegates
import queq.hospital.room.R
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.dataresponse.Response_QueueInfoList
import queq.hospital.room.helper.TimeCal
import queq.hospital.room.utils.checkFormatTime
import queq.hospital.room.utils.checkHn
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.material
import timber.log.Timber

class DialogHistoryActivity : AppCompatActivity(){
    /**
     * Delegates.notNull throws IllegalStateException if read before onCreate assigns it.
     */
    private var historyAdapter: HistoryAdapter by Delegates.notNull()
    private var string: DataConfigLanguage by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestFeature has to come before setContentView, because Android rejects window
        // features once content is set.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.view_dialog_history2)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(MATCH_PARENT, MATCH_PARENT)
        string = getDataConfigLanguage(this)

        val close= findViewById<ImageButton>(R.id.btClose2)
        close.material(10)

        // The list is read once here and not watched for later changes. The header code below
        // calls first() and last(), so an empty list throws NoSuchElementException.
        val response = Hawk.get<java.util.ArrayList<Response_QueueInfoList>>("responseGetQueueTransInfo")
        historyAdapter = HistoryAdapter(this, this)
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerHistory).layoutManager = manager
        findViewById<RecyclerView>(R.id.recyclerHistory).adapter = historyAdapter
        // The list is swapped in before the first layout pass, so the RecyclerView picks up every
        // entry when it first lays out.
        historyAdapter.response = response
        findViewById<TextView>(R.id.headerHistory).text = string.check_queue_page.txt_perusal_history

        // Elapsed time is worked out from the last entry's create date and time joined by a space.
        val timeOut = TimeCal().getDiffTime("${response.last().create_date} ${response.last().create_time}")
        // An empty result, or one containing a minus sign, hides the timeout label. Any other
        // result is formatted through checkFormatTime with the language config.
        if (!timeOut.contains("-") && timeOut.isNotEmpty()) {
            findViewById<TextView>(R.id.tvQueueTimeOut).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvQueueTimeOut).text = timeOut.checkFormatTime(string)
        } else {
            findViewById<TextView>(R.id.tvQueueTimeOut).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvQueueNumber).text = response.first().queue_number_text
        findViewById<TextView>(R.id.textTime).text = response.first().create_time
        // An hn_code containing the literal text "comma" is split by checkHn. Four parts show HN
        // from part 0 and VN from part 3. Any other count shows only HN.
        if (response.first().hn_code.contains("comma")) {
            try {
                val listCheck = response.first().hn_code.checkHn()
                when (listCheck.count()) {
                    1 -> {
                        showTextHN(listCheck[0])
                    }
                    4 -> {
                        showTextHN(listCheck[0])
                        showTextVN(listCheck[3])
                    }
                    else -> {
                        showTextHN(listCheck[0])
                    }
                }
            } catch (e: Exception) {
                Timber.e("HNException : ${e.message}")
            }
        } else {
            Timber.e("showText hn 1: --${response.first().hn_code}--")
            // An empty plain HN leaves the HN view as the layout defines it. A non-empty one is
            // shown after the localized HN label.
            if (response.first().hn_code != "") {
                findViewById<TextView>(R.id.tvQueueHN).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvQueueHN).text = "${string.main_page.adapter_queue.txt_hn}  ${response.first().hn_code}"
            }
        }

        findViewById<ImageButton>(R.id.btClose2).setOnClickListener { finish() }
    }

    /**
     * Empty text hides the HN view instead of showing the label with no value.
     */
    private fun showTextHN(msgHN: String) {
        Timber.e("showText hn 2: --${msgHN}--")
        if (msgHN.isEmpty()) {
            findViewById<TextView>(R.id.tvQueueHN).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvQueueHN).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvQueueHN).text = "${string.main_page.adapter_queue.txt_hn} $msgHN"
        }
    }

    /**
     * Works like showTextHN but for the VN view and label; it is only reached for a four-part
     * hn_code.
     */
    private fun showTextVN(msgVN: String) {
        Timber.e("showText hn: --${msgVN}--")
        if (msgVN.isEmpty()) {
            findViewById<TextView>(R.id.tvQueueVN).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvQueueVN).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvQueueVN).text = "${string.main_page.adapter_queue.txt_vn} $msgVN"
        }
    }

    inner class HistoryAdapter
        (
        context: Context,
        activity: Activity
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // The activity replaces this list wholesale, and row count and binding both read it
        // directly.
        var response = arrayListOf<Response_QueueInfoList>()
        var context: Context? = context
        var activity: Activity? = activity
        var time = ""

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.view_item_history, parent, false)
            return Holder(v)
        }

        override fun getItemCount(): Int {
            return response.size
        }

        private fun getItem(position: Int): Response_QueueInfoList {
            return response[position]
        }

        // The status code picks the icon and which timestamp to show. Codes 10 and 14 use
        // update_time, codes 90 and 91 use commit_time, and any other code gets the generic icon
        // and no time. An empty timestamp leaves time blank.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as Holder
            var time = ""
            when (response[position].status) {
                10 -> {
                    holder.itemIcon.setImageResource(R.drawable.send_queue_icon)
                    if (response[position].update_time.length > 0) {
                        time = response[position].update_time
                    }
                }
                14 -> {
                    holder.itemIcon.setImageResource(R.drawable.change_icon)
                    if (response[position].update_time.length > 0) {
                        time = response[position].update_time
                    }
                }
                90 -> {
                    holder.itemIcon.setImageResource(R.drawable.ic_check_success)
                    if (response[position].commit_time.length > 0) {
                        time = response[position].commit_time
                    }
                }
                91 -> {
                    holder.itemIcon.setImageResource(R.drawable.cancel_icon)
                    if (response[position].commit_time.length > 0) {
                        time = response[position].commit_time
                    }
                }
                else -> holder.itemIcon.setImageResource(R.drawable.other_icon)
            }
            holder.itemStationName.text = response[position].station_name
            // For example, room "A" with time "10:30" gives "A, (10:30)". An empty room name gives
            // "(10:30)", and no time gives the room name alone.
            if (time.isNotEmpty()) {
                if (response[position].room_name.isEmpty()) {
                    holder.itemRoomName.text = "($time)"
                } else {
                    holder.itemRoomName.text = "${response[position].room_name}, ($time)"
                }
            } else {
                holder.itemRoomName.text = response[position].room_name
            }
        }
    }

    /**
     * Holder is a nested class, not inner, so it keeps no reference to the activity. The !! makes
     * a missing view id fail with NullPointerException as soon as the holder is built.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val itemStationName = view.findViewById<TextView>(R.id.tvStationName)!!
        val itemRoomName = view.findViewById<TextView>(R.id.tvRoomName)!!
        val itemIcon = view.findViewById<ImageView>(R.id.ivStationSelect)!!
    }
}
