/*
 * Downloads a logo image from a URL on a background thread and saves it as a PNG at a fixed path
 * on external storage, which can later be read back or deleted. saveLogoApp sets the shared url
 * field before calling execute() and waits on get(), so the calling thread blocks until the
 * download ends. logoAppBitmap and clearAllLogo reach the same file through logoApp. Download
 * errors are printed, not rethrown.
 */
package queq.hospital.room.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Environment
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL

class ImageFileLogoLogin : AsyncTask<Void, Void, String> {

    private var defaultFolder : String = ""
    private var logoFolder : String = ""
    private var logoAppName : String = ""
    private var url : String = ""
    private var errorMsg : String = ""
    private var loadType : String = ""

    constructor() {
        defaultFolder = Environment.getExternalStorageDirectory().absolutePath + "/QueQ_Nurse_Room"
        logoFolder = defaultFolder + "/Logo"
        logoAppName = "queq_room_logo_app.png"
    }

    // Downloads the logo from url and stores it as a PNG in the logo folder
    override fun doInBackground(vararg params: Void?): String {
        var inputStream: InputStream
        try {
            val urls = URL(url)
            inputStream = urls.openConnection().getInputStream()
            val finalBitmap = BitmapFactory.decodeStream(inputStream)
            val fileOutputStream: FileOutputStream
            // The Logo folder is not created here, so the write throws an IOException if that
            // folder does not already exist.
            val file = File(logoFolder, logoAppName)
            fileOutputStream = FileOutputStream(file)
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {

        }
        Log.d("filePath", "")
        // Returns an empty string whether or not the download succeeded.
        return ""
    }

    private fun logoApp(): String{
        return logoFolder + "/" + logoAppName
    }

    private fun logoAppBitmap(): Bitmap{
        val logoAppFile = File(logoApp())
        // Falls back to a blank 100x100 bitmap when no logo has been saved.
        return if(logoAppFile.exists()) BitmapFactory.decodeFile(logoApp()) else blankBitmap()
    }

    private fun blankBitmap(): Bitmap{
        return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
    }

    private fun saveLogoApp(url: String){
        this.url = url
        loadType = "logo_app"
        try {
            // An AsyncTask runs only once, so a second call on the same instance throws
            // IllegalStateException, and its message ends up in errorMsg.
            execute().get()
        } catch (e: Exception) {
            errorMsg = e.message.toString()
        }
    }

    private fun clearAllLogo(){
        val fileLogoApp = File(logoApp())
        if(fileLogoApp.exists()){
            fileLogoApp.delete()
        }
    }

}
