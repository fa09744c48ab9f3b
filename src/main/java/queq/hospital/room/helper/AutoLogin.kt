/*
 * Each File property is built anew on every access, and each write replaces the whole file.
 * authLine and authFields are inverses, so fields written with one come back unescaped from the
 * other.
 */
package queq.hospital.room.helper

import android.content.Context

import java.io.File

/**
 * Saved login for auto login, in the app's files dir: the auth file holds one line
 * "login,password,stationCode,serverMode" (see [authLine]) and the language file holds the language code. A read
 * gives "" when its file is absent.
 */
class AutoLogin(private val context: Context) {

    private val authFile: File get() = File(context.filesDir, "auth.txt")
    private val langFile: File get() = File(context.filesDir, "auth_lang.txt")

    /**
     * Creates filesDir if it is absent, so later writes have a folder to land in.
     */
    fun createdFolder() {
        context.filesDir.mkdirs()
    }

    fun readAuthFile(): String = if (authFile.exists()) authFile.readText() else ""

    fun readAuthFileLang(): String = if (langFile.exists()) langFile.readText() else ""

    fun writeAuthFile(text: String) {
        authFile.writeText(text)
    }

    fun writeAuthFileLang(text: String) {
        langFile.writeText(text)
    }

    fun clearAuthFileUser() {
        authFile.delete()
    }

    fun clearAuthFileLang() {
        langFile.delete()
    }

    companion object {
        /**
         * One field is a run of backslash escapes or of characters other than backslash and comma.
         * So login a,b is stored as a\,b and read back as a,b. A line without exactly four such
         * fields makes authFields throw.
         */
        private const val FIELD = """((?:\\.|[^\\,])*)"""

        /** An auth line from its fields, with each comma and backslash in a field escaped by a backslash. */
        fun authLine(vararg fields: Any): String =
            fields.joinToString(",") { it.toString().replace("\\", "\\\\").replace(",", "\\,") }

        /** The fields of an auth line: login, password, station code, server mode, each unescaped. */
        fun authFields(line: String): Array<String> =
            Regex(List(4) { FIELD }.joinToString(",")).matchEntire(line)!!.groupValues.drop(1)
                .map { it.replace(Regex("""\\(.)"""), "$1") }.toTypedArray()
    }
}
