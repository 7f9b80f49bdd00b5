// Stand-in for the Wi-Fi pairing library behind com.sylato.IOTC.WiFiDirectConfig: hands the network to CameraStandIn.
package cn.sylato.host;

import com.sylato.IOTC.WiFiDirectConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = WiFiDirectConfig.class, isInAndroidSdk = false)
public class ShadowWiFiDirectConfig {
    @Implementation
    protected static int StartnetConfig(String uid, String ssid, String key, int timeoutMs, int mode) {
        return CameraStandIn.pair(ssid, key);
    }

    @Implementation
    protected static int StopConfig() {
        return CameraStandIn.pairStop();
    }
}
