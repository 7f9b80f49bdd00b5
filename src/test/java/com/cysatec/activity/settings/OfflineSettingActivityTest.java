/*
 * Opens OfflineSettingActivity the way a user does. setUp stores three cameras and a box, then
 * starts MainActivity. open(row) scrolls the camera list to a row, taps its settings button and
 * builds the activity from the intent MainActivity started. The tests rely on the list order: row
 * 0 Back door (A4), 1 Garden (A2), 2 Hallway (A3), then 3 Barn (A7) once it is added. Each test
 * follows one settings entry to the screen it starts, or deletes a camera and checks the phone's
 * store, the cloud and the box. The delete test returns the kept intent to MainActivity with
 * RESULT_OK.
 */
package com.cysatec.activity.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.SimCardInfoActivity;
import cn.sylato.activity.SimCardServiceActivity;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.activity.share.TagListActivity;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;

import com.cysatec.database.DeviceStore;
import com.cysatec.fragment.MainCameraFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static cn.sylato.activity.my.cloudservice.pay.PayServiceActivityTest.post;
import static com.cysatec.activity.settings.AdvancedSettingActivityTest.await;
import static com.cysatec.activity.settings.AdvancedSettingActivityTest.pick;
import static com.cysatec.activity.settings.AdvancedSettingActivityTest.text;
import static com.cysatec.activity.settings.AdvancedSettingActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A camera's settings opened from its row in the camera list, against the cloud and camera stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSettingActivityTest {
    /**
     * B1 is both A4's box in addDevice and the box stored by addBoxDevice, which is why deletion
     * checks B1's bells. Only Garden is stored with ICCID.
     */
    private static final String A2 = "UBIA00000000000000A2", A3 = "UBIA00000000000000A3", A4 = "UBIA00000000000000A4",
            B1 = "UBIA00000000000000B1", A7 = "UBIA00000000000000A7", ICCID = "89860012345678901234";
    private Application app;
    /**
     * The controller is kept so the delete test can pause and resume MainActivity around handing
     * back the settings result.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> home;
    private MainActivity main;
    /**
     * This is the intent that opened the settings screen; receiveResult needs this same intent to
     * match the result to its request.
     */
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance().init(app);
        MainCameraFragment.sInstance = null;
        CameraStandIn.reset();
        CloudStandIn.reset();
        CloudStandIn.signIn(app);
        DeviceStore store = new DeviceStore(app);
        store.addDevice("Back door", A4, B1, "admin", "admin", 3, 0, 19, 1, "1", "admin", 1, 1, null, 33, 1);
        store.addDevice("Garden", A2, "", "admin", "admin", 3, 0, 19, 1, "1", "admin", 1, 4, ICCID, 32, 1);
        store.addDevice("Hallway", A3, "", "admin", "admin", 3, 0, 19, 1, "1", "admin", 1, 1, null, 31, 1);
        store.addBoxDevice("Relay box", B1, "admin", "", 1, 0);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings of the camera in the given row of the list, opened by its settings button. */
    private OfflineSettingActivity open(int row) {
        ListView lv = MainCameraFragment.getInstance().listView;
        // scrolled to the row, as a user does below the first screen
        lv.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        // ListView children cover only the visible rows, so the child index is the row minus the
        // first visible position. For example, row 3 with position 2 first visible is child 1.
        click(lv.getChildAt(row - lv.getFirstVisiblePosition()).findViewById(R.id.list_settings_btn));
        // peek waits for the intent without taking it; get then removes it from the queue.
        assertTrue(await(() -> shadowOf(main).peekNextStartedActivity() != null));
        opened = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(OfflineSettingActivity.class, opened).setup().get();
    }

    private static void click(View view) {
        // performClick fires even on hidden views, so visibility is asserted first to keep the tap
        // one a user could make.
        assertTrue(view.isShown());
        view.performClick();
    }

    private static Intent next(Activity a) {
        assertTrue(await(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void sharesTheCameraThroughItsTags() {
        OfflineSettingActivity s = open(1);
        click(s.findViewById(R.id.setting_share_rl));
        Intent tags = next(s);
        assertEquals(TagListActivity.class.getName(), tags.getComponent().getClassName());
        assertEquals(A2, tags.getStringExtra("uid"));
    }

    @Test
    public void opensTheCloudServiceTheCloudHolds() {
        OfflineSettingActivity s = open(1);
        click(s.findViewById(R.id.setting_cloud_rl));
        Intent pay = next(s);
        assertEquals(PayServiceActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(A2, ((DeviceServiceJsonBean.Resp.DataBean) pay.getSerializableExtra("slist")).getUid());
    }

    @Test
    public void showsTheSimAndTheDataLeftFromTheCloud() {
        OfflineSettingActivity s = open(1);
        // The ICCID on screen is the one stored with Garden in setUp.
        assertEquals(ICCID, text(s, R.id.iccid_tv));
        click(s.findViewById(R.id.setting_flow_rl));
        SimCardInfoActivity sim = Robolectric.buildActivity(SimCardInfoActivity.class, next(s)).setup().get();
        // The batch text arrives asynchronously from the cloud, so it is polled. The ISP name and
        // the data left (8703.5M in the query dialog) are checked after it.
        assertTrue(await(() -> "x1-20260301".equals(text(sim, R.id.batch_date_tip))));
        assertEquals(sim.getString(R.string.isp_cmcc), text(sim, R.id.batch_isp_tip));
        click(sim.findViewById(R.id.query_siminfo_tv));
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.left_flow_tv).getRootView(), R.id.left_flow_tv).contains("8703.5M"));
    }

    @Test
    public void rechargesTheSimOfAnotherSupplierWithAPackageTheCloudLists() throws Exception {
        // the phone holds the account's 4G camera of zone 4, as the start stores it; back on the camera list
        new DeviceStore(app).addDevice("Barn", A7, "", "admin", "admin", 3, 0, 19, 1, "1", "admin", 1, 4, "89860398765432100777", 32, 1);
        // Pausing and resuming makes the list show Barn, added after setUp; open(3) then finds it
        // as the fourth row.
        home.pause().resume();
        OfflineSettingActivity s = open(3);
        click(s.findViewById(R.id.setting_flow_rl));
        SimCardInfoActivity sim = Robolectric.buildActivity(SimCardInfoActivity.class, next(s)).setup().get();
        assertTrue(await(() -> "x2-20260115".equals(text(sim, R.id.batch_date_tip))));
        click(sim.findViewById(R.id.query_siminfo_tv));
        // The recharge link in the SIM dialog must start SimCardServiceActivity. That intent is
        // consumed here, and the screen that is built comes from the recharge button below.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.flow_recharge_tv));
        assertEquals(SimCardServiceActivity.class.getName(), next(sim).getComponent().getClassName());
        click(sim.findViewById(R.id.recharge_siminfo_tv));
        SimCardServiceActivity service = Robolectric.buildActivity(SimCardServiceActivity.class, next(sim)).setup().get();
        RadioGroup packages = service.findViewById(R.id.package_rg);
        // The package list loads asynchronously; the test expects two entries and picks the second
        // by its label and price.
        assertTrue(await(() -> packages.getChildCount() == 2));
        assertEquals("5 GB, 30 days  $4.99", ((android.widget.TextView) packages.getChildAt(1)).getText().toString());
        click(packages.getChildAt(1));
        click(service.findViewById(R.id.recharge_btn));
        assertTrue(await(() -> toast(service.getString(R.string.sim_ordered))));
        // The order is read back from the pay history through PayServiceActivityTest.post. Its
        // first entry must hold amount_usd 4.99 and status "0".
        JSONObject order = new JSONObject(post("/api/pay/history", "{\"uid\":\"" + A7 + "\",\"service\":1}")).getJSONObject("data")
                .getJSONArray("list").getJSONObject(0);
        assertEquals(4.99, order.getDouble("amount_usd"), 0);
        assertEquals("0", order.getString("status"));
    }

    @Test
    public void choosesTheCallAlertType() {
        OfflineSettingActivity s = open(1);
        // pick is AdvancedSettingActivityTest's chooser helper. Index 1 of R.array.messagetype
        // must show as the text and be stored under MESSAGETYPE_CHECK plus the uid.
        pick(s, R.id.setting_call_rl, 1);
        assertEquals(s.getResources().getStringArray(R.array.messagetype)[1], text(s, R.id.setting_call_tv));
        assertEquals(1, PreferenceUtil.getInstance().getInt("MESSAGETYPE_CHECK" + A2));
    }

    @Test
    public void deletesACameraFromTheCloudThePhoneAndItsBox() {
        // Before deletion, the box must list A4 among its bells.
        assertTrue(CameraStandIn.camera(B1).bells().contains(A4));
        OfflineSettingActivity s = open(0);
        // the screen connects the camera's box
        long up = System.currentTimeMillis() + 1500;
        // await's result is not asserted. The call only lets about 1.5 s of real time pass before
        // the delete is pressed.
        await(() -> System.currentTimeMillis() > up);
        click(s.findViewById(R.id.setting_delete_rl));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_del_device_comfirm));
        assertTrue(await(() -> s.isFinishing()));
        // The settings screen finishes with RESULT_OK, the result handed to MainActivity further
        // down.
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertNull(new DeviceStore(app).getDevice(A4));
        assertTrue(CloudStandIn.users(A4).isEmpty());
        // Removal from the box happens asynchronously, so it is polled, while the store and cloud
        // checks above run directly.
        assertTrue(await(() -> !CameraStandIn.camera(B1).bells().contains(A4)));
        // back on the camera list, whose cloud tab was never opened, and then on the cloud tab
        home.pause();
        // The result is delivered while MainActivity is paused, as Android does when a started
        // screen returns.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        home.resume();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = MainCameraFragment.getInstance().listView;
        // The adapter's last position is left out of the check, which casts each earlier item to
        // CameraSession.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            assertFalse(A4.equals(((com.cysatec.CameraSession) list.getItemAtPosition(i)).deviceInfo.UID));
        }
        click(main.findViewById(R.id.tab_2));
        shadowOf(Looper.getMainLooper()).idle();
        click(main.cloudSaveVideoListFragment.getView().findViewById(R.id.title));
        ListView cameras = ShadowDialog.getLatestDialog().findViewById(R.id.device_sel_lv);
        // The cloud tab's camera picker must list two cameras, none of them A4.
        assertEquals(2, cameras.getCount());
        for (int i = 0; i < cameras.getCount(); i++) {
            assertFalse(A4.equals(((com.cysatec.CameraSession) cameras.getItemAtPosition(i)).deviceInfo.UID));
        }
    }

    @Test
    public void aCameraTheAccountDoesNotHoldStaysWhenTheCloudRefuses() {
        // Hallway is stored on the phone, but the cloud refuses its removal. The screen must stay
        // open with the failure toast, and the store keeps A3.
        OfflineSettingActivity s = open(2);
        click(s.findViewById(R.id.setting_delete_rl));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_del_device_comfirm));
        assertTrue(await(() -> toast(s.getString(R.string.remove_camera_failed))));
        assertFalse(s.isFinishing());
        assertNotNull(new DeviceStore(app).getDevice(A3));
    }
}
