/*
 * Shows a full-width dialog that collects a free-text comment to send to a named target, with
 * every label taken from the app's language configuration. The caller supplies the callback
 * through the constructor and the name through the "NAME" argument. onViewCreated loads the
 * language data, fills the labels and wires both buttons. Confirm hands the trimmed text, or "-",
 * to the callback and closes, while cancel only closes.
 */
package queq.hospital.room.customview.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import kotlin.properties.Delegates
import queq.hospital.room.R
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.utils.getDataConfigLanguage
import timber.log.Timber

/**
 * onClickListener receives the comment text and defaults to a no-op, so a dialog built without one
 * only closes on confirm.
 */
class DialogComment(private val onClickListener: (String) -> Unit = {}) : DialogFragment() {

    // Assigned in onViewCreated; reading it before then throws IllegalStateException from the
    // notNull delegate.
    private var string: DataConfigLanguage by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, process restore) without the caller's listener: close.
        if (savedInstanceState != null) dismiss()
    }

    override fun onStart() {
        super.onStart()
        // Repeats the full-width, content-height size from onCreateView, now that the dialog's
        // window is showing.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return inflater.inflate(R.layout.view_dialog_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        string = requireContext().getDataConfigLanguage()

        Timber.e("txt_more_detail : 1 :" + string.main_page.txt_more_detail + " / 2:" + string.main_page.txt_fill_detail + " / 3:" + string.main_page.txt_send_cancel + " / 4:" + string.main_page.txt_send_confirm + " / 5:" + string.main_page.txt_send)

        requireView().findViewById<TextView>(R.id.textHeadDetail).text = string.main_page.txt_more_detail
        requireView().findViewById<EditText>(R.id.edtComment).hint = string.main_page.txt_fill_detail
        requireView().findViewById<TextView>(R.id.textCancel).text = string.main_page.txt_send_cancel
        requireView().findViewById<TextView>(R.id.textConfirm).text = string.main_page.txt_send_confirm

        // requireArguments throws if no arguments were set, and the cast fails if "NAME" is
        // missing or not a String, so the caller must supply it before showing the dialog.
        val strName = requireArguments().getSerializable("NAME") as String
        requireView().findViewById<TextView>(R.id.textRoomStation).text = string.main_page.txt_send + " " + strName

        requireView().findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            // Comments of one character or less are sent as "-"
            if (requireView().findViewById<EditText>(R.id.edtComment).text.toString()
                    .trim().length > 1
            ) {
                // The text is trimmed for both the check and the send, so "  ok  " arrives as
                // "ok", while input of only spaces trims to empty and goes out as "-".
                onClickListener.invoke(requireView().findViewById<EditText>(R.id.edtComment).text.toString().trim())
            } else {
                onClickListener.invoke("-")
            }
            // Runs after the callback returns, so the callback still runs while the fragment is
            // attached.
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.textCancel).setOnClickListener {
            dismiss()
        }
    }
}
