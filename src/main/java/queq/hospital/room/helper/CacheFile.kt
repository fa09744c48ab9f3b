/*
 * Reads and writes are wrapped in Rx Single and Completable, so the file work runs only on
 * subscription and on the scheduler the caller chooses. clearCacheStatusQueue deletes at once, on
 * the calling thread.
 */
package queq.hospital.room.helper

import android.os.Environment

import io.reactivex.Completable
import io.reactivex.Single

import java.io.File

import queq.hospital.room.BuildConfig

/**
 * JSON cache files (StatusQueue.json, TransferRoom_<id>.json, TransferStationQueue_<id>.json). No
 * caller passes a context, so like WriteLogs they live in the app's folder on external storage.
 */
object CacheFile {

    private fun file(filename: String) = File(File(Environment.getExternalStorageDirectory(), BuildConfig.APPLICATION_ID), filename)

    /**
     * Emits the file's text, or "" when the file is absent.
     */
    fun readFile(filename: String): Single<String> = Single.fromCallable {
        val file = file(filename)
        if (file.exists()) file.readText() else ""
    }

    fun writeFile(text: String, filename: String): Completable = Completable.fromAction {
        val file = file(filename)
        // Creates the app folder when it is absent, since writeText needs it to exist.
        file.parentFile?.mkdirs()
        file.writeText(text)
    }

    fun clearCacheStatusQueue() {
        file("StatusQueue.json").delete()
    }
}
