/*
 * Relays timestamped frame data to one replaceable listener. It keeps its own shared instance and
 * listener, separate from the untimed frame holder, so the two must be set individually.
 */
package com.cysatec.callback;

public class FrameDataTimedCallbackHolder implements FrameDataTimedCallback {
    public static boolean enabled = true;
    private static FrameDataTimedCallbackHolder _instance = null;
    private FrameDataTimedCallback listener = null;

    public FrameDataTimedCallbackHolder()
    {

    }

    public FrameDataTimedCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    public void setListener(FrameDataTimedCallback l) {
        listener = l;
    }

    /**
     * Synchronized lazy creation: concurrent first calls still yield a single instance.
     */
    public static synchronized FrameDataTimedCallbackHolder getInstance()
    {
        if (_instance == null)
        {
            synchronized (FrameDataTimedCallbackHolder.class)
            {
                _instance = new FrameDataTimedCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void onFrameDataTimed(int channel, int index, int type, byte[] data, int dataSize, byte[] avFrameInfo, int infoSize, long timestamp) {
        // The timestamp is forwarded unchanged alongside the frame arrays and their sizes. Frames
        // are dropped when no listener is set.
        FrameDataTimedCallback l = getListener();
        if (l != null)
        {
            l.onFrameDataTimed(channel, index, type, data, dataSize, avFrameInfo, infoSize, timestamp);
        }
    }
}
