/*
 * A serializable response holding language entries, a return code and a message.
 */
package queq.hospital.room.datamodel

import java.io.Serializable

data class GetLanguageList(
        var language_list:ArrayList<LanguageList>,
        var return_code:String?="",
        var return_message:String?=""
):Serializable
