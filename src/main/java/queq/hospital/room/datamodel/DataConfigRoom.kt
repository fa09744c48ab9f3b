/*
 * Carries text values for named fields; each one is nullable and defaults to an empty string, so
 * an instance can be built with no arguments.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

/**
 * Serializable lets instances go through Java object serialization; data class equality compares
 * all fifteen fields.
 */
data class DataConfigRoom(
        var txt_title_counter : String?  = "",
        var txt_all_queue_counter : String?  = "",
        var txt_finish : String?  = "",
        var txt_wait : String?  = "",
        var txt_queue_all : String?  = "",
        var txt_type_queue : String?  = "",
        var txt_date : String?  = "",
        var txt_book_queue_mobile : String?  = "",
        var txt_book_queue_counter : String?  = "",
        var txt_open_queue : String?  = "",
        var txt_close_queue : String?  = "",
        var txt_status_room_open : String?  = "",
        var txt_status_room_close : String?  = "",
        var txt_done_adapter : String?  = "",
        var txt_wait_adapter : String?  = ""
) : Serializable
