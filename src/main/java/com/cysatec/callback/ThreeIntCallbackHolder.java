/*
 * Relays three-int notifications to one replaceable listener, which is held by a lazily created,
 * synchronized shared instance.
 */
package com.cysatec.callback;

public class ThreeIntCallbackHolder implements ThreeIntCallback {
    public static boolean enabled = true;
    private static ThreeIntCallbackHolder _instance = null;
    private ThreeIntCallback listener = null;

    public ThreeIntCallbackHolder() {

    }

    public ThreeIntCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    /**
     * Replaces the listener; earlier listeners stop receiving calls.
     */
    public void setListener(ThreeIntCallback l) {
        listener = l;
    }

    public static synchronized ThreeIntCallbackHolder getInstance() {
        if (_instance == null) {
            synchronized (ThreeIntCallbackHolder.class) {
                _instance = new ThreeIntCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void onThreeInts(int time, int modes, int seq) {
        // Forwards the three ints in the order received, or drops them when no listener is set.
        ThreeIntCallback l = getListener();
        if (l != null) {
            l.onThreeInts(time, modes, seq);
        }
    }
}
