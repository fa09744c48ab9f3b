/*
 * Shows a full-width dialog asking the user to confirm closing a queue, with every label taken
 * from the app's language configuration. The queue number comes in through the "Q_NUMBER" argument
 * and the action through the constructor callback. onViewCreated fills the texts and wires the
 * buttons. Confirm runs the callback and then closes, while cancel closes without calling it.
 */
package queq.hospital.room.customview.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import kotlin.properties.Delegates
import queq.hospital.room.R
import queq.hospital.room.customview.widget.TextViewCustomRSU
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.utils.getDataConfigLanguage

/**
 * The callback defaults to a no-op, so a dialog built without one only closes on confirm.
 */
class DialogConfirm(private val onClickListener: () -> Unit = {}) : DialogFragment() {

    // Assigned in onViewCreated; reading it earlier throws IllegalStateException from the notNull
    // delegate.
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
        return inflater.inflate(R.layout.view_dialog_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        string = requireContext().getDataConfigLanguage()
        requireView().findViewById<TextView>(R.id.headText).text = string.main_page.txt_confirm_close_queue
        requireView().findViewById<TextView>(R.id.textCheckConfirm).text = string.main_page.txt_check_confirm
        requireView().findViewById<TextView>(R.id.textCancel).text = string.main_page.txt_snack_bar_cancel
        requireView().findViewById<TextView>(R.id.textConfirm).text = string.main_page.txt_snack_bar_confirm

        // requireArguments throws if no arguments were set, and the cast fails if "Q_NUMBER" is
        // missing or not a String, so the caller must set it before showing the dialog.
        val qNumber = requireArguments().getSerializable("Q_NUMBER") as String

        requireView().findViewById<TextViewCustomRSU>(R.id.textQueueNo).text = qNumber
        requireView().findViewById<TextView>(R.id.textConfirm).setOnClickListener {
            onClickListener.invoke()
            // Called after the callback returns, so the callback runs while the fragment is still
            // attached.
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.textCancel).setOnClickListener {
            dismiss()
        }
    }
}
