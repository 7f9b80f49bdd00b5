/*
 * Shows a centered spinner inside a full-size, clickable FrameLayout that is added to a parent
 * view group on show and removed on dismiss. The overlay is made once and reused, so show and
 * dismiss may be called repeatedly in any order.
 */
package cn.sylato.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A busy spinner laid over a view group (by default the activity's content) that also takes the
 * touches meant for the views below it while shown.
 */
public class MyProgressBar {

    private final Context context;
    private ViewGroup parent;
    private final FrameLayout overlay;

    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        overlay = new FrameLayout(context);
        // A clickable overlay takes up the touches, so the views under it get no taps while it is
        // shown.
        overlay.setClickable(true);
        overlay.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        if (parent == null) {
            // With no parent given, the context must be an Activity whose content view has been
            // set.
            parent = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        }
        // Adding a view that already has a parent throws, so a second show does nothing.
        if (overlay.getParent() == null) {
            parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        // Removes the overlay from whatever parent holds it, and does nothing when it is not
        // shown.
        if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }
}
