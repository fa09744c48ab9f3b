/*
 * Holds the views of one language row for LanguageAdapter, which sets the label text and colour,
 * shows the check icon on the current language and hides the divider on the last row.
 */
package queq.hospital.room.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import queq.hospital.room.R

class HolderLanguage(view: View) : RecyclerView.ViewHolder(view) {
    val item = view.findViewById<TextView>(R.id.textLanguageLogin)!!
    val iconCheck = view.findViewById<ImageView>(R.id.checkLanguage)!!
    /**
     * Every lookup here is asserted with !!, so a layout missing any of these four ids fails as
     * soon as the holder is created.
     */
    val viewLine = view.findViewById<View>(R.id.viewLine)!!
    val lineLangLogin = view.findViewById<ConstraintLayout>(R.id.lineLangLogin)!!
}
