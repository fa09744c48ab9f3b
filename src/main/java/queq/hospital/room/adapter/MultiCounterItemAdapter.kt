/*
 * Binds a list of room statistics to counter rows. The adapter reads rooms by position from
 * mRoomList and hands each one to CounterViewHolder, which looks up its views on every bind and
 * fills in the room name, an open or closed status, and done and waiting counts placed into string
 * templates.
 */
package queq.hospital.room.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import queq.hospital.room.R
import queq.hospital.room.customview.widget.TextViewCustomRSU
import queq.hospital.room.dataresponse.ResponseGetSTATRoom

class MultiCounterItemAdapter(
    private val context: Context,
    private var mRoomList: ArrayList<ResponseGetSTATRoom.GetSTATRoom>
) :
    RecyclerView.Adapter<MultiCounterItemAdapter.CounterViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CounterViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.view_item_counter, parent, false)
        return CounterViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CounterViewHolder, position: Int) {
        val lp = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // Each bind sets the bottom margin to margin_10 and resets the other three margins to 0.
        lp.setMargins(0, 0, 0, context.resources.getDimension(R.dimen.margin_10).toInt())
        holder.setView(getItem(position), position)
    }

    private fun getItem(position: Int): ResponseGetSTATRoom.GetSTATRoom {
        return mRoomList[position]
    }


    /**
     * RecyclerView consults these ids only when stable ids are turned on; rooms with equal hash
     * codes share an id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }

    override fun getItemCount(): Int {
        return mRoomList.size
    }


    class CounterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun setView(rooms: ResponseGetSTATRoom.GetSTATRoom, position: Int) {
            val txtQueueDone = itemView.context.resources.getString(R.string.txt_queue_done)
            val txtQueueWaiting = itemView.context.resources.getString(R.string.txt_queue_waiting)
            itemView.apply {
                val rsuRoom: TextViewCustomRSU =
                    this.findViewById(R.id.tvRoom)
                rsuRoom.text = rooms.room_name

                // Only status 1 counts as open; any other value, including 0, shows the closed
                // text in red.
                if (rooms.status == 1){
                    this.findViewById<TextViewCustomRSU>(R.id.tvStatus).text = this.resources.getString(R.string.open_queue)
                    this.findViewById<TextViewCustomRSU>(R.id.tvStatus).setTextColor(ContextCompat.getColor(this.context, R.color.colorBlack))
                } else {
                    this.findViewById<TextViewCustomRSU>(R.id.tvStatus).text = this.resources.getString(R.string.close_queue)
                    this.findViewById<TextViewCustomRSU>(R.id.tvStatus).setTextColor(ContextCompat.getColor(this.context, R.color.colorRed))
                }

                // Each "XX" in the template is replaced by the count, e.g. "XX done" with 5
                // becomes "5 done"; the Regex and plain-string forms match the same here.
                this.findViewById<TextViewCustomRSU>(R.id.tvQueueDone).text = txtQueueDone.replace(Regex("XX"),String.format("${rooms.num_queues_done}"))
                this.findViewById<TextViewCustomRSU>(R.id.tvQueueWaiting).text = txtQueueWaiting.replace("XX",String.format("${rooms.num_queues_wait}"))

            }

        }
    }
}
