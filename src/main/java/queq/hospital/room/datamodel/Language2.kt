/*
 * Serializable language holder whose fields default to "TH" and id 0 when omitted.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

data class Language2(
    var lang: String? = "TH",
    var id: Int? = 0
)  : Serializable
