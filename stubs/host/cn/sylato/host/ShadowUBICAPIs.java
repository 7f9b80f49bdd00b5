// Stand-in for the P2P client library behind com.sylato.p4p.UBICAPIs: its natives are answered by CameraStandIn; the
// natives not named here (init, speak, send_data/video/audio) do nothing and return 0 once the package is instrumented.
package cn.sylato.host;

import com.sylato.p4p.UBICAPIs;
import com.sylato.p4p.stP4PAVCmd;
import com.sylato.p4p.st_P4PClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = UBICAPIs.class, isInAndroidSdk = false)
public class ShadowUBICAPIs {
    @Implementation
    protected static void p4p_client_set_callback(Object object) {
        CameraStandIn.callback = (UBICAPIs) object;
    }

    @Implementation
    protected static int p4p_client_start(st_P4PClient c, int pwdMode) {
        return CameraStandIn.start(CameraStandIn.str(c.devUID, 0, 20), CameraStandIn.str(c.devLoginPwd, 0, 20));
    }

    @Implementation
    protected static int p4p_client_stop(String uid, int channel) {
        return CameraStandIn.stop(uid);
    }

    @Implementation
    protected static int p4p_client_send_ioctrl(int clientptr, int channel, int type, byte[] data, int size) {
        return CameraStandIn.ioctrl(clientptr, type, data, size);
    }

    @Implementation
    protected static int p4p_client_startlansearch(int type, int seconds, int intervalMs) {
        return CameraStandIn.lanSearch(type, seconds, intervalMs);
    }

    @Implementation
    protected static int p4p_client_stoplansearch() {
        return CameraStandIn.lanStop();
    }

    @Implementation
    protected static int p4p_client_startvideo(String uid, int channel, int a, int b, int c) {
        return CameraStandIn.avStart(uid, true, true);
    }

    @Implementation
    protected static int p4p_client_stopvideo(String uid, int channel, int a, int b, int c) {
        return CameraStandIn.avStart(uid, true, false);
    }

    @Implementation
    protected static int p4p_client_startaudio(String uid, int channel, int a, int b) {
        return CameraStandIn.avStart(uid, false, true);
    }

    @Implementation
    protected static int p4p_client_stopaudio(String uid, int channel, int a, int b) {
        return CameraStandIn.avStart(uid, false, false);
    }

    @Implementation
    protected static int p4p_client_send_avcommand(int clientptr, int channel, stP4PAVCmd cmd) {
        return CameraStandIn.avCommand(clientptr, cmd);
    }

}
