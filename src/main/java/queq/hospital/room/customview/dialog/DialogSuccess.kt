/*
 * DialogFragment that inflates the success layout without attaching it to the container and clears
 * the window background, so only the layout's own drawing shows. It is open so a subclass can
 * reuse the view and change its texts.
 */
package queq.hospital.room.customview.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import queq.hospital.room.R

/**
 * The green check shown after a successful transfer. It has no buttons; the caller dismisses it.
 */
open class DialogSuccess : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.view_dialog_succuess, container, false)
    }
}
