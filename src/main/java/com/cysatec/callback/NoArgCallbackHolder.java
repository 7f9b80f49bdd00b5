/*
 * Relays data-less events to one listener stored in a static field, so all holder instances share
 * it. The shared instance itself is created lazily under the class lock.
 */
package com.cysatec.callback;

public class NoArgCallbackHolder implements NoArgCallback {
    public static boolean enabled = true;
    private static NoArgCallbackHolder _instance = null;
    /**
     * Because this field is static, setting it through any instance changes it for every instance.
     */
    private static NoArgCallback listener = null;

    public NoArgCallbackHolder() {

    }

    public NoArgCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    public void setListener(NoArgCallback l) {
        listener = l;
    }

    public static synchronized NoArgCallbackHolder getInstance() {
        if (_instance == null) {
            synchronized (NoArgCallbackHolder.class) {
                _instance = new NoArgCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void onEvent() {
        // An event fired before a listener is set is lost.
        NoArgCallback l = getListener();
        if (l != null) {
            if (l == null) return;
            l.onEvent();
        }
    }
}
