/*
 * Shows a full-screen dialog with a transparent background that lists the history entries of one
 * queue, read from Hawk under the key responseGetQueueTransInfo. onCreate loads that list and
 * hands it to HistoryAdapter. It fills the header from the first entry and the time-out label from
 * the last entry. HistoryAdapter binds each entry to a Holder row, picking the icon, status label
 * and optional time from the entry's numeric status code.
 */
package queq.hospital.room.activity

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.orhanobut.hawk.Hawk

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.view_dialog_history2.*

import queq.hospital.room.R
import queq.hospital.room.dataresponse.Response_QueueInfoList
import queq.hospital.room.helper.TimeCal

import timber.log.Timber

class DialogActivity : AppCompatActivity(){
    /**
     * Delegates.notNull makes any read before onCreate assigns the adapter throw
     * IllegalStateException.
     */
    private var historyAdapter by Delegates.notNull<HistoryAdapter>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_dialog_history2)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)

        // The code below indexes both the first and the last element, so the stored list must be
        // non-empty.
        val dataResponse = Hawk.get<java.util.ArrayList<Response_QueueInfoList>>("responseGetQueueTransInfo")
        historyAdapter = HistoryAdapter(this, this)

        recyclerHistory.layoutManager = LinearLayoutManager(this)
        recyclerHistory.adapter =historyAdapter
        historyAdapter.response = dataResponse


        // The time-out text is built from the last entry's create_date and create_time joined by
        // one space, while the header lines further down use the first entry.
        val timeOut = TimeCal().getDiffTime(dataResponse[dataResponse.size-1].create_date +
                " " + dataResponse[dataResponse.size-1].create_time)

        // Any result containing a minus sign hides the label; every other result is shown as
        // returned.
        if(timeOut.contains("-")){
            tvQueueTimeOut.visibility = View.GONE
        }else{
            tvQueueTimeOut.visibility = View.VISIBLE
            tvQueueTimeOut.text = timeOut
        }

        tvQueueNumber.text = dataResponse.first().queue_number_text
        textTime.text = dataResponse.first().create_time

        btClose2.setOnClickListener(DialogActivityCloseClickListener(this))

    }



    /**
     * Declared inner so it holds the enclosing activity. The activity passed in is also what the
     * room click listener uses to host its bubble.
     */
    inner class HistoryAdapter(context: Context, activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        /**
         * The activity replaces this whole list after attaching the adapter; getItemCount and
         * binding read it directly.
         */
        var response = ArrayList<Response_QueueInfoList>()
        var context: Context? = context
        var activity: Activity? = activity
        /**
         * The time shown for the row being bound; each binding starts it empty.
         */
        var time = ""
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_item_history, parent, false)
            return Holder(view)
        }

        override fun getItemCount(): Int {
            Timber.d("getItemCount size : ${response.size}")
            return response.size
        }

        /**
         * Codes 10 and 14 take update_time, and codes 90 and 91 take commit_time; any other code
         * gets no time and a generic icon. For example, code 90 with commit_time "10:30" and
         * room_name "A" shows "A (10:30)".
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates Holder.
            holder as Holder

            var status = ""
            // The field outlives each bind, so without this reset an entry whose chosen time is
            // empty would show the previous row's time.
            time = ""
            when(getItem(position).status){
                10 -> {
                    holder.itemIcon.setImageResource(R.drawable.send_queue_icon)
                    if(response[position].update_time.isNotEmpty()){
                    time = response[position].update_time
                    }
                    status = "ส่งต่อคิว"}
                14 -> {
                    holder.itemIcon.setImageResource(R.drawable.change_icon)
                    if(response[position].update_time.isNotEmpty()){
                    time = response[position].update_time
                    }
                    status = "ขโมยคิว"}
                90 -> {
                    holder.itemIcon.setImageResource(R.drawable.ic_check_success)
                    if(response[position].commit_time.isNotEmpty()){
                    time = response[position].commit_time
                    }
                    status = "ตรวจเสร็จแล้ว"}
                91 -> {
                    holder.itemIcon.setImageResource(R.drawable.cancel_icon)
                    if(response[position].commit_time.isNotEmpty()){
                    time = response[position].commit_time
                    }
                    status = "ยกเลิก"}
                else -> {
                    holder.itemIcon.setImageResource(R.drawable.other_icon)
                    time = ""
                    status = "อื่นๆ"}
            }

            // A fresh listener is set on every bind, so a recycled row never keeps the status
            // label of an entry it showed before.
            holder.itemIcon.setOnClickListener(DialogActivityHistoryAdapterStatusClickListener(holder,this,status))

            getItem(position).let {
                holder.itemStationName.text = it.station_name

                // Without a time, the room name is shown with no parentheses.
                if(time.isEmpty()){
                holder.itemRoomName.text = it.room_name
                }else{
                    holder.itemRoomName.text = it.room_name + " (${time})"
                }


            }
        }
        private fun getItem(position: Int): Response_QueueInfoList {
            return response[position]
        }

    }

    /**
     * Nested rather than inner, so listeners outside the activity can cast holders to it. Each
     * non-null assertion throws if view_item_history lacks the matching id.
     */
    class Holder(view:View) : RecyclerView.ViewHolder(view) {
        val itemStationName: TextView = view.findViewById<TextView>(R.id.tvStationName)!!
        val itemRoomName: TextView = view.findViewById<TextView>(R.id.tvRoomName)!!
        val itemIcon: ImageView = view.findViewById<ImageView>(R.id.ivStationSelect)!!
    }
}
