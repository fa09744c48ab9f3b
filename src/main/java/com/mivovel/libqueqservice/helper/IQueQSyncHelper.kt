/*
 * Contract for queuing requests, rejecting tags, clearing cache and releasing resources.
 */
package com.mivovel.libqueqservice.helper

interface IQueQSyncHelper {
    fun setReplaceCurrent(tag: String)
    fun pushData(option: QueQSyncOption)
    fun deleteAllCacheData()
    fun close()
}
