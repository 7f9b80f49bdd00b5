/*
 * Relays AI results to one replaceable listener. Producers call the holder, and it passes each
 * call on to whichever listener was set last.
 */
package com.cysatec.callback;

public class AiCallbackHolder implements AiCallback {
    public static boolean enabled = true;
    private static AiCallbackHolder _instance = null;
    private AiCallback listener = null;

    public AiCallbackHolder() {

    }

    public AiCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    public void setListener(AiCallback l) {
        listener = l;
    }

    /**
     * Creates the shared instance on the first call only. The public constructor still allows
     * separate instances, and each of those keeps its own listener.
     */
    public static synchronized AiCallbackHolder getInstance() {
        if (_instance == null) {
            synchronized (AiCallbackHolder.class) {
                _instance = new AiCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void AiResultCallback(String did, String contact, String aiMessage) {
        // Reads the listener once into a local and then forwards to it. When no listener is set,
        // the result is silently dropped.
        AiCallback l = getListener();
        if (l != null) {
            l.AiResultCallback(did, contact, aiMessage);
        }
    }
}
