// Stand-in for the Wi-Fi pairing library behind com.sylato.IOTC.WiFiDirectConfig: hands the network and time limit to CameraStandIn and
// holds the UDP socket whose port and address the app puts in what it sends to the camera.
package cn.sylato.host;

import com.sylato.IOTC.WiFiDirectConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.DatagramSocket;
import java.net.InetAddress;

@Implements(value = WiFiDirectConfig.class, isInAndroidSdk = false)
public class ShadowWiFiDirectConfig {
    private static DatagramSocket socket;

    @Implementation
    protected static synchronized int StartnetConfig(String uid, String ssid, String key, int timeoutMs, int mode) {
        try {
            if (socket == null)
                socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            return -1;
        }
        return CameraStandIn.pair(ssid, key, timeoutMs);
    }

    @Implementation
    protected static synchronized int StopConfig() {
        if (socket != null)
            socket.close();
        socket = null;
        return CameraStandIn.pairStop();
    }

    @Implementation
    protected static synchronized short GetSocketSrcPort() {
        return (short) (socket == null ? 0 : socket.getLocalPort());
    }

    /** The socket's IPv4 address, first byte lowest, as the app's htonl expects. */
    @Implementation
    protected static synchronized int GetSocketSrcIPAddr() {
        byte[] a = socket == null ? new byte[4] : socket.getLocalAddress().getAddress();
        return (a[0] & 0xFF) | (a[1] & 0xFF) << 8 | (a[2] & 0xFF) << 16 | (a[3] & 0xFF) << 24;
    }
}
