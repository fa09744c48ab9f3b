/*
 * Stores the teller app's login, station, room, server and feature settings in one private
 * SharedPreferences file, and clears them along with four Hawk entries. Every getter and setter
 * goes through getSharedPreferences(), which returns the instance opened in init and reopens it
 * only if that field is null. Setters write with apply(), so a later read through the same
 * SharedPreferences sees the new value at once, while the disk write happens in the background.
 * Getters fall back to fixed defaults for keys that were never written, or after
 * clearPreferences(). The property block at the end exposes the same pairs as Kotlin properties.
 */
package queq.hospital.room.helper

import android.content.Context
import android.content.SharedPreferences

import com.orhanobut.hawk.Hawk

import kotlin.properties.Delegates

import queq.hospital.room.Constant

class PreferencesManager(context: Context) {

    /**
     * Name of the preferences file. Changing it points every accessor at a different, empty file,
     * so all reads fall back to their defaults until the values are written again.
     */
    private val PREFERENCES_NAME                      = "QUEQ_HOSPITAL_TELLER"
    /**
     * Key strings under which each value is stored. Renaming one leaves the value already saved
     * under the old key unreachable, and its getter returns the default.
     */
    private val PREFERENCES_USER_TOKEN                = "PREFERENCES_USER_TOKEN"
    private val PREFERENCES_USERLOGIN                 = "PREFERENCES_USERLOGIN"
    private val PREFERENCES_USERNAME                  = "PREFERENCES_USERNAME"
    private val PREFERENCES_STATION_ID                = "PREFERENCES_STATION_ID"
    private val PREFERENCES_STATION_NAME              = "PREFERENCES_STATION_NAME"
    private val PREFERENCES_SERVER_MODE               = "PREFERENCES_SERVER_MODE"
    private val PREFERENCES_HOSPITAL_NAME             = "PREFERENCES_HOSPITAL_NAME"
    private val PREFERENCES_HOSPITAL_LOGO_URL         = "PREFERENCES_HOSPITAL_LOGO_URL"
    private val PREFERENCES_ROOM_NAME                 = "PREFERENCES_ROOM_NAME"
    private val PREFERENCES_CURRENT_ROOM              = "PREFERENCES_CURRENT_ROOM"
    private val PREFERENCES_NO_ROOM_QUEUE_LIST        = "PREFERENCES_NO_ROOM_QUEUE_LIST"
    private val PREF_ROOM_INFO                        = "PREF_ROOM_INFO"
    private val PREF_ZONE_LINK                        = "PREF_ZONE_LINK"
    private val PREF_ZONE_LINK_API                    = "PREF_ZONE_LINK_API"
    private val PREF_ZONE_LINK_SOCKET                 = "PREF_ZONE_LINK_SOCKET"
    private val PREFERENCES_PARAMETER                  = "PREFERENCES_PARAMETER"
    private val LANGUAGE                              = "LANGUAGE"
    private val COMEBACK                              = "COMEBACK"
    private val NO_ROOM_NO_BOOKING                    = "NO_ROOM_NO_BOOKING"
    private val ONLY_IN_DEPARTMENT                    = "ONLY_IN_DEPARTMENT"
    private val TRANSFER_COMMENT                      = "TRANSFER_COMMENT"
    private val PREFERENCES_CALL_MULTI_QUEUE          = "PREFERENCES_CALL_MULTI_QUEUE"
    private val PREFERENCES_TELLER_APP_TYPE           = "PREFERENCES_TELLER_APP_TYPE"
    private val PREFERENCES_WRITE_LOG                 = "PREFERENCES_WRITE_LOG"
    private val PREFERENCES_SCAN_QRCODE               = "PREFERENCES_SCAN_QRCODE"

    /**
     * Delegates.notNull throws if this is read before it is assigned. Init assigns it first, so
     * the fallback in getSharedPreferences() can rely on it.
     */
    private var context: Context by Delegates.notNull()
    /**
     * Cached handle, filled in init. The lazy branch in getSharedPreferences() runs only if this
     * field is null.
     */
    private var sharedPreferences: SharedPreferences? = null

    init {
        this.context = context
        this.sharedPreferences = context.getSharedPreferences(
            PREFERENCES_NAME,
            Context.MODE_PRIVATE
        )
    }

    /**
     * Reopens the file only when the cache is null. Otherwise it returns the instance opened in
     * init, so every accessor shares one SharedPreferences object.
     */
    private fun getSharedPreferences(): SharedPreferences {
        if (sharedPreferences == null) {
            this.sharedPreferences = context.getSharedPreferences(
                PREFERENCES_NAME,
                Context.MODE_PRIVATE
            )
        }
        // The branch above has just assigned a non-null instance from
        // Context.getSharedPreferences(), so this assertion holds.
        return this.sharedPreferences!!
    }

    /**
     * Like every setter here, this edits with apply() rather than commit(). The call returns
     * before the value reaches disk and reports no failure.
     */
    fun setUserToken(token: String) {
        getSharedPreferences().edit().putString(PREFERENCES_USER_TOKEN, token).apply()
    }

    fun setUserName(name: String) {
        getSharedPreferences().edit().putString(PREFERENCES_USERNAME, name).apply()
    }

    fun setUserLogin(userLogin: String) {
        getSharedPreferences().edit().putString(PREFERENCES_USERLOGIN, userLogin).apply()
    }

    fun setRoomName(name: String) {
        getSharedPreferences().edit().putString(PREFERENCES_ROOM_NAME, name).apply()
    }

    /**
     * Stored as an Int. getStationID() returns 0 when nothing was saved.
     */
    fun setStationID(id: Int) {
        getSharedPreferences().edit().putInt(PREFERENCES_STATION_ID, id).apply()
    }

    fun setStationName(name: String) {
        getSharedPreferences().edit().putString(PREFERENCES_STATION_NAME, name).apply()
    }

    fun setParameter(parameter:String){
        getSharedPreferences().edit().putString(PREFERENCES_PARAMETER, parameter).apply()
    }

    fun setTellerAppType(type:String){
        getSharedPreferences().edit().putString(PREFERENCES_TELLER_APP_TYPE, type).apply()
    }

    fun setLanguage(language:String){
        getSharedPreferences().edit().putString(LANGUAGE, language).apply()
    }

    fun setTransferComment(comment:String){
        getSharedPreferences().edit().putString(TRANSFER_COMMENT, comment).apply()
    }

    /**
     * Reads default to true, so logging is on until it is explicitly turned off.
     */
    fun setWriteLog(writeLog:Boolean){
        getSharedPreferences().edit().putBoolean(PREFERENCES_WRITE_LOG, writeLog).apply()
    }

    /**
     * Reads default to true when this flag was never saved.
     */
    fun setScanQRCode(scanQRCode:Boolean){
        getSharedPreferences().edit().putBoolean(PREFERENCES_SCAN_QRCODE, scanQRCode).apply()
    }

    /**
     * Returns "" when nothing was saved. The toString() call turns the platform-typed result into
     * a non-null String.
     */
    fun getParameter():String{
        return getSharedPreferences().getString(PREFERENCES_PARAMETER, "").toString()
    }

    fun getHospitalLogoUrl(): String {
        return getSharedPreferences().getString(PREFERENCES_HOSPITAL_LOGO_URL, "").toString()
    }

    fun setHospitalLogoUrl(url: String) {
        getSharedPreferences().edit().putString(PREFERENCES_HOSPITAL_LOGO_URL, url).apply()
    }

    /**
     * The default is non-null and the setters store only non-null strings, so the assertion holds.
     * If the key held a value of another type, getString would throw ClassCastException instead.
     */
    fun getUserToken(): String {
        return getSharedPreferences().getString(PREFERENCES_USER_TOKEN, "")!!
    }

    fun getUserName(): String {
        return getSharedPreferences().getString(PREFERENCES_USERNAME, "")!!
    }

    fun getUserLogin(): String {
        return getSharedPreferences().getString(PREFERENCES_USERLOGIN, "")!!
    }

    fun getRoomName(): String {
        return getSharedPreferences().getString(PREFERENCES_ROOM_NAME, "")!!
    }

    /**
     * Returns 0 when no station id was saved.
     */
    fun getStationID(): Int {
        return getSharedPreferences().getInt(PREFERENCES_STATION_ID, 0)
    }

    fun getStationName(): String {
        return getSharedPreferences().getString(PREFERENCES_STATION_NAME, "")!!
    }

    /**
     * Falls back to "th" when no language was saved.
     */
    fun getLanguage(): String {
        return getSharedPreferences().getString(LANGUAGE, "th")!!
    }

    /**
     * Defaults to true.
     */
    fun getWriteLog(): Boolean{
        return getSharedPreferences().getBoolean(PREFERENCES_WRITE_LOG, true)
    }

    fun getScanQRCode(): Boolean{
        return getSharedPreferences().getBoolean(PREFERENCES_SCAN_QRCODE, true)
    }

    fun getTransferComment(): String {
        // Falls back to "hide" when no transfer comment setting was saved.
        return getSharedPreferences().getString(TRANSFER_COMMENT, "hide")!!
    }


    fun setHospitalName(name: String) {
        getSharedPreferences().edit().putString(PREFERENCES_HOSPITAL_NAME, name).apply()
    }

    fun getHospitalName(): String {
        return getSharedPreferences().getString(PREFERENCES_HOSPITAL_NAME, "")!!
    }

    fun setServerMode(mode: Int) {
        getSharedPreferences().edit().putInt(PREFERENCES_SERVER_MODE, mode).apply()
    }

    /**
     * Defaults to 2, which serverName() reports as "Production".
     */
    fun getServerMode(): Int {
        return getSharedPreferences().getInt(PREFERENCES_SERVER_MODE, 2)
    }

    /**
     * Maps the stored mode to a label: 0 gives "SIT" and 1 gives "UAT". Every other value gives
     * "Production", including the unset default 2 and out-of-range values such as 5 or -1.
     */
    fun serverName():String{
        return when (getServerMode()){
            0-> "SIT"
            1-> "UAT"
            2-> "Production"
            else-> "Production"
        }
    }

    fun setCallMultiQueue(state:Boolean){
        getSharedPreferences().edit().putBoolean(PREFERENCES_CALL_MULTI_QUEUE, state).apply()
    }

    /**
     * Defaults to false, so calling several queues is off until enabled.
     */
    fun getCallMultiQueue():Boolean{
        return getSharedPreferences().getBoolean(PREFERENCES_CALL_MULTI_QUEUE, false)
    }

    fun getRoomInfo():String{
        // Falls back to "room", the same default that getTellerAppType() uses.
        return getSharedPreferences().getString(PREF_ROOM_INFO, "room")!!
    }

    fun setRoomInfo(roomInfo: String) {
        getSharedPreferences().edit().putString(PREF_ROOM_INFO, roomInfo).apply()
    }

    fun setNoRoomQueue(noRoom: Boolean) {
        getSharedPreferences().edit().putBoolean(PREFERENCES_NO_ROOM_QUEUE_LIST, noRoom).apply()
    }

    /**
     * Defaults to false.
     */
    fun getNoRoomQueue():Boolean{
        return getSharedPreferences().getBoolean(PREFERENCES_NO_ROOM_QUEUE_LIST, false)
    }

    fun getTellerAppType():String{
        // Falls back to "room" when no type was saved.
        return getSharedPreferences().getString(PREFERENCES_TELLER_APP_TYPE, "room")!!
    }

    fun setCurrentRoomID(roomID: Int) {
        getSharedPreferences().edit().putInt(PREFERENCES_CURRENT_ROOM, roomID).apply()
    }

    fun getCurrentRoomID(): Int {
        // Returns 0 when no current room was saved.
        return getSharedPreferences().getInt(PREFERENCES_CURRENT_ROOM, 0)
    }

    fun setComeBack(comeBack: Boolean) {
        getSharedPreferences().edit().putBoolean(COMEBACK, comeBack).apply()
    }

    fun getComeBack(): Boolean {
        // Defaults to false.
        return getSharedPreferences().getBoolean(COMEBACK, false)
    }

    fun setNoRoomNoBooking(isEnable: Boolean) {
        getSharedPreferences().edit().putBoolean(NO_ROOM_NO_BOOKING, isEnable).apply()
    }

    fun getNoRoomNoBooking(): Boolean {
        // Defaults to true, unlike most boolean flags here.
        return getSharedPreferences().getBoolean(NO_ROOM_NO_BOOKING, true)
    }

    fun setOnlyInDepartment(department: String) {
        getSharedPreferences().edit().putString(ONLY_IN_DEPARTMENT, department).apply()
    }

    fun getOnlyInDepartment(): String {
        // Returns "" when no department was saved.
        return getSharedPreferences().getString(ONLY_IN_DEPARTMENT, "")!!
    }

    fun setZoneLink(link: String) {
        getSharedPreferences().edit().putString(PREF_ZONE_LINK, link).apply()
    }

    /**
     * Each zone link value falls back to "" when it was never saved.
     */
    fun getZoneLink(): String {
        return getSharedPreferences().getString(PREF_ZONE_LINK, "")!!
    }

    fun setZoneLinkApi(api: String) {
        getSharedPreferences().edit().putString(PREF_ZONE_LINK_API, api).apply()
    }

    fun getZoneLinkApi(): String {
        return getSharedPreferences().getString(PREF_ZONE_LINK_API, "")!!
    }

    fun setZoneLinkSocket(socket: String) {
        getSharedPreferences().edit().putString(PREF_ZONE_LINK_SOCKET, socket).apply()
    }

    fun getZoneLinkSocket(): String {
        return getSharedPreferences().getString(PREF_ZONE_LINK_SOCKET, "")!!
    }

    /**
     * Removes every key in this preferences file. Afterwards the getters return their defaults:
     * for example serverName() gives "Production" and getLanguage() gives "th". The four Hawk keys
     * are deleted separately, and any other Hawk data is left in place. This method reads the
     * field directly instead of calling getSharedPreferences(); init sets that field, so the
     * assertion holds.
     */
    fun clearPreferences() {
        val editor = this.sharedPreferences!!.edit()
        // clear() takes effect when the edit is applied and runs before any puts in the same
        // editor. Here the editor carries only the clear.
        editor.clear()
        editor.apply()
        // Hawk keeps its own storage, so clearing SharedPreferences does not touch these entries.
        // Hawk must already have been initialized when this runs.
        Hawk.delete(Constant.CHANGE_MULTI_ROOM)
        Hawk.delete(Constant.MULTI_STATUS_DATA)
        Hawk.delete(Constant.MULTI_ROOM_DATA)
        Hawk.delete(Constant.MULTI_STATION_DATA)
    }

    // Property forms of the getters and setters above, for the callers that read and assign them as properties.
    var parameter: String @JvmName("parameter") get() = getParameter(); @JvmName("parameter") set(value) = setParameter(value)
    var hospitalLogoUrl: String @JvmName("hospitalLogoUrl") get() = getHospitalLogoUrl(); @JvmName("hospitalLogoUrl") set(value) = setHospitalLogoUrl(value)
    var userToken: String @JvmName("userToken") get() = getUserToken(); @JvmName("userToken") set(value) = setUserToken(value)
    var userName: String @JvmName("userName") get() = getUserName(); @JvmName("userName") set(value) = setUserName(value)
    var userLogin: String @JvmName("userLogin") get() = getUserLogin(); @JvmName("userLogin") set(value) = setUserLogin(value)
    var roomName: String @JvmName("roomName") get() = getRoomName(); @JvmName("roomName") set(value) = setRoomName(value)
    /**
     * Int properties keep the getters' defaults: 0 here and for currentRoomID, and 2 for
     * serverMode.
     */
    var stationID: Int @JvmName("stationID") get() = getStationID(); @JvmName("stationID") set(value) = setStationID(value)
    var stationName: String @JvmName("stationName") get() = getStationName(); @JvmName("stationName") set(value) = setStationName(value)
    var language: String @JvmName("language") get() = getLanguage(); @JvmName("language") set(value) = setLanguage(value)
    var writeLog: Boolean @JvmName("writeLog") get() = getWriteLog(); @JvmName("writeLog") set(value) = setWriteLog(value)
    var scanQRCode: Boolean @JvmName("scanQRCode") get() = getScanQRCode(); @JvmName("scanQRCode") set(value) = setScanQRCode(value)
    var transferComment: String @JvmName("transferComment") get() = getTransferComment(); @JvmName("transferComment") set(value) = setTransferComment(value)
    var hospitalName: String @JvmName("hospitalName") get() = getHospitalName(); @JvmName("hospitalName") set(value) = setHospitalName(value)
    /**
     * Assigning a mode other than 0, 1 or 2 is stored as given. serverName() then reports it as
     * "Production".
     */
    var serverMode: Int @JvmName("serverMode") get() = getServerMode(); @JvmName("serverMode") set(value) = setServerMode(value)
    var callMultiQueue: Boolean @JvmName("callMultiQueue") get() = getCallMultiQueue(); @JvmName("callMultiQueue") set(value) = setCallMultiQueue(value)
    var roomInfo: String @JvmName("roomInfo") get() = getRoomInfo(); @JvmName("roomInfo") set(value) = setRoomInfo(value)
    var noRoomQueue: Boolean @JvmName("noRoomQueue") get() = getNoRoomQueue(); @JvmName("noRoomQueue") set(value) = setNoRoomQueue(value)
    var tellerAppType: String @JvmName("tellerAppType") get() = getTellerAppType(); @JvmName("tellerAppType") set(value) = setTellerAppType(value)
    var currentRoomID: Int @JvmName("currentRoomID") get() = getCurrentRoomID(); @JvmName("currentRoomID") set(value) = setCurrentRoomID(value)
    var comeBack: Boolean @JvmName("comeBack") get() = getComeBack(); @JvmName("comeBack") set(value) = setComeBack(value)
    var noRoomNoBooking: Boolean @JvmName("noRoomNoBooking") get() = getNoRoomNoBooking(); @JvmName("noRoomNoBooking") set(value) = setNoRoomNoBooking(value)
    var onlyInDepartment: String @JvmName("onlyInDepartment") get() = getOnlyInDepartment(); @JvmName("onlyInDepartment") set(value) = setOnlyInDepartment(value)
    var zoneLink: String @JvmName("zoneLink") get() = getZoneLink(); @JvmName("zoneLink") set(value) = setZoneLink(value)
    var zoneLinkApi: String @JvmName("zoneLinkApi") get() = getZoneLinkApi(); @JvmName("zoneLinkApi") set(value) = setZoneLinkApi(value)
    /**
     * None of these properties caches a value. Each read or write goes straight to
     * SharedPreferences, so a property and its getX/setX method always agree.
     */
    var zoneLinkSocket: String @JvmName("zoneLinkSocket") get() = getZoneLinkSocket(); @JvmName("zoneLinkSocket") set(value) = setZoneLinkSocket(value)
}
