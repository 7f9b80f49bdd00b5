package com.sylato.IOTC;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wi-Fi provisioning through the native config library; its results come back through
 * CallbackNetConfigStatus to every registered listener.
 */
public class WiFiDirectConfig {
    /**
     * Copy-on-write lets the native callback loop over a snapshot while listeners come and go.
     */
    private static final List<IRegisterUBIAListener> listeners = new CopyOnWriteArrayList<>();

    public static native int StartnetConfig(String uid, String ssid, String key, int timeoutMs, int mode);

    public static native int StopConfig();

    public static native short GetSocketSrcPort();

    public static native int GetSocketSrcIPAddr();

    public static void registerUBICListener(IRegisterUBIAListener listener) {
        // Keeps a listener from hearing each status twice.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void unregisterUBICListener(IRegisterUBIAListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called by the native side: 1 = device found, 0 = failure, 2 = device to store.
     */
    public static void CallbackNetConfigStatus(int status, String uid, int extra) {
        // The native side finds this method by its name and (int, String, int) signature, so keep
        // both.
        for (IRegisterUBIAListener l : listeners)
            l.CallbackNetConfigStatus(status, uid, extra);
    }
}
