/*
 * Timber debug tree that prefixes every message with the file name and line number of the call
 * site, read from a fresh stack trace at a fixed depth of five frames.
 */
package com.mivovel.libqueqservice.utils

import java.util.regex.Pattern
import timber.log.Timber

class DebugTree : Timber.DebugTree() {

    private val CALL_STACK_INDEX = 5
    private val ANONYMOUS_CLASS =
        Pattern.compile("(\\$\\d+)+$")

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {

        // Prefix the message with the calling file name and line number

        val throwable = Throwable()
        // Index 5 must exist, so a shorter trace fails with this message instead of an index
        // error.
        if (throwable.stackTrace.size <= CALL_STACK_INDEX) {
            throw IllegalStateException(
                "Synthetic stacktrace didn't have enough elements: are you using proguard?"
            )
        }

        val currentTag = extractClassName(
            throwable.stackTrace[CALL_STACK_INDEX]
        )
        val line = throwable.stackTrace[CALL_STACK_INDEX].lineNumber

        super.log(
            priority,
            tag, String.format("(%s:%d) - %s", currentTag, line, message), t
        )
    }


    /**
     * Strips trailing dollar-and-digits groups from the file name, e.g. Foo$1$2 becomes Foo.
     */
    private fun extractClassName(element: StackTraceElement): String {
        var tag = element.fileName
        val m = ANONYMOUS_CLASS.matcher(tag)
        if (m.find()) {
            tag = m.replaceAll("")
        }
        return tag
    }
}
