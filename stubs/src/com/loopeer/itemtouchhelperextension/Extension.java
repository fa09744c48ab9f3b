/*
 * Stand-in for loopeer's itemtouchhelperextension Extension, written from this app's calls: a
 * view holder that tells how far its row swipes open.
 */
package com.loopeer.itemtouchhelperextension;

public interface Extension {
    float getActionWidth();
}
