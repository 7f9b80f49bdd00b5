package com.sylato.IOTC;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Video surface of the player screens.
 */
public class Monitor extends SurfaceView {
    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides and shows the view again, so its surface is destroyed and created anew.
     */
    public void reCreate() {
        // GONE destroys the surface. VISIBLE is posted so it takes effect on a later pass instead
        // of undoing GONE in the same one.
        setVisibility(GONE);
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
            }
        });
    }
}
