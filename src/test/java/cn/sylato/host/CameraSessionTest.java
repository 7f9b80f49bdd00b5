/*
 * Drives CameraSession against CameraStandIn through connecting, I/O control, video and event
 * subscription, and checks the results. The callbacks arrive asynchronously and are collected in
 * blocking queues that the tests poll with a 5-second wait. listen() resets CameraStandIn and
 * registers the UI and IO-control listeners before each test. connect() and reply() then take
 * queue entries in arrival order, so a test must consume every expected entry in sequence or later
 * asserts see earlier values.
 */
package cn.sylato.host;

import com.cysatec.CameraSession;
import com.cysatec.callback.DeviceUiCallback;
import com.cysatec.callback.DeviceUiCallbackHolder;
import com.cysatec.callback.FrameDataTimedCallback;
import com.cysatec.callback.FrameDataTimedCallbackHolder;
import com.cysatec.callback.IoctrlCallback;
import com.cysatec.callback.IoctrlCallbackHolder;
import com.danale.video.jni.Decoder;
import com.sylato.IOTC.EventNotify;
import com.sylato.IOTC.Packet;
import com.sylato.p4p.UBICAPIs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's CameraSession and DeviceSettings against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraSessionTest {
    /**
     * The UID CameraStandIn answers for; the test swaps the last two characters to ZZ to get an
     * unknown-device result.
     */
    private static final String A1 = "UBIA00000000000000A1";
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> types = new LinkedBlockingQueue<>();

    @Before
    public void listen() {
        // Runs first in every test, because tests change camera state: one takes the camera
        // offline and another turns its LED off.
        CameraStandIn.reset();
        DeviceUiCallbackHolder.getInstance().setListener(new DeviceUiCallback() {
            public void DeviceStateCallbackToUiInterface(String uid, int state) {
                states.add(state);
            }

            // Login data is ignored; only state codes are asserted.
            public void DeviceLoginCallbackToUiInterface(String uid, byte[] data, String id) {
            }
        });
        IoctrlCallbackHolder.getInstance().setListener(new IoctrlCallback() {
            public void IOCtrlResultCallback(int ptr, int channel, int type, byte[] data, int size) {
                // Data is queued before its type, so once reply() sees the type, the matching data
                // is already waiting.
                replies.add(data);
                types.add(type);
            }
        });
    }

    /**
     * Each call builds a new session for user "admin" and asserts that the first state callback
     * equals expected; poll returns null after 5 s, so a missing callback fails as a
     * NullPointerException on unboxing.
     */
    private CameraSession connect(String uid, String password, int expected) throws Exception {
        CameraSession s = new CameraSession(RuntimeEnvironment.getApplication(), uid, "admin");
        s.deviceInfo.viewPassword = password;
        s.connect();
        assertEquals(expected, (int) states.poll(5, TimeUnit.SECONDS));
        return s;
    }

    private byte[] reply(int type) throws Exception {
        assertEquals(type, (int) types.poll(5, TimeUnit.SECONDS));
        return replies.poll();
    }

    @Test
    public void connectsWithThePassword() throws Exception {
        CameraSession s = connect(A1, "123456", UBICAPIs.CLI_SESSION_ONLINE);
        assertTrue(s.connected);
        connect(A1, "wrong", UBICAPIs.CLI_WRONG_VIEWACCPWD);
        connect("UBIA00000000000000ZZ", "admin", UBICAPIs.UT_ERR_UNKNOWN_DEVICE);
        // Going offline must push CLI_SESSION_TIMEOUT to the already-connected session s without
        // another connect call, and clear s.connected.
        CameraStandIn.camera(A1).setOnline(false);
        assertEquals(UBICAPIs.CLI_SESSION_TIMEOUT, (int) states.poll(5, TimeUnit.SECONDS));
        assertTrue(!s.connected);
        connect(A1, "123456", UBICAPIs.CLI_SESSION_TIMEOUT);
    }

    @Test
    public void answersIoControlFromItsState() throws Exception {
        CameraSession s = connect(A1, "123456", UBICAPIs.CLI_SESSION_ONLINE);
        s.sessionHelper.requestNetworkInfo();
        byte[] info = reply(0x3C1);
        assertEquals("UB-DB1", new String(info, 0, 6));
        assertEquals('~', info[48]);
        assertEquals("31.2.3.4", s.sessionHelper.formatVersion(RuntimeEnvironment.getApplication(), Packet.byteArrayToInt_Little(info, 32), true, A1));
        assertEquals(1, info[79]);
        // setLed(0) is acknowledged with type 0x1D, and the next 0x3C1 reply shows 0 at byte 79,
        // proving answers follow camera state.
        s.sessionHelper.setLed(0);
        reply(0x1D);
        s.sessionHelper.requestNetworkInfo();
        assertEquals(0, reply(0x3C1)[79]);
        s.sessionHelper.requestStatus();
        // Byte 8 gives the length of the name starting at byte 12, so "HomeNet" reads 7 bytes from
        // offset 12.
        byte[] aps = reply(0x3D);
        assertEquals("HomeNet", new String(aps, 12, aps[8]));
        assertEquals(2, aps[11]);
    }

    @Test
    public void streamsPicturesAndRings() throws Exception {
        connect(A1, "123456", UBICAPIs.CLI_SESSION_ONLINE);
        final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        // The listener is set before video starts so the first frame is not lost.
        FrameDataTimedCallbackHolder.getInstance().setListener(new FrameDataTimedCallback() {
            public void onFrameDataTimed(int ptr, int ch, int stream, byte[] data, int size, byte[] info, int infoSize, long ts) {
                frames.add(data);
            }
        });
        UBICAPIs.p4p_client_startvideo(A1, 0, 0, 0, 0);
        // A missing frame leaves null here and fails later at frame.length.
        byte[] frame = frames.poll(5, TimeUnit.SECONDS);
        UBICAPIs.p4p_client_stopvideo(A1, 0, 0, 0, 0);
        Decoder decoder = new Decoder(RuntimeEnvironment.getApplication(), 0);
        ByteBuffer in = decoder.allocDecodeBuffer(frame.length);
        in.put(frame);
        decoder.consumeNalUnitsFromDirectBuffer(in, frame.length, 0, true);
        assertTrue(decoder.isFrameReady());
        ByteBuffer out = decoder.allocDecodeBuffer(decoder.getOutputByteSize());
        assertEquals(0, decoder.decodeFrameToDirectBuffer(out, 0, null, 0));
        // 320 * 240 * 3 / 2 = 115200 bytes, one 4:2:0 picture: a 76800-byte Y plane plus two
        // 19200-byte chroma planes.
        assertEquals(320 * 240 * 3 / 2, out.position());
        // Offset 32300 is row 100, column 300 of the Y plane.
        assertEquals(82, out.get(320 * 100 + 300) & 0xFF);

        final BlockingQueue<Integer> events = new LinkedBlockingQueue<>();
        // The callback is set before subscribing and ringing; only the arrival of an event is
        // checked, not its code.
        EventNotify.UBIE_SetCallBack(new EventNotify() {
            public void eventNotifyCB(String uid, String url, String ai, int event, int expire, int time, int zone, int battery) {
                events.add(event);
            }
        });
        EventNotify.UBIE_Subscribe(A1);
        assertTrue(CameraStandIn.ring(A1));
        assertNotNull(events.poll(5, TimeUnit.SECONDS));
    }
}
