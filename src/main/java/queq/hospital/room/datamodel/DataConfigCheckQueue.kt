/*
 * Holds a flat set of named text strings for queue-checking screens in one serializable value with
 * no behavior of its own.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

/**
 * All 32 properties are nullable vars that default to an empty string, so a no-argument instance
 * holds empty text while callers may still store null; as a data class, equals, hashCode and copy
 * cover every property, and Serializable lets the whole set travel through Java serialization as
 * one object.
 */
data class DataConfigCheckQueue (
        var txt_checkpage_all: String? = "",
        var txt_checkpage_waiting: String? = "",
        var txt_checkpage_send_queue: String? = "",
        var txt_checkpage_close: String? = "",
        var txt_history: String? = "",
        var txt_edit_queue: String? = "",
        var txt_perusal_history: String? = "",
        var txt_not_found_queue: String? = "",
        var txt_search: String? = "",
        var txt_title_queue: String? = "",
        var txt_scan_queue: String? = "",
        var txt_head_queue: String? = "",
        var txt_head_select_status: String? = "",
        var txt_sort_status: String? = "",
        var txt_sort_drag_status: String? = "",
        var txt_cancel: String? = "",
        var txt_save: String? = "",
        var txt_sort_drag_room: String? = "",
        var txt_sort_drag_room_save: String? = "",
        var txt_sort_drag_room_cancel: String? = "",
        var txt_confirm_room: String? = "",
        var txt_sort_room: String? = "",
        var txt_sort_drag_station: String? = "",
        var txt_sort_drag_station_save: String? = "",
        var txt_sort_drag_station_cancel: String? = "",
        var txt_confirm_station: String? = "",
        var txt_sort_station: String? = "",
        var txt_title_transfer_patient_room: String? = "",
        var txt_title_transfer_patient_department: String? = "",
        var txt_select_room: String? = "",
        var txt_select_station: String? = "",
        var txt_please_select_department: String? = ""
): Serializable
