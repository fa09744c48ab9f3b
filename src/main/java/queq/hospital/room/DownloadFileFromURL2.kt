/*
 * As a background AsyncTask, opens a connection and a buffered stream for the URL in the first
 * argument, creates or truncates QueQ_Nurse_Room at the external storage root, then closes both
 * streams; failures are only logged and an empty string is always returned.
 */
package queq.hospital.room

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Environment
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.net.URL

class DownloadFileFromURL2 : AsyncTask<String, String, String>() {

    @SuppressLint("TimberArgCount")
    override fun doInBackground(vararg params: String): String {

        try {
            val url = URL(params[0])
            val conection = url.openConnection()
            conection.connect()

            val lenghtOfFile = conection.contentLength

            // openStream opens its own connection, separate from conection above.
            val input = BufferedInputStream(url.openStream(), 8192)

            val output = FileOutputStream(Environment.getExternalStorageDirectory().toString()
                    + "/QueQ_Nurse_Room")

            output.flush()
            output.close()
            input.close()

        } catch (e: Exception) {
            Timber.e("Error: ", e.message)
        }

        return ""
    }
}
