/*
 * Stand-in for elconfidencial's bubbleshowcase BubbleShowCaseBuilder, written from this app's
 * calls: the builder takes the bubble's settings and show() shows no bubble.
 */
package com.elconfidencial.bubbleshowcase;

import android.app.Activity;
import android.view.View;

public class BubbleShowCaseBuilder {

    public BubbleShowCaseBuilder(Activity activity) {
    }

    public BubbleShowCaseBuilder title(String title) {
        return this;
    }

    public BubbleShowCaseBuilder titleTextSize(int textSize) {
        return this;
    }

    public BubbleShowCaseBuilder targetView(View targetView) {
        return this;
    }

    public BubbleShowCaseBuilder backgroundColor(int color) {
        return this;
    }

    public void show() {
    }
}
