/*
 * Caches the three views of a room row once per holder; each lookup is asserted with !!, so a
 * layout lacking one of these ids throws when the holder is built.
 */
package queq.hospital.room.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import queq.hospital.room.R

class Holder(view: View) : RecyclerView.ViewHolder(view) {
    val lineBackground = view.findViewById<LinearLayout>(R.id.lineRoom)!!
    val textTypeRoom = view.findViewById<TextView>(R.id.textTypeRoom)!!
    val textAllQueueRoom = view.findViewById<TextView>(R.id.textAllQueueRoom)!!
}
