/*
 * The listener is one static field, so setting it replaces the previous listener for every
 * receiver instance. With no listener set, a broadcast does nothing.
 */
package queq.hospital.room.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import service.library.connection.helper.ConnectChecked;

/**
 * Tells the one registered listener whether the network is connected on every broadcast it
 * receives.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static ConnectivityReceiverListener connectivityReceiverListener;

    public static void setConnectivityReceiverListener(ConnectivityReceiverListener listener) {
        connectivityReceiverListener = listener;
    }

    public static boolean isConnected(Context context) {
        return ConnectChecked.isConnected(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            // The state is read fresh through ConnectChecked on each broadcast, not taken from the
            // intent.
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected(context));
        }
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
