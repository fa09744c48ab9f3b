/*
 * Holds a set of nullable, mutable text values in one Serializable data class, so the whole set
 * can go through Java serialization and be compared, copied or printed field by field.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

/**
 * Every field defaults to an empty string except txt_queue_room, which has no default, so each
 * constructor call must pass it explicitly, even if only as null.
 */
data class DataConfigSetting(
    var txt_username: String? = "",
    var txt_call_multi: String? = "",
    var txt_call_queue_setting: String? = "",
    var txt_room_info: String? = "",
    var txt_sort_queue: String? = "",
    var txt_command: String? = "",
    var txt_conf_on: String? = "",
    var txt_conf_off: String? = "",
    var txt_queue_department: String? = "",
    var txt_queue_room: String?,
    var txt_room: String? = "",
    var txt_all: String? = "",
    var txt_submit_command: String? = "",
    var txt_not_found_command: String? = "",
    var txt_command_success: String? = "",
    var txt_logout: String? = "",
    var txt_dialog_logout: String? = "",
    var txt_invalid_format: String? = "",
    var txt_not_found_setting: String? = "",
    var txt_language: String? = "",
    var txt_choose_language: String? = "",

    var txt_head_setting: String? = "",
    var txt_ok: String? = "",
    var txt_cancel: String? = "",
    var txt_command_dialog: String? = "",
    var txt_re_login_success: String? = ""

): Serializable
