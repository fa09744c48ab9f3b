/*
 * Serializable customer level record; only the name has a default, so the id and status must be
 * passed.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

data class CustomerLevelList (
        var queue_customer_level_id : Int,
        var queue_customer_level_name : String = "",
        var status : Int) : Serializable {
}
