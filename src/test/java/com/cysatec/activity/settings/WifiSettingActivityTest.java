/*
 * Opens WifiSettingActivity for camera A1 through AdvancedSettingActivityTest's helpers and joins
 * a network from the list the camera reports. join() waits for the two listed networks, clicks the
 * one with the given SSID, types the key and presses OK. Each test then reads which Wi-Fi
 * CameraStandIn holds: "officepass" moves the camera to Office, while the five-character "short"
 * is refused with the eight-character tip, leaving HomeNet.
 */
package com.cysatec.activity.settings;

import android.widget.EditText;
import android.widget.ListView;

import cn.sylato.UBell.R;
import cn.sylato.bean.WifiInfo;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;

import com.cysatec.database.DeviceStore;
import com.cysatec.fragment.MainCameraFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cysatec.activity.settings.AdvancedSettingActivityTest.A1;
import static com.cysatec.activity.settings.AdvancedSettingActivityTest.await;
import static com.cysatec.activity.settings.AdvancedSettingActivityTest.open;
import static com.cysatec.activity.settings.AdvancedSettingActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Moving the camera to another Wi-Fi from its settings. */
@RunWith(RobolectricTestRunner.class)
public class WifiSettingActivityTest {
    private WifiSettingActivity wifi;

    @Before
    public void setUp() throws Exception {
        PreferenceUtil.getInstance().init(RuntimeEnvironment.getApplication());
        MainCameraFragment.sInstance = null;
        CameraStandIn.reset();
        CloudStandIn.reset();
        CloudStandIn.signIn(RuntimeEnvironment.getApplication());
        new DeviceStore(RuntimeEnvironment.getApplication()).addDevice("Front door", A1, "", "admin", "123456", 3, 0, 19, 1, "1", "admin", 1, 1, null, 31, 1);
        wifi = AdvancedSettingActivityTest.next(open(), R.id.setting_wifi_rl, WifiSettingActivity.class);
    }

    /** Picks the camera's network of that name in the list and sends the key. */
    private void join(String ssid, String key) {
        ListView lv = wifi.findViewById(R.id.wifi_lv);
        // The network list comes from the camera asynchronously; join relies on exactly two
        // entries, the only positions it scans.
        assertTrue(await(() -> lv.getAdapter().getCount() == 2));
        for (int i = 0; i < 2; i++)
            if (((WifiInfo) lv.getAdapter().getItem(i)).ssid.equals(ssid))
                lv.performItemClick(lv.getChildAt(i), i, i);
        ((EditText) wifi.findViewById(R.id.edtKey)).setText(key);
        assertTrue(wifi.findViewById(R.id.btn_ok).isShown());
        wifi.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void movesTheCameraToTheChosenNetwork() {
        join("Office", "officepass");
        assertTrue(await(() -> toast(wifi.getString(R.string.success))));
        assertEquals("Office", CameraStandIn.camera(A1).wifi());
    }

    @Test
    public void aShortKeyIsRefused() {
        join("Office", "short");
        // No wait is used: the refusal toast is expected as soon as OK is clicked, before anything
        // is sent to the camera.
        assertTrue(toast(wifi.getString(R.string.password_tooshort_8)));
        assertEquals("HomeNet", CameraStandIn.camera(A1).wifi());
    }
}
