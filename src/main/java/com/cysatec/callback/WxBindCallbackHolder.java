/*
 * Relays bind result codes to one static listener shared by all holder instances. That listener is
 * reached through a lazily created shared instance.
 */
package com.cysatec.callback;

public class WxBindCallbackHolder implements WxBindCallback {
    public static boolean enabled = true;
    private static WxBindCallbackHolder _instance = null;
    /**
     * This field is static, so setListener on any instance replaces the listener for every
     * instance.
     */
    private static WxBindCallback listener = null;

    public WxBindCallbackHolder() {

    }

    public WxBindCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    public void setListener(WxBindCallback l) {
        listener = l;
    }

    public static synchronized WxBindCallbackHolder getInstance() {
        if (_instance == null) {
            synchronized (WxBindCallbackHolder.class) {
                _instance = new WxBindCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void wxBindResultCallback(String code) {
        // Forwards the code string unchanged; without a listener, it is discarded.
        WxBindCallback l = getListener();
        if (l != null) {
            if (l == null) return;
            l.wxBindResultCallback(code);
        }
    }
}
