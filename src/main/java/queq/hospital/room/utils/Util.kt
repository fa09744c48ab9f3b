/*
 * Top-level helpers for the room screen. Most map a numeric id to a display name by scanning a
 * list stored with Hawk, and return an empty string when nothing matches. Others set hide flags on
 * status, room and station lists, and sort, colour and prioritise queues from the station queue
 * type list in GlobalVar. The save functions keep one entry per room and station pair under a
 * "Section" key: each reads the current stored list, rebuilds or edits it and writes it back. The
 * extension forms at the end only forward to the plain functions.
 */
package queq.hospital.room.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.thekhaeng.pushdownanim.PushDownAnim

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import queq.hospital.room.GlobalVar
import queq.hospital.room.R
import queq.hospital.room.datamodel.CustomerLevelList
import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.DataConfigLanguageHospital
import queq.hospital.room.datamodel.ModelRoom
import queq.hospital.room.datamodel.ModelStation
import queq.hospital.room.datamodel.ModelStatus
import queq.hospital.room.datamodel.Queue
import queq.hospital.room.datamodel.ResponseGetPatientTypeMasterList
import queq.hospital.room.datamodel.RoomData
import queq.hospital.room.datamodel.StationData
import queq.hospital.room.datamodel.StatusData
import queq.hospital.room.datamodel.StatusMaster
import queq.hospital.room.dataresponse.ResponseEndRoomStatusList
import queq.hospital.room.dataresponse.ResponseSwitchRoomList

import timber.log.Timber

/**
 * One shared Gson instance, used by getDataConfigLanguage and handed out by getGson, so callers do
 * not each build their own.
 */
private val gson: Gson = Gson()

/**
 * Parses a raw resource as JSON into dataClass by streaming it straight into Gson, without reading
 * the whole file into a String first.
 */
inline fun <reified T> Context.getJson(jsonFileRes: Int, dataClass: Class<T>): T {
    val ins: InputStream = resources.openRawResource(jsonFileRes)
    val fileContent = BufferedReader(InputStreamReader(ins))
    val gson = Gson()
    return gson.fromJson(fileContent, dataClass)
}

/**
 * Turns null into an empty string, so string comparisons and date parsing elsewhere never get
 * null.
 */
fun checkStringNull(message: String?): String = message ?: ""

/**
 * Sets the flag in place on every entry whose status matches, so all duplicates change, and
 * returns the same list object cast to ArrayList; callers that still hold the list see the change.
 */
fun setDataStatusIsShowItem(isHideItem:Boolean, status:Int, list:List<StatusData>):ArrayList<StatusData>{
    for (i in list.indices){
        if (list[i].status == status){
            list[i].isHideItem = isHideItem
            Timber.d("setDataStatusIsShowItem 1: $status ,${list[i].status}, $isHideItem ")
        }
    }
    return list as ArrayList<StatusData>
}
/**
 * Works like setDataStatusIsShowItem, matching on roomId.
 */
fun setDataRoomIsShowItem(isHideItem:Boolean, roomID:Int, list:List<RoomData>):ArrayList<RoomData>{
    for (i in list.indices){
        if (list[i].roomId == roomID){
            list[i].isHideItem = isHideItem
            Timber.d("setDataStatusIsShowItem 1: $roomID ,${list[i].roomId}, $isHideItem ")
        }
    }
    return list as ArrayList<RoomData>
}
/**
 * Works like setDataStatusIsShowItem, matching on stationId.
 */
fun setDataStationIsShowItem(isHideItem:Boolean, stationID:Int, list:List<StationData>):ArrayList<StationData>{
    for (i in list.indices){
        if (list[i].stationId == stationID){
            list[i].isHideItem = isHideItem
            Timber.d("setDataStatusIsShowItem 1: $stationID ,${list[i].stationId}, $isHideItem ")
        }
    }
    return list as ArrayList<StationData>
}
/**
 * Copies the hide flags from GlobalVar.responseStatusList into a newly fetched list, pairing
 * entries by position. A flag carries over only where both lists hold the same status at the same
 * index, so reordered entries keep their new default.
 */
fun setNewDataStatusIsShowItem(newList:List<StatusData>):ArrayList<StatusData>{
    val storedList = GlobalVar.responseStatusList
    for (i in newList.indices){
        if (storedList[i].status == newList[i].status){
            newList[i].isHideItem = storedList[i].isHideItem
        }
    }
    return newList as ArrayList<StatusData>
}

/**
 * Returns the statusName of the first stored end-room status whose statusId equals status. It
 * returns "" when the stored response or its list is absent, or when no id matches.
 */
fun checkReasonRoom(status :Int):String {
    return Hawk.get<ResponseEndRoomStatusList>("ResponseEndRoomStatusList")?.roomStatusList?.let { itList ->
        for (i in itList.indices) {
            if (status == itList[i].statusId) {
                return itList[i].statusName!!
            }
        }
        ""
    } ?: ""
}

/**
 * Puts the configured words for the units into a time text, for example "1 hrs 5 mins" becomes the
 * configured hours and minutes words. The "hrs" replacement runs only when the text contains
 * "hrs".
 */
fun checkFormatTime(time:String, string: DataConfigLanguage):String{
    return if (time.contains("hrs")){
        time.replace("mins",string.main_page.adapter_queue.txt_time_mins!!).replace("hrs",string.main_page.adapter_queue.txt_time_hrs!!)
    }else
        time.replace("mins",string.main_page.adapter_queue.txt_time_mins!!)
}

/**
 * Always parses the bundled R.raw.data_config first, even when a saved copy then replaces it.
 */
fun getDataConfigLanguage(context: Context): DataConfigLanguage {
    val ins: InputStream = context.resources.openRawResource(R.raw.data_config)
    val data = BufferedReader(InputStreamReader(ins))
    var config = gson.fromJson(data, DataConfigLanguage::class.java)

    // A saved configuration takes precedence over the bundled one
    val savedConfig = Hawk.get<DataConfigLanguage>("DataConfigLanguage")
    if (savedConfig != null){
        config = savedConfig
    }
    return config
}

/**
 * Looks up the station name for a station id in the stored switch-room list, returning "" for an
 * empty list or an unknown id.
 */
fun getSwitchRoomList(id: Int): String {
    Timber.d("updateQueue 1: $id")
    val list = Hawk.get<ResponseSwitchRoomList>("SwitchRoomList")
    if (list.station_list.isNotEmpty()) {
        for (i in 0 until list.station_list.size) {
            if (list.station_list.get(i).station_id == id) {
                Timber.d("updateQueue 3: $id - ${list.station_list.get(i).station_name}")
                return list.station_list.get(i).station_name
            }
        }
    }
    return ""
}

/**
 * Maps a status id to its name from the stored status master list, taking the first match.
 */
fun getStatusMasterList(status:Int):String{
    val list: ArrayList<StatusMaster> = Hawk.get("getStatusMasterList")
    if (list.isNotEmpty()) {
        for (i in 0 until list.size) {
            if (status == list.get(i).status_id) {
                Timber.d("isHideItem 2: ${list[i].status_name}")
                return  list[i].status_name
            }
        }
    }
    return ""
}

/**
 * Maps a customer level id to its name in the same way, from the stored customer level list.
 */
fun getStatusCustomerLevelMasterList(status:Int):String{
    val list: ArrayList<CustomerLevelList> = Hawk.get("getCustomerLevelMasterList")
    if (list.isNotEmpty()) {
        for (i in 0 until list.size) {
            if (status == list.get(i).queue_customer_level_id) {
                return  list[i].queue_customer_level_name
            }
        }
    }
    return ""
}

/**
 * Returns the link of the first hospital language entry whose code equals langCode, or "" if none
 * has it.
 */
fun checkLinkLanguage(langCode: String):String{
    val hospitalInfo = Hawk.get<DataConfigLanguageHospital>("DataConfigLanguageHospital")
    for (i in hospitalInfo.lang.indices){
        if (hospitalInfo.lang.get(i).code == langCode){
            return hospitalInfo.lang.get(i).link
        }
    }
    return ""
}

/**
 * Removes every ";", then splits on the literal text "comma" and drops trailing empty pieces. For
 * example "A;commaB" becomes "AcommaB" and then ["A", "B"].
 */
fun checkHn(hn: String):Array<String> {
    return hn.replace(";", "").split(Regex("comma")).dropLastWhile {
        it.isEmpty()
    }.toTypedArray()
}

/**
 * Maps a patient key to its name from the stored patient type list; a missing list or an unknown
 * key gives "".
 */
fun getPatientTypeMasterList(status:Int):String{
    val list: ResponseGetPatientTypeMasterList? = Hawk.get("getPatientTypeMasterList")
    if (list != null) {
        for (i in 0 until list.language_list.size) {
            if (status == list.language_list.get(i).patient_key) {
                return  list.language_list[i].name
            }
        }
    }
    return ""
}
/**
 * Falls back to a fresh View when nothing has focus, so a window token can always be read without
 * a null check.
 */
fun hideKeyboard(activity: Activity) {
    val view = activity.currentFocus ?: View(activity)
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken,0)
}

/**
 * Compares the upper-cased queue type with each configured prefix, so "a" matches "A". When
 * several types match, the last one sets priority_no; with no match the queue keeps its current
 * value.
 */
fun setPriorityNumber(queue: Queue, context: Context){
    for(type in GlobalVar.getDataStationQueueTypeList(context).type_list) {
        if (checkStringNull(queue.q_type).uppercase(Locale.getDefault()) == type.queue_type_prefix) {
            queue.priority_no = type.priority_no
        }
    }
}

fun checkCodeColor(type: String, context: Context): String {
    val list = GlobalVar.getDataStationQueueTypeList(context).type_list
    // Fallback colours need a non-empty type list; an empty list gives black whatever the type.
    Timber.d("checkCodeColor 2: ${list.size}")
    if (list.size > 0) {
        // The configured type whose prefix matches supplies its own colour. Any other prefix falls
        // back to the fixed palette, and an empty type list gives black.
        val own = list.firstOrNull { it.queue_type_prefix == type }
        // A matching type with an empty color string also takes the fixed palette instead of its
        // own colour.
        return if (own != null && own.color != "") {
            own.color
        }else{
            when (type) {
                "Q" -> "#C57DFF"
                "A" -> "#48B687"
                "B" -> "#4EA7C6"
                "C" -> "#fbaf41"
                "D" -> "#B81D2B"
                else -> "#4EA7C6"
            }
        }
    }else{
        return "#000000"
    }
}
//Function to sort ArrayList using Comparator
fun sortByTime(queue: ArrayList<Queue>):ArrayList<Queue>{
    // Sorts in place on the time of day parsed as HH:mm:ss, so "09:05:00" comes before "10:00:00".
    // A new formatter is built for each comparison.
    queue.sortWith(object : Comparator<Queue> {
        override fun compare(o1: Queue, o2: Queue): Int {
            return try {
                val f = SimpleDateFormat("HH:mm:ss")
                val d = f.parse(checkStringNull(o1.time ))
                val f2 = SimpleDateFormat("HH:mm:ss")
                val d2 = f2.parse(checkStringNull(o2.time ))
                d.compareTo(d2)
            } catch (e: ParseException) {
                0
            }

        }
    })
    return queue
}


fun sortAddNewQueue(queue: ArrayList<Queue>){

    try {

        // Sorts in place by priority_no compared as text, in descending order because the
        // arguments are swapped. Text order means "2" sorts before "10", since "2" is greater than
        // "1".
        queue.sortWith { t2, t1 -> t1.priority_no.toString().compareTo(t2.priority_no.toString()) }

    }catch (e:Exception){
        e.printStackTrace()
    }
}

/**
 * Counts queues whose q_type equals type exactly, case included.
 */
fun getQueueAmountQueueType(queue: ArrayList<Queue>, type: String):Int{
    return queue.filter { it.q_type == type }.size
}

/**
 * Builds a summary such as "A(1), B(2)" from each prefix and its priority; the substring strips
 * the trailing ", ", and an empty type list gives "".
 */
fun getTypeList(context: Context):String{
    var answer = ""
    for(type in GlobalVar.getDataStationQueueTypeList(context).type_list) {
        answer += "${type.queue_type_prefix}(${type.priority_no}), "
    }
    return if (answer.isNotEmpty()){
        answer.substring(0, answer.length - 2)
    }else{
        answer
    }
}

/**
 * Gives the view a push-down animation that scales it to 0.87 while pressed.
 */
fun material(id: View, radius : Int){
    PushDownAnim.setPushDownAnimTo(id).setScale(0, 0.87f)
}

fun getGson():Gson{
    return gson
}
/**
 * Only runs when isSteal is false. It keeps one ModelStatus per room in GlobalVar.multiStatusData
 * and under the "getStatusListSection" key.
 */
fun saveStatus(room_id :Int, s_id :Int, isSteal :Boolean, list: MutableList<StatusData>){
    val listModelStatus :ArrayList<ModelStatus> = ArrayList()
    val storageStatus : ArrayList<ModelStatus>? = Hawk.get("getStatusListSection")
    if (!isSteal){
        if (storageStatus!= null && storageStatus.isNotEmpty()){
            if (storageStatus.size > 0){
                // With nothing in memory yet, the stored list is replaced by a list holding only
                // this room.
                if (GlobalVar.multiStatusData.isNullOrEmpty()){
                    listModelStatus.add(
                        ModelStatus(
                            room_id,
                            s_id,
                            list
                        )
                    )
                    GlobalVar.multiStatusData = listModelStatus
                    Hawk.put("getStatusListSection", GlobalVar.multiStatusData)
                }else{
                    // Multi-room mode adds a room that is not stored yet and returns. For a room
                    // already stored, its entry is removed and appended again with the new data,
                    // so it moves to the end of the list.
                    if(GlobalVar.changeMultiRoom == 1) {
                        if (storageStatus.any { element -> element.r_id == room_id }.not()) {
                            storageStatus.add(
                                ModelStatus(
                                    room_id,
                                    s_id,
                                    list
                                )
                            )
                            GlobalVar.multiStatusData = storageStatus
                            Hawk.put("getStatusListSection", GlobalVar.multiStatusData)
                            return
                        }
                        for (storageIndex in GlobalVar.multiStatusData.indices){
                            if (GlobalVar.multiStatusData[storageIndex].r_id == room_id){
                                storageStatus.remove(storageStatus[storageIndex])
                                storageStatus.add(
                                    ModelStatus(
                                        room_id,
                                        s_id,
                                        list
                                    )

                                )

                                GlobalVar.multiStatusData = storageStatus
                                Hawk.put("getStatusListSection", GlobalVar.multiStatusData)
                            }
                        }
                    }else{
                        listModelStatus.add(
                            ModelStatus(
                                room_id,
                                s_id,
                                list
                            )
                        )
                        GlobalVar.multiStatusData = listModelStatus
                        Hawk.put("getStatusListSection", GlobalVar.multiStatusData)
                    }
                }
            }else{
                listModelStatus.add(
                    ModelStatus(
                        room_id,
                        s_id,
                        list
                    )
                )
            }
        }else{
            // With no stored list yet, the first entry is saved to Hawk but
            // GlobalVar.multiStatusData is left unchanged.
            listModelStatus.add(
                ModelStatus(
                    room_id,
                    s_id,
                    list
                )
            )
            Hawk.put("getStatusListSection", listModelStatus)
        }
    }
}

/**
 * Rebuilds the whole list of stored room sections and writes it back. The entry for this room and
 * station pair gets the given list, and every other entry is copied unchanged.
 */
fun saveRoom(room_id :Int, s_id :Int, list: List<RoomData>){
    val listModelRoom :ArrayList<ModelRoom> = ArrayList()
    val storageRoom : ArrayList<ModelRoom>? = Hawk.get("getRoomList_V3Section")
    val storedRooms : ArrayList<RoomData>? = Hawk.get("getRoomList_V3")
    if (storageRoom!= null){
        if (storageRoom.size > 0){
            // If the pair is not stored yet, a new entry is put first. It holds the full list
            // stored under "getRoomList_V3", not the given list, so that key must already be set.
            if (storageRoom.any { element -> element.s_id == s_id && element.r_id == room_id }.not()){
                listModelRoom.add(
                    ModelRoom(
                        room_id,
                        s_id,
                        storedRooms!!
                    )
                )
            }
            // Copies the entries in their stored order, swapping in the given list only at the
            // entry whose room and station ids both match.
            for(i in storageRoom.indices){
                if (storageRoom[i].r_id == room_id && storageRoom[i].s_id == s_id){
                    listModelRoom.add(
                        ModelRoom(
                            room_id,
                            s_id,
                            list
                        )
                    )
                }else{
                    listModelRoom.add(
                        ModelRoom(
                            storageRoom[i].r_id,
                            storageRoom[i].s_id,
                            storageRoom[i].room
                        )
                    )
                }
            }
        }else{
            listModelRoom.add(
                ModelRoom(
                    room_id,
                    s_id,
                    list
                )
            )
        }
        Hawk.put("getRoomList_V3Section", listModelRoom)
    }else{
        listModelRoom.add(
            ModelRoom(
                room_id,
                s_id,
                list
            )
        )
        Hawk.put("getRoomList_V3Section", listModelRoom)
    }
}

/**
 * Same rebuild as saveRoom, for station sections. The given list is copied with toMutableList, so
 * later edits to the caller's list do not reach the saved entry.
 */
fun saveStation(room_id :Int, s_id :Int, list: List<StationData>){
    val listModelStation :ArrayList<ModelStation> = ArrayList()
    val storageStation : ArrayList<ModelStation>? = Hawk.get("getStationList_V3Section")
    val storedStations : ArrayList<StationData>? = Hawk.get("getStationList_V3")
    if (storageStation!= null){
        if (storageStation.size > 0){
            // A new pair takes the full list stored under "getStationList_V3", which must already
            // be set.
            if (storageStation.any { element -> element.s_id == s_id && element.r_id == room_id }.not()){
                listModelStation.add(
                    ModelStation(
                        room_id,
                        s_id,
                        storedStations!!
                    )
                )
            }
            for(i in storageStation.indices){
                if (storageStation[i].r_id == room_id && storageStation[i].s_id == s_id){
                    listModelStation.add(
                        ModelStation(
                            room_id,
                            s_id,
                            list.toMutableList()
                        )
                    )
                }else{
                    listModelStation.add(
                        ModelStation(
                            storageStation[i].r_id,
                            storageStation[i].s_id,
                            storageStation[i].station
                        )
                    )
                }
            }
        }else{
            listModelStation.add(
                ModelStation(
                    room_id,
                    s_id,
                    list.toMutableList()
                )
            )
        }
        Hawk.put("getStationList_V3Section", listModelStation)
    }else{
        listModelStation.add(
            ModelStation(
                room_id,
                s_id,
                list.toMutableList()
            )
        )
        Hawk.put("getStationList_V3Section", listModelStation)
    }
}

/**
 * Returns the status list used when isSteal is set, with the text for the fixed entries -3, -2, -4
 * and -5 taken from the arguments. When the list is not stored yet, it builds those four entries
 * in that order and stores them.
 */
fun getStatusListSteal(
    textCallQueue: String,
    textWait: String,
    textForwardRoom: String,
    textForwardStation: String,
):ArrayList<StatusData> {
    val listWithLevel : ArrayList<StatusData>? = Hawk.get("getStatusListSteal")
    val listStatusData = arrayListOf<StatusData>()
    if (listWithLevel != null) {
        for (i in listWithLevel.indices){
            // Finds the first entry with the same status as entry i. With duplicates, that first
            // entry takes the hide flag of the later one, and each status in the fixed set is
            // renamed with the given text.
            val itemIndex = listWithLevel.indexOfFirst {
                it.status == listWithLevel[i].status
            }
            if (itemIndex != -1) {
                listWithLevel[itemIndex].isHideItem = listWithLevel[i].isHideItem
                when(listWithLevel[itemIndex].status){
                    -3 -> listWithLevel[itemIndex].status_name = textCallQueue
                    -2 -> listWithLevel[itemIndex].status_name = textWait
                    -4 -> listWithLevel[itemIndex].status_name = textForwardRoom
                    -5 -> listWithLevel[itemIndex].status_name = textForwardStation
                    else -> {}
                }
            }
            // Writes the list back after each entry, so the stored list matches the returned one
            // once the loop ends.
            Hawk.put("getStatusListSteal", listWithLevel)
        }
        Timber.d("getStatusListSteal : 2")
        return listWithLevel
    } else {
        listStatusData.add(0, StatusData(-3,textCallQueue ))
        listStatusData.add(1, StatusData(-2,textWait))
        listStatusData.add(2, StatusData(-4,textForwardRoom))
        listStatusData.add(3, StatusData(-5,textForwardStation))
        Hawk.put("getStatusListSteal", listStatusData)
        Timber.d("getStatusListSteal : 1")
        return listStatusData
    }
}

// Extension forms of the functions above, for the callers that call them on their first argument.
@JvmName("materialOf") infix fun View.material(radius: Int) = material(this, radius)
@JvmName("getDataConfigLanguageOf") fun Context.getDataConfigLanguage() = getDataConfigLanguage(this)
@JvmName("hideKeyboardOf") fun Activity.hideKeyboard() = hideKeyboard(this)
@JvmName("checkHnOf") fun String.checkHn() = checkHn(this)
@JvmName("checkFormatTimeOf") fun String.checkFormatTime(string: DataConfigLanguage) = checkFormatTime(this, string)
@JvmName("checkStringNullOf") fun String?.checkStringNull() = checkStringNull(this)
@JvmName("sortByTimeOf") fun ArrayList<Queue>.sortByTime() = sortByTime(this)
@JvmName("setPriorityNumberOf") fun Queue.setPriorityNumber(context: Context) = setPriorityNumber(this, context)
@JvmName("getTypeListOf") fun Context.getTypeList() = getTypeList(this)
