/*
 * Lets the user type a server name and stores the matching server mode through PreferencesManager.
 * onViewCreated loads DataConfigLanguage and fills the heading, button text and input hint from
 * its login_page strings. Both the close and select buttons route to onClick. Select dismisses the
 * dialog, maps the typed text to a mode number, logs it, and then runs the caller's callback.
 */
package queq.hospital.room.customview.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import kotlin.properties.Delegates

import queq.hospital.room.R
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.material

import timber.log.Timber

class DialogFragmentSelectServer(private val onClickListener: () -> Unit = {}) : DialogFragment(), View.OnClickListener {
    // Assigned in onViewCreated; the toast in onClick also reads it, and reading it before
    // assignment throws.
    private var string : DataConfigLanguage by Delegates.notNull()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, process restore) without the caller's listener: close.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_set_server, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btSelect).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btClose).setOnClickListener(this)
        // All visible labels come from this config, so the layout's own text is replaced.
        string = this.requireContext().getDataConfigLanguage()

        requireView().findViewById<ImageView>(R.id.btClose).material(10)
        requireView().findViewById<Button>(R.id.btSelect).material(10)
        requireView().findViewById<TextView>(R.id.txt_head_server).text = string.login_page.txt_select_server
        requireView().findViewById<Button>(R.id.btSelect).text = string.login_page.btn_submit_server
        requireView().findViewById<EditText>(R.id.edtServer).hint = string.login_page.edt_server
    }
    override fun onClick(v : View?) {
        if(v == requireView().findViewById<ImageView>(R.id.btClose)){
            dismiss()
        }else if(v == requireView().findViewById<Button>(R.id.btSelect)) {
            val preferences = PreferencesManager(this@DialogFragmentSelectServer.requireContext())
            dismiss()
            // Input is trimmed and upper-cased before matching. For example, " uat " becomes
            // "UAT", which stores serverMode 1.
            when(requireView().findViewById<EditText>(R.id.edtServer).text.toString().trim().toUpperCase()){
                "SIT"  -> preferences.serverMode = 0
                "UAT"  -> preferences.serverMode = 1
                "PRODUCTION"  -> preferences.serverMode = 2
                else   -> {
                    // Any other text, including empty input, shows the not-found message and still
                    // stores mode 2.
                    Toast.makeText(this@DialogFragmentSelectServer.context, string.login_page.txt_not_found_command, Toast.LENGTH_SHORT).show()
                    preferences.serverMode = 2
                }

            }

            // Logs the mode that was stored, including the fallback value.
            Timber.d("Server : ${preferences.serverMode}")
            // Called after the mode is written, so the caller reads the new value.
            onClickListener()
        }
    }
}
