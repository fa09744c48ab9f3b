/*
 * Holds app-wide string values in one object, most of them spelled the same as their own names,
 * with GET_STATUS_LIST as the camel-case exception.
 */
package queq.hospital.room

object Constant {
    /**
     * Each entry is a var rather than a const, so any code can reassign it at runtime, and readers
     * get whatever value was set last.
     */
    var  LANG_CODE = "LANG_CODE"
    var  LANG_NAME = "LANG_NAME"
    var  IS_CHECK_QUEUE = "IS_CHECK_QUEUE"
    var  ISCHECK = "ISCHECK"
    var  ALL_TAG = "ALL_TAG"
    var  STATUS_CALL = "STATUS_CALL"
    var  STRING_AGAIN = "STRING_AGAIN"
    var  CALL_QUEUE = "CALL_QUEUE"
    var  URL_CONFIG_HP = "URL_CONFIG_HP"
    var  URL_CONFIG_LANGUAGE= "URL_CONFIG_LANGUAGE"
    var  VERSION= "VERSION"
    var  STATION_QUEUE_TYPE_LIST = "STATION_QUEUE_TYPE_LIST"
    var  CHANGE_MULTI_ROOM = "CHANGE_MULTI_ROOM"
    var  CHANGE_ROOM = "CHANGE_ROOM"
    var  GET_STATUS_LIST = "getStatusList"
    var  MULTI_STATUS_DATA = "MULTI_STATUS_DATA"
    var  MULTI_ROOM_DATA = "MULTI_ROOM_DATA"
    var  MULTI_STATION_DATA = "MULTI_STATION_DATA"
}
