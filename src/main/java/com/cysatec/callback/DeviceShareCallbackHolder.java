/*
 * Relays device share events and friend-add events to one listener kept in a static field. As a
 * result, every holder instance, whether shared or constructed directly, delivers to the same
 * receiver.
 */
package com.cysatec.callback;

import android.content.Context;
import android.util.Log;

public class DeviceShareCallbackHolder implements DeviceShareCallback {
    public static boolean enabled = true;
    private static DeviceShareCallbackHolder _instance = null;
    /**
     * This field is static rather than per instance, so setListener on any instance replaces the
     * listener for all of them.
     */
    private static DeviceShareCallback listener = null;

    public DeviceShareCallbackHolder() {

    }

    public DeviceShareCallback getListener() {
        if (listener != null) {
            return listener;
        }
        return null;
    }

    public void setListener(DeviceShareCallback l) {
        listener = l;
    }

    public static synchronized DeviceShareCallbackHolder getInstance() {
        if (_instance == null) {
            synchronized (DeviceShareCallbackHolder.class) {
                _instance = new DeviceShareCallbackHolder();
            }
        }
        return _instance;
    }

    @Override
    public void OnDeviceShareCallback(Context context) {
        DeviceShareCallback l = getListener();
        // Logs the listener reference before dispatch, printing null when none is set.
        Log.d("zed...", "OnDeviceShareCallback:" + l);
        if (l != null) {
            l.OnDeviceShareCallback(context);
        }
    }

    @Override
    public void OnDeviceFriendCallback() {
        // The friend-add event carries no data and is dropped when no listener is set.
        DeviceShareCallback l = getListener();
        if (l != null) {
            l.OnDeviceFriendCallback();
        }
    }


}
