/*
 * Shows queue statistics either for the current room or for the whole station, depending on
 * pref.roomInfo, with labels taken from the localized string tables. onCreate builds the layout
 * and calls init, which makes the first request; the swipe gesture repeats it. Each API success
 * handler shows its own panel, hides the other, fills the counts and attaches a newly built
 * adapter to the shared recycler view. A TokenException raised while checking the result shows the
 * server message and then opens the login screen, while a failed call only marks the header as
 * disconnected. The header's listener is registered in onStart and released in onStop.
 */
package queq.hospital.room.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlin.properties.Delegates
import queq.hospital.room.R
import queq.hospital.room.adapter.MultiCounterRoomAdapter
import queq.hospital.room.adapter.MultiCounterStationAdapter
import queq.hospital.room.api.helper.CheckResult
import queq.hospital.room.api.helper.TokenException
import queq.hospital.room.checkDate
import queq.hospital.room.customlayout.HeaderLayout
import queq.hospital.room.datamodel.GetSTATRoom_V2
import queq.hospital.room.datamodel.GetSTATStation
import queq.hospital.room.datamodel.Request_RoomList_V2
import queq.hospital.room.datarequest.Request_GetSTATRoom_V2
import queq.hospital.room.utils.material
import retrofit2.Call
import service.library.connection.listener.CallBack
import timber.log.Timber

class MultiCounterActivity : BaseActivity(), View.OnClickListener, HeaderLayout.OnHeaderListener {
    /**
     * Delegates.notNull makes any read before the first assignment throw IllegalStateException;
     * both adapters are assigned only inside the success handlers, and each successful load
     * assigns a new one.
     */
    private var multiCounterRoomAdapter: MultiCounterRoomAdapter by Delegates.notNull()
    private var multiCounterStationAdapter: MultiCounterStationAdapter by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_counter)

        findViewById<ImageButton>(R.id.ibtBackCounter).material(10)

        // init runs refresh, so the first request starts before setHeaderListener attaches this
        // activity as the header listener.
        init()
        setHeaderListener(this, this)

        setText()
        //check date
        val month = SimpleDateFormat("M").format(Date())
        val day = SimpleDateFormat("dd").format(Date())
        val convertM = checkDate(month)
        val year = SimpleDateFormat("yyyy").format(Date())
        // The replacements run in order: M first, then Dd, then Y. Each one is case-sensitive and
        // replaces every occurrence, so the text inserted for M is also scanned by the two later
        // replacements.
        findViewById<TextView>(R.id.tvDate).text = string.room_page.txt_date!!.replace("M", convertM).replace("Dd", day)
                .replace("Y", year)
    }

    private fun setText() {
        findViewById<TextView>(R.id.txtCounter).text = string.room_page.txt_title_counter
        findViewById<TextView>(R.id.textDone).text = string.room_page.txt_finish
        findViewById<TextView>(R.id.textWait).text = string.room_page.txt_wait
        findViewById<TextView>(R.id.txtQueueType).text = string.room_page.txt_type_queue
        findViewById<TextView>(R.id.txtBookMobile).text = string.room_page.txt_book_queue_mobile
        findViewById<TextView>(R.id.txtBookStation).text = string.room_page.txt_book_queue_counter
        findViewById<TextView>(R.id.textAllQueue).text = string.room_page.txt_all_queue_counter
    }

    private fun init() {
        super.initialize()

        // The first load happens here, so statistics are requested as soon as the activity is
        // created.
        refresh()
        findViewById<HeaderLayout>(R.id.header).setHospitalData(true)

        findViewById<ImageButton>(R.id.ibtBackCounter).setOnClickListener(this)
        // The spinner is cleared as soon as refresh() returns, not when a response arrives. If
        // roomInfo matches neither mode, the gesture does nothing but log.
        findViewById<SwipeRefreshLayout>(R.id.refreshCounter).setOnRefreshListener {
            refresh()
            findViewById<SwipeRefreshLayout>(R.id.refreshCounter).isRefreshing = false
        }
    }

    override fun onClick(v: View) {
        when (v) {
            // Compares by view identity with the back button looked up again by id; clicks from
            // any other view are ignored.
            findViewById<ImageButton>(R.id.ibtBackCounter) -> finish()
        }
    }

    override fun finish() {
        super.finish()
        // The transition is applied after every finish, including the one that follows the token
        // dialog.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

    override fun onStart() {
        // Registration happens before super.onStart and is undone in onStop, so the header is
        // registered only while the activity is started.
        findViewById<HeaderLayout>(R.id.header).setRegister()
        super.onStart()
    }

    override fun onStop() {
        findViewById<HeaderLayout>(R.id.header).setUnRegister()
        super.onStop()
    }

    /**
     * A null value is treated the same as false, so it shows the disconnected state.
     */
    override fun shareHeader(isConnect: Boolean?) {
        if (isConnect == true) {
            findViewById<HeaderLayout>(R.id.header).checkConnection(true)
        } else {
            findViewById<HeaderLayout>(R.id.header).checkConnection(false)
        }
    }

    private fun refresh() {
        // Only the exact strings "room" and "all" start a request. Any other value, including
        // null, just logs it and leaves the views as they are.
        when (pref.roomInfo) {
            "room" -> connectApiGetSTATRoom_V2()
            "all" -> connectApiGetSTATStation()
            else -> { Timber.d("roomInfo : else " + pref.roomInfo) }
        }
    }

    private fun connectApiGetSTATRoom_V2() {
        // The request carries a single entry made of the current room id and the station id.
        val lstRoom = ArrayList<Request_RoomList_V2>()
        val roomList = Request_RoomList_V2().apply {
            this.room_id = pref.currentRoomID
            this.station_id = pref.stationID
        }
        lstRoom.add(roomList)

        tellerApi.callService(
                tellerApi.service().getSTATRoom_V2(pref.userToken, Request_GetSTATRoom_V2(lstRoom)),
                string.main_page.txt_ok, object : CallBack<GetSTATRoom_V2> {
            override fun onSuccess(call: Call<GetSTATRoom_V2>, response: GetSTATRoom_V2) {
                try {
                    // If checkSuccess returns false, nothing on screen changes. If it throws
                    // TokenException, the catch below handles it and this block is skipped.
                    if (CheckResult.checkSuccess(response.return_code!!)) {
                        findViewById<RelativeLayout>(R.id.lineQueueRoom).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.lineQueueStation).visibility = View.GONE

                        findViewById<TextView>(R.id.txtRoomStation).text = pref.roomName
                        // Every "X" in the template becomes the total. For example, a template "X
                        // queues" with 12 queues in total shows "12 queues".
                        findViewById<TextView>(R.id.queueAll).text = string.room_page.txt_queue_all!!
                                .replace("X", response.num_queues_all.toString())//num_queues_all

                        findViewById<TextView>(R.id.textNumDone).text = response.num_queues_done.toString()
                        findViewById<TextView>(R.id.textNumWait).text = response.num_queues_wait.toString()

                        // A new adapter and layout manager replace the previous ones on each
                        // successful refresh, rather than updating the existing list.
                        multiCounterRoomAdapter = MultiCounterRoomAdapter(this@MultiCounterActivity, response)
                        findViewById<RecyclerView>(R.id.recyclerCounter).layoutManager = LinearLayoutManager(this@MultiCounterActivity)
                        findViewById<RecyclerView>(R.id.recyclerCounter).adapter = multiCounterRoomAdapter
                    }
                } catch (e: TokenException) {
                    e.printStackTrace()
                    // The dialog shows the server's return_message. Pressing OK starts
                    // LoginActivity and finishes this screen, which also plays the slide-out
                    // transition.
                    AlertDialog.Builder(this@MultiCounterActivity).setMessage(response.return_message)
                            .setPositiveButton(string.main_page.txt_ok , { _, _ ->
                                startActivity(Intent(this@MultiCounterActivity, LoginActivity::class.java))
                                finish()
                            }).show()
                }
            }

            override fun onError(call: Call<GetSTATRoom_V2>, t: Throwable) {
                // Only the header changes on failure; the counts and list keep whatever was last
                // loaded.
                findViewById<HeaderLayout>(R.id.header).checkConnection(false)
            }

        })
    }

    private fun connectApiGetSTATStation() {
        val lstRoom = ArrayList<Request_RoomList_V2>()
        val roomList = Request_RoomList_V2().apply {
            // A room_id of 0 together with the station id asks for station-wide figures. The
            // request uses the same wrapper type as the room call but goes to getSTATStation.
            this.room_id = 0
            this.station_id = pref.stationID
        }
        lstRoom.add(roomList)

        tellerApi.callService(
                tellerApi.service().getSTATStation(pref.userToken, Request_GetSTATRoom_V2(lstRoom)),
                string.main_page.txt_ok, object : CallBack<GetSTATStation> {
            override fun onSuccess(call: Call<GetSTATStation>, response: GetSTATStation) {
                try {
                    // The result handling is the same as in the room call: a false check leaves
                    // the views unchanged, and a TokenException goes to the catch below.
                    if (CheckResult.checkSuccess(response.return_code!!)) {
                        findViewById<LinearLayout>(R.id.lineQueueStation).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.lineQueueRoom).visibility = View.GONE

                        findViewById<TextView>(R.id.txtRoomStation).text = pref.stationName
                        // The split between mobile bookings and station bookings exists only in
                        // the station panel; the room panel shows done and waiting counts instead.
                        findViewById<TextView>(R.id.queueMobile).text = response.num_queues_mobile.toString()
                        findViewById<TextView>(R.id.queueStation).text = response.num_queues_station.toString()
                        findViewById<TextView>(R.id.queueAll).text = string.room_page.txt_queue_all!!
                                .replace("X", response.num_queues_all.toString())//num_queues_all

                        // As in the room view, every successful load builds a new adapter over the
                        // whole response and replaces the previous one.
                        multiCounterStationAdapter = MultiCounterStationAdapter(this@MultiCounterActivity, response)
                        findViewById<RecyclerView>(R.id.recyclerCounter).layoutManager = LinearLayoutManager(this@MultiCounterActivity)
                        findViewById<RecyclerView>(R.id.recyclerCounter).adapter = multiCounterStationAdapter
                    }
                } catch (e: TokenException) {
                    e.printStackTrace()
                    AlertDialog.Builder(this@MultiCounterActivity).setMessage(response.return_message)
                            .setPositiveButton(string.main_page.txt_ok , { _, _ ->
                                startActivity(Intent(this@MultiCounterActivity, LoginActivity::class.java))
                                finish()
                            }).show()
                }
            }

            // As with the room call, a failure changes only the connection indicator and leaves
            // the panels as they were.
            override fun onError(call: Call<GetSTATStation>, t: Throwable) {
                findViewById<HeaderLayout>(R.id.header).checkConnection(false)
            }

        })
    }
}
