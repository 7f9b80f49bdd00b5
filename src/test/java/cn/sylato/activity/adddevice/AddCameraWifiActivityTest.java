/*
 * Walks a new camera through the Wi-Fi path. The wifi helper grants location and fakes a
 * connection to HomeNet. It then goes from the add button through the ready and naming screens to
 * the Wi-Fi screen, where it types the key. From there the camera either reads a code drawn on the
 * screen or is found by the search screen. In both cases the CameraStandIn camera ends up on
 * HomeNet and the phone stores that camera's own password. Other tests cover a cloud that refuses
 * the add, a camera never in pairing mode and a key too short to send.
 */
package cn.sylato.activity.adddevice;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.SharedPreferencesMaganger;

import com.cysatec.activity.AddCarmeraSearchActivity;
import com.cysatec.database.DeviceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.A5;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.USER;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.app;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.assertAdded;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.await;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.click;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.dialogText;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.next;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.open;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.read;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.success;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new camera in pairing mode joins the phone's Wi-Fi, by the code on the screen or by the pairing library, and is added. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddCameraWifiActivityTest {
    @Before
    public void setUp() throws Exception {
        AddCameraMainActivityTest.reset();
    }

    /** From the add button: set up a camera, name it, then the Wi-Fi screen with the phone on HomeNet. */
    static AddCameraWifiActivity wifi(String key) throws Exception {
        // Android gives out the SSID only with fine location granted, so this and the faked
        // connection below are what let the Wi-Fi screen fill edtSSID with HomeNet.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.30"));
        shadowOf(wm).setConnectionInfo(info);
        AddCarmeraReadyActivity ready = click(open(), R.id.btnSetup, AddCarmeraReadyActivity.class).get();
        AddCameraInfoActivity name = click(ready, R.id.next_btn, AddCameraInfoActivity.class).get();
        assertEquals("Home", ((TextView) name.findViewById(R.id.add_area_tv)).getText().toString());
        ((EditText) name.findViewById(R.id.device_name_et)).setText("Gate");
        AddCameraWifiActivity wifi = click(name, R.id.add_btn, AddCameraWifiActivity.class).get();
        assertEquals("HomeNet", ((TextView) wifi.findViewById(R.id.edtSSID)).getText().toString());
        ((EditText) wifi.findViewById(R.id.edtKey)).setText(key);
        return wifi;
    }

    @Test
    public void theCameraReadsTheWifiCodeOnTheScreenAndIsAdded() throws Exception {
        ActivityController<QrCodeShareInfoActivity> qr = click(wifi("homepass"), R.id.btnRepeater, QrCodeShareInfoActivity.class);
        ImageView code = qr.get().findViewById(R.id.fq_code_iv);
        // The code bitmap is drawn after the screen opens, so the test waits until the ImageView
        // holds a BitmapDrawable before decoding it.
        assertTrue(await(() -> code.getDrawable() instanceof BitmapDrawable));
        assertTrue(read(code).startsWith("7HomeNet8homepass"));
        success(qr.get());
        qr.destroy();
        assertEquals("HomeNet", CameraStandIn.camera(A5).wifi());
        // The password the phone stored for the camera must equal the one the CameraStandIn camera
        // holds.
        assertEquals(CameraStandIn.camera(A5).password(), assertAdded(A5, "Gate", 1).deviceInfo.viewPassword);
    }

    @Test
    public void thePairingLibrarySoundWaveAndHiLinkSendTheWifiAndTheCameraIsAdded() throws Exception {
        ActivityController<AddCarmeraSearchActivity> search = click(wifi("homepass"), R.id.btnSonic, AddCarmeraSearchActivity.class);
        success(search.get());
        search.pause();
        assertEquals("HomeNet", CameraStandIn.camera(A5).wifi());
        assertEquals(CameraStandIn.camera(A5).password(), assertAdded(A5, "Gate", 1).deviceInfo.viewPassword);
    }

    /** The cloud has lost this install: its add is refused with code 20002, which the screen shows. */
    private static void assertRefused() {
        // The dialog title is the retry text with the cloud's code after a colon, for example the
        // retry string followed by :20002. Afterwards CloudStandIn must hold no entry for this
        // user on A5.
        String refused = app.getString(R.string.add_camera_bind_fail_retry) + ":20002";
        assertTrue(await(() -> refused.equals(dialogText())));
        assertNull(CloudStandIn.users(A5).get(USER));
    }

    @Test
    public void anAddThatTheCloudRefusesIsShownAsAFailureAfterTheSearch() throws Exception {
        // Setting the stored install id to 999999 is what makes CloudStandIn refuse the add in
        // this test and the next one.
        SharedPreferencesMaganger.setUUID(app, 999999);
        click(wifi("homepass"), R.id.btnSonic, AddCarmeraSearchActivity.class);
        assertRefused();
    }

    @Test
    public void anAddThatTheCloudRefusesIsShownAsAFailureAfterTheWifiCode() throws Exception {
        SharedPreferencesMaganger.setUUID(app, 999999);
        click(wifi("homepass"), R.id.btnRepeater, QrCodeShareInfoActivity.class);
        assertRefused();
    }

    @Test
    public void withNoCameraInPairingModeTheSearchFailsAndLeadsToTheFailurePage() throws Exception {
        CameraStandIn.camera(A5).setPairing(false);
        AddCarmeraSearchActivity search = click(wifi("homepass"), R.id.btnSonic, AddCarmeraSearchActivity.class).get();
        // Moves the looper's clock three minutes on, so the search's timers run out without the
        // test waiting that long in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(await(() -> app.getString(R.string.add_camera_setup_fail).equals(dialogText())));
        // In this failure dialog, the cancel view is the one that opens the failure page.
        View page = ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_del_device_cancel);
        assertTrue(page.isShown());
        page.performClick();
        next(search, AddCameraSearchFailActivity.class);
        // Opening the failure page finishes the search screen, and nothing has been stored for A5.
        assertTrue(search.isFinishing());
        assertNull(new DeviceStore(app).getDevice(A5));
    }

    @Test
    public void aWifiKeyOfSixCharactersIsRefused() throws Exception {
        // home12 has six characters, while homepass, with eight, is accepted by the other tests
        // here.
        AddCameraWifiActivity wifi = wifi("home12");
        assertTrue(wifi.findViewById(R.id.btnSonic).isShown());
        wifi.findViewById(R.id.btnSonic).performClick();
        assertEquals(app.getString(R.string.add_sonic_wifi_password_tip), dialogText());
        // The tip dialog stops the flow: no screen is started and no device is stored.
        assertNull(shadowOf(wifi).peekNextStartedActivity());
        assertNull(new DeviceStore(app).getDevice(A5));
    }
}
