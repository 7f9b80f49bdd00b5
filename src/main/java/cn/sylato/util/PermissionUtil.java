package cn.sylato.util;

import cn.sylato.bean.DeviceInfo;

import java.util.Arrays;

/**
 * Rights on a shared device. A share tag grants "1" (cloud playback) and/or "2" (alarm messages)
 * as a comma-separated list; the owner holds every right.
 */
public class PermissionUtil {

    public static final String permission_playback = "1";
    public static final String permission_recvmsg = "2";

    public static boolean isPermission(DeviceInfo info, String permission) {
        // The owner bypasses the tag. Only whole list items match: "1,2" grants both rights, "12"
        // grants neither, and null grants none.
        return info.owner == 1
                || (info.permissions != null && Arrays.asList(info.permissions.split(",")).contains(permission));
    }
}
