/*
 * Shows a dialog that lists languages in a RecyclerView above a confirm button. The list arrives
 * as a Serializable LanguageArgument in the fragment arguments. newInstance stores it, onCreate
 * reads it back, and onViewCreated builds the adapter from it. Create the dialog through
 * newInstance, because onCreate casts the argument without a null check.
 */
package queq.hospital.room.customview.dialog.changeLanguage

import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlin.properties.Delegates
import queq.hospital.room.R
import queq.hospital.room.customview.widget.ButtonCustomRSU
import queq.hospital.room.utils.material

class DialogSelectLanguage: DialogFragment(), View.OnClickListener {

    companion object {

        @JvmStatic
        fun newInstance(language : LanguageArgument): DialogSelectLanguage   {
            val args = Bundle()
            args.putSerializable(ARG_LANGUAGE, language)
            val fragment = DialogSelectLanguage()
            fragment.arguments = args
            return fragment
        }

        const val TAG = "DialogSelectLanguage"
        const val ARG_LANGUAGE = "LANGUAGE_ARGUMENT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mArgument = arguments.getSerializable(ARG_LANGUAGE) as LanguageArgument
    }

    /**
     * Both notNull delegates throw IllegalStateException if read before they are assigned, and
     * adapterLanguage is assigned only when the list is non-empty.
     */
    private var mArgument : LanguageArgument by Delegates.notNull()
    private var adapterLanguage : LanguageListAdapter by Delegates.notNull()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A transparent window background lets the inflated layout's own shape show in place of
        // the default window background.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_select_language, container, false)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.btnConfirm).material(10)

        // When the list is empty, the RecyclerView gets no layout manager or adapter and shows
        // nothing.
        if (!mArgument.languageList.isEmpty()){

            adapterLanguage = LanguageListAdapter(activity,mArgument.languageList)

            view.findViewById<RecyclerView>(R.id.recyclerLanguage).layoutManager = LinearLayoutManager(activity)
            view.findViewById<RecyclerView>(R.id.recyclerLanguage).adapter = adapterLanguage
        }
        view.findViewById<ButtonCustomRSU>(R.id.btnConfirm).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        if (v == view?.findViewById<ButtonCustomRSU>(R.id.btnConfirm)){

        }
    }
}
