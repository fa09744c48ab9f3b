/*
 * Holds six nullable display strings, each defaulting to empty, and implements Serializable so
 * instances can pass through Java serialization.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

data class WaitingBar(
    var txt_toggle_open: String? = "",
    var txt_toggle_close: String? = "",
    var txt_amount_queue: String? = "",
    var txt_all_queue: String? = "",
    var txt_search_hint: String? = "",
    var txt_queue: String? = "",
) : Serializable
