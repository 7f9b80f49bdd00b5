/*
 * Relays device list state updates to one replaceable listener. The listener is reached through a
 * lazily created shared holder that implements the same callback.
 */
package com.cysatec.callback;

public class DeviceListCallbackHolder implements DeviceListCallback {
    public static boolean enabled = true;
    private static DeviceListCallbackHolder _instance = null;
    private DeviceListCallback listener;

    public DeviceListCallbackHolder() {

    }

    public DeviceListCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    /**
     * Replaces the current listener; passing null stops delivery.
     */
    public void setListener(DeviceListCallback l) {
        listener = l;
    }

    /**
     * Class-level synchronization makes first-time creation atomic across threads, so only one
     * shared instance results.
     */
    public static synchronized DeviceListCallbackHolder getInstance() {
        if (_instance == null) {
            synchronized (DeviceListCallbackHolder.class) {
                _instance = new DeviceListCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void DeviceListCallbackInterface(String did, int state) {
        // Takes a snapshot of the listener for this call. Without one, the update is discarded.
        DeviceListCallback l = getListener();
        if (l != null) {
            if (l == null) return;
            l.DeviceListCallbackInterface(did, state);
        }
    }
}
