/*
 * Stand-in for thekhaeng's pushdown-anim-click PushDownAnim, written from this app's calls: the
 * view shrinks to the given scale while pressed and springs back on release; clicks go to the
 * view's own click listener.
 */
package com.thekhaeng.pushdownanim;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class PushDownAnim {
    public static final int MODE_SCALE = 0;

    private static final long DURATION_MS = 50;

    private final View view;
    private float scale = 0.9f;

    private PushDownAnim(View view) {
        this.view = view;
    }

    @SuppressLint("ClickableViewAccessibility")
    public static PushDownAnim setPushDownAnimTo(View view) {
        PushDownAnim anim = new PushDownAnim(view);
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(anim.scale).scaleY(anim.scale).setDuration(DURATION_MS);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS);
                    break;
                default:
                    break;
            }
            return false;
        });
        return anim;
    }

    /**
     * The mode is ignored, so the scale is always a factor, where the library's MODE_STATIC_DP
     * reads it as a pressed-in distance in dp.
     */
    public PushDownAnim setScale(int mode, float scale) {
        this.scale = scale;
        return this;
    }

    public PushDownAnim setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }
}
