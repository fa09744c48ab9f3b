/*
 * Failure types sent to callbacks: one carrying a replaced request's tag, one wrapping an optional
 * network cause.
 */
package com.mivovel.libqueqservice.exception

@Suppress("UNUSED")
sealed class QueQServiceException(message: String) : Exception(message) {
    class ReplaceCurrent(val tag: String, message: String) : QueQServiceException(message)
    class Internet(val throwable: Throwable?) : QueQServiceException(throwable?.message ?: "unknown exception")
}
