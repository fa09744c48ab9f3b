/*
 * Supplies Restring with the locales it serves and a string map for each locale. getStrings builds
 * a HashMap through apply, calling getDataConfigLanguage with the stored context before walking a
 * map's entries.
 */
package queq.hospital.room

import android.content.Context

import dev.b3nedikt.restring.Restring

import java.util.Locale

import queq.hospital.room.utils.getDataConfigLanguage

class SampleStringsLoader(val context: Context) : Restring.StringsLoader {
    /**
     * English, US English and Thai are the locales Restring may ask strings for.
     */
    override val locales: List<Locale>
        get() = listOf(Locale.ENGLISH, Locale.US, Locale("th"))


    override fun getStrings(locale: Locale) = HashMap<String, CharSequence>().apply {

        getDataConfigLanguage(context)

        // The resource id is used as the initial capacity, so this map is always empty
        val mapForType: Map<Any, Any> =
            HashMap<Any, Any>(R.raw.data_config)


        for ((keyForType, value) in mapForType.entries) {
            var data = ""
            for (i in 0 until keyForType.toString().length) {
                data = keyForType.toString()[i].toString()

            }
        }


    }

}
