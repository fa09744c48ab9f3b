/*
 * Stand-in for loopeer's itemtouchhelperextension ItemTouchHelperExtension, written from this
 * app's calls: an androidx ItemTouchHelper with its own Callback type; attaching, dragging and
 * swiping are the androidx helper's.
 */
package com.loopeer.itemtouchhelperextension;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Swipes follow androidx, so a row never stops open at its Extension's action width as it does in
 * the library.
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {

    public ItemTouchHelperExtension(Callback callback) {
        super(callback);
    }

    public abstract static class Callback extends ItemTouchHelper.Callback {
    }
}
