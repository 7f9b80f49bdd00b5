/*
 * Relays raw frame data and its frame info buffer to one replaceable listener. The listener is
 * held by a lazily created, synchronized shared holder.
 */
package com.cysatec.callback;

public class FrameDataCallbackHolder implements FrameDataCallback {
    public static boolean enabled = true;
    private static FrameDataCallbackHolder _instance = null;
    private FrameDataCallback listener = null;

    public FrameDataCallbackHolder()
    {

    }

    public FrameDataCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    /**
     * Replaces the previous listener. Setting null makes later frames drop silently.
     */
    public void setListener(FrameDataCallback l) {
        listener = l;
    }

    public static synchronized FrameDataCallbackHolder getInstance()
    {
        if (_instance == null)
        {
            synchronized (FrameDataCallbackHolder.class)
            {
                _instance = new FrameDataCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void onFrameData(int channel, int index, int type, byte[] data, int dataSize, byte[] avFrameInfo, int infoSize) {
        // Passes both byte arrays and their declared sizes as given. Here, dataSize and infoSize
        // are not checked against the array lengths, and the arrays are handed over by reference.
        FrameDataCallback l = getListener();
        if (l != null)
        {
            l.onFrameData(channel, index, type, data, dataSize, avFrameInfo, infoSize);
        }
    }
}
