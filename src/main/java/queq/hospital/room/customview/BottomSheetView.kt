/*
 * Shows a bottom sheet that lists languages and reports the user's pick back to the caller. The
 * constructor values go to the list adapter in setAdapter. onCreate loads the text config that
 * onStart uses for the heading, so onCreate must run before onStart. Picking a language calls the
 * callback and then closes the sheet, while the close button only closes it.
 */
package queq.hospital.room.customview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.bottom_sheet_language.view.*
import kotlin.properties.Delegates
import queq.hospital.room.R
import queq.hospital.room.adapter.LanguageAdapter
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.DataConfigLanguageHospital
import queq.hospital.room.datamodel.Language
import queq.hospital.room.utils.getDataConfigLanguage

class BottomSheetView(
    val isConnect : Boolean = false,
    private val dataSetting : List<Language> = emptyList(),
    private val statusConnect : Int = 0,
    private val callBack: ((Boolean,String) -> Unit) = { _, _ -> }
): BottomSheetDialogFragment() {

    // Both notNull delegates throw if read before they are set: string is set in onCreate and
    // languageAdapter in setAdapter.
    private var languageAdapter: LanguageAdapter by Delegates.notNull()
    private var string: DataConfigLanguage by Delegates.notNull()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(inflater.context)
            .inflate(R.layout.bottom_sheet_language, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppThemeBottomSheet)
        // Re-created by the system (rotation, process restore) without the caller's callback: close.
        if (savedInstanceState != null) dismiss()
        string = getDataConfigLanguage(context!!)
    }

    override fun onStart() {
        super.onStart()


        setAdapter()

        // A statusConnect of 0 shows the login page heading, and any other value, such as 1, shows
        // the settings page heading.
        if(statusConnect == 0)
            requireView().txtHeadLang.text = string.login_page.txt_choose_language
        else
            requireView().txtHeadLang.text = string.setting_page.txt_choose_language
    }


    // This runs on every onStart, so each time the sheet starts again a new adapter and close
    // listener replace the old ones.
    private fun setAdapter() {
        // Reads the hospital language config stored in Hawk under this key and passes it to the
        // adapter along with the constructor values.
        val hospitalConfigLanguage = Hawk.get<DataConfigLanguageHospital>("DataConfigLanguageHospital")
        languageAdapter = LanguageAdapter(context!!, hospitalConfigLanguage,dataSetting,isConnect,statusConnect,{ select,string ->
            callBack.invoke(select,string)

            // The callback runs first, so the caller receives the selection before the sheet
            // closes.
            dismiss()
        })
        requireView().recyclerLanguageLogin.layoutManager = LinearLayoutManager(context!!)
        requireView().recyclerLanguageLogin.adapter = languageAdapter

        requireView().closeLang.setOnClickListener {
            dismiss()
        }
    }
}
