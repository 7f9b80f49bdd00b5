/*
 * Covers two uses of the code screen. Given a uid, password, zone, pkg, tag and the share flag, it
 * draws a share code whose fields come partly from the intent and partly from the camera already
 * stored on the phone. Opened from the Wi-Fi screen for a camera not in pairing mode, it times out
 * into a set-up failure dialog. That dialog's confirm view goes back to scanning, and scanning the
 * camera's own uid adds it.
 */
package cn.sylato.activity.adddevice;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;
import cn.sylato.host.CameraStandIn;

import com.cysatec.database.DeviceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.A1;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.A5;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.assertAdded;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.await;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.click;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.dialogText;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.scan;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.success;
import static cn.sylato.activity.adddevice.AddCameraWifiActivityTest.wifi;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.app;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share code of an owned camera, in the form AddCameraMainActivity reads from a friend's scan; the Wi-Fi code of a new camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeShareInfoActivityTest {
    @Before
    public void setUp() throws Exception {
        AddCameraMainActivityTest.reset();
    }

    @Test
    public void theShareCodeHoldsTheCameraTheFriendAdds() throws Exception {
        // The name Front door is not in the intent, so the share code can only take it from this
        // stored record, whose password matches the intent's 123456.
        new DeviceStore(app).addDevice("Front door", A1, "", "admin", "123456", 3, 0, 19, 1, "1", "admin", 1, 1, null, 31, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work MainActivity queued on start before the share screen opens.
        shadowOf(Looper.getMainLooper()).idle();
        // as OfflineSettingActivity and TagListActivity start it
        Intent share = new Intent(app, QrCodeShareInfoActivity.class).putExtra("uid", A1).putExtra("password", "123456")
                .putExtra("zoneId", 1).putExtra("pkg", 19).putExtra("isShare", true).putExtra("tag", "Family");
        QrCodeShareInfoActivity qr = Robolectric.buildActivity(QrCodeShareInfoActivity.class, share).setup().get();
        // Runs the queued drawing so the code bitmap exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Front door comes from the stored camera and Family from the intent's tag, while the
        // other fields are checked exactly as they stand.
        assertEquals(A1 + ":admin:123456:2:19:1:Front door:0:Family", read(qr.findViewById(R.id.fq_code_iv)));
    }

    @Test
    public void withNoCameraInPairingModeTheCodeTimesOutAndTheCamerasOwnCodeAddsIt() throws Exception {
        // Out of pairing mode the camera never takes the Wi-Fi code, but being online lets the
        // later scan of its own uid add it.
        CameraStandIn.camera(A5).setPairing(false).setOnline(true);
        QrCodeShareInfoActivity qr = click(wifi("homepass"), R.id.btnRepeater, QrCodeShareInfoActivity.class).get();
        ImageView code = qr.findViewById(R.id.fq_code_iv);
        assertTrue(await(() -> code.getDrawable() instanceof BitmapDrawable));
        // Two minutes of looper time let the code screen give up and show the set-up failure
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(await(() -> app.getString(R.string.add_camera_setup_fail).equals(dialogText())));
        View rescan = ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_del_device_comfirm);
        assertTrue(rescan.isShown());
        rescan.performClick();
        scan(qr, A5);
        success(qr);
        // By this path the phone stores admin as the password, not one taken from the camera.
        assertEquals("admin", assertAdded(A5, "Gate", 1).deviceInfo.viewPassword);
    }
}
