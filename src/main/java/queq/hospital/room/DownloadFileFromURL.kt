/*
 * On an AsyncTask worker thread, connects to the URL given as the first argument, opens a buffered
 * stream on it, creates or truncates QueQ_Nurse_Room at the external storage root, and closes both
 * streams; exceptions are only logged and the result is always an empty string.
 */
package queq.hospital.room

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Environment
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.net.URL

class DownloadFileFromURL : AsyncTask<String, String, String>() {

    @SuppressLint("TimberArgCount")
    override fun doInBackground(vararg params: String): String {

        try {
            // With no arguments, params[0] throws here and the catch below handles it.
            val url = URL(params[0])
            val conection = url.openConnection()
            conection.connect()

            val lenghtOfFile = conection.contentLength

            val input = BufferedInputStream(url.openStream(), 8192)

            val output = FileOutputStream(
                Environment.getExternalStorageDirectory().toString()
                        + "/QueQ_Nurse_Room"
            )

            output.flush()

            output.close()
            input.close()

        } catch (e: Exception) {
            Timber.e("Error: ", e.message)
        }
        return ""
    }
}
