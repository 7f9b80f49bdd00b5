/*
 * Declares UI-bound callbacks for a device's state and for its login data together with an iccid.
 */
package com.cysatec.callback;

public interface DeviceUiCallback {

    public void DeviceStateCallbackToUiInterface(String uid, int state);

    public void DeviceLoginCallbackToUiInterface(String uid, byte[] loginData, String iccid);

}
