/*
 * Binds each Language in the given list to one row, which shows a radio button labelled with its
 * lang_name. Rows are inflated from item_select_language, and each holder reads its own entry from
 * the shared list by adapter position.
 */
package queq.hospital.room.customview.dialog.changeLanguage

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.ArrayList
import queq.hospital.room.R
import queq.hospital.room.customview.widget.RadioButtonCustomRSU
import queq.hospital.room.datamodel.Language
import queq.hospital.room.helper.PreferencesManager

@Suppress("UNREACHABLE_CODE")
class LanguageListAdapter(private var context: Context, private var languageList: ArrayList<Language>): RecyclerView.Adapter<LanguageListAdapter.LanguageViewHolder>() {

     val pref : PreferencesManager by lazy { PreferencesManager(context) }

    /**
     * Gives one row per entry, so an empty list yields no rows.
     */
    override fun getItemCount(): Int {
        return languageList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return LanguageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_select_language,parent,false))
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        // The holder picks its entry with adapterPosition, which equals position while binding.
        holder.setView(languageList)
    }

    inner class LanguageViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun setView(languageList: ArrayList<Language>) {

            with(itemView){

                findViewById<RadioButtonCustomRSU>(R.id.rdLanguage).text = languageList[adapterPosition].lang_name

                setOnClickListener {

                }

            }
        }
    }
}
