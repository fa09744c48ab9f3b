/*
 * Shows one row per queue type in a GetSTATRoom_V2 snapshot, each tinted by its type prefix and
 * labelled with that type's total queue count. RecyclerView calls onCreateViewHolder to inflate
 * item_multi_counter_room into a Holder, then onBindViewHolder, which reloads the language config
 * and fills the row from data.queue_type_list at that position. getItemCount ties the row count to
 * that same list. The data is private and set only at construction, so new figures need a new
 * adapter.
 */
package queq.hospital.room.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import queq.hospital.room.R
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.GetSTATRoom_V2
import queq.hospital.room.utils.getDataConfigLanguage

class MultiCounterRoomAdapter(context: Context, data: GetSTATRoom_V2) :RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context:Context?
    private var data: GetSTATRoom_V2
    /**
     * Assigned on every bind from the language config; reading it before the first bind throws
     * IllegalStateException.
     */
    private var string:DataConfigLanguage by Delegates.notNull()
    init {
        this.data = data
        this.context = context
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_counter_room, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds only because onCreateViewHolder always returns a Holder.
        val viewHolder = holder as Holder
        string = getDataConfigLanguage(context!!)
        // Prefixes A to D each get their own background and colour; any other prefix shows its own
        // text with type B styling, so "E" gives background_type_b, text E and colorTypeB.
        when(data.queue_type_list[position].queue_type_prefix){
            "A"->{
                viewHolder.lineBackground.background = ContextCompat.getDrawable(context!!, R.drawable.background_type_a)
                viewHolder.textTypeRoom.text = "A"
                viewHolder.textTypeRoom.setTextColor( context!!.resources.getColor(R.color.colorTypeA))
            }
            "B"->{
                viewHolder.lineBackground.background = ContextCompat.getDrawable(context!!, R.drawable.background_type_b)
                viewHolder.textTypeRoom.text = "B"
                viewHolder.textTypeRoom.setTextColor( context!!.resources.getColor(R.color.colorTypeB))
            }
            "C"->{
                viewHolder.lineBackground.background = ContextCompat.getDrawable(context!!, R.drawable.background_type_c)
                viewHolder.textTypeRoom.text = "C"
                viewHolder.textTypeRoom.setTextColor( context!!.resources.getColor(R.color.colorTypeC))
            }
            "D"->{
                viewHolder.lineBackground.background = ContextCompat.getDrawable(context!!, R.drawable.background_type_d)
                viewHolder.textTypeRoom.text = "D"
                viewHolder.textTypeRoom.setTextColor( context!!.resources.getColor(R.color.colorTypeD))
            }
            else->{
                viewHolder.lineBackground.background = ContextCompat.getDrawable(context!!, R.drawable.background_type_b)
                viewHolder.textTypeRoom.text = data.queue_type_list[position].queue_type_prefix
                viewHolder.textTypeRoom.setTextColor( context!!.resources.getColor(R.color.colorTypeB))
            }
        }
        // Every capital X in the template becomes the total count, so a template "X queues" with
        // num_queues_all 12 reads "12 queues"; a null template throws NullPointerException.
        viewHolder.textAllQueueRoom.text = string.room_page.txt_queue_all!!.replace("X", data.queue_type_list[position].num_queues_all.toString())
    }

    override fun getItemCount(): Int {
        return data.queue_type_list.size
    }
}
