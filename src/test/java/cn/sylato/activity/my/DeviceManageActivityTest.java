/*
 * Tests the My tab's device list, which merges the cameras stored on the phone with those of the
 * signed-in account and gives each row a status. In these tests, status 2 marks a camera both on
 * the phone and in the account, 0 a camera only on the phone, and 1 a camera only in the account.
 * The helpers row, status and add find rows by uid in the adapter's deviceList. Adding a
 * phone-only camera uploads it, while a uid the cloud rejects shows an error dialog and keeps
 * status 0.
 */
package cn.sylato.activity.my;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.share.ShareListActivity;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.widget.DeviceManageAdapter;

import com.cysatec.database.DeviceStore;
import com.cysatec.fragment.MainCameraFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageActivityTest {
    private MainActivity main;
    private DeviceManageAdapter adapter;
    private ListView list;
    private DeviceManageActivity screen;

    /** Signs in with cameras on the phone, then opens My, devices. */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance().init(RuntimeEnvironment.getApplication());
        MainCameraFragment.sInstance = null;
        CloudStandIn.signIn(app);
        DeviceStore store = new DeviceStore(app);
        // Three phone cameras: A1 is also in the account, C1 is not, and X99 is a uid the cloud
        // does not know.
        store.addDevice("Front door", "UBIA00000000000000A1", "", "admin", "123456", 1, 0, 0, 1, "", "", 0, 1, "", 31, 0);
        store.addDevice("Porch", "UBIA00000000000000C1", "", "admin", "admin", 1, 0, 0, 1, "", "", 0, 1, "", 31, 0);
        store.addDevice("Unknown", "UBIA0000000000000X99", "", "admin", "admin", 1, 0, 0, 1, "", "", 0, 1, "", 31, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.tab_4).isShown());
        main.findViewById(R.id.tab_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.device_ll).isShown());
        main.findViewById(R.id.device_ll).performClick();
        screen = Robolectric.buildActivity(DeviceManageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        list = screen.findViewById(R.id.device_lv);
        adapter = (DeviceManageAdapter) list.getAdapter();
        // A2 exists only in the account, so its row appearing with status 1 shows that the cloud
        // list has been merged in.
        assertTrue(CloudStandIn.await(() -> status("UBIA00000000000000A2") == 1));
    }

    /**
     * Linear search by uid, where -1 means the adapter holds no such camera.
     */
    private int row(String uid) {
        for (int i = 0; i < adapter.deviceList.size(); i++) {
            if (adapter.deviceList.get(i).getUid().equals(uid)) return i;
        }
        return -1;
    }

    private int status(String uid) {
        // Returns -1 for a missing uid instead of indexing the list with -1.
        return row(uid) < 0 ? -1 : adapter.deviceList.get(row(uid)).getStatus();
    }

    private void add(String uid) {
        // getChildAt counts only the views on screen, so the adapter row is shifted by the first
        // visible position. For example, row 3 with position 1 first visible is child 2.
        android.view.View button = list.getChildAt(row(uid) - list.getFirstVisiblePosition()).findViewById(R.id.right_btn);
        assertTrue(button.isShown());
        button.performClick();
    }

    @Test
    public void phoneOnlyCameraIsUploadedToTheAccount() {
        assertEquals(2, status("UBIA00000000000000A1"));
        assertEquals(0, status("UBIA00000000000000C1"));
        add("UBIA00000000000000C1");
        // The upload is asynchronous, and the status moves from 0 to 2 once the cloud accepts it.
        assertTrue(CloudStandIn.await(() -> status("UBIA00000000000000C1") == 2));
    }

    @Test
    public void cameraTheCloudDoesNotKnowShowsTheFailure() {
        add("UBIA0000000000000X99");
        assertTrue(CloudStandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_title) != null));
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.text_title);
        // The dialog title ends with the error code the cloud returned for the unknown uid.
        assertTrue(text.getText().toString().endsWith(":20006"));
        assertEquals(0, status("UBIA0000000000000X99"));
    }

    @Test
    public void cameraRowOpensWhoItIsSharedWith() {
        // Tapping a row the phone holds starts ShareListActivity with that camera's uid.
        list.performItemClick(null, row("UBIA00000000000000A1"), 0);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareListActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("UBIA00000000000000A1", share.getStringExtra("uid"));
        // a camera of the account that this phone does not hold has no sharing here
        list.performItemClick(null, row("UBIA00000000000000A2"), 0);
        // No activity is started for the account-only row.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
