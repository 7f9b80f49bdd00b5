/*
 * Checks the guide screen reached from the My tab. The test opens it through MainActivity, then
 * presses its button, which finishes the screen and marks every guide as needed again. The result
 * is handed back to MainActivity, which then shows a guide dialog, and GUIDE_MAIN is cleared once
 * the camera tab is opened. PreferenceUtil is initialised before any screen is built.
 */
package cn.sylato.activity.my;

import android.content.Intent;
import android.os.Looper;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;

import com.cysatec.fragment.MainCameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyGuideActivityTest {

    @Test
    public void guidesAreShownAgainAndTheMyTabGuideStarts() throws Exception {
        PreferenceUtil.getInstance().init(RuntimeEnvironment.getApplication());
        MainCameraFragment.sInstance = null;
        CloudStandIn.signIn(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.tab_4).isShown());
        main.findViewById(R.id.tab_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.guide_ll).isShown());
        main.findViewById(R.id.guide_ll).performClick();
        // The tap only records a start request, so the guide activity is built by hand from that
        // intent.
        Intent start = shadowOf(main).getNextStartedActivity();
        MyGuideActivity guide = Robolectric.buildActivity(MyGuideActivity.class, start).setup().get();

        assertTrue(guide.findViewById(R.id.guide_more_rl).isShown());
        guide.findViewById(R.id.guide_more_rl).performClick();
        assertTrue(guide.isFinishing());
        for (String key : new String[]{"GUIDE_MAIN", "GUIDE_CLOUD", "GUIDE_PHOTO", "GUIDE_LIVE", "GUIDE_LIVE_EXT"}) {
            assertTrue(key, SharedPreferencesMaganger.isGuideNeeded(guide, key));
        }
        // The guide's result code is passed back with no data. The looper is then idled so that
        // the dialog fragment tagged hit is added.
        shadowOf(main).receiveResult(start, shadowOf(guide).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("hit"));
        assertTrue(main.findViewById(R.id.tab_1).isShown());
        main.findViewById(R.id.tab_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the camera tab is opened, GUIDE_MAIN no longer counts as needed, although the
        // guide screen had just marked it as needed.
        assertFalse(SharedPreferencesMaganger.isGuideNeeded(main, "GUIDE_MAIN"));
    }
}
