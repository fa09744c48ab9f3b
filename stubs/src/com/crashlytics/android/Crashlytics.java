/*
 * Stand-in for Fabric's com.crashlytics.android.Crashlytics, written from this app's calls: there
 * is no crash-reporting service here, so keys and messages go to android.util.Log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
