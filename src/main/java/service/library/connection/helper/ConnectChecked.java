/*
 * Asks the system ConnectivityManager for the active network; no active network gives false, as
 * does one that exists but is not connected yet.
 */
package service.library.connection.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectChecked
{
    /**
     * True when the active network is connected.
     */
    public static boolean isConnected(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
