/*
 * Relays payment results and completion to one static listener shared by every holder instance.
 * The shared instance is created lazily.
 */
package com.cysatec.callback;

public class PayCallbackHolder implements PayCallback {
    public static boolean enabled = true;
    private static PayCallbackHolder _instance = null;
    /**
     * This field is static, so setListener on any instance replaces the listener for all
     * instances.
     */
    private static PayCallback listener = null;

    public PayCallbackHolder() {

    }

    public PayCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    public void setListener(PayCallback l) {
        listener = l;
    }

    /**
     * The class lock makes the first creation atomic.
     */
    public static synchronized PayCallbackHolder getInstance() {
        if (_instance == null) {
            synchronized (PayCallbackHolder.class) {
                _instance = new PayCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void payResultCallback(int result) {
        // The result code passes through unchanged; no values are interpreted here.
        PayCallback l = getListener();
        if (l != null) {
            if (l == null) return;
            l.payResultCallback(result);
        }
    }

    @Override
    public void payCompleteCallback() {
        // Completion is dropped when no listener is set.
        PayCallback l = getListener();
        if (l != null) {
            if (l == null) return;
            l.payCompleteCallback();
        }
    }
}
