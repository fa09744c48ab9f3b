/*
 * Shows a full-width dialog that lists two languages and reacts to its confirm and close buttons.
 * onCreateView inflates the layout over a transparent window. onViewCreated routes both buttons to
 * this fragment's onClick and fills a RecyclerView through the inner adapter with the fixed list
 * from list(). onStart stretches the window across the screen. Confirm builds a ShowcaseView hint
 * and then runs the constructor callback, while close dismisses the dialog.
 */
package queq.hospital.room.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Context
import android.widget.ImageButton
import android.widget.TextView

import co.naughtyspirit.showcaseview.ShowcaseView
import co.naughtyspirit.showcaseview.utils.PositionsUtil

import kotlin.properties.Delegates

import queq.hospital.room.R
import queq.hospital.room.customview.widget.ButtonCustomRSU
import queq.hospital.room.datamodel.Language2

/**
 * The confirm callback arrives through a non-default constructor, which the ValidFragment lint
 * check would otherwise flag.
 */
@SuppressLint("ValidFragment")
class DialogTest (private val onClickListener: () -> Unit = {}) : DialogFragment(), View.OnClickListener{

    // Assigned in onViewCreated; reading it earlier throws IllegalStateException from
    // Delegates.notNull.
    private var languageAdapter: LanguageAdapter by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, process restore) without the caller's listener: close.
        if (savedInstanceState != null) dismiss()
    }

    override fun onStart() {
        super.onStart()
        // By onStart the dialog window exists, so it can be resized here: full width, with height
        // fitting the content.
        dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    @RequiresApi(Build.VERSION_CODES.M)
    val layoutManager = LinearLayoutManager(context)

    var array :ArrayList<String>? = null

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<ImageButton>(R.id.buttonCloseSelectLanguage).setOnClickListener(this)
        this.view!!.findViewById<ButtonCustomRSU>(R.id.buttonConfirmLanguage).setOnClickListener(this)
        languageAdapter = LanguageAdapter(context!!)

        this.view!!.findViewById<RecyclerView>(R.id.recyclerViewStatus).layoutManager = LinearLayoutManager(getContext())
        this.view!!.findViewById<RecyclerView>(R.id.recyclerViewStatus).adapter = languageAdapter
        // languageList has no custom setter and no notify call follows, so the rows appear only
        // because the list is set before the RecyclerView first lays out.
        languageAdapter.languageList = list()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clearing the window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog!!.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.view_dialog_select_language, container, false)
    }


    override fun onClick(v: View?) {
        // Each button is matched by comparing the clicked view with a fresh lookup by ID; clicks
        // from any other view do nothing.
        if (v == view!!.findViewById<ButtonCustomRSU>(R.id.buttonConfirmLanguage)) {
            ShowcaseView.Builder(activity, "showcase")
                    .setDescription("This is the super-duper-mega-cool app! Click on this button to start it now!", PositionsUtil.ItemPosition.TOP_CENTER)
                    .setButton(PositionsUtil.ItemPosition.BOTTOM_CENTER)
                    .build()
            onClickListener()
        }

        else if (v == view!!.findViewById<ImageButton>(R.id.buttonCloseSelectLanguage)) {
            dismiss()
        }
    }

    private fun list (): List<Language2> {
        // Each entry pairs a display label with an int, 0 for Thai and 1 for English; rows show
        // only the label.
        val list1 = Language2("ภาษาไทย", 0)
        val list2 = Language2("English", 1)
        val Dataset = ArrayList<Language2>()
        Dataset.add(list1)
        Dataset.add(list2)
        return Dataset
    }

    inner class LanguageAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var languageList: List<Language2> = emptyList()

        var context: Context? = context

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.view_item_choice_language, parent, false)
            return Holder(v)
        }

        override fun getItemCount(): Int {
            return languageList.size
        }

        /**
         * The position indexes languageList directly, and getItemCount keeps it in range, e.g. 0
         * and 1 for the two-item list.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = (holder as Holder).item
            item.text = (getItem(position).lang)
        }
        private fun getItem(position: Int): Language2 {
            return languageList[position]
        }
    }
    // Looks up the row's TextView once per inflated view, so binding only sets its text.
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val item = view.findViewById<TextView>(R.id.textSpacerNoButtons)
    }
    private fun showCaseBubble() {


    }
}
