/*
 * Declares one callback that reports a device list entry's did and its integer state.
 */
package com.cysatec.callback;

public interface DeviceListCallback {
    public void DeviceListCallbackInterface(String did ,int state);
}
