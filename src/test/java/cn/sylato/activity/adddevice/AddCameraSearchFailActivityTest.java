/*
 * Drives the 4G branch of the failed-search screen. The APN button leads to a scan. A scan with
 * all its fields opens the APN form and closes this screen, and the entered APN is drawn as a code
 * for the camera to read. Once the CameraStandIn camera is online, the search goes on and the
 * shared setUp4G helper finishes the add. A scan one field short is refused with a toast and
 * starts nothing.
 */
package cn.sylato.activity.adddevice;

import android.content.Intent;
import android.widget.EditText;

import cn.sylato.UBell.R;
import cn.sylato.activity.adddevice.apn.ApnInfoActivity;
import cn.sylato.activity.adddevice.apn.QrCodeAPNActivity;
import cn.sylato.host.CameraStandIn;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.A5;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.app;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.click;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.next;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.open;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.read;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.scan;
import static cn.sylato.activity.adddevice.AddCameraMainActivityTest.setUp4G;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A 4G camera not found: its APN code is scanned, the APN entered and shown to the camera as a code, then the search goes on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddCameraSearchFailActivityTest {
    private AddCameraSearchFailActivity fail;

    @Before
    public void setUp() throws Exception {
        AddCameraMainActivityTest.reset();
        open();
        // as AddCarmeraSearchActivity starts it when no 4G camera came online
        fail = Robolectric.buildActivity(AddCameraSearchFailActivity.class, new Intent(app, AddCameraSearchFailActivity.class).putExtra("is4G", true)).setup().get();
        // performClick also fires on hidden views, so this visibility check is what fails the test
        // if the APN button is not offered for a 4G camera.
        assertTrue(fail.findViewById(R.id.btnapn).isShown());
        fail.findViewById(R.id.btnapn).performClick();
    }

    @Test
    public void theApnGoesToTheCameraByCodeAndTheCameraIsAdded() throws Exception {
        scan(fail, A5 + ":admin:admin:cmnet:25:1");
        ApnInfoActivity apn = next(fail, ApnInfoActivity.class).get();
        // Handing over to the APN form finishes the failed-search screen.
        assertTrue(fail.isFinishing());
        ((EditText) apn.findViewById(R.id.set_apn_name_et)).setText("cmnet");
        QrCodeAPNActivity code = click(apn, R.id.add_btn, QrCodeAPNActivity.class).get();
        assertEquals("apn:cmnet", read(code.findViewById(R.id.fq_code_iv)));
        // The camera comes online only after its code is shown, so the search that the next button
        // resumes can find it.
        CameraStandIn.camera(A5).setOnline(true);
        assertTrue(code.findViewById(R.id.btnNext).isShown());
        code.findViewById(R.id.btnNext).performClick();
        setUp4G(code, A5, "Gate");
    }

    @Test
    public void aCodeWithoutApnFieldsIsNotTaken() throws Exception {
        // This is the code above without its last field, and the screen answers with the
        // no-APN-support toast instead of the form.
        scan(fail, A5 + ":admin:admin:cmnet:25");
        assertEquals(app.getString(R.string.add_4g_no_support_apn), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fail).peekNextStartedActivity());
    }
}
