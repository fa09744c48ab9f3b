/*
 * Serializable wrapper around a mutable list of LanguageConfig entries.
 */
package queq.hospital.room.datamodel

import java.io.Serializable
import java.util.ArrayList

data class DataConfigLanguageHospital (
    var lang : ArrayList<LanguageConfig>
) : Serializable
