/*
 * Uses BoxCableReadyTest's reset and helpers with one bell stored under box B1, so the box list
 * opens with that bell and an add row. The add row opens the box's code screen; when
 * CameraStandIn's A5 reads that code, it pairs and joins the bell list. The box's settings rename
 * it on screen, on the phone and in the list. Deleting the box empties the list and removes it
 * from the cloud and the phone.
 */
package cn.sylato.activity.adddevice.box;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.sylato.UBell.R;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;
import cn.sylato.widget.DialogUtil;

import com.cysatec.database.DeviceStore;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.A5;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.B1;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.app;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.assertListed;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.assertPaired;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.await;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.next;
import static cn.sylato.activity.adddevice.box.BoxCableReadyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account's relay boxes from the camera list's box button: a bell added by the box's Wi-Fi code, a box renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoxListActivityTest {
    @Before
    public void setUp() throws Exception {
        BoxCableReadyTest.reset();
        // the box's bell as the box's set-up stored it on the phone
        new DeviceStore(app).addDevice("Back door", "UBIA00000000000000A4", B1, "admin", "admin", 3, 0, 19, 1, "1", "admin", 1, 1, null, 33, 1);
    }

    @After
    public void tearDown() throws Exception {
        // Without this, the cloud's changes and the box left in DeviceRegistry.sharedDevices would
        // carry into the next test.
        BoxCableReadyTest.cleanUp();
    }

    /** What a doorbell reads from the code on the phone's screen. */
    static String read(ImageView qr) throws Exception {
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride of the width, the layout
        // RGBLuminanceSource reads; a 300 by 300 bitmap, for example, gives 90000 entries.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // ZXing binarizes the luminance and decodes it; decode throws if it finds no code, which
        // fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void theAddRowShowsTheBoxWifiCodeAndItsBellsAndABellReadingItJoins() throws Exception {
        BoxListActivity list = assertListed("Relay box", "Back door");
        // With the box's group expanded, flat position 0 is the box, 1 is Back door and 2 is child
        // 1, the add row, which is the row clicked.
        list.boxLv.performItemClick(null, list.boxLv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        BoxQrCodeAddActivity qr = next(list, BoxQrCodeAddActivity.class);
        ListView bells = qr.findViewById(R.id.dev_lv);
        // The bell list fills after the screen opens, so the test waits for its one row.
        assertTrue(await(() -> bells.getAdapter().getCount() == 1));
        assertEquals("Back door", text(bells.getAdapter().getView(0, null, bells), R.id.name_tv));
        // CameraStandIn's A5 is handed the decoded text, as a doorbell reading the screen would
        // be.
        CameraStandIn.camera(A5).scan(read(qr.qr_code_iv));
        assertPaired(A5);
        assertTrue(await(() -> bells.getAdapter().getCount() == 2 && "Gate".equals(text(bells.getAdapter().getView(1, null, bells), R.id.name_tv))));
    }

    @Test
    public void theBoxIsRenamedInItsSettings() {
        BoxListActivity list = assertListed("Relay box", "Back door");
        // getChildAt(0) is the box's group row, which carries the settings and delete buttons.
        assertTrue(list.boxLv.getChildAt(0).findViewById(R.id.setting_btn).isShown());
        list.boxLv.getChildAt(0).findViewById(R.id.setting_btn).performClick();
        BoxSettings settings = next(list, BoxSettings.class);
        assertEquals(B1, text(settings, R.id.setting_deviceid_tv));
        assertTrue(settings.findViewById(R.id.setting_name_rl).isShown());
        settings.findViewById(R.id.setting_name_rl).performClick();
        // The rename field sits in DialogUtil's popup window, not in a Dialog, so it is reached
        // through that singleton.
        View pop = DialogUtil.getInstance().getPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.setting_devicename_et)).setText("Garage");
        assertTrue(pop.findViewById(R.id.btn_ok_name).isShown());
        pop.findViewById(R.id.btn_ok_name).performClick();
        // The rename completes later, so the test waits until the settings screen shows the new
        // name.
        assertTrue(await(() -> "Garage".equals(text(settings, R.id.setting_devicename_tv))));
        assertEquals(app.getString(R.string.page10_success_to_update_device_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Garage", new DeviceStore(app).getLocalBoxDevice(B1).deviceInfo.nickName);
        assertListed("Garage", "Back door");
    }

    @Test
    public void aBoxIsDeletedFromTheAccount() {
        BoxListActivity list = assertListed("Relay box", "Back door");
        assertTrue(list.boxLv.getChildAt(0).findViewById(R.id.delete_btn).isShown());
        // Deleting asks first, and the confirm view in the latest dialog is what carries the
        // delete out.
        list.boxLv.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_del_device_comfirm).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_del_device_comfirm).performClick();
        assertTrue(await(() -> list.emptyTipTv.getVisibility() == View.VISIBLE && list.boxLv.getVisibility() == View.GONE));
        assertTrue(CloudStandIn.users(B1).isEmpty());
        assertNull(new DeviceStore(app).getLocalBoxDevice(B1));
    }
}
