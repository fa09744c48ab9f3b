/*
 * Shows one row per queue type of the station, each with its prefix in a colour from
 * checkCodeColor and a waiting count taken from listAmount. The type list is read from GlobalVar
 * once in init, and the language strings are loaded there through setString, which must run before
 * any bind. Callers fill listAmount with maps from prefix to count. onBindViewHolder looks up the
 * row's prefix in those maps and falls back to 0.
 */
package queq.hospital.room.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.dataresponse.Response_QueueTypeList
import queq.hospital.room.utils.checkCodeColor
import queq.hospital.room.utils.getDataConfigLanguage

class QueueTypeWaitingAdapter(val context:Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var string: DataConfigLanguage by Delegates.notNull()
    private var data:ArrayList<Response_QueueTypeList>?
    var listAmount:ArrayList<HashMap<String,Int>>?
    init {
        data = GlobalVar.getDataStationQueueTypeList(context).type_list
        listAmount = ArrayList()
        // This must come before any bind, since string is a notNull delegate that throws until
        // assigned.
        setString()
    }
    fun setString(){
        string = getDataConfigLanguage(context)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_queue_type_waiting, parent, false)
        return HolderType(view)
    }

    override fun getItemCount(): Int {
        return data!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as HolderType
        viewHolder.tvType.text = data!![position].queue_type_prefix
        // Color.parseColor throws IllegalArgumentException if checkCodeColor returns a string it
        // cannot parse.
        viewHolder.tvType.setTextColor(Color.parseColor(checkCodeColor(data!![position].queue_type_prefix, context)))
        //find type
        if(listAmount!=null&&listAmount!!.size>0){
            // A type with no entry shows 0, not a recycled row's count.
            viewHolder.tvWaitingType.text = string.main_page.waiting_bar.txt_amount_queue!!.replace(Regex("x"),"0")
            listAmount!!.forEach {
                if(it.containsKey(data!![position].queue_type_prefix)){
                    // The amount is the map's values printed without brackets: {A=3} gives "3",
                    // but a map also holding B=5 gives "3, 5"; a later matching map overwrites an
                    // earlier one.
                    val amount = it.values.toString().replace("[","").replace("]","")
                    viewHolder.tvWaitingType.text = string.main_page.waiting_bar.txt_amount_queue!!.replace(Regex("x"),amount)
                }
            }
        }else{
            viewHolder.tvWaitingType.text = string.main_page.waiting_bar.txt_amount_queue!!.replace(Regex("x"),"0")
        }
        //set Gone view line
        if(position == data!!.size-1){
            viewHolder.viewLine.visibility = View.GONE
        }else{
            viewHolder.viewLine.visibility = View.VISIBLE
        }

    }

}
