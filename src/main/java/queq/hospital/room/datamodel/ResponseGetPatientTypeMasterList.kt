/*
 * Extends ResponseReturn with a list of LanguageListPatient entries and is Java Serializable.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

import queq.hospital.room.dataresponse.ResponseReturn

data class ResponseGetPatientTypeMasterList (
    var language_list: ArrayList<LanguageListPatient>
) : ResponseReturn(), Serializable
