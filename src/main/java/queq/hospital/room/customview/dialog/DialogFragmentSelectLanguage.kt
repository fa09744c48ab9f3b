/*
 * Shows a full-width dialog listing the languages stored in Hawk under "getLanguageList" and lets
 * the user pick one and confirm it. The fragment inflates the layout and routes clicks on the
 * close button, confirm button and text view to its own onClick. It then attaches LanguageAdapter,
 * which reads the same stored ResponseLanguage again. Tapping a row records that row's position,
 * order number and lang code in the fragment's fields and refreshes the old and new rows. Confirm
 * hands the recorded lang to changeStaffLanguage, and close dismisses the dialog.
 */
package queq.hospital.room.customview.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.hawk.Hawk

import java.util.ArrayList

import kotlin.properties.Delegates

import queq.hospital.room.R
import queq.hospital.room.customview.widget.ButtonCustomRSU
import queq.hospital.room.customview.widget.TextViewCustomRSU
import queq.hospital.room.datamodel.Language
import queq.hospital.room.dataresponse.ResponseLanguage

import timber.log.Timber

class DialogFragmentSelectLanguage(private val onClickListener: () -> Unit = {})  : DialogFragment(), View.OnClickListener {
    var array : ArrayList<String>? = null
    // Holds the order_no of the last tapped language row.
    private var idPosition : Int = 0
    // Adapter position of the highlighted row; it starts at 0, so the first row is the one
    // refreshed on the first tap.
    private var selectPosition : Int = 0
    // Starts at 2 and becomes 1 once any row is tapped.
    private var check : Int = 2

    // Applies full width and wrap-content height again once the dialog has started, in addition to
    // the call made in onCreateView.
    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        if (dialog != null) {
            dialog.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return inflater.inflate(R.layout.view_dialog_select_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.buttonCloseSelectLanguage).setOnClickListener(this)
        requireView().findViewById<ButtonCustomRSU>(R.id.buttonConfirmLanguage).apply {
            setOnClickListener(this@DialogFragmentSelectLanguage)
        }
        requireView().findViewById<TextViewCustomRSU>(R.id.textLanguage).apply {
            setOnClickListener(this@DialogFragmentSelectLanguage)
        }
        // This copy is read only for the debug log below; the adapter loads its own copy from
        // Hawk.
        val listLanguage : ResponseLanguage = Hawk.get("getLanguageList")
        // getOrNull(1) keeps the log from throwing when the list has fewer than two entries.
        Timber.d("listLanguage : ${listLanguage.language_list.size} -- : ${listLanguage.language_list.getOrNull(1)?.lang_name}")

        languageAdapter = LanguageAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewStatus).run {
            layoutManager = LinearLayoutManager(this@DialogFragmentSelectLanguage.context)
            adapter = languageAdapter
        }

        // Raises this row above its siblings in drawing order inside the parent layout.
        requireView().findViewById<RelativeLayout>(R.id.lineSelectLanguage).bringToFront()

    }

    private var lang = ""

    @SuppressLint("SetTextI18n")
    override fun onClick(view: View?) {
        when (view) {
            // The clicked view is matched by comparing it with a fresh lookup of each id; a click
            // that matches neither branch does nothing.
            requireView().findViewById<ButtonCustomRSU>(R.id.buttonConfirmLanguage) -> {
                changeStaffLanguage(lang)
            }
            requireView().findViewById<ImageButton>(R.id.buttonCloseSelectLanguage) -> {
                dismiss()
            }
        }
    }

    private fun changeStaffLanguage(language: String) {
    }

    inner class LanguageAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Read once when the adapter is built, so it does not reflect later changes to the stored
         * list.
         */
        val listLanguage : ResponseLanguage = Hawk.get("getLanguageList")

        @SuppressLint("InflateParams")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return Holder(
                    LayoutInflater.from(parent.context).inflate(R.layout.view_item_choice_language, parent, false)
            )
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemHolder = holder as Holder
            itemHolder.item.text  = listLanguage.language_list[position]?.lang_name
            // The listener captures the position the row was bound at. For example, tapping row 2
            // while selectPosition is 0 refreshes row 0, sets selectPosition to 2 and refreshes
            // row 2.
            itemHolder.item.setOnClickListener(object : View.OnClickListener{
                @SuppressLint("NotifyDataSetChanged")
                override fun onClick(view: View?) {
                    if(position != -1){
                        notifyItemChanged(selectPosition)
                    }
                    selectPosition = position
                    notifyItemChanged(selectPosition)
                    idPosition = listLanguage.language_list[position]?.order_no!!
                    check = 1
                    // This lang code is what the confirm button later passes to
                    // changeStaffLanguage.
                    lang = listLanguage.language_list[position].lang
                }
            })

        }

        override fun getItemCount(): Int {
            // The row count follows the adapter's own snapshot of language_list.
            return listLanguage.language_list.size
        }
    }

    class Holder(view : View) : RecyclerView.ViewHolder(view) {
        /**
         * Each row binds a single TextView that shows the language name.
         */
        val item : TextView = view.findViewById(R.id.textStatusLanguage)
    }

    // Assigned in onViewCreated; reading it earlier throws IllegalStateException.
    private var languageAdapter : LanguageAdapter by Delegates.notNull()
    val layoutManager = LinearLayoutManager(context)
}
