/*
 * Drives the share screen the way a user reaches it: a camera is stored locally, the main screen's
 * fourth tab opens device management, and a tap on that camera's row opens ShareListActivity. The
 * test checks that the shared count and device name match the loaded list, that stopping the first
 * share removes exactly that entry, and that the share button starts the QR screen with the stored
 * camera's uid and password. Robolectric does not launch started activities itself, so each next
 * screen is built from the intent the previous one recorded.
 */
package cn.sylato.activity.share;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.adddevice.QrCodeShareInfoActivity;
import cn.sylato.activity.my.DeviceManageActivity;
import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.widget.DeviceManageAdapter;

import com.cysatec.database.DeviceStore;
import com.cysatec.fragment.MainCameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareListActivityTest {
    private static final String A1 = "UBIA00000000000000A1";

    @Test
    public void listsWhoTheCameraIsSharedWithStopsOneAndSharesByQr() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance().init(RuntimeEnvironment.getApplication());
        // Clears the static fragment instance so this test does not start with one left by an
        // earlier test.
        MainCameraFragment.sInstance = null;
        // Signs in before the main screen is built, so the screens and cloud calls below have an
        // account.
        CloudStandIn.signIn(app);
        new DeviceStore(app).addDevice("Front door", A1, "", "admin", "123456", 1, 0, 0, 1, "", "", 0, 1, "", 31, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_4));
        // Runs pending main-looper work so the tab's views are attached and shown before click()
        // asserts isShown on the row.
        shadowOf(Looper.getMainLooper()).idle();
        click(main.findViewById(R.id.device_ll));
        DeviceManageActivity devices = Robolectric.buildActivity(DeviceManageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = devices.findViewById(R.id.device_lv);
        DeviceManageAdapter devs = (DeviceManageAdapter) rows.getAdapter();
        // The device list loads asynchronously; this waits until it holds more than one entry.
        assertTrue(CloudStandIn.await(() -> devs.getCount() > 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Linear search for the camera's row; if it is absent, get() throws and the test fails.
        int at = 0;
        while (!A1.equals(devs.deviceList.get(at).getUid())) at++;
        // scrolled to the row, as a user does below the first screen
        rows.setSelection(at);
        shadowOf(Looper.getMainLooper()).idle();
        // A ListView only keeps views for visible rows, so the child index is relative to the
        // first visible one; with at = 7 and first visible 5 this reads child 2.
        View row = rows.getChildAt(at - rows.getFirstVisiblePosition());
        assertTrue(row.isShown());
        rows.performItemClick(row, at, 0);
        ShareListActivity screen = Robolectric.buildActivity(ShareListActivity.class, shadowOf(devices).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.shared_lv);
        // The share list also loads asynchronously, so the count is read only after at least one
        // entry arrives.
        assertTrue(CloudStandIn.await(() -> list.getAdapter().getCount() > 0));
        int before = list.getAdapter().getCount();
        // The counter text must equal the number of loaded shares, e.g. "3" for three rows.
        assertEquals(String.valueOf(before), screen.sharedTv.getText().toString());
        assertEquals("Front door", screen.deviceNameTv.getText().toString());

        // Records the first share's uuid before stopping it, so the removal can be checked by
        // identity, not just by count.
        String gone = ((ShareJsonBean.Resp.DataBean) list.getAdapter().getItem(0)).getUuid();
        // Lets the list lay out its rows so child 0 exists before its pause button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(list.getChildAt(0).findViewById(R.id.pause_btn));
        // The count must drop by exactly one once the cloud has answered the stop request.
        assertTrue(CloudStandIn.await(() -> list.getAdapter().getCount() == before - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(!gone.equals(((ShareJsonBean.Resp.DataBean) list.getAdapter().getItem(i)).getUuid()));
        }

        // The share button must start the QR screen carrying the camera's uid, its stored password
        // and the share flag.
        click(screen.shareBtn);
        Intent qr = shadowOf(screen).getNextStartedActivity();
        assertEquals(QrCodeShareInfoActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(A1, qr.getStringExtra("uid"));
        assertEquals("123456", qr.getStringExtra("password"));
        assertTrue(qr.getBooleanExtra("isShare", false));
        QrCodeShareInfoActivity code = Robolectric.buildActivity(QrCodeShareInfoActivity.class, qr).setup().get();
        // The left_ll back control must finish the QR screen.
        click(code.findViewById(R.id.left_ll));
        assertTrue(code.isFinishing());
    }

    /**
     * Asserts visibility first so a test fails rather than clicking a view no user could reach.
     */
    private static void click(View view) {
        assertTrue(view.isShown());
        view.performClick();
    }
}
