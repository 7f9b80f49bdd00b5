/*
 * Relays device state and login results toward the UI through one replaceable listener. The
 * listener is held by a lazily created shared instance, and producers call the holder, which
 * forwards to whichever listener was set last.
 */
package com.cysatec.callback;

public class DeviceUiCallbackHolder implements DeviceUiCallback {
    public static boolean enabled = true;
    private static DeviceUiCallbackHolder _instance = null;
    private DeviceUiCallback listener;

    public DeviceUiCallbackHolder() {

    }

    public DeviceUiCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    /**
     * One listener receives both the state callback and the login callback, so setting it replaces
     * the receiver of each.
     */
    public void setListener(DeviceUiCallback l) {
        listener = l;
    }

    /**
     * Creates the shared instance once, under the class lock.
     */
    public static synchronized DeviceUiCallbackHolder getInstance() {
        if (_instance == null) {
            synchronized (DeviceUiCallbackHolder.class) {
                _instance = new DeviceUiCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void DeviceStateCallbackToUiInterface(String uid, int state) {
        DeviceUiCallback l = getListener();
        if (l != null) {
            l.DeviceStateCallbackToUiInterface(uid, state);
        }
    }

    @Override
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] loginData, String iccid) {
        // Forwards uid, login bytes and iccid unchanged. Nothing is validated or copied here, and
        // the call is lost if no listener is set.
        DeviceUiCallback l = getListener();
        if (l != null) {
            l.DeviceLoginCallbackToUiInterface(uid, loginData, iccid);
        }
    }
}
