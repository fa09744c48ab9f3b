package queq.hospital.room.customview.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import queq.hospital.room.R
import queq.hospital.room.customview.widget.TextViewCustomRSU
import queq.hospital.room.utils.getDataConfigLanguage

/**
 * The green check with "<queue number> closed", shown after a queue is closed. It has no buttons;
 * the caller dismisses it.
 */
class DialogFinish : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.view_dialog_succuess, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments must carry a String under "Q_NUMBER". Missing arguments or a missing key throw
        // here.
        view.findViewById<TextViewCustomRSU>(R.id.tv_add_queq).text = requireArguments().getSerializable("Q_NUMBER") as String
        view.findViewById<TextViewCustomRSU>(R.id.tv_des_queq).text = requireContext().getDataConfigLanguage().main_page.txt_success_close_queue
    }
}
