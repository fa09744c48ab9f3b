/*
 * Stand-in for b3nedikt's restring Restring, written from this app's calls: only the
 * StringsLoader contract that the app implements.
 */
package dev.b3nedikt.restring

import java.util.Locale

object Restring {

    interface StringsLoader {
        val locales: List<Locale>

        fun getStrings(locale: Locale): Map<String, CharSequence>
    }
}
