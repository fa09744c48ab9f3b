/*
 * Keeps app-wide settings and cached lists in Hawk storage behind one object, with each property
 * reading or writing its Hawk key directly and falling back to a default when the key is absent.
 * Nothing is held in memory, so every getter parses storage again. The three list lookups pick the
 * first section entry whose room and station IDs match those in PreferencesManager. For rooms and
 * stations they also copy queueWaiting counts from a separate cache list, and with no match they
 * return that cache list. Hawk must be initialized, as MainApplication.onCreate does, before any
 * member is used.
 */
package queq.hospital.room

import android.content.Context

import com.google.gson.Gson
import com.orhanobut.hawk.Hawk

import java.io.BufferedReader
import java.io.InputStreamReader

import queq.hospital.room.datamodel.DataConfigLanguage
import queq.hospital.room.datamodel.ModelRoom
import queq.hospital.room.datamodel.ModelStation
import queq.hospital.room.datamodel.ModelStatus
import queq.hospital.room.datamodel.RoomData
import queq.hospital.room.datamodel.StationData
import queq.hospital.room.datamodel.StatusData
import queq.hospital.room.dataresponse.Response_GetStationQueueTypeList
import queq.hospital.room.dataresponse.RoomList
import queq.hospital.room.helper.PreferencesManager

import timber.log.Timber

object GlobalVar {

    //lang_code
    var langCode: String
        get() = Hawk.get(Constant.LANG_CODE, "th")
        set(value) {
            // Writes take effect at once; the getter returns "th" only while no value has ever
            // been stored.
            Hawk.put(Constant.LANG_CODE, value)
        }

    //checkQueue
    var isCheckGetQueueList: Boolean
        get() = Hawk.get(Constant.IS_CHECK_QUEUE, true)
        set(value) {
            Hawk.put(Constant.IS_CHECK_QUEUE, value)
        }
    /**
     * Delegates to isCheckGetQueueList, so both names share one Hawk key; the JvmName keeps this
     * setter from clashing on the JVM with the other property's setCheckGetQueueList.
     */
    @set:JvmName("checkGetQueueList") var checkGetQueueList: Boolean by ::isCheckGetQueueList

    //check
    var check: Boolean
        get() = Hawk.get(Constant.ISCHECK, true)
        set(value) {
            Hawk.put(Constant.ISCHECK, value)
        }

    //all_tag
    var allTag: ArrayList<String>
        get() = Hawk.get(Constant.ALL_TAG, arrayListOf())
        set(value) {
            // Each read returns a newly parsed list, so adding to it changes nothing stored until
            // the list is assigned back through this setter.
            Hawk.put(Constant.ALL_TAG, value)
        }

    //statusCall
    var statusCall: Boolean
        get() = Hawk.get(Constant.STATUS_CALL, false)
        set(value) {
            Hawk.put(Constant.STATUS_CALL, value)
        }

    //stringCallAgain
    var stringCallAgain: String
        get() = Hawk.get(Constant.STRING_AGAIN, "")
        set(value) {
            Hawk.put(Constant.STRING_AGAIN, value)
        }

    //lang_name
    var langName: String
        get() = Hawk.get(Constant.LANG_NAME, "ภาษาไทย")
        set(value) {
            Hawk.put(Constant.LANG_NAME, value)
        }

    //checkCallQueue
    var checkCallQueue: ArrayList<String>
        get() = Hawk.get(
            Constant.CALL_QUEUE,
            arrayListOf()
        )
        set(value) {
            Hawk.put(Constant.CALL_QUEUE, value)
        }

    /**
     * Returns Hawk's delete result; afterwards checkCallQueue reads as an empty list again.
     */
    fun clearCheckCallQueue(): Boolean {
        return Hawk.delete(Constant.CALL_QUEUE)
    }

    /**
     * Reads the literal key "DataConfigLanguage" with no default value, and nothing in this object
     * writes that key.
     */
    fun getDataConfigLanguage(): DataConfigLanguage {
        return Hawk.get("DataConfigLanguage")
    }

    //url_file_config
    var urlFileConfigHospital: String
        get() = Hawk.get(Constant.URL_CONFIG_HP, "http://static.config.example/lang/hp/nurse_room.txt")
        set(value) {
            Hawk.put(Constant.URL_CONFIG_HP, value)
        }

    //urlFileConfigLanguage
    var urlFileConfigLanguage: String
        get() = Hawk.get(Constant.URL_CONFIG_LANGUAGE, "")
        set(value) {
            Hawk.put(Constant.URL_CONFIG_LANGUAGE, value)
        }

    //version
    var versionLanguageConfig: String
        get() = Hawk.get(Constant.VERSION, "")
        set(value) {
            Hawk.put(Constant.VERSION, value)
        }

    /**
     * The default has an empty type_list, which getDataStationQueueTypeList treats as nothing
     * stored.
     */
    var dataStationQueueTypeList: Response_GetStationQueueTypeList
        get() = Hawk.get(
            Constant.STATION_QUEUE_TYPE_LIST, Response_GetStationQueueTypeList(
                arrayListOf()
            )
        )
        set(value) {
            Hawk.put(Constant.STATION_QUEUE_TYPE_LIST, value)
        }

    var changeRoom: ArrayList<RoomList>
        get() = Hawk.get(
            Constant.CHANGE_ROOM,
            arrayListOf()
        )
        set(value) {
            Hawk.put(Constant.CHANGE_ROOM, value)
        }

    var changeMultiRoom: Int
        get() = Hawk.get(
            Constant.CHANGE_MULTI_ROOM,
            0
        )
        set(value) {
            Hawk.put(Constant.CHANGE_MULTI_ROOM, value)
        }

    /**
     * A stored list is used when it holds any entry. With an empty one, the bundled raw resource
     * is parsed again on every call and is not written back to Hawk.
     */
    fun getDataStationQueueTypeList(context: Context): Response_GetStationQueueTypeList {
        // Each access to dataStationQueueTypeList is a separate Hawk read, so the check and the
        // returned value come from two reads.
        return if (dataStationQueueTypeList.type_list.size > 0) {
            dataStationQueueTypeList
        } else {
            // Fall back to the default list bundled as a raw resource
            val ins = context.resources.openRawResource(R.raw.file_data_queue_waiting_type)
            val inputReader = BufferedReader(InputStreamReader(ins))
            // Gson maps the whole raw stream onto the response type, so the bundled file must have
            // the same JSON shape.
            return Gson().fromJson(inputReader, Response_GetStationQueueTypeList::class.java)
        }
    }

    /**
     * After this, the property yields its empty default and getDataStationQueueTypeList falls back
     * to the raw resource.
     */
    fun deleteDataStationQueueTypeList() {
        Hawk.delete(Constant.STATION_QUEUE_TYPE_LIST)
    }

    var responseStatusList: List<StatusData>
        get() = Hawk.get(Constant.GET_STATUS_LIST, arrayListOf<StatusData>())
        set(value) {
            Hawk.put(Constant.GET_STATUS_LIST, value)
        }


    /**
     * The lookups below read their section lists under literal key strings rather than through
     * this property and the next two.
     */
    var multiStatusData: List<ModelStatus>
        get() = Hawk.get(Constant.MULTI_STATUS_DATA, arrayListOf<ModelStatus>())
        set(value) {
            Hawk.put(Constant.MULTI_STATUS_DATA, value)
        }

    var multiRoomData: List<ModelRoom>
        get() = Hawk.get(Constant.MULTI_ROOM_DATA, arrayListOf<ModelRoom>())
        set(value) {
            Hawk.put(Constant.MULTI_ROOM_DATA, value)
        }

    var multiStationData: List<ModelStation>
        get() = Hawk.get(Constant.MULTI_STATION_DATA, arrayListOf<ModelStation>())
        set(value) {
            Hawk.put(Constant.MULTI_STATION_DATA, value)
        }

    /**
     * Scans sections in stored order and returns the status of the first one whose r_id and s_id
     * both equal the current room and station IDs. For example, with sections (r1,s1) and (r2,s1)
     * and current IDs r2 and s1, the second one wins. A missing section list or no match falls
     * back to "getStatusListCache", read with no default.
     */
    fun getStatusList(context: Context): List<StatusData> {
        val preferencesManager = PreferencesManager(context)
        val getStatusListSection: ArrayList<ModelStatus>? = Hawk.get("getStatusListSection")
        if (getStatusListSection != null) {
            for (statusData: ModelStatus in getStatusListSection) {
                if (preferencesManager.getCurrentRoomID() == statusData.r_id &&
                    preferencesManager.getStationID() == statusData.s_id
                ) {
                    // Unlike rooms and stations, statuses are returned as stored, with no merge
                    // from the cache.
                    return statusData.status
                }
            }
        }
        return Hawk.get("getStatusListCache")
    }

    fun getRoomList(context: Context): List<RoomData> {
        val preferencesManager = PreferencesManager(context)
        val getRoomListSection: ArrayList<ModelRoom>? = Hawk.get("getRoomList_V3Section")

        // Read before the section search because the merge needs it; it has no default value.
        val getRoomListCache = Hawk.get<List<RoomData>>("getRoomList_V3Cache")
        if (getRoomListSection != null) {
            for (section: ModelRoom in getRoomListSection) {
                if (preferencesManager.getCurrentRoomID() == section.r_id &&
                    preferencesManager.getStationID() == section.s_id
                ) {
                    val list: List<RoomData> = section.room
                    // For each room, every cache entry with the same roomId overwrites its
                    // queueWaiting, so the last such entry wins. For example, section room A with
                    // 0 waiting and cache A with 5 returns A with 5. The objects come from a fresh
                    // Hawk read, so the merged counts are not written back.
                    list.forEachIndexed { index, data ->
                        getRoomListCache.forEach { data2 ->
                            if (data.roomId == data2.roomId) {
                                // list[index] is the same object as data; the list itself is not
                                // replaced.
                                list[index].queueWaiting = data2.queueWaiting
                            }
                        }
                    }
                    // Logs the whole merged list as JSON at error level on every call.
                    Timber.e("getRoomList Global 1: ${Gson().toJson(list)} ")
                    return list
                }
            }
        }

        Timber.e("getRoomList Global 2: ${Gson().toJson(getRoomListCache)} ")
        // Without a matching section, the cache list comes back unmerged.
        return getRoomListCache
    }

    fun getStationList(context: Context): List<StationData> {
        val preferencesManager = PreferencesManager(context)
        val getStationListSection: ArrayList<ModelStation>? = Hawk.get("getStationList_V3Section")
        val getStationListCache = Hawk.get<List<StationData>>("getStationList_V3Cache")
        if (getStationListSection != null) {
            for (section: ModelStation in getStationListSection) {
                if (preferencesManager.getCurrentRoomID() == section.r_id &&
                    preferencesManager.getStationID() == section.s_id
                ) {
                    val list: List<StationData> = section.station
                    list.forEachIndexed { index, data ->
                        getStationListCache.forEach { data2 ->
                            if (data.stationCode == data2.stationCode) {
                                // Same merge as in getRoomList, with stationCode as the matching
                                // key.
                                list[index].queueWaiting = data2.queueWaiting
                            }
                        }
                    }
                    Timber.e("getStationList Global 1: ${Gson().toJson(list)}")
                    return list
                }
            }

        }
        Timber.e("getStationList Global 2: ${Gson().toJson(getStationListCache)}")
        return getStationListCache
    }
}
