/*
 * Relays device state changes and raw device data to one replaceable listener. Producers call the
 * lazily created shared holder, which forwards each call while a listener is set.
 */
package com.cysatec.callback;

public class DeviceCallbackHolder implements DeviceCallback {
    public static boolean enabled = true;
    private static DeviceCallbackHolder _instance = null;
    private DeviceCallback listener;

    public DeviceCallbackHolder() {

    }

    public DeviceCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    /**
     * A later call replaces the previous listener for both the state and the data callbacks.
     */
    public void setListener(DeviceCallback l) {
        listener = l;
    }

    /**
     * Class-level synchronization makes the null check and the creation atomic across threads.
     */
    public static synchronized DeviceCallbackHolder getInstance() {
        if (_instance == null) {
            synchronized (DeviceCallbackHolder.class) {
                _instance = new DeviceCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void onDeviceState(String did, int state) {
        DeviceCallback l = getListener();
        if (l != null) {
            if (l == null) return;
            l.onDeviceState(did, state);
        }
    }

    @Override
    public void onDeviceData(String did, byte[] msg) {
        // No copy is made here: the listener gets the same array object the caller passed.
        DeviceCallback l = getListener();
        if (l != null) {
            if (l == null) return;
            l.onDeviceData(did, msg);
        }
    }
}
