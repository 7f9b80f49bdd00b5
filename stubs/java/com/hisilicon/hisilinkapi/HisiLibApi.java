// Stand-in for the HiSilicon HiLink Wi-Fi provisioning library (com.hisilicon.hisilinkapi.HisiLibApi); the native is supplied by the host side.
package com.hisilicon.hisilinkapi;

public class HisiLibApi {
    public static native int setNetworkInfo(int secureType, int socketPort, int socketConSum, String ipAddress, String ssid, String key, String deviceName);
}
