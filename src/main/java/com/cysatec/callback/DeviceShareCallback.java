/*
 * Declares two callbacks; only the share callback carries an Android Context to its receiver.
 */
package com.cysatec.callback;

import android.content.Context;

public interface DeviceShareCallback {
    public void OnDeviceShareCallback(Context context); // 设备共享回调到UI层

    public void OnDeviceFriendCallback(); // 好友添加设备回调到UI层
}
