package com.cysatec.callback;

public interface DeviceUiCallback {

    /**
     * Receives a status for a device uid.
     */
    public void DeviceStateCallbackToUiInterface(String dev_uid, int status);

    public void DeviceLoginCallbackToUiInterface(String dev_uid, byte[] relay_ip, String contact_id);

}
