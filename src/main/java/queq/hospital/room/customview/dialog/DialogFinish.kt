/*
 * Reuses the transparent window and layout of DialogSuccess, then, once the view exists,
 * overwrites its two text views: the first with the queue number from the arguments, the second
 * with the close-queue text from the language config.
 */
package queq.hospital.room.customview.dialog

import android.os.Bundle
import android.view.View
import queq.hospital.room.R
import queq.hospital.room.customview.widget.TextViewCustomRSU
import queq.hospital.room.utils.getDataConfigLanguage

/**
 * The green check with "<queue number> closed", shown after a queue is closed. It has no buttons;
 * the caller dismisses it.
 */
class DialogFinish : DialogSuccess() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments must carry a String under "Q_NUMBER". Missing arguments or a missing key throw
        // here.
        view.findViewById<TextViewCustomRSU>(R.id.tv_add_queq).text = requireArguments().getSerializable("Q_NUMBER") as String
        // requireContext throws if the fragment is no longer attached.
        view.findViewById<TextViewCustomRSU>(R.id.tv_des_queq).text = requireContext().getDataConfigLanguage().main_page.txt_success_close_queue
    }
}
