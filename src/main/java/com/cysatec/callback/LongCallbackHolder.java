/*
 * Relays single long values to one replaceable listener, which is held by a lazily created shared
 * instance.
 */
package com.cysatec.callback;

public class LongCallbackHolder implements LongCallback {
    public static boolean enabled = true;
    private static LongCallbackHolder _instance = null;
    private LongCallback listener = null;

    public LongCallbackHolder()
    {

    }

    public LongCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    /**
     * Replaces the listener; only the latest one receives values.
     */
    public void setListener(LongCallback l) {
        listener = l;
    }

    public static synchronized LongCallbackHolder getInstance()
    {
        if (_instance == null)
        {
            synchronized (LongCallbackHolder.class)
            {
                _instance = new LongCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void onValue(long value) {
        // Values that arrive while no listener is set are dropped, not queued.
        LongCallback l = getListener();
        if (l != null)
        {
            l.onValue(value);
        }
    }
}
