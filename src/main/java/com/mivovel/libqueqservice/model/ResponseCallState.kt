/*
 * Outcome of one call, tagged with its request tag: Response holds a possibly null body string,
 * ErrorException holds the QueQServiceException, and sealing lets when cover both.
 */
package com.mivovel.libqueqservice.model

import com.mivovel.libqueqservice.exception.QueQServiceException

sealed class ResponseCallState(val tag : String) {

    class Response(tag: String,
                   val response: String?): ResponseCallState(tag)

    class ErrorException(tag: String,
                         val exception: QueQServiceException): ResponseCallState(tag)
}
