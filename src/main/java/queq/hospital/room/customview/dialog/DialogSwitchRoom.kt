/*
 * Shows a non-cancelable dialog that lists switchable rooms and, on confirm, either just closes or
 * asks the server to put the chosen room online. The confirm button gets its click listener only
 * when the adapter invokes its lambda, and each invocation replaces the previous listener, so the
 * latest picked room is the one sent. On a successful response with a non-empty token, the single
 * returned room is written to preferences, wrapped under a "multi_room" JSON array and handed to
 * the constructor callback as a MultiRoomList. The dialog then closes and the station's queue type
 * list is refetched into GlobalVar.
 */
package queq.hospital.room.customview.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.util.ArrayList

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.adapter.SwitchRoomItemAdapter
import queq.hospital.room.api.RequestUrl
import queq.hospital.room.api.TellerApi
import queq.hospital.room.api.helper.CheckResult
import queq.hospital.room.api.helper.TokenException
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.SwitchRoom
import queq.hospital.room.datarequest.Request_GetStationQueueTypeList
import queq.hospital.room.datarequest.Request_StationRoomList
import queq.hospital.room.dataresponse.MultiRoomList
import queq.hospital.room.dataresponse.ResponseRoomList
import queq.hospital.room.dataresponse.Response_GetStationQueueTypeList
import queq.hospital.room.dataresponse.RoomList
import queq.hospital.room.helper.PreferencesManager
import queq.hospital.room.utils.getDataConfigLanguage
import queq.hospital.room.utils.getSwitchRoomList
import queq.hospital.room.utils.material

import retrofit2.Call

import service.library.app.DialogCreate
import service.library.connection.ConnectService
import service.library.connection.listener.CallBack

/**
 * switchRoomsList goes to the adapter as is, and callBack receives the parsed MultiRoomList after
 * a successful switch.
 */
class DialogSwitchRoom(
    context: Context,
    private val switchRoomsList: ArrayList<SwitchRoom>,
    private val callBack: (MultiRoomList) -> Unit
) : Dialog(context) {
    /**
     * Assigned in init before setText is called, because setText and every alert button label read
     * from it.
     */
    private val string: DataConfigLanguage
    internal val pref: PreferencesManager
    private val switchRoomItemAdapter: SwitchRoomItemAdapter
    private val serviceNetworkConnect: ConnectService<TellerApi>

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_switch_room)

        // The transparent decor background lets the layout draw its own background, and the window
        // spans the full width with wrapped height.
        val window = window
        val decorView = window!!.decorView
        decorView.setBackgroundResource(android.R.color.transparent)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Back presses and outside touches do not close the dialog, so only btnClose, the confirm
        // branches or a successful switch dismiss it.
        this.setCancelable(false)

        string = getDataConfigLanguage(context)
        setText()
        findViewById<ImageButton>(R.id.btnClose).material(10)
        findViewById<Button>(R.id.buttonConfirm).material(10)
        pref = PreferencesManager(context)
        switchRoomItemAdapter = SwitchRoomItemAdapter(switchRoomsList) { request ->
            findViewById<Button>(R.id.buttonConfirm).setOnClickListener {
                val roomList = ArrayList<RoomList>()
                roomList.add(request)

                // Picking the room that is already current closes the dialog without any network
                // call.
                if (request.room_id == pref.currentRoomID){
                    this.dismiss()
                }else{
                    when{
                        (request.room_name == "" && request.station_id == 0) ->{
                            this.dismiss()
                        }else -> {
                            setRoomOnline(roomList)
                        }
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewStatus).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewStatus).adapter = switchRoomItemAdapter

        serviceNetworkConnect = ConnectService<TellerApi>(context, RequestUrl.getBaseUrl(context), TellerApi::class.java)

        findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
            this.dismiss()
        }
    }
    private fun setText() {
        findViewById<TextView>(R.id.txtSelectRoom).text = string.main_page.txt_switch_room
        findViewById<Button>(R.id.buttonConfirm).text = string.main_page.txt_switch_room_ok
    }

    /**
     * From the confirm button the list always holds exactly one room.
     */
    internal fun setRoomOnline(roomList:ArrayList<RoomList>) {
        val request = Request_StationRoomList()
        request.room_list = roomList

        serviceNetworkConnect.callService(serviceNetworkConnect.service().switchRoomOnline(pref.userToken, request), string.main_page.txt_ok,
            object : CallBack<ResponseRoomList> {
                override fun onSuccess(call: Call<ResponseRoomList>, v: ResponseRoomList?) {
                    if (v != null) {
                        try {
                            val code = v.return_code
                            if (CheckResult.checkSuccess(code)) {
                                val jsonArray = JsonArray()
                                val jsonObject = JsonObject()
                                // With an empty token nothing is stored, the callback is not
                                // called and the dialog stays open.
                                if(pref.userToken != ""){
                                    val isArray = v.room_list.isJsonArray
                                    // A missing or mistyped field is swallowed here, and the
                                    // fields are written in order, so a failure after room_id
                                    // leaves only the earlier preferences updated. If room_list is
                                    // not a one-element array, jsonObject stays empty and
                                    // preferences keep their old values.
                                    runCatching {
                                        if (isArray && v.room_list.size() == 1) {
                                            val obj = v.room_list[0].asJsonObject
                                            pref.currentRoomID = obj["room_id"].asInt
                                            pref.roomName = obj["room_name"].asString
                                            pref.stationID = obj["station_id"].asInt
                                            jsonArray.add(obj)
                                            jsonObject.add("multi_room", jsonArray)
                                        }
                                    }
                                    // Set even when the block above stored nothing.
                                    GlobalVar.changeMultiRoom = 1

                                    // The station name is overwritten only when the lookup returns
                                    // text, so an unknown station keeps the previous name.
                                    val stationName: String = getSwitchRoomList(pref.stationID)
                                    if (stationName.length>0){
                                        pref.stationName = stationName
                                    }

                                    // Gson maps the "multi_room" key onto MultiRoomList, and an
                                    // empty jsonObject gives an object without that data.
                                    val obj =  Gson().fromJson(jsonObject, MultiRoomList::class.java)
                                    //------------- call back function ---------------
                                    callBack(obj)
                                    this@DialogSwitchRoom.dismiss()
                                    // Runs after dismiss and uses stationID as possibly just
                                    // updated above.
                                    connectApiGetStationQueueTypeList(pref.stationID,pref.userToken)
                                }
                            } else {
                                // A non-success code shows the server's return_message and leaves
                                // the dialog open for another try.
                                AlertDialog.Builder(context)
                                    .setMessage(v.return_message)
                                    .setPositiveButton(string.main_page.txt_ok) { dialog, _ -> dialog.dismiss() }.show()
                            }
                        } catch (e : TokenException) {
                            // A TokenException raised in the block is only printed, so the user
                            // sees no message.
                            e.printStackTrace()
                        }
                    }
                }

                override fun onError(call: Call<ResponseRoomList>, t: Throwable) {
                    // Network failures show a generic not-connected alert, and no preference
                    // changes.
                    serviceNetworkConnect.showAlert(context.getString(R.string.text_dialog_notconnect), string.main_page.txt_ok)
                }
            })
    }

    private fun connectApiGetStationQueueTypeList(station_id: Int, token: String) {
        // The old data is cleared before the request, so after any failure GlobalVar holds no
        // queue types for the station.
        GlobalVar.deleteDataStationQueueTypeList()
        val request = Request_GetStationQueueTypeList(station_id)

        serviceNetworkConnect.callService(
            serviceNetworkConnect.service().getStationQueueTypeList(token, request),
            string.main_page.txt_ok,
            object : CallBack<Response_GetStationQueueTypeList> {
                override fun onSuccess(
                    call: Call<Response_GetStationQueueTypeList>,
                    v: Response_GetStationQueueTypeList?
                ) {
                    if (v != null) {
                        try {
                            // A failure code is turned into an exception so that it reaches the
                            // same alert as other errors in this block.
                            if (CheckResult.checkSuccess(v.return_code))
                                GlobalVar.dataStationQueueTypeList = v
                            else
                                throw Exception(v.return_message)
                        } catch (e : Exception) {
                            DialogCreate.Alert(context, e.message, string.main_page.txt_ok)
                            e.printStackTrace()
                        }
                    }
                }
                // Network errors are ignored here, which leaves the queue type data cleared.
                override fun onError(call: Call<Response_GetStationQueueTypeList>, t: Throwable) {
                }
            })
    }
}
