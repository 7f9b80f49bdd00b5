/*
 * Checks the call alert mode on PushSettingActivity, opened from the My tab. The mode is chosen in
 * ViewOfSettingSelect, whose items come from the start intent's "item" extra. The chosen index
 * sets the keep alive flag and the stored MESSAGETYPE_CHECK value. A second activity built from
 * the same intent must show the last choice, which proves the choice survives in preferences and
 * not only on screen.
 */
package cn.sylato.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;

import com.cysatec.activity.ViewOfSettingSelect;
import com.cysatec.fragment.MainCameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushSettingActivityTest {

    @Test
    public void callAlertModeSwitchesKeepAliveAndIsKept() throws Exception {
        PreferenceUtil.getInstance().init(RuntimeEnvironment.getApplication());
        MainCameraFragment.sInstance = null;
        CloudStandIn.signIn(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.tab_4).isShown());
        main.findViewById(R.id.tab_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.push_setting_ll).isShown());
        main.findViewById(R.id.push_setting_ll).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        PushSettingActivity screen = Robolectric.buildActivity(PushSettingActivity.class, start).setup().get();

        assertTrue(screen.callRl.isShown());
        screen.callRl.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewOfSettingSelect.class.getName(), pick.getComponent().getClassName());
        // The picker is offered exactly two modes.
        String[] items = pick.getStringArrayExtra("item");
        assertEquals(2, items.length);
        // Index 0 turns keep alive on and stores 1.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", 0));
        assertEquals(items[0], screen.callTv.getText().toString());
        assertTrue(SharedPreferencesMaganger.isKeepLive(screen));
        assertEquals(1, PreferenceUtil.getInstance().getInt("MESSAGETYPE_CHECK"));

        // Index 1 turns keep alive off and stores 2, so the stored value is the index plus one.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", 1));
        assertFalse(SharedPreferencesMaganger.isKeepLive(screen));
        assertEquals(2, PreferenceUtil.getInstance().getInt("MESSAGETYPE_CHECK"));
        // Rebuilt from the same start intent, the new screen reads the stored mode, shows item 1
        // and leaves keep alive unchecked.
        PushSettingActivity again = Robolectric.buildActivity(PushSettingActivity.class, start).setup().get();
        assertEquals(items[1], again.callTv.getText().toString());
        assertFalse(again.keepliveCb.isChecked());
    }
}
