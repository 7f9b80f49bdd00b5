/*
 * Relays parsed frame info with its playback state to one replaceable listener. The listener is
 * held by a lazily created shared holder that implements the same callback.
 */
package com.cysatec.callback;

import com.cysatec.FrameInfo;

public class FrameInfoCallbackHolder implements FrameInfoCallback {
    public static boolean enabled = true;
    private static FrameInfoCallbackHolder _instance = null;
    private FrameInfoCallback listener = null;

    public FrameInfoCallbackHolder() {

    }

    public FrameInfoCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    /**
     * Replaces any earlier listener; passing null detaches it.
     */
    public void setListener(FrameInfoCallback l) {
        listener = l;
    }

    public static synchronized FrameInfoCallbackHolder getInstance() {
        if (_instance == null) {
            synchronized (FrameInfoCallbackHolder.class) {
                _instance = new FrameInfoCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void onFrameInfoCallback(int channel, FrameInfo avFrameInfo, int nPlayBackState, boolean progress) {
        // Forwards the FrameInfo reference itself, so the listener and the caller share one
        // object.
        FrameInfoCallback l = getListener();
        if (l != null) {
            l.onFrameInfoCallback(channel, avFrameInfo, nPlayBackState, progress);
        }
    }
}
