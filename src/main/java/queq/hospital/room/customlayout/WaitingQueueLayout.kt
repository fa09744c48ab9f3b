/*
 * Renders one room's waiting-queue bar: the room name, an open/closed toggle with a reason line,
 * and a grid of counts for each queue type. The constructors inflate the layout and build the
 * adapter. setRoomInit and setStatusRoom then push room state into the views, and updateLanguage
 * redraws from the stored status and the saved room name. Tapping the switch-room area loads the
 * online rooms, shows DialogSwitchRoom, and passes the chosen station to the OnClickDismiss
 * listener. The listener must be registered before a room is chosen, because its delegate throws
 * when read unset.
 */
package queq.hospital.room.customlayout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.hawk.Hawk

import kotlin.properties.Delegates

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.activity.LoginActivity
import queq.hospital.room.adapter.QueueTypeWaitingAdapter
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.TellerApi
import queq.hospital.room.api.helper.CheckResult
import queq.hospital.room.api.helper.TokenException
import queq.hospital.room.customview.dialog.DialogSwitchRoom
import queq.hospital.room.customview.widget.ToggleButtonCustomRSU
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.Room
import queq.hospital.room.datarequest.Request_Empty
import queq.hospital.room.datarequest.Request_StationRoomList
import queq.hospital.room.dataresponse.MultiRoomList
import queq.hospital.room.dataresponse.ResponseEndRoomStatusList
import queq.hospital.room.dataresponse.ResponseSwitchRoomList
import queq.hospital.room.helper.MultiStation
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.utils.checkReasonRoom
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.material

import retrofit2.Call

import service.library.app.DialogCreate
import service.library.connection.ConnectService
import service.library.connection.listener.CallBack

import timber.log.Timber

class WaitingQueueLayout : LinearLayout, View.OnClickListener {

    /**
     * Handed to the adapter by reference, so setTypeAmountQueue and setAdapter must keep the
     * adapter pointing at the current list.
     */
    private lateinit var listAmount: ArrayList<HashMap<String, Int>>
    private lateinit var adapter : QueueTypeWaitingAdapter
    /**
     * Last known room status: START (1) draws the toggle on, TEMP_END (-1) draws it temporarily
     * off, and any other value draws it off with text from checkReasonRoom.
     */
    private var status = 0

    /**
     * Reattached after every programmatic isChecked change, so it must be set before setRoomInit
     * or setStatusRoom for user toggles to reach it.
     */
    var onCheckedChangeListener: CompoundButton.OnCheckedChangeListener? = null
    /**
     * Delegates.notNull: reading this before setRoomInit throws IllegalStateException.
     */
    private var rooms : Room by Delegates.notNull()
    var tellerApi : ConnectService<TellerApi> by Delegates.notNull()
    private var pref : PreferencesManager by Delegates.notNull()
    /**
     * Read only inside the switch-room dialog callback; it throws if setOnClickUpdateQueueListener
     * was never called.
     */
    private var changeRoomListener: OnClickDismiss by Delegates.notNull()
    private var roomInfo : ResponseEndRoomStatusList.RoomStatusList? = null
    var multiStation : MultiStation by Delegates.notNull()
    /**
     * Its room_list is cleared when the chosen station has no rooms.
     */
    private val switchRooms = Request_StationRoomList()
    var string : DataConfigLanguage by Delegates.notNull()
    private var multiRoomIDList = ArrayList<Int>()

    companion object {
        val START = 1
        val TEMP_END = -1
    }

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        initialize()
    }

    /**
     * Order matters: the layout must be added before any findViewById, and listAmount and pref
     * must exist before setAdapter and the later setters use them.
     */
    private fun initialize() {
        val inflater = LayoutInflater.from(context)
        // Inflated with a null root, so the layout params are supplied explicitly in addView.
        val inflatedLayout = inflater.inflate(R.layout.view_layout_waiting_queue, null)
        addView(inflatedLayout, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        bindView()

        string = context.getDataConfigLanguage()
        setText()

        listAmount = ArrayList()
        pref = PreferencesManager(context)
        multiStation = MultiStation(context)
        findViewById<RelativeLayout>(R.id.switchRoom).material(10)

        setAdapter()
    }

    /**
     * Builds a fresh adapter each call over the current listAmount, with one grid column per queue
     * type, e.g. three types from GlobalVar give three columns.
     */
    private fun setAdapter() {
        adapter = QueueTypeWaitingAdapter(context)
        adapter.listAmount = listAmount
        findViewById<RecyclerView>(R.id.recyclerQueueType).layoutManager =
            GridLayoutManager(context, GlobalVar.getDataStationQueueTypeList(context).type_list.size)
        findViewById<RecyclerView>(R.id.recyclerQueueType).adapter = adapter
    }

    private fun bindView() {
        findViewById<RelativeLayout>(R.id.switchRoom).setOnClickListener(this)
    }

    /**
     * Blanks both toggle labels so the on, off or temp-off state is shown only by the background
     * drawable.
     */
    fun setText() {
        findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).textOn = ""
        findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).textOff = ""
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes the caller makes appear
     * on the next notify.
     */
    fun setTypeAmountQueue(listAmount: ArrayList<HashMap<String, Int>>) {
        this.listAmount = listAmount
        adapter.listAmount = this.listAmount
        adapter.notifyDataSetChanged()
    }

    /**
     * Saves the room name to preferences because updateLanguage later reads the name from there,
     * not from rooms.
     */
    fun setRoomInit(room: Room) {
        this.rooms = room
        pref.setRoomName(room.r_name)
        status = room.status
        setText()

        val roomName = rooms.r_name
        val reason = checkReasonRoom(status)
        string = context.getDataConfigLanguage()

        // Show only the part of the room name before the parenthesised suffix
        val pos = roomName.indexOf("(")
        // pos > 0 rather than >= 0, so a name that starts with "(" is shown whole, while "A2
        // (ENT)" becomes "A2"; trim drops any char up to a space.
        if (pos > 0) {
            findViewById<TextView>(R.id.textNumberRoom).text = roomName.substring(0, pos).trim { it <= ' ' }
        } else {
            findViewById<TextView>(R.id.textNumberRoom).text = roomName
        }

        findViewById<TextView>(R.id.textReasonClose).text = reason

        // Detaching the listener first keeps the programmatic isChecked change from firing
        // onCheckedChangeListener.
        findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).setOnCheckedChangeListener(null)
        findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).isChecked = rooms.status == START
        findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).setOnCheckedChangeListener(onCheckedChangeListener)

        // For any status other than START the reason from checkReasonRoom set above stays shown;
        // for TEMP_END the toggle_off background is then replaced by toggle_temp_off.
        if (status == START) {
            findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).setBackgroundResource(R.drawable.toggle_on)
            findViewById<TextView>(R.id.textReasonClose).text = string.main_page.waiting_bar.txt_toggle_open
        } else {
            findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).setBackgroundResource(R.drawable.toggle_off)
            if (status == TEMP_END) {
                findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).setBackgroundResource(R.drawable.toggle_temp_off)
            }
        }

        // Rebuilding the adapter also picks up the current queue-type count for the grid span.
        setAdapter()
    }

    /**
     * The selector drawable lets the toggle's checked state drive its look again, replacing a
     * fixed on or off background.
     */
    fun setCloseToggle() {
        findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).setBackgroundResource(R.drawable.toggle_selector)
    }

    /**
     * status is stored for any roomId, so a later updateLanguage uses it, but the views change
     * only when roomId equals the room saved as current in preferences.
     */
    fun setStatusRoom(roomInfo: ResponseEndRoomStatusList.RoomStatusList, roomId : Int) {
        this.roomInfo = roomInfo
        val boolStatus = roomInfo.statusId == START
        status = roomInfo.statusId

        if (roomId == pref.currentRoomID) {
            setText()

            findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).setOnCheckedChangeListener(null)
            findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).isChecked = boolStatus
            findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).setOnCheckedChangeListener(onCheckedChangeListener)
            // The selector is set first and then always overwritten below by toggle_on, toggle_off
            // or toggle_temp_off.
            findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).setBackgroundResource(R.drawable.toggle_selector)

            if (status == START) {
                findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).text = ""
                findViewById<TextView>(R.id.textReasonClose).text = string.main_page.waiting_bar.txt_toggle_open
                findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).setBackgroundResource(R.drawable.toggle_on)
            } else {
                findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).text = ""
                findViewById<TextView>(R.id.textReasonClose).text = checkReasonRoom(status)
                findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).setBackgroundResource(R.drawable.toggle_off)
                if (status == TEMP_END) {
                    findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).setBackgroundResource(R.drawable.toggle_temp_off)
                }
            }
        }
    }

    /**
     * Reloads strings from the given context, refreshes adapter texts, and redraws the toggle and
     * reason from the stored status, using the same rules as setStatusRoom.
     */
    fun updateLanguage(context: Context) {
        string = context.getDataConfigLanguage()

        adapter.setString()
        adapter.notifyDataSetChanged()
        Timber.e("updateLanguage : "+string.main_page.waiting_bar.txt_amount_queue)
        if (status == START) {
            findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).text = ""
            findViewById<TextView>(R.id.textReasonClose).text = string.main_page.waiting_bar.txt_toggle_open
            findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).setBackgroundResource(R.drawable.toggle_on)
        } else {
            findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).text = ""
            findViewById<TextView>(R.id.textReasonClose).text = checkReasonRoom(status)
            findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).setBackgroundResource(R.drawable.toggle_off)
            if (status == TEMP_END) {
                findViewById<ToggleButtonCustomRSU>(R.id.toggleQueue).setBackgroundResource(R.drawable.toggle_temp_off)
            }
        }

        // Uses the name saved by setRoomInit, trimmed at "(" in the same way.
        val name = pref.roomName
        val pos = name.indexOf("(")
        if (pos > 0) {
            findViewById<TextView>(R.id.textNumberRoom).text = pref.roomName.substring(0, pos).trim { it <= ' ' }
        } else {
            findViewById<TextView>(R.id.textNumberRoom).text = pref.roomName
        }
    }

    /**
     * switchRoom is the only view given this listener in bindView.
     */
    override fun onClick(v: View) {
        when (v) {
            findViewById<RelativeLayout>(R.id.switchRoom) -> getSwitchRoomList(v.context)
        }
    }

    /**
     * Creates a new ConnectService on each tap and requests the online rooms with the saved user
     * token; a null response is ignored.
     */
    private fun getSwitchRoomList(context: Context) {
        val connectService = ConnectService(context, RequestUrl.getBaseUrl(context), TellerApi::class.java)

        val request = Request_Empty()
        connectService.callService(
                connectService.service().roomOnline(pref.userToken, request),
                string.main_page.txt_ok,
                object : CallBack<ResponseSwitchRoomList> {
                    override fun onSuccess(call: Call<ResponseSwitchRoomList>, response: ResponseSwitchRoomList?) {
                        if (response != null) {
                            try {
                                if (CheckResult.checkSuccess(response.return_code)) {
                                    // The response is cached under "SwitchRoomList" only when it
                                    // lists at least one station.
                                    if (response.station_list.isNotEmpty()) Hawk.put("SwitchRoomList", response)

                                    // The lambda receives the station the user picked in the
                                    // dialog.
                                    DialogSwitchRoom(context, response.station_list) {
                                        var roomName = ""

                                        // Only a station with exactly one room sets the current
                                        // room ID and shows its name; with more than one room the
                                        // name stays blank and no room ID is set.
                                        if (it.multi_room.size == 1) {
                                            multiStation.setRoomID(it.multi_room[0].room_id)
                                            roomName = it.multi_room[0].room_name
                                        } else if (it.multi_room.size <= 1) {
                                            switchRooms.room_list.clear()
                                            roomName = ""
                                        }

                                        // Trimmed as in setRoomInit: "Room 5 (X-ray)" shows "Room 5".
                                        val pos = roomName.indexOf("(")
                                        if (pos > 0) {
                                            findViewById<TextView>(R.id.textNumberRoom).text = roomName.substring(0, pos).trim { it <= ' ' }
                                        } else {
                                            findViewById<TextView>(R.id.textNumberRoom).text = roomName
                                        }
                                        // The listener gets the station with an empty type string,
                                        // and the "getRoomList_V3" cache entry is then removed.
                                        changeRoomListener.updateQueue(it, "")
                                        Hawk.delete("getRoomList_V3")
                                    }.show()
                                } else {
                                    // Codes 9002 and 9003 map to the invalid-login text, and 9004
                                    // to the user-not-allowed text; any other code shows the
                                    // server's own message.
                                    val message = when (response.return_code) {
                                        "9002" -> string.login_page.txt_invalid_login
                                        "9003" -> string.login_page.txt_invalid_login
                                        "9004" -> string.login_page.txt_user_not_allow
                                        else -> response.return_message
                                    }
                                    DialogCreate.Alert(this@WaitingQueueLayout.context, message, string.main_page.txt_ok)
                                }
                            } catch (e: TokenException) {
                                e.printStackTrace()
                                invalidUserToken(response.return_message, context)
                            }
                        }
                    }

                    override fun onError(call: Call<ResponseSwitchRoomList>, t: Throwable) {

                    }
                }
        )
    }

    /**
     * OK clears all preferences, opens LoginActivity and finishes the current screen, so context
     * must be an Activity or the cast throws.
     */
    internal fun invalidUserToken(message: String, context: Context) {
        val builder = AlertDialog.Builder(this.context)
        builder.setMessage(message)
                .setPositiveButton(string.main_page.txt_ok) { dialog, which ->
                    PreferencesManager(context).clearPreferences()
                    val intent = Intent(context, LoginActivity::class.java)
                    context.startActivity(intent)
                    (context as Activity).finish()
                }.show()
    }

    /**
     * Must be called before the user picks a room in the switch-room dialog.
     */
    fun setOnClickUpdateQueueListener(listener: OnClickDismiss) {
        this.changeRoomListener = listener
    }

    /**
     * Implemented by the host to reload its queues after the user switches station.
     */
    interface OnClickDismiss {
        fun updateQueue(multiRoom: MultiRoomList, type: String)
    }
}
