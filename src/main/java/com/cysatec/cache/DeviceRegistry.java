/*
 * Keeps two static, mutable lists of camera sessions, devices and sharedDevices, and finds a
 * session in either list by its device UID with a linear scan that returns the first match, or
 * null when none matches.
 */
package com.cysatec.cache;

import com.cysatec.CameraSession;

import java.util.ArrayList;
import java.util.List;

public class DeviceRegistry {
    public static List<CameraSession> devices = new ArrayList<>();
    public static List<CameraSession> sharedDevices = new ArrayList<>();

    /**
     * Every session in sharedDevices must have non-null deviceInfo and UID, because the equals
     * call is made on the stored UID.
     */
    public static CameraSession findSharedByUid(String targetUid) {
        for (CameraSession session : sharedDevices) {
            if (session.deviceInfo.UID.equals(targetUid)) {
                return session;
            }
        }
        return null;
    }

    public static List<CameraSession> getDevices() {
        return devices;
    }

    public static CameraSession findByUid(String targetUid) {
        for (CameraSession session : devices) {
            if (session.deviceInfo.UID.equals(targetUid)) {
                return session;
            }
        }
        return null;
    }

}
