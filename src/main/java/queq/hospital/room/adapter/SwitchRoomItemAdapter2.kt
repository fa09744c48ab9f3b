/*
 * Shows each SwitchRoom as a tappable row and reports the chosen room to the caller as a RoomList.
 * A click records the row's position, sets check to 1 and redraws the old and new rows. On rebind,
 * only the recorded row shows the check icon, and online rooms keep their own look without it. The
 * callback fires on every bind as well as on every click.
 */
package queq.hospital.room.adapter

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import queq.hospital.room.R
import queq.hospital.room.datamodel.SwitchRoom
import queq.hospital.room.dataresponse.RoomList

class SwitchRoomItemAdapter2(
    private val mRoomsList: ArrayList<SwitchRoom>?,
    private val onClick: (RoomList) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // 1 = selected , 0 = unselected
    private var check: Int = 0

    /**
     * Position of the last clicked row; it affects highlighting only once check is 1.
     */
    private var selectPosition: Int = 0

    /**
     * Placeholder sent to onClick on every bind until a row is clicked; after that it holds the
     * last clicked room.
     */
    private var request = RoomList(0, "", 0)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.view_item_status, parent, false)

        return Holder(v)
    }

    override fun getItemCount(): Int {
        return mRoomsList!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val roomHolder = holder as Holder

        roomHolder.textStatus.text = mRoomsList!![position].room_name


        // Runs on each bind, so the caller repeatedly receives the current request, including the
        // placeholder before any click.
        onClick(request)

        // Online rooms ignore the selection state entirely.
        if (mRoomsList[position].online == 1) {
            roomHolder.item.setBackgroundResource(R.drawable.background_online)
            roomHolder.iconCheck.visibility = View.GONE

        } else {
            if (check == 0) {
                roomHolder.item.setBackgroundResource(R.drawable.bg_queue_status_select)
                roomHolder.iconCheck.visibility = View.GONE

            } else {
                if (selectPosition != position) {
                    roomHolder.iconCheck.visibility = View.GONE
                    roomHolder.item.setBackgroundResource(R.drawable.bg_queue_status_select)
                } else {
                    roomHolder.iconCheck.visibility = View.VISIBLE
                    roomHolder.item.setBackgroundResource(R.drawable.background_input_select)
                }
            }
        }


        roomHolder.item.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                if (position != -1)
                    // Redraws the previously selected row so its highlight is cleared.
                    notifyItemChanged(selectPosition)

                selectPosition = position

                notifyItemChanged(selectPosition)

                check = 1

                request = RoomList(
                    room_id = mRoomsList[position].room_id,
                    station_id = mRoomsList[position].station_id,
                    room_name = mRoomsList[position].room_name
                )

                // The clicked room is also sent at once, not only through later binds.
                onClick(request)

            }
        })


    }

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val item: RelativeLayout = v.findViewById<RelativeLayout>(R.id.rootView)!!

        val textStatus: TextView = v.findViewById<TextView>(R.id.textStatus)!!

        val iconCheck: ImageView = v.findViewById<ImageView>(R.id.iconCheck)!!
    }


}
