/*
 * ResponseException and ErrorCode extend ErrorException, so one catch of ErrorException gets both;
 * TokenException does not, and slips past such a catch.
 */
package queq.hospital.room.helper

/**
 * Errors raised by ResponseUtil. TokenException extends the app's TokenException, so screens that
 * check for that type also catch an invalid token found here.
 */
open class ErrorException(message: String?) : Exception(message) {

    class ResponseException(message: String?) : ErrorException(message)

    class ErrorCode(message: String, val code: String) : ErrorException(message)

    class TokenException(message: String) : queq.hospital.room.api.helper.TokenException(message)
}
