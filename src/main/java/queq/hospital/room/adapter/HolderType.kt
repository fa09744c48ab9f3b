/*
 * Caches a type label, its waiting count and a divider for one row; all three lookups throw if the
 * id is absent.
 */
package queq.hospital.room.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import queq.hospital.room.R

class HolderType(view: View) : RecyclerView.ViewHolder(view) {
    val tvType = view.findViewById<TextView>(R.id.tvType)!!
    val tvWaitingType = view.findViewById<TextView>(R.id.tvWaitingType)!!
    val viewLine = view.findViewById<View>(R.id.viewLine)!!

}
