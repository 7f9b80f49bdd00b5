// Stand-in for the HiSilicon HiLink sender (com.hisilicon.a.a): a() sends the network given to HisiLibApi to CameraStandIn, b() stops.
package cn.sylato.host;

import com.hisilicon.a.a;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = a.class, isInAndroidSdk = false)
public class ShadowHiLinkSender {
    @Implementation
    protected void a() {
        CameraStandIn.pair(ShadowHisiLibApi.ssid, ShadowHisiLibApi.key, 0);
    }

    @Implementation
    protected void b() {
        CameraStandIn.pairStop();
    }
}
