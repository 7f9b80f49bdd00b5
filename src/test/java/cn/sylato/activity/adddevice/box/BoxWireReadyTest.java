package cn.sylato.activity.adddevice.box;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import cn.sylato.UBell.R;
import cn.sylato.host.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.A5;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.B1;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.app;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.assertListed;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.assertPaired;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.await;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.finish;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.register;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.start;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.tap;
import static cn.sylato.activity.adddevice.box.BoxListActivityTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A wireless relay box: the phone on its hotspot, the box sent to the home Wi-Fi, registered, joined by a bell and listed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoxWireReadyTest {
    @Before
    public void setUp() throws Exception {
        BoxCableReadyTest.reset();
    }

    @After
    public void tearDown() throws Exception {
        BoxCableReadyTest.cleanUp();
    }

    /** The phone's Wi-Fi on the given network, as Android reports it. */
    private static void join(String ssid) {
        // A new WifiInfo is built with only the SSID set and installed as the connection info, so
        // later reads of the current network see this name.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** On the box's hotspot: the box found and its Wi-Fi list shown, the strongest network chosen and its key sent. */
    private static BoxWireReady sendHomeNet(String key) {
        join("URelay-UBIA");
        BoxWireReady wire = start(R.id.wifi_btn, BoxWireReady.class);
        tap(wire, R.id.next_btn_1);
        ListView aps = wire.findViewById(R.id.wifi_lv);
        assertTrue(await(() -> aps.getAdapter().getCount() == 2));
        // Position 0 is picked once both networks are listed; the key field appears only after
        // that choice.
        aps.performItemClick(null, 0, 0);
        assertTrue(await(() -> wire.findViewById(R.id.edtKey).isShown()));
        ((EditText) wire.findViewById(R.id.edtKey)).setText(key);
        tap(wire, R.id.next_btn_3b);
        return wire;
    }

    @Test
    public void aWirelessBoxJoinsTheHomeWifiIsRegisteredGetsABellByItsCodeAndIsListed() throws Exception {
        BoxWireReady wire = sendHomeNet("homepass");
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertTrue(await(() -> "HomeNet".equals(CameraStandIn.camera(B1).wifi()) && !wm.getConfiguredNetworks().isEmpty()));
        // The SSID is stored in double quotes, the form Android uses in a WifiConfiguration.
        assertEquals("\"HomeNet\"", wm.getConfiguredNetworks().get(0).SSID);
        join("HomeNet");
        // The connectivity broadcast is sent so that receivers registered for network changes see
        // the switch to HomeNet before registration.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        register(wire, "Porch box");
        // a refresh of the bell list that the box answers brings no retry prompt later
        tap(wire, R.id.refresh_tv);
        // 320 rounds of 50 ms of looper time and 20 ms of real sleep give 16 s of scheduled time
        // and about 6.4 s of wall time for the refresh and any delayed retry to play out.
        for (int i = 0; i < 320; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails only if the latest dialog is still showing and its confirm button reads the retry
        // text add_repeat_tip_8.
        assertFalse(d != null && d.isShowing() && d.findViewById(R.id.comfirm_del_device_comfirm) != null
                && app.getString(R.string.add_repeat_tip_8).equals(BoxCableReadyTest.text(d.getWindow().getDecorView(), R.id.comfirm_del_device_comfirm)));
        tap(wire, R.id.next_btn_4);
        assertTrue(wire.findViewById(R.id.qr_iv).isShown());
        CameraStandIn.camera(A5).scan(read(wire.findViewById(R.id.qr_iv)));
        assertPaired(A5);
        finish(wire);
        assertListed("Porch box", "Back door", "Gate");
    }

    @Test
    public void anEmptyWifiKeyIsRefused() throws Exception {
        sendHomeNet("");
        assertEquals(app.getString(R.string.add_repeat_tip_22), ShadowToast.getTextOfLatestToast());
        // The half-second of real sleep gives any background send a chance to reach the box before
        // its Wi-Fi setting is checked to be still empty.
        Thread.sleep(500);
        assertEquals("", CameraStandIn.camera(B1).wifi());
    }
}
