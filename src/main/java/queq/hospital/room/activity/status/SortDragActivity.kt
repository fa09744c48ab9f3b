/*
 * Hosts one of three drag-to-sort fragments in a single container. The fragment is chosen by the
 * shared companion value status, not by anything in the intent. open puts four serializable
 * arguments into the intent, starts the activity and only then sets status. onCreate later reads
 * all four extras back and builds the fragment for that status. Because status lives in the
 * companion object it is process-wide, so it holds whatever the most recent open call passed.
 */
package queq.hospital.room.activity.status

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import queq.hospital.room.R
import queq.hospital.room.activity.BaseActivity
import queq.hospital.room.activity.status.room.SortDragRoomFragment
import queq.hospital.room.activity.status.room.TransferRoomArgument
import queq.hospital.room.activity.status.station.SortDragStationFragment
import queq.hospital.room.activity.status.station.TransferStationArgument
import queq.hospital.room.activity.status.update.QueueStatusArgument
import queq.hospital.room.activity.status.update.SortDragStatusFragment
import queq.hospital.room.activity.status.update.TextArgument

import timber.log.Timber

class SortDragActivity : BaseActivity() {




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_container)

        // Runs on every creation: the fragments get their data only from their constructors, so
        // one that the fragment manager restores after recreation is replaced by a new one here.
        Timber.d("SortDragActivity : $status")
        // Each extra is cast with a non-null as, so if any of the four is absent the cast throws.
        // All four must be supplied, even though each fragment uses only one of the first three
        // plus textArgument.
        val argumentQueue = intent?.getSerializableExtra(ARGS_QUEUE_STATUS_ARGUMENT) as QueueStatusArgument
        val argumentRoom = intent?.getSerializableExtra(ARGS_QUEUE_ROOM_ARGUMENT) as TransferRoomArgument

        val argumentStation = intent?.getSerializableExtra(ARGS_QUEUE_STATION_ARGUMENT) as TransferStationArgument

        val textArgument = intent?.getSerializableExtra(ARGS_QUEUE_TEXT_ARGUMENT) as TextArgument


        // 0 sorts statuses, 1 sorts rooms, anything else sorts stations
        when (status) {
            0 ->
                replaceFragment(
                    SortDragStatusFragment(argumentQueue,textArgument)
                )

            1 ->
                replaceFragment(
                    SortDragRoomFragment(argumentRoom,textArgument)
                )

            else ->
                replaceFragment(
                    SortDragStationFragment(argumentStation,textArgument)
                )
        }

    }

    /**
     * replace removes whatever sits in contentContainer, including a restored fragment, before
     * adding the new one. All three fragment kinds share the one tag.
     */
    private fun replaceFragment(fragment : Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.contentContainer, fragment, "QueueStatusFragment")
            .commit()
    }

    companion object {
        const val ARGS_QUEUE_STATUS_ARGUMENT = "queue_status_argument"
        const val ARGS_QUEUE_ROOM_ARGUMENT = "queue_room_argument"
        const val ARGS_QUEUE_STATION_ARGUMENT = "queue_station_argument"
        const val ARGS_QUEUE_TEXT_ARGUMENT = "queue_text_argument"

        /**
         * Defaults to 0, the status sorter, if open has not run in this process.
         */
        var status : Int = 0


        @JvmStatic fun open(context: Context, argumentQueue: QueueStatusArgument, argumentRoom: TransferRoomArgument, argumentStation: TransferStationArgument, textArgument: TextArgument, status: Int) {
            val intent = Intent(context, SortDragActivity::class.java)

            intent.putExtra(ARGS_QUEUE_STATUS_ARGUMENT,argumentQueue)
            intent.putExtra(ARGS_QUEUE_ROOM_ARGUMENT,argumentRoom)
            intent.putExtra(ARGS_QUEUE_STATION_ARGUMENT,argumentStation)
            intent.putExtra(ARGS_QUEUE_TEXT_ARGUMENT,textArgument)
            context.startActivity(intent)

            // Set after startActivity yet still in time, since the new activity's onCreate runs on
            // the main thread only after this call returns.
            SortDragActivity.status = status

        }
    }
}
