/*
 * Downloads a file from a URL into a folder on external storage as soon as the object is
 * constructed, and shows a progress dialog and then a toast. The constructor stores the URL, file
 * name and context, then starts the inner AsyncTask. onPreExecute shows the dialog on the UI
 * thread, doInBackground streams the response body to disk, and onPostExecute dismisses the dialog
 * and reports the result. outputFile is the one value handed from the background step to the
 * result step: null means the download failed.
 */
package queq.hospital.room;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {

    private static final String TAG = "Download Task";
    private String downloadUrl = "", downloadFileName = "";
    private Context context;
    private ProgressDialog progressDialog;

    /**
     * Construction has a side effect: the download starts at once, so the context given here must
     * be able to host a ProgressDialog.
     */
    public DownloadTask(Context context, String downloadUrl, String fileName) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.downloadFileName = fileName;
        Log.e(TAG, downloadFileName);
        new DownloadingTask().execute();//Start Downloading Task.
    }

    private class DownloadingTask extends AsyncTask<Void, Void, Void> {
        File storageFolder = null;
        File outputFile = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the outer field so onPostExecute dismisses this same instance; it is not
            // cancelable, so the user waits for the result.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Both branches dismiss the dialog; the failure toast is posted through a Handler
                // on the UI thread and appears 3000 ms later.
                if (outputFile != null) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Document Downloaded Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.dismiss();
                    new Handler().postDelayed(() -> Toast.makeText(context, "Document Downloaded error", Toast.LENGTH_SHORT).show(), 3000);
                    Log.e(TAG, "Download Failed");

                }
            } catch (Exception e) {
                e.printStackTrace();
                new Handler().postDelayed(() -> {
                }, 3000);
                Log.e(TAG, "Download Failed with Exception - " + e.getLocalizedMessage());
            }
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                if (c.getResponseCode() != 200) {
                    Log.e(TAG, "Server returned HTTP " + c.getResponseCode() + " " + c.getResponseMessage());
                }
                storageFolder = new File(Environment.getExternalStorageDirectory() + "/QueQ_Nurse_Room");
                if (!storageFolder.exists()) {
                    storageFolder.mkdir();
                    Log.e(TAG, "Directory Created.");
                }
                // An existing file with the same name is reused, and FileOutputStream below
                // truncates it, so the new download replaces its old content.
                outputFile = new File(storageFolder, downloadFileName);
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                    Log.e(TAG, "File Created");
                }
                FileOutputStream fos = new FileOutputStream(outputFile);
                InputStream is = c.getInputStream();
                // Copies in 1024-byte chunks; read returns -1 at end of stream, and only len1
                // bytes of each read are written, since the last chunk is usually partial.
                byte[] buffer = new byte[1024];
                int len1;
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing outputFile marks the failure for onPostExecute, even if the file was
                // already created on disk.
                outputFile = null;
                Log.e(TAG, "Download Error Exception " + e.getMessage());
            }
            return null;
        }
    }
}
