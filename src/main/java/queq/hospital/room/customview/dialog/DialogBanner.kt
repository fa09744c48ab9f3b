/*
 * Builds a dialog that shows a queue number with the history of its entries. The time and
 * elapsed-time label come from the last entry in the list. All views are filled once in the
 * constructor. After that the dialog only reacts to the close button and to taps on history rows,
 * which call onClicked.
 */
package queq.hospital.room.customview.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import queq.hospital.room.R
import queq.hospital.room.customlayout.HistoryLayout
import queq.hospital.room.customview.widget.TextViewCustomRSU
import queq.hospital.room.dataresponse.Response_GetQueueTransInfo
import queq.hospital.room.helper.QueueStatus
import queq.hospital.room.helper.TimeCal

class DialogBanner(
        activity: Activity,
        mQueueInfo: Response_GetQueueTransInfo,
        queueNumber: String,
        private var onClicked: () -> Unit
) : Dialog(activity), View.OnClickListener {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        setContentView(R.layout.view_dialog_history)

        findViewById<ImageButton>(R.id.btClose).setOnClickListener(this)
        findViewById<TextViewCustomRSU>(R.id.tvQueueNumber).text = queueNumber
        // The last entry of queue_info_list is read as the latest one, so an empty list throws
        // here.
        findViewById<TextViewCustomRSU>(R.id.textTime).text = mQueueInfo.queue_info_list[mQueueInfo.queue_info_list.size -1].create_time
        QueueStatus(activity).statusID = mQueueInfo.queue_info_list[mQueueInfo.queue_info_list.size -1].status

        // The date and time are joined with a single space before TimeCal computes the difference
        // text.
        val diffTime = TimeCal().getDiffTime(mQueueInfo.queue_info_list[mQueueInfo.queue_info_list.size -1].create_date+" "+mQueueInfo.queue_info_list[mQueueInfo.queue_info_list.size -1].create_time)
        // A result that contains a minus sign hides the timeout label; any other result is shown
        // in it.
        if(diffTime.contains("-")) {
            findViewById<TextViewCustomRSU>(R.id.tvQueueTimeOut).visibility = View.GONE
        }else{
            findViewById<TextViewCustomRSU>(R.id.tvQueueTimeOut).visibility = View.VISIBLE
            findViewById<TextViewCustomRSU>(R.id.tvQueueTimeOut).text = diffTime
        }



        // Makes one HistoryLayout per entry and adds them in list order; every row's tap calls
        // onClicked without passing its entry.
        mQueueInfo.queue_info_list.map {
            HistoryLayout(activity,it,{
                onClicked()
            })
        }.forEach {
            findViewById<LinearLayout>(R.id.layoutHistory).addView(it)
        }
    }

    override fun onClick(v: View) {
        // Only the close button has this listener, so a tap on it is the only case that dismisses.
        if (v == findViewById<ImageButton>(R.id.btClose)) {
            dismiss()
        }
    }


}
