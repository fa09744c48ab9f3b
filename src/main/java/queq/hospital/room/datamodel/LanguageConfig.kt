/*
 * Serializable record of code, label, version and link strings, each defaulting to empty when
 * omitted.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

data class LanguageConfig(
        var code: String = "",
        var label: String = "",
        var version : String = "",
        var link : String = ""
): Serializable
