/*
 * Callback contract: one method reports network-configuration status, and the other passes a
 * device-adding code with Bundle extras.
 */
package com.sylato.IOTC;

import android.os.Bundle;

public interface IRegisterUBIAListener {
    public abstract void CallbackNetConfigStatus(int status, String info, int value);

    public abstract void CallWifiConfigToAddDevice(int code, Bundle extras);
}
