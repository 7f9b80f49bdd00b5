// Stand-in for the HiSilicon HiLink pairing library (com.hisilicon.hisilinkapi.HisiLibApi): keeps the network to send.
package cn.sylato.host;

import com.hisilicon.hisilinkapi.HisiLibApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = HisiLibApi.class, isInAndroidSdk = false)
public class ShadowHisiLibApi {
    static String ssid = "", key = "";

    @Implementation
    protected static int setNetworkInfo(int secureType, int socketPort, int socketConSum, String ipAddress, String ssid, String key, String deviceName) {
        ShadowHisiLibApi.ssid = ssid;
        ShadowHisiLibApi.key = key;
        return 0;
    }
}
