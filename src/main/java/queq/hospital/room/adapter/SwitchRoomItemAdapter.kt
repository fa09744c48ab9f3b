/*
 * Shows a list of rooms as selectable tiles and reports the chosen room to the caller through the
 * onClick callback, as a RoomList built from the tapped SwitchRoom. Each tile's look comes from
 * the room's online flag and from two pieces of shared state: check, which turns on after the
 * first tap, and selectPosition, the last tapped row. A tap redraws the old and new selected rows,
 * so the highlight moves without rebinding the whole list.
 */
package queq.hospital.room.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import queq.hospital.room.R
import queq.hospital.room.datamodel.SwitchRoom
import queq.hospital.room.dataresponse.RoomList

class SwitchRoomItemAdapter (private val mRoomsList: ArrayList<SwitchRoom>? ,private val onClick: (RoomList) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the last tapped row; it only affects highlighting once check is 1, so before any
     * tap row 0 is not shown as selected.
     */
    private var selectPosition = 0
    private var check = 0
    /**
     * Replaced with the tapped room's id, name and station on each click before being passed to
     * onClick.
     */
    private var request = RoomList(0,"",0)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_item_status, parent, false
            )
        return Holder(view)
    }

    override fun getItemCount(): Int {
        // Throws if the list passed in was null, so callers must supply a list, which may be
        // empty.
        return mRoomsList!!.size

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder: Holder = holder as Holder
        holder.textStatus.text = mRoomsList!![position].room_name


        onClick.invoke(request)

        // An online room (online == 1) always gets the online background and no check icon,
        // whatever is selected; e.g. a room with online 0 at selectPosition, with check 1, shows
        // the check icon and the selected background.
        if (mRoomsList[position].online == 1){
            holder.item.setBackgroundResource(R.drawable.background_online)
            holder.iconCheck.visibility = View.GONE
        }else{
            if (check==0){
                holder.item.setBackgroundResource(R.drawable.bg_queue_status_select)
                holder.iconCheck.visibility = View.GONE
            }else{
                if (selectPosition != position) {
                    holder.iconCheck.visibility = View.GONE
                    holder.item.setBackgroundResource(R.drawable.bg_queue_status_select)
                }else{
                    holder.iconCheck.visibility = View.VISIBLE
                    holder.item.setBackgroundResource(R.drawable.background_input_select)
                }
            }
        }


        // The old row is redrawn before selectPosition moves so its check icon is cleared, then
        // the new row is redrawn as selected.
        holder.item.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (position != RecyclerView.NO_POSITION) {
                    notifyItemChanged(selectPosition)
                }
                selectPosition = position
                notifyItemChanged(selectPosition)
                // Set in the same click as the notifyItemChanged calls, which only schedule
                // rebinds, so the new row binds as selected.
                check = 1
                request = RoomList(mRoomsList[position].room_id, mRoomsList[position].room_name, mRoomsList[position].station_id)
                onClick.invoke(request)
            }
        })
    }


    /**
     * Caches the name text, tile root and check icon of view_item_status so binding does no view
     * lookups.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val textStatus: TextView = view.findViewById(R.id.tvNameRoom)
        val item = view.findViewById(R.id.rootView) as RelativeLayout
        val iconCheck: ImageView = view.findViewById(R.id.fill_room_name)
    }

}
