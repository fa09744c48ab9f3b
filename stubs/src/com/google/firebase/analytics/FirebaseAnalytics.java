/*
 * Stand-in for Firebase's FirebaseAnalytics, written from this app's calls: analytics is a cloud
 * service this build can't have, so there is one process-wide instance that sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored here, where the library uses it to set up its instance on first call.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
