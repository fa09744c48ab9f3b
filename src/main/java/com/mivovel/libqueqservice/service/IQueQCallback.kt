/*
 * Receives the outcome of one sync request, with each call keyed by the request's tag.
 */
package com.mivovel.libqueqservice.service

import com.mivovel.libqueqservice.exception.QueQServiceException

interface IQueQCallback {
    fun onSuccess(tag: String, response: String?)
    fun onFail(tag: String, throwable: QueQServiceException)
    fun onComplete(tag: String)
}
