/*
 * Drives the box settings screen end to end against CameraStandIn and the cloud. A stored box is
 * opened from the box list, and its shown model and version are checked. The newer firmware
 * offered from the cloud is then accepted. The test follows the box as it takes the file, drops
 * its session, is logged in again by the screen and shows the new version. Setup and cleanup are
 * handed to BoxCableReadyTest's reset and cleanUp, whose helpers the test also uses.
 */
package cn.sylato.activity.adddevice.box;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.sylato.UBell.R;
import cn.sylato.host.CameraStandIn;

import com.cysatec.CameraSession;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.database.DeviceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.B1;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.app;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.assertListed;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.await;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.next;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The box's settings from the box list: its model and version, and the cloud's newer firmware taken by the box. */
@RunWith(RobolectricTestRunner.class)
public class BoxSettingsTest {
    @Before
    public void setUp() throws Exception {
        // Resets the shared test state first, so the box stored below lands in a fresh store.
        BoxCableReadyTest.reset();
        // Stores the box under uid B1 and names it Back door, the row the box list must show.
        new DeviceStore(app).addDevice("Back door", "UBIA00000000000000A4", B1, "admin", "admin", 3, 0, 19, 1, "1", "admin", 1, 1, null, 33, 1);
    }

    @After
    public void tearDown() throws Exception {
        BoxCableReadyTest.cleanUp();
    }

    @Test
    public void theBoxTakesTheCloudsNewerFirmware() {
        BoxListActivity list = assertListed("Relay box", "Back door");
        assertTrue(list.boxLv.getChildAt(0).findViewById(R.id.setting_btn).isShown());
        list.boxLv.getChildAt(0).findViewById(R.id.setting_btn).performClick();
        BoxSettings settings = next(list, BoxSettings.class);
        // The check version tap waits until both the current version is shown and the shared
        // session holds a latestVersion, so it doesn't race the cloud lookup.
        assertTrue(await(() -> "40.1.0.2".equals(text(settings, R.id.setting_deviceversion_tv))
                && DeviceRegistry.findSharedByUid(B1).sessionHelper.latestVersion != null));
        assertEquals("UB-BOX", text(settings, R.id.setting_devicemode_tv));
        assertTrue(settings.findViewById(R.id.setting_checkversion_rl).isShown());
        settings.findViewById(R.id.setting_checkversion_rl).performClick();
        // The latest AlertDialog is the firmware offer opened by the check version row, and its
        // message names the cloud's newer version.
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(offer).getMessage()).contains("40.1.0.3"));
        assertTrue(offer.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CameraSession box = DeviceRegistry.findSharedByUid(B1);
        assertTrue(await(() -> CameraStandIn.camera(B1).firmware() == (40 << 24 | 1 << 16 | 3) && !box.connected));
        // the screen logs in again 40 s after the box took the file
        assertTrue(await(() -> !settings.reconnectHandler.hasMessages(0)) && await(() -> box.connected));
        assertTrue(await(() -> "40.1.0.3".equals(text(settings, R.id.setting_deviceversion_tv))));
        assertEquals(app.getString(R.string.firmware_update_success), ShadowToast.getTextOfLatestToast());
    }
}
