/*
 * Lists each room of a GetSTATStation snapshot with its name, open or closed status, counts of
 * done and waiting queues, and a background chosen by the room's num_queues_stat.
 * onCreateViewHolder inflates item_multi_counter_station into a HolderStation. onBindViewHolder
 * reloads the language config before filling that row from data.room_list at the same position.
 * getItemCount returns the size of room_list, so every bound position indexes into it.
 */
package queq.hospital.room.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import queq.hospital.room.R
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.GetSTATStation
import queq.hospital.room.utils.getDataConfigLanguage

class MultiCounterStationAdapter(context: Context, data: GetSTATStation) :RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context:Context?
    var string:DataConfigLanguage by Delegates.notNull()
    private var data: GetSTATStation
    init {
        this.data = data
        this.context = context
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HolderStation(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_counter_station, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as HolderStation
        string = getDataConfigLanguage(context!!)
        viewHolder.txtWaiting.text = string.room_page.txt_wait_adapter
        viewHolder.txtDone.text = string.room_page.txt_done_adapter
        viewHolder.roomName.text = data.room_list[position].room_name
        // Only status 1 counts as open; 0, 2 or any other value shows the closed text, with
        // colorTypeD on both the text and the icon tint.
        if(data.room_list[position].status!=1){
            viewHolder.statusQueue.text =  string.room_page.txt_status_room_close
            viewHolder.statusQueue.setTextColor( context!!.resources.getColor(R.color.colorTypeD))
            viewHolder.iconStatusStation.imageTintList = AppCompatResources.getColorStateList(context!!,R.color.colorTypeD)
        }else{
            viewHolder.statusQueue.text = string.room_page.txt_status_room_open
            viewHolder.statusQueue.setTextColor( context!!.resources.getColor(R.color.colorTypeA))
            viewHolder.iconStatusStation.imageTintList = AppCompatResources.getColorStateList(context!!,R.color.colorTypeA)
        }
        // Done and waiting counts share the txt_queue_all template with every X replaced by the
        // number, so 4 done and 7 waiting give two texts differing only in the digit.
        viewHolder.queueDone.text = string.room_page.txt_queue_all!!.replace("X", data.room_list[position].num_queues_done.toString())
        viewHolder.queueWait.text = string.room_page.txt_queue_all!!.replace("X", data.room_list[position].num_queues_wait.toString())
        // Values 0 to 3 each choose a background; any other value sets none here, leaving the
        // view's current background in place.
        when(data.room_list[position].num_queues_stat){
            0->{
                viewHolder.lineBackground.background = context!!.resources.getDrawable(R.drawable.background_type_g)
            }
            1->{
                viewHolder.lineBackground.background = context!!.resources.getDrawable(R.drawable.background_type_a)
            }
            2->{
                viewHolder.lineBackground.background = context!!.resources.getDrawable(R.drawable.background_type_c)
            }
            3->{
                viewHolder.lineBackground.background = context!!.resources.getDrawable(R.drawable.background_type_d)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.room_list.size
    }
}
