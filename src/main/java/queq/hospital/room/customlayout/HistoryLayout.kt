/*
 * Builds one row of queue history for a single Response_QueueInfoList entry. The constructor
 * inflates the item layout, keeps its child views, and fills them from the entry once; nothing
 * updates the row afterwards. The status code picks the icon and which timestamp goes after the
 * room name. Tapping the room name runs the onClick lambda passed in.
 */
package queq.hospital.room.customlayout

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import queq.hospital.room.R
import queq.hospital.room.customview.widget.TextViewCustomRSU
import queq.hospital.room.dataresponse.Response_QueueInfoList

/**
 * onClick is attached only to the room name text, not to the whole row.
 */
class HistoryLayout(activity: Activity, private val mQueueInfoList: Response_QueueInfoList, private var onClick: () -> Unit) : LinearLayout(activity) {
    private lateinit var ivStationSelect: ImageView
    private lateinit var tvStationName: TextViewCustomRSU
    private lateinit var tvRoomName: TextViewCustomRSU
    private lateinit var lineRoomName: LinearLayout

    init {
        init()
    }

    private fun init() {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.view_item_history, null)
        ivStationSelect = view.findViewById<ImageView>(R.id.ivStationSelect)
        tvStationName = view.findViewById<TextViewCustomRSU>(R.id.tvStationName)
        tvRoomName = view.findViewById<TextViewCustomRSU>(R.id.tvRoomName)
        lineRoomName = view.findViewById<LinearLayout>(R.id.lineRoomName)
        // Must run after the findViewById lookups, because setContent reads the lateinit views and
        // would throw if they were unassigned.
        setContent()
        addView(view, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT))
    }

    private fun setContent() {
        // An empty room name hides the whole room line, including its timestamp.
        if (mQueueInfoList.room_name.isEmpty()) {
            lineRoomName.visibility = View.GONE
        } else {
            lineRoomName.visibility = View.VISIBLE
        }

        var mLogTime = ""
        // Statuses 90 and 91 show commit_time, while 10, 14 and any other code show update_time;
        // each case sets its own icon.
        when (mQueueInfoList.status) {
            10 -> {
                ivStationSelect.setImageResource(R.drawable.send_queue_icon)
                mLogTime = mQueueInfoList.update_time
            }
            14 -> {
                ivStationSelect.setImageResource(R.drawable.change_icon)
                mLogTime = mQueueInfoList.update_time
            }
            90 -> {
                ivStationSelect.setImageResource(R.drawable.ic_check_success)
                mLogTime = mQueueInfoList.commit_time
            }
            91 -> {
                ivStationSelect.setImageResource(R.drawable.cancel_icon)
                mLogTime = mQueueInfoList.commit_time
            }
            else -> {
                ivStationSelect.setImageResource(R.drawable.other_icon)
                mLogTime = mQueueInfoList.update_time
            }
        }

        tvStationName.text = mQueueInfoList.station_name

        tvRoomName.text = mQueueInfoList.room_name
        tvRoomName.setOnClickListener {
            onClick()
        }

        // For example, room "A1" with time "10:30" shows "A1, (10:30)", and an empty time shows
        // just "A1".
        if (mLogTime.length > 0) {
            tvRoomName.text = mQueueInfoList.room_name + ", (" + mLogTime + ")"
        } else {
            tvRoomName.text = mQueueInfoList.room_name
        }
    }
}
