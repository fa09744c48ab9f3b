/*
 * Response wrapping language_list, a list of Language entries, with no default value.
 */
package queq.hospital.room.dataresponse

import java.util.ArrayList

import queq.hospital.room.datamodel.Language

class ResponseLanguage(
    var language_list: ArrayList<Language>
) : ResponseReturn()
