/*
 * Serializable holder of language settings tied to a hospital_id; every field starts at zero or
 * empty.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

class Language: Serializable {
    var hospital_id: Int = 0
    var order_no: Int = 0
    var status: Int = 0
    var lang: String = ""
    var lang_name: String = ""
}
