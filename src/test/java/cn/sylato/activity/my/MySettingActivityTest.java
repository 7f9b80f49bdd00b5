/*
 * Drives MySettingActivity, opened from the My tab's setting row, and checks that its choices end
 * up in preferences keyed by the account name in USER. The default mute, ring and video quality
 * are read back through SharedPreferencesMaganger. The quality picker is ViewOfSettingSelect, and
 * its result is fed back with receiveResult. Clearing the cache deletes files under the external
 * cloud video folder once storage access is granted, while a refused permission shows a tip
 * dialog; the push view hides the default settings and back returns to them.
 */
package cn.sylato.activity.my;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;

import com.cysatec.activity.ViewOfSettingSelect;
import com.cysatec.fragment.MainCameraFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySettingActivityTest {
    /**
     * The account name the stored defaults are keyed under; every getter below reads with it.
     */
    private static final String USER = "demo@sylato.test";
    private Application app;
    private MySettingActivity screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance().init(RuntimeEnvironment.getApplication());
        MainCameraFragment.sInstance = null;
        CloudStandIn.signIn(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.tab_4).isShown());
        main.findViewById(R.id.tab_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.setting_ll).isShown());
        main.findViewById(R.id.setting_ll).performClick();
        screen = Robolectric.buildActivity(MySettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void defaultsAreStoredForTheUser() {
        assertTrue(screen.muteCb.isShown());
        // Each checkbox is tapped once, which flips its stored default.
        screen.muteCb.performClick();
        assertTrue(screen.ringCb.isShown());
        screen.ringCb.performClick();
        assertFalse(SharedPreferencesMaganger.getDefaultMuteLive(app, USER));
        // The stored ring default is the inverse of the checkbox: checked means the alarm ring is
        // not muted.
        assertEquals(!screen.ringCb.isChecked(), SharedPreferencesMaganger.getDefaultAlarmRingMute(app, USER));

        assertTrue(screen.qualityLl.isShown());
        screen.qualityLl.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewOfSettingSelect.class.getName(), pick.getComponent().getClassName());
        // Simulates the picker returning index 1, so the screen shows item 1 of video_quality and
        // stores 1.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", 1));
        String[] items = screen.getResources().getStringArray(R.array.video_quality);
        assertEquals(items[1], ((TextView) screen.findViewById(R.id.quality_tv)).getText().toString());
        assertEquals(1, SharedPreferencesMaganger.getDefaultVideoQuality(app, USER));
    }

    @Test
    public void clearCacheDeletesTheCachedCloudVideos() throws Exception {
        // With write access already granted, tapping clear deletes at once without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The folder the screen clears; x.mp4 is an empty file placed in it.
        File dir = new File(Environment.getExternalStorageDirectory(), "UBellPlus/cloudVideo");
        dir.mkdirs();
        File clip = new File(dir, "x.mp4");
        assertTrue(clip.createNewFile());
        assertTrue(screen.cacheLl.isShown());
        screen.cacheLl.performClick();
        // Runs the work the tap posted to the main looper before checking that the file is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(clip.exists());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void phoneSettingsOpenAndPushViewGoesBack() {
        assertTrue(screen.permissionRl.isShown());
        screen.permissionRl.performClick();
        // The permission row opens the system's app details settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.pushLl.isShown());
        screen.pushLl.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.default_setting_ll).getVisibility());
        // back with a null view returns from the push view to the default settings without
        // finishing the activity.
        screen.back(null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.default_setting_ll).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void refusedStorageShowsTheTip() {
        assertTrue(screen.cacheLl.isShown());
        screen.cacheLl.performClick();
        // The permission result is delivered directly with the screen's own request code, as if
        // the user had refused.
        screen.onRequestPermissionsResult(MySettingActivity.CODE_FOR_WRITE_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
