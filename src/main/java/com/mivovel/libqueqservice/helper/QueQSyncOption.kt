/*
 * Describes one request for the sync service: a Builder holds editable defaults, an optional init
 * lambda changes them, and build() checks the endpoint before copying every field into
 * QueQSyncOption.
 */
package com.mivovel.libqueqservice.helper

import android.content.Context
import com.mivovel.libqueqservice.model.IDataSync
import com.mivovel.libqueqservice.model.Method
import java.util.UUID

class QueQSyncOption private constructor(
    val context: Context,
    override val tag: String,
    override val method: Method,
    override val urlEndpoint : String,
    override val header : HashMap<String, String>,
    override val body : HashMap<String, Int>,
    override val timestamp: Long) : IDataSync {

    class Builder(private val context: Context) {

        /**
         * Each Builder gets its own random tag, so options built without setting one get different
         * tags.
         */
        var tag: String = UUID.randomUUID().toString()
        var method: Method = Method.POST
        var urlEndpoint: String? = null
        var header: HashMap<String, String> = hashMapOf()
        var body: HashMap<String, Int> = hashMapOf()
        /**
         * Taken when the Builder is created, not when build() runs.
         */
        var timestamp: Long = System.currentTimeMillis()


        /**
         * Defaults are assigned before init runs, so the lambda only needs to set what differs.
         */
        constructor(context: Context, init: Builder.() -> Unit) : this(context) {
            init()
        }

        fun build(): QueQSyncOption {

            // The lambda throws first, so a missing endpoint raises RuntimeException with this
            // message rather than IllegalArgumentException.
            requireNotNull(urlEndpoint) { throw RuntimeException("url urlEndpoint is null") }

            return QueQSyncOption(
                context = context,
                urlEndpoint = urlEndpoint!!,
                tag = tag,
                method = method,
                header = header,
                body = body,
                timestamp = timestamp
            )
        }
    }
}
