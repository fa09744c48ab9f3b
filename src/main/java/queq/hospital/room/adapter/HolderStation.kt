/*
 * Caches the views of a station row at construction so binding code can set the room name, queue
 * status, done and waiting counts and a status icon without repeated lookups.
 */
package queq.hospital.room.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import queq.hospital.room.R

class HolderStation(view: View) : RecyclerView.ViewHolder(view) {
    val lineBackground = view.findViewById<LinearLayout>(R.id.backgroundStation)!!
    val roomName = view.findViewById<TextView>(R.id.roomName)!!
    val statusQueue = view.findViewById<TextView>(R.id.statusQueue)!!
    val queueDone = view.findViewById<TextView>(R.id.queueDone)!!
    val queueWait = view.findViewById<TextView>(R.id.queueWait)!!
    val iconStatusStation = view.findViewById<ImageView>(R.id.iconStatusStation)!!
    /**
     * Unlike the fields above, these two are not asserted with !!, so a layout without these ids
     * still builds the holder and the field holds null.
     */
    val txtWaiting = view.findViewById<TextView>(R.id.txtWaiting)
    val txtDone = view.findViewById<TextView>(R.id.txtDone)

}
