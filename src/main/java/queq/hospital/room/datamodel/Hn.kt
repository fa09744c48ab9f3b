/*
 * Holds an hn with a name and phone, all required non-null strings, serializable.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

data class Hn(
    var hn : String,
    var name : String,
    var phone : String
) : Serializable
