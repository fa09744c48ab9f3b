/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric, written from this app's calls: there is no
 * Fabric service here, so with() starts nothing and returns.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /**
     * Returns nothing, where the library's with returns its Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
