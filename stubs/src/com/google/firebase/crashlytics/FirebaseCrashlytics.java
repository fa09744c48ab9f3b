/*
 * Stand-in for Firebase's FirebaseCrashlytics, written from this app's calls: crash reporting is a
 * cloud service this build can't have, so the user id and keys are kept in memory and recorded
 * exceptions go to android.util.Log with them, while collection is enabled. Nothing is sent.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private volatile boolean collectionEnabled = true;
    private String userId = "";

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * The setting lasts only for this process, where the library saves it so it holds across app
     * launches.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, int value) {
        setCustomKey(key, Integer.toString(value));
    }

    public synchronized void recordException(Throwable throwable) {
        if (collectionEnabled) {
            Log.e(TAG, "user " + userId + ", keys " + customKeys, throwable);
        }
    }
}
