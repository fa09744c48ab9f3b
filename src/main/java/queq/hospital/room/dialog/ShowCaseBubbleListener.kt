package queq.hospital.room.dialog

import android.view.View

import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder

import queq.hospital.room.R
import queq.hospital.room.customview.widget.TextViewCustomRSU

class ShowCaseBubbleListener(private val dialogTest: DialogTest) : View.OnClickListener{
    override fun onClick(v: View?) {
        // Both !! throw unless the dialog is attached and its view exists when clicked.
        BubbleShowCaseBuilder(dialogTest.activity!!) //Activity instance
                .title("foo") //Any title for the bubble view
                .targetView(dialogTest.view!!.findViewById<TextViewCustomRSU>(R.id.textSelectLanguage)) //View to which bubble view is pointed to
                .show() //Display the ShowCase
    }
}
