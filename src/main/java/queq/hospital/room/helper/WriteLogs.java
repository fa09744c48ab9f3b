/*
 * Appends timestamped lines to one log file per day in a logs folder under external storage, and
 * creates the folders first. After each write it deletes any file in that folder last modified
 * seven or more days ago. All failures are caught and sent to the Android log, so callers never
 * see an exception.
 */
package queq.hospital.room.helper;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriteLogs
{
    private String appFolder = "QueQ_Nurse_Room";
    private String logsFolder = "logs";

    /**
     * The output is always 19 characters, and its first ten are the yyyy-MM-dd part used in the
     * file name.
     */
    private SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public void write(String text, boolean enable)
    {
        // When enable is false, nothing is written and no old logs are pruned.
        if(enable)
        {
            try
            {
                makeDir();

                String datetime = dateFormat.format(new Date());
                String date = datetime.substring(0, 10);

                // One file per calendar day, named nurse-room-<yyyy-MM-dd>.log.txt.
                String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appFolder + File.separator + logsFolder + File.separator + String.format("nurse-room-%s.log.txt", date);

                File file = new File(fileName);
                // Opened in append mode, so earlier lines from the same day are kept.
                PrintStream fs = new PrintStream(new FileOutputStream(file, true));
                fs.println(datetime + ": " + text);
                fs.close();

                // Pruning scans the whole folder after every write, and today's file is always too
                // recent to be removed.
                removeOldLog(fileName);
            }
            catch (Exception e)
            {
                Log.e("WriteLogs", "Write: " + e.getMessage());
            }
        }
    }

    // Deletes log files in the folder of the given log file that are at least 7 days old
    private void removeOldLog(String fileName)
    {
        File dir = new File(fileName).getParentFile();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;

        for (File f : files)
        {
            Date lastModDate = new Date(f.lastModified());
            long diff = new Date().getTime() - lastModDate.getTime();
            // Integer division drops partial days, so a file aged 6 days and 23 hours counts as 6
            // and is kept.
            int day = (int)(diff / (1000 * 60 * 60 * 24));

            if(day >= 7) f.delete();
        }
    }

    /**
     * mkdir creates only one level, so the app folder has to exist before the logs folder inside
     * it can be made.
     */
    private void makeDir()
    {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appFolder;
        String logs = path+ File.separator + logsFolder;
        File dir = new File(path);
        if(!dir.exists()) dir.mkdir();

        dir = new File(logs);
        if(!dir.exists()) dir.mkdir();
    }
}
