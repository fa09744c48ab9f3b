/*
 * Turns a Retrofit Response, or an already-unwrapped body, into its body or an ErrorException. A
 * non-2xx reply raises ResponseException with the error body text before any return code is looked
 * at. After that, checkTokenInvalid tests only for the invalid-token code, while both response
 * overloads run the full checkReturnCode.
 */
package queq.hospital.room.utils

import queq.hospital.room.api.helper.CheckResult
import queq.hospital.room.dataresponse.ResponseReturn
import queq.hospital.room.helper.ErrorException
import retrofit2.Response

object ResponseUtil {

    /**
     * Fails on a non-2xx reply or an invalid token. Any other return code passes through
     * unchecked.
     */
    fun <T : ResponseReturn> checkTokenInvalid(response: Response<T>): T{
        if (!response.isSuccessful) {
            // The error body may be absent, so the exception message can be null.
            throw ErrorException.ResponseException(response.errorBody()?.string())
        }
        response.body()?.apply {
            if(return_code == CheckResult.RETURN_TOKEN_INVALID){
                throw ErrorException.TokenException("token invalid.")
            }
        }
        return response.body() as T
    }

    fun <T: ResponseReturn> response(response: Response<T>): T {
        if (!response.isSuccessful) {
            throw ErrorException.ResponseException(response.errorBody()?.string())
        }

        // Unlike checkTokenInvalid, a code that is neither the token code, 1007 nor success raises
        // ResponseException with the body's return_message.
        response.body()?.let { checkReturnCode(it.return_code,it.return_message) }
        return response.body() as T
    }

    /**
     * Same return-code checks for a body that is already unwrapped. A null body skips them.
     */
    fun <T: ResponseReturn> response(response: T?): T {

        response?.let { checkReturnCode(response.return_code,response.return_message) }
        return response as T
    }

    /**
     * Order matters: the token check runs first, and 1007 is raised as ErrorCode carrying its code
     * before the generic non-success check would catch it.
     */
    private fun checkReturnCode(code: String, message: String) {
        // Token failures raise TokenException, which a catch of ErrorException does not get.
        if(code == CheckResult.RETURN_TOKEN_INVALID){
            throw ErrorException.TokenException("token invalid.")
        }

        if(code == "1007"){
            throw ErrorException.ErrorCode(message, code)
        }
        if(code != CheckResult.RETURN_SUCCESS){
            throw ErrorException.ResponseException(message)
        }

    }

}
