/*
 * Interprets response codes in integer and string form: each checkSuccess overload returns true on
 * its success code, throws TokenException on its invalid-token code, and returns false otherwise,
 * while checkUnSuccess turns integer failure codes into messages.
 */
package queq.hospital.room.api.helper

object CheckResult {

    /**
     * These codes are var, so any caller can reassign them and change what the checkSuccess
     * overloads accept.
     */
    var RESULT_TOKEN_INVALID: Int = -4
    var RESULT_SUCCESS: Int = 1
    var RETURN_SUCCESS: String = "0000"
    var RETURN_TOKEN_INVALID: String = "9001"

    @Throws(TokenException::class)
    fun checkSuccess(code: Int): Boolean {

        if (code == RESULT_SUCCESS)
            return true

        else if (code == RESULT_TOKEN_INVALID) {
            throw TokenException("Invalid User Token")
        }

        return false
    }

    @Throws(TokenException::class)
    fun checkSuccess(code: String): Boolean {

        if (code == RETURN_SUCCESS)
            return true

        else if (code == RETURN_TOKEN_INVALID) {
            throw TokenException("Invalid User Token")
        }

        return false
    }

    fun checkUnSuccess(error_code: Int): String {
        when (error_code) {
            -1 -> return "Error parameter"
            -2 -> return "Error database"
            -3 -> return "Error internal"
        }
        // Any code other than -1, -2 or -3, including -4, ends here.
        return "Unknow error"
    }
}
