/*
 * Both fields default to an empty string, so an absent key leaves them empty rather than null.
 */
package queq.hospital.room.dataresponse

import java.io.Serializable

/**
 * Base of every response: return_code "0000" is success, "9001" an invalid token.
 */
open class ResponseReturn : Serializable {
    var return_code: String = ""
    var return_message: String = ""
}
