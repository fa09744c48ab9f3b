/*
 * Resolves server addresses from the stored server mode and the zone links saved at login. Login
 * and language-config addresses are chosen by serverMode: 0, 1, or any other value. The API and
 * websocket bases come from zone links, with zoneLink used when a dedicated link is null or empty.
 * The relative endpoint names are appended to these bases. Each function builds a fresh
 * PreferencesManager, so it reads the current stored values on every call.
 */
package queq.hospital.room.api

import android.content.Context
import kotlin.text.replace
import queq.hospital.room.helper.PreferencesManager
import timber.log.Timber

object RequestUrl {
    // Backend URL //
    private const val baseProductionUrl = "https://api6.vendor.example/Hospital20_V2/NurseRoom/"
    private const val baseUATUrl = "https://api6-uat.vendor.example/Hospital20_V2/NurseRoom/"
    private const val baseSITUrl = "https://api6-sit.vendor.example/Hospital20_V2/NurseRoom/"
    /**
     * Unlike the other base addresses this is a var, so reassigning it changes what
     * getBaseUrlLogin returns for mode 1.
     */
    var baseUATUrlLogin = "https://api6-uat.vendor.example/Hospital20_V2/"
    private const val baseProductionUrlLogin = "https://api6.vendor.example/Hospital20_V2/"
    private const val baseSITUrlLogin = "https://api6-sit.vendor.example/Hospital20_V2/"


    // url for get language/locale from server
    const val ConfigLanguageProduction = "http://static.vendor.example/lang/hp/nurse_room.txt"
    /**
     * Modes 1 and 0 map to these two files, and every other mode maps to the production file.
     */
    const val ConfigLanguageUAT = "http://doc-uat.vendor.example/lang/UAT/hp/nurse_room.txt"
    const val ConfigLanguageSIT = "http://doc-uat.vendor.example/lang/SIT/hp/nurse_room.txt"
    const val SemiDetailQueue = "semiDetailQueue"
    // QR code View
    const val QRCodeEndpoint = "https://www.vendor.example/QRPortal?id="

    // Request URL //
    const val LOGIN_V2 = "Authen/Login_V2"
    const val GET_ROOM_LIST = "GetRoomList_V3"
    const val GET_ROOM_STATUS_LIST = "getRoomStatusList"
    const val RESPONSE_GET_STATUS_LIST = "GetStatusList"
    const val UPDATE_QUEUE_V2 = "UpdateQueue_V2"
    const val GET_QUEUE_LIST = "GetQueueList"
    const val GET_QUEUE_LIST_V2 = "GetQueueList_V2"
    const val GET_QUEUE_LIST_V3 = "GetQueueList_V3"
    const val CONFIRM_FINISH = "ConfirmFinish"
    const val TRANSFER_QUEUE = "TransferQueue"
    const val SET_ACCEPT_QUEUE_FLAG = "SetAcceptQueueFlag"
    const val SET_ACCEPT_QUEUE_FLAG_V2 = "SetAcceptQueueFlag_V2"

    const val GET_PATIENT_TYPE_MASTER_LIST = "GetPatientTypeMasterList"
    const val GET_LANGUAGE_MASTER_LIST = "GetLanguageMasterList"
    const val GET_STATUS_MASTER_LIST = "GetStatusMasterList"
    const val GET_STATION_QUEUE_TYPE_LIST = "GetStationQueueTypeList"

    const val ASSIGN_ROOM = "AssignRoom"
    const val GetSTATStation = "GetSTATStation"
    const val GetSTATRoom = "GetSTATRoom"
    const val GetSTATRoom_V2 = " GetSTATRoom_V2"
    const val ASSIGN_MOVE_QUEUE = "AssignMoveQueue"
    const val GET_QUEUE_TRANS_INFO = "GetQueueTransInfo"
    const val TRANSFER_CHECK_QUEUE = "TransferQueueCheckQueueDup"
    const val GET_ROOM_LIST_V4 = "GetRoomList_V4"
    const val CHANGE_STAFF_LANGUAGE = "ChangeStaffLanguage"
    const val CALL_QUEUE = "CallQueue"
    const val GET_LANGUAGE_LIST = "GetLanguageList"
    const val CALL_QUEUE_STATION = "TellerCallQueue"
    const val CALL_QUEUE_AGAIN = "TellerRetryCallQueue"
    const val GET_STATION_LIST_V3 = "GetStationList_V3"
    const val UPDATE_QUEUE_STATION = "TellerUpdateQueue"
    const val GetCustomerLevelMasterList = "GetCustomerLevelMasterList"
    const val SWITCH_ROOM_ONLINE = "SwitchRoomOnline"
    const val SWITCH_ROOM_LIST = "SwitchRoomList"
    /**
     * With no socket link stored, zoneLink is turned into a websocket address by replacing every
     * "https" in it, not only the scheme. Modes 0 and 1 use the V2 broadcast path; for example,
     * mode 2 falls to else and gets the V3 path.
     */
    fun getBaseSocket(c: Context): String {
        val pref = PreferencesManager(c)
        val baseSocket = if (pref.zoneLinkSocket != null && pref.zoneLinkSocket != "") {
            val zoneLinkSocket = pref.zoneLinkSocket
            zoneLinkSocket + "Websocket/Subscribe_V2?user_token=" + pref.userToken
        } else {
            when (pref.serverMode) {
                0 -> pref.zoneLink.replace("https","wss") + "QueqBroadcast_V2/Websocket/Subscribe_V2?user_token=" + pref.userToken
                1 -> pref.zoneLink.replace("https","wss") + "QueqBroadcast_V2/Websocket/Subscribe_V2?user_token=" + pref.userToken
                else -> pref.zoneLink.replace("https","wss") + "QueqBroadcast_V3/Websocket/Subscribe_V2?user_token=" + pref.userToken
            }
        }
        return baseSocket
    }
    /**
     * "NurseRoom/" is joined without a separator, so the stored link must end in a slash for the
     * path to be well formed.
     */
    fun getBaseUrl(c: Context): String {
        val pref = PreferencesManager(c)
        val baseUrl = if (pref.zoneLinkApi != null && pref.zoneLinkApi != "") {
            pref.zoneLinkApi + "NurseRoom/"
        } else {
            pref.zoneLink + "NurseRoom/"
        }
        return baseUrl
    }
    fun getBaseUrlLogin(c:Context):String {
        val pref = PreferencesManager(c)
        // 0 selects the SIT login base and 1 the UAT base; any other value, negative ones
        // included, selects production.
        val baseUrlLogin = when (pref.serverMode) {
            0 -> baseSITUrlLogin
            1 -> baseUATUrlLogin
            else -> baseProductionUrlLogin
        }
        return baseUrlLogin
    }
    fun getUrlFileConfigLanguage(c:Context):String {
        val pref = PreferencesManager(c)
        // Logs the mode at debug level so the chosen language file can be traced.
        Timber.d("getUrlFileConfigLanguage : " + pref.serverMode)
        return when (pref.serverMode) {
            0 -> ConfigLanguageSIT
            1 -> ConfigLanguageUAT
            else -> ConfigLanguageProduction
        }
    }

}
