/*
 * Shows a dialog listing the languages cached under the Hawk key "getLanguageList" and lets staff
 * pick one and send it to the server. The adapter highlights the active language until a row is
 * tapped, and each tap records the choice in the fragment's own fields. The confirm button sends
 * that choice through changeStaffLanguage. Only a successful reply updates GlobalVar.langCode and
 * runs the constructor callback, while an error just closes the dialog.
 */
package queq.hospital.room.dialog

import android.annotation.SuppressLint
import android.content.Context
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
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.orhanobut.hawk.Hawk

import kotlin.properties.Delegates

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.TellerApi
import queq.hospital.room.customview.widget.ButtonCustomRSU
import queq.hospital.room.customview.widget.TextViewCustomRSU
import queq.hospital.room.datarequest.Request_ChangeStaffLanguage
import queq.hospital.room.dataresponse.ResponseLanguage
import queq.hospital.room.dataresponse.ResponseReturn
import queq.hospital.room.helper.PreferencesManager

import retrofit2.Call

import service.library.connection.ConnectService
import service.library.connection.listener.CallBack

import timber.log.Timber

/**
 * Lint is suppressed because the fragment takes a constructor argument; a fragment the framework
 * recreates through its no-argument path would not get this callback, so it closes itself.
 */
@SuppressLint("ValidFragment")
class DialogFragmentSelectLanguage constructor(private val onClickListener: () -> Unit = {}) : DialogFragment(),View.OnClickListener {

    @RequiresApi(Build.VERSION_CODES.M)
    val layoutManager = LinearLayoutManager(context)
    // Assigned in onViewCreated; reading it before then throws IllegalStateException.
    private var languageAdapter by Delegates.notNull<LanguageAdapter>()

    // Holds the tapped language's order_no, not its adapter index.
    var idPosition : Int = 0
    // Index of the highlighted row: set during binding to the active language's row, then to
    // whichever row was tapped.
    var selectPosition : Int = 0
    // A value of 2 means no row has been tapped yet, so binding matches rows against
    // GlobalVar.langCode. The first tap sets it to 1, and from then on binding follows
    // selectPosition.
    var check : Int = 2
    // The active language, highlighted until a row is tapped, is what confirm sends until then.
    var lang : String = GlobalVar.langCode
    var array: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onStart() {
        super.onStart()
        // Sets the window to full width and content height each time the dialog starts.
        dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialog = dialog!!
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        return inflater.inflate(R.layout.view_dialog_select_language, container, false)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.buttonCloseSelectLanguage).setOnClickListener (this)
        requireView().findViewById<ButtonCustomRSU>(R.id.buttonConfirmLanguage).setOnClickListener (this)
        requireView().findViewById<TextViewCustomRSU>(R.id.textLanguage).setOnClickListener (this)

        // The list must already be cached under this key. Hawk returns null for a missing key, and
        // the next line would then fail on language_list.
        val listLanguage = Hawk.get<ResponseLanguage>("getLanguageList")
        // getOrNull(1) logs the second entry's name, or null when fewer than two languages are
        // cached.
        Timber.d("listLanguage : ${listLanguage.language_list.size} -- : ${listLanguage.language_list.getOrNull(1)?.lang_name}")

        // The adapter reads the same cache entry again on its own, so both reads must see the same
        // list.
        languageAdapter =  LanguageAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewStatus).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewStatus).adapter = languageAdapter

        // Draws this layout above its siblings so it stays on top of the list.
        requireView().findViewById<RelativeLayout>(R.id.lineSelectLanguage).bringToFront()

    }

    // Matches the clicked view by identity against freshly looked-up views. Any other view,
    // including textLanguage, falls through with no action.
    override fun onClick(view: View?) {
        when (view) {

            requireView().findViewById<ButtonCustomRSU>(R.id.buttonConfirmLanguage) -> {
                changeStaffLanguage(lang)
            }
            requireView().findViewById<ImageButton>(R.id.buttonCloseSelectLanguage) -> {
                dismiss()
            }
        }
    }

    // Builds a new ConnectService on every call and sends the stored user token with the chosen
    // code. On success the order is: update the global code, dismiss, then notify the caller. On
    // error it only dismisses, leaving GlobalVar.langCode unchanged and the callback unrun.
    private fun changeStaffLanguage(lang: String) {
        val manager = PreferencesManager(requireContext())
        val service = ConnectService(
                context,
                RequestUrl.getBaseUrl(requireContext()),
                TellerApi::class.java
        )

        val api = service.service()

        service.callService(api.changeStaffLanguage(
                manager.getUserToken(),
                Request_ChangeStaffLanguage(lang)
        ), getString(R.string.text_dialog_ok), object : CallBack<ResponseReturn> {
            override fun onSuccess(call: Call<ResponseReturn>?, t: ResponseReturn?) {
                GlobalVar.langCode = this@DialogFragmentSelectLanguage.lang
                dismiss()
                onClickListener()
            }
            override fun onError(call: Call<ResponseReturn>?, t: Throwable?) {
                dismiss()
            }

        })
    }

    // Inner, so binding and clicks read and write the fragment's selection fields directly.
    inner class LanguageAdapter constructor(mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var context: Context? = null
        val listLanguage  = Hawk.get<ResponseLanguage>("getLanguageList")

        init {
            context = mContext
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return Holder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.view_item_choice_language,
                            parent,
                            false
                    )
            )
        }

        override fun getItemCount(): Int {
            return listLanguage.language_list.size
        }

        /**
         * Example: three languages with the active one at index 1. While check is 2, row 1 is
         * highlighted and selectPosition becomes 1. Tapping row 2 refreshes row 1, sets
         * selectPosition to 2 and check to 1. The rebind then highlights only row 2.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            (holder as Holder).item.text = listLanguage.language_list[position].lang_name

            // Until the user picks an item, highlight the currently active language
            if(check == 2){
                if(GlobalVar.langCode == listLanguage.language_list[position].lang){
                    selectPosition = position
                    holder.item.setBackgroundResource(R.drawable.background_online_language)
                }else{
                    holder.item.setBackgroundResource(R.drawable.bg_queue_status_select)
                }

            }else{
                if(selectPosition == position){
                    holder.item.setBackgroundResource(R.drawable.background_online_language)
                }else{
                    holder.item.setBackgroundResource(R.drawable.bg_queue_status_select)
                }
            }

            holder.item.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view : View) {
                    if (position != RecyclerView.NO_POSITION) {
                        // Rebinds the previously highlighted row so its highlight is cleared.
                        notifyItemChanged(selectPosition)
                    }
                    selectPosition = position
                    notifyItemChanged(selectPosition)
                    // The fields are updated after notifyItemChanged, which only schedules the
                    // rebind, so the rebind still sees check as 1.
                    idPosition = listLanguage.language_list[position].order_no
                    check = 1
                    lang = listLanguage.language_list[position].lang
                }
            })
        }
    }

    // Nested rather than inner; it only caches the row's TextView.
    class Holder constructor(view: View) : RecyclerView.ViewHolder(view) {
        val item = view.findViewById<TextView>(R.id.textStatusLanguage)
    }

}
