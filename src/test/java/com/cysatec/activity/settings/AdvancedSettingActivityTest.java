package com.cysatec.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.activity.LiveViewTemp;
import cn.sylato.activity.MainActivity;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.widget.DialogUtil;

import com.cysatec.activity.ViewOfSettingSelect;
import com.cysatec.cache.DeviceRegistry;
import com.cysatec.database.DeviceStore;
import com.cysatec.fragment.MainCameraFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's settings, opened from its live view, against the camera and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingActivityTest {
    /**
     * Package-private so that the defence-schedule test can import A1.
     */
    static final String A1 = "UBIA00000000000000A1", A2 = "UBIA00000000000000A2";
    private Application app;
    private AdvancedSettingActivity settings;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance().init(app);
        MainCameraFragment.sInstance = null;
        CameraStandIn.reset();
        CloudStandIn.reset();
        CloudStandIn.signIn(app);
        // A1 is row 0 of the camera list; its stored password "123456" is what
        // mismatchedPasswordsAreRefused expects to remain.
        new DeviceStore(app).addDevice("Front door", A1, "", "admin", "123456", 3, 0, 19, 1, "1", "admin", 1, 1, null, 31, 1);
    }

    /** Runs the main looper, its clock moving on, until done or 1500 turns passed. */
    static boolean await(BooleanSupplier done) {
        // 1500 turns of 50 ms looper time is 75 s of simulated clock and at least 30 s of real
        // sleep; an interrupt ends the loop early and the final check decides.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return done.getAsBoolean();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean toast(String s) {
        // showedToast matches any toast shown since the last ShadowToast.reset, so the same
        // message counts only once unless toasts are reset in between.
        return ShadowToast.showedToast(s);
    }

    /** From the start: the camera list, a tap on the camera, then the live view's settings button. */
    static ActivityController<AdvancedSettingActivity> open() {
        return open(0, A1, "UB-DB1");
    }

    /** The same for the camera in the list's row, its settings showing its model. */
    static ActivityController<AdvancedSettingActivity> open(int row, String uid, String model) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pending main-looper work runs before a list child is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        MainCameraFragment list = MainCameraFragment.getInstance();
        list.listView.performItemClick(list.listView.getChildAt(row), row, 0);
        assertTrue(await(() -> shadowOf(main).peekNextStartedActivity() != null));
        ActivityController<LiveViewTemp> live = Robolectric.buildActivity(LiveViewTemp.class, shadowOf(main).getNextStartedActivity()).setup();
        // The settings button is checked only once the registry marks the camera connected.
        assertTrue(await(() -> DeviceRegistry.findByUid(uid).connected));
        assertTrue(live.get().findViewById(R.id.setting_btn).isShown());
        live.get().findViewById(R.id.setting_btn).performClick();
        live.pause();
        // The started intent is taken without waiting, so the settings click must start the
        // activity at once.
        ActivityController<AdvancedSettingActivity> a = Robolectric.buildActivity(AdvancedSettingActivity.class, shadowOf(live.get()).getNextStartedActivity()).setup();
        // The model text comes from the camera, so seeing it shows the settings have loaded the
        // camera's details before a test reads them.
        assertTrue(await(() -> model.equals(text(a.get(), R.id.setting_devicemode_tv))));
        return a;
    }

    /** Opens the screen that a row of the settings starts, the settings pausing as Android does. */
    static <T extends Activity> T next(ActivityController<? extends Activity> from, int row, Class<T> screen) {
        // A click on a hidden view would still fire, so each row is checked to be on screen first.
        assertTrue(from.get().findViewById(row).isShown());
        from.get().findViewById(row).performClick();
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The settings screen is paused after it starts the new one, as Android orders it.
        from.pause();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Picks an entry in the list the row opens and hands the answer back, as Android does. */
    static void pick(Activity a, int row, int index) {
        assertTrue(a.findViewById(row).isShown());
        a.findViewById(row).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewOfSettingSelect.class.getName(), intent.getComponent().getClassName());
        ViewOfSettingSelect select = Robolectric.buildActivity(ViewOfSettingSelect.class, intent).setup().get();
        ListView lv = select.findViewById(R.id.setting_select_list);
        // The entry's view, position and id are given; the id is the index as well.
        lv.performItemClick(lv.getChildAt(index), index, index);
        // Picking an entry must finish the select screen with its result set.
        assertTrue(select.isFinishing());
        // receiveResult delivers the select screen's code and intent to onActivityResult of the
        // screen that asked.
        shadowOf(a).receiveResult(intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** The same, the screen pausing while the list is open and resuming after the answer, as Android does. */
    static void pick(ActivityController<? extends Activity> c, int row, int index) {
        // Pausing before and resuming after the result matches Android's order, where
        // onActivityResult comes before onResume.
        c.pause();
        pick(c.get(), row, index);
        c.resume();
    }

    @Test
    public void showsTheCamerasInfo() {
        settings = open().get();
        assertEquals("31.2.3.4", text(settings, R.id.setting_deviceversion_tv));
        assertEquals("doorbell", text(settings, R.id.setting_deviceproducts_tv));
        assertEquals("30.00 GB", text(settings, R.id.setting_sd_tv));
        assertEquals("Front door", text(settings, R.id.setting_devicename_tv));
        assertEquals("On", text(settings, R.id.setting_led_tv));
        assertEquals("192.168.1.21", text(settings, R.id.setting_ip_tv));
        assertEquals("3C:6A:2C:10:00:A1", text(settings, R.id.setting_mac_tv));
        assertEquals(settings.getString(R.string.setting_pir_set_active_time_record), text(settings, R.id.setting_defence_tv));
    }

    @Test
    public void aCameraThatReportsNeitherWifiNorDefenceHidesTheirRows() {
        new DeviceStore(app).addDevice("Garden", A2, "", "admin", "admin", 3, 0, 19, 1, "1", "admin", 1, 1, "89860012345678901234", 32, 1);
        settings = open(1, A2, "UB-IPC2").get();
        assertTrue(settings.findViewById(R.id.setting_ip_rl).isShown());
        assertFalse(settings.findViewById(R.id.setting_wifi_rl).isShown());
        assertFalse(settings.findViewById(R.id.setting_defence_rl).isShown());
        assertFalse(settings.findViewById(R.id.setting_mac_rl).isShown());
    }

    @Test
    public void theHotspotRowIsHiddenForACameraNotInApMode() {
        settings = open().get();
        assertTrue(settings.findViewById(R.id.setting_name_rl).isShown());
        assertFalse(settings.findViewById(R.id.setting_ap_rl).isShown());
    }

    @Test
    public void aPickedValueGoesToTheCameraAndComesBackFromIt() {
        ActivityController<AdvancedSettingActivity> c = open();
        settings = c.get();
        pick(c, R.id.setting_led_rl, 0);
        // Bounded by 3 s of real time as well as await's own limit; the assertion afterwards gives
        // the failure message.
        long soon = System.currentTimeMillis() + 3000;
        await(() -> "Off".equals(text(settings, R.id.setting_led_tv)) || System.currentTimeMillis() > soon);
        assertEquals("Off", text(settings, R.id.setting_led_tv));
        assertEquals(0, CameraStandIn.camera(A1).setting("led"));
    }

    /** An older camera (hardware package 18) in access-point mode, the phone on its hotspot: time zone, time and hotspot. */
    @Test
    public void aCameraOnItsOwnHotspotTakesThePhonesTimeAndKeepsItsHotspotPassword() {
        new DeviceStore(app).removeDevice(A1);
        // A1 is replaced by the same camera with hardware package 18 instead of 19.
        new DeviceStore(app).addDevice("Front door", A1, "", "admin", "123456", 3, 0, 18, 1, "1", "admin", 1, 1, null, 31, 1);
        CameraStandIn.camera(A1).setApMode(true);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("UBELL_000000A1");
        // The phone's reported Wi-Fi connection is the camera's hotspot SSID.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        TimeZone zone = TimeZone.getDefault();
        // The default zone is saved first and restored in finally so later tests keep the JVM's
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            settings = open().get();
            assertFalse(settings.findViewById(R.id.setting_name_rl).isShown());
            pick(settings, R.id.setting_timezone_rl, 19);
            assertTrue(await(() -> CameraStandIn.camera(A1).setting("timezone") == 7));
            assertTrue(settings.findViewById(R.id.setting_asytimezone_rl).isShown());
            settings.findViewById(R.id.setting_asytimezone_rl).performClick();
            // Syncing the zone sends the phone's offset: Asia/Tokyo is UTC+9, so the camera stores
            // 9.
            assertTrue(await(() -> CameraStandIn.camera(A1).setting("timezone") == 9));
            assertTrue(settings.findViewById(R.id.setting_asytime_rl).isShown());
            settings.findViewById(R.id.setting_asytime_rl).performClick();
            assertTrue(await(() -> toast(settings.getString(R.string.setting_AP_sync_time_success))));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(settings.findViewById(R.id.setting_ap_rl).isShown());
        settings.findViewById(R.id.setting_ap_rl).performClick();
        View v = shadowOf(app).getLatestPopupWindow().getContentView();
        // The SSID prefix is shown apart from the editable password field.
        assertEquals("UBELL_", text(v, R.id.setting_apprefix));
        ((EditText) v.findViewById(R.id.setting_appwd_et)).setText("hotspot88");
        assertTrue(v.findViewById(R.id.btn_ok_pwd).isShown());
        v.findViewById(R.id.btn_ok_pwd).performClick();
        // Clearing the fragment instance and opening again shows the hotspot password survived a
        // fresh pass through the app.
        MainCameraFragment.sInstance = null;
        settings = open().get();
        assertTrue(settings.findViewById(R.id.setting_ap_rl).isShown());
        settings.findViewById(R.id.setting_ap_rl).performClick();
        assertEquals("hotspot88", text(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.setting_appwd_et));
    }

    @Test
    public void updatesTheFirmwareTheCloudOffers() {
        settings = open().get();
        assertTrue(settings.findViewById(R.id.setting_checkversion_rl).isShown());
        settings.findViewById(R.id.setting_checkversion_rl).performClick();
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("31.2.4.0")));
        assertTrue(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> settings.isFinishing()));
        assertTrue(toast(settings.getString(R.string.firmware_update_success)));
        assertEquals(31 << 24 | 2 << 16 | 4 << 8, CameraStandIn.camera(A1).firmware());
    }

    private View nameDialog() {
        assertTrue(settings.findViewById(R.id.setting_name_rl).isShown());
        settings.findViewById(R.id.setting_name_rl).performClick();
        // The rename popup also holds the password fields used by assertPasswordChanges.
        return DialogUtil.getInstance().getPopupWindow().getContentView();
    }

    private void rename(String name) {
        View v = nameDialog();
        ((EditText) v.findViewById(R.id.setting_devicename_et)).setText(name);
        assertTrue(v.findViewById(R.id.btn_ok_name).isShown());
        v.findViewById(R.id.btn_ok_name).performClick();
    }

    /** The new password, typed twice, reaches the camera. */
    private void assertPasswordChanges(String to) {
        View v = nameDialog();
        ((EditText) v.findViewById(R.id.setting_newpwd_et)).setText(to);
        ((EditText) v.findViewById(R.id.setting_confimpwd_et)).setText(to);
        assertTrue(v.findViewById(R.id.btnok).isShown());
        v.findViewById(R.id.btnok).performClick();
        assertTrue(await(() -> toast(settings.getString(R.string.password_modify_success))));
        assertEquals(to, CameraStandIn.camera(A1).password());
    }

    @Test
    public void renamesAndChangesThePassword() {
        settings = open().get();
        rename("Porch");
        assertEquals("Porch", text(settings, R.id.setting_devicename_tv));
        // The new name is also written to the device store.
        assertEquals("Porch", new DeviceStore(app).getDevice(A1).deviceInfo.nickName);
        assertPasswordChanges("secret77");
    }

    @Test
    public void aCameraWithALongNameStillTakesANewPassword() {
        settings = open().get();
        // A name far longer than usual, after which the password change must still reach the
        // camera.
        rename("Front door by the garden gate, beside the old barn, the apple trees and the narrow path that leads down to the river bank");
        assertPasswordChanges("secret77");
    }

    @Test
    public void mismatchedPasswordsAreRefused() {
        settings = open().get();
        View v = nameDialog();
        ((EditText) v.findViewById(R.id.setting_newpwd_et)).setText("secret77");
        ((EditText) v.findViewById(R.id.setting_confimpwd_et)).setText("secret78");
        assertTrue(v.findViewById(R.id.btnok).isShown());
        v.findViewById(R.id.btnok).performClick();
        assertTrue(toast(settings.getString(R.string.password_confirm_password_toast)));
        // The camera keeps the password stored in setUp.
        assertEquals("123456", CameraStandIn.camera(A1).password());
    }

    private void changeLockPassword(String old, String to) {
        View row = settings.findViewById(R.id.setting_lockpwd_rl);
        assertTrue(row.isShown());
        row.performClick();
        View v = DialogUtil.getInstance().getPopupWindow().getContentView();
        ((EditText) v.findViewById(R.id.setting_lock_oldpwd_et)).setText(old);
        ((EditText) v.findViewById(R.id.setting_lock_newpwd_et)).setText(to);
        ((EditText) v.findViewById(R.id.setting_lock_confimpwd_et)).setText(to);
        assertTrue(v.findViewById(R.id.btn_ok_lock).isShown());
        v.findViewById(R.id.btn_ok_lock).performClick();
    }

    @Test
    public void theLockPasswordChangesOnlyWithTheRightOldOne() {
        settings = open().get();
        // 1111 is refused; 2580 then changes the lock password to 4321, so 2580 is wrong on the
        // third try.
        changeLockPassword("1111", "4321");
        assertTrue(await(() -> toast(settings.getString(R.string.page10_tips_old_password_is_wrong))));
        changeLockPassword("2580", "4321");
        assertTrue(await(() -> toast(settings.getString(R.string.setting_lock_success))));
        // Toasts are cleared, or the earlier wrong-password toast would satisfy the last wait.
        ShadowToast.reset();
        changeLockPassword("2580", "9999");
        assertTrue(await(() -> toast(settings.getString(R.string.page10_tips_old_password_is_wrong))));
    }

    @Test
    public void thePickedExposureIsKeptByTheCamera() {
        ActivityController<AdvancedSettingActivity> c = open();
        assertTrue(c.get().findViewById(R.id.setting_ev_rl).isShown());
        pick(c, R.id.setting_ev_rl, 1);
        // The expected text is the array entry for the picked index 1.
        String ev = c.get().getResources().getStringArray(R.array.ev_mode)[1];
        assertTrue(await(() -> ev.equals(text(c.get(), R.id.setting_ev_tv))));
        // the program started again reads it from the camera when the session logs in
        MainCameraFragment.sInstance = null;
        // The value shown after a fresh open comes from the camera, not from the earlier screen.
        assertEquals(ev, text(open().get(), R.id.setting_ev_tv));
    }

    @Test
    public void restartsTheCamera() {
        settings = open().get();
        assertTrue(settings.findViewById(R.id.setting_restart_rl).isShown());
        settings.findViewById(R.id.setting_restart_rl).performClick();
        // Restart asks for confirmation before anything is sent.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_del_device_comfirm).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_del_device_comfirm).performClick();
        assertTrue(await(() -> toast(settings.getString(R.string.setting_restart_success))));
    }

    @Test
    public void formatsTheSdCard() {
        settings = open().get();
        assertTrue(settings.findViewById(R.id.setting_sd_rl).isShown());
        settings.findViewById(R.id.setting_sd_rl).performClick();
        View v = DialogUtil.getInstance().getPopupWindow().getContentView();
        // Before formatting, 15 of the card's 30 GB are free; after it, free space equals the
        // 30.00 GB total.
        assertEquals("15.00 GB", text(v, R.id.setting_devicefree_tv));
        assertTrue(v.findViewById(R.id.btn_ok_pwd).isShown());
        v.findViewById(R.id.btn_ok_pwd).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_del_device_comfirm).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_del_device_comfirm).performClick();
        assertTrue(await(() -> "30.00 GB".equals(text(v, R.id.setting_devicefree_tv))));
        assertTrue(toast(settings.getString(R.string.page10_tips_format_sdcard_success)));
    }

    /**
     * Overload for popup and row views rather than activities.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
