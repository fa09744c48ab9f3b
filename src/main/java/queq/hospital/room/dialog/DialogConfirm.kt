/*
 * Confirmation dialog. Tapping confirm calls the constructor's listener with "1" and then
 * dismisses, while tapping cancel only dismisses. The window is made transparent and sized to full
 * width and content height when the view is created, and the size is applied again in onStart.
 */
package queq.hospital.room.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import queq.hospital.room.R
import queq.hospital.room.customview.widget.TextViewCustomRSU

@SuppressLint("ValidFragment")
class DialogConfirm(private val onClickListener: (String) -> Unit = {}) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, process restore) without the caller's listener: close.
        if (savedInstanceState != null) dismiss()
    }

    override fun onStart() {

        super.onStart()

        // Reapplies the size once the dialog starts, so the full-width layout holds after the
        // window is shown.
        dialog!!.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Clears the window background so that only the inflated layout's own background shows.
        dialog!!.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog!!.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        return inflater.inflate(R.layout.view_dialog_confirm, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        this.view!!.findViewById<TextViewCustomRSU>(R.id.textConfirm).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {


                // The listener receives the fixed string "1"; the default listener does nothing
                // with it.
                onClickListener("1")

                dismiss()

            }
        })

        this.view!!.findViewById<TextViewCustomRSU>(R.id.textCancel).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {


                dismiss()

            }
        })

    }
}
