/*
 * Serializable pairing of hospital and patient_key numbers with a code and name, none optional.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

data class LanguageListPatient(
        var hospital: Int,
        var patient_key: Int,
        var code: String,
        var name: String
):Serializable
