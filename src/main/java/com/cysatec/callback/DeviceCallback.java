/*
 * Declares callbacks for a device's state change and for its raw byte messages, each keyed by did.
 */
package com.cysatec.callback;

public interface DeviceCallback {
    public void onDeviceState(String did, int state);

    public void onDeviceData(String did, byte[] msg);
}
