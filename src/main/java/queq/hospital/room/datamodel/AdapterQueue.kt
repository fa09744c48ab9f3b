/*
 * Holds one queue entry's display strings as a serializable data class; all fifteen mutable
 * properties take part in equality, hashing and copy.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

/**
 * Thirteen fields are nullable and default to empty strings, but txt_more_info and txt_annotation
 * have no default, so every constructor call must supply them.
 */
data class AdapterQueue(
        var txt_time_hrs : String?  = "",
        var txt_time_mins : String? = "",
        var txt_call_queue : String? = "",
        var txt_call_again : String? = "",
        var txt_call_slot : String? = "",
        var txt_name : String? = "",
        var txt_hn : String? = "",
        var txt_id : String? = "",
        var txt_phone : String? = "",
        var txt_vn : String? = "",
        var txt_wait_queue : String? = "",
        var txt_manage_queue : String? = "",
        var txt_close_queue : String? = "",
        var txt_more_info : String,
        var txt_annotation : String ) : Serializable {
}
