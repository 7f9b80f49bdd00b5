/*
 * Drives MainActivity under Robolectric to check its tab bar. The first test taps each tab in turn
 * and checks which fragment class fills the container. The second rebuilds the activity as a
 * screen turn does, and checks that the cloud page is neither duplicated nor replaced. Both read
 * the visible page through shown. Both idle the main looper after each tap, so the fragment
 * transaction the tap posts has run before the check.
 */
package cn.sylato.activity;

import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.fragment.MyFragment;
import cn.sylato.fragment.PhotoFragment;

import com.cysatec.fragment.CloudListFragment;
import com.cysatec.fragment.MainCameraFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithItsApplicationAndOpensEachTabWhenTapped() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(RuntimeEnvironment.getApplication() instanceof UbiaApplication);
		assertTrue(shown(activity) instanceof MainCameraFragment);

		// tabs and pages are parallel arrays: a tap on tabs[i] must leave a pages[i] in the
		// container. The walk ends on tab_1 so that the camera page comes back last.
		int[] tabs = {R.id.tab_2, R.id.tab_3, R.id.tab_4, R.id.tab_1};
		Class<?>[] pages = {CloudListFragment.class, PhotoFragment.class, MyFragment.class, MainCameraFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			assertTrue(activity.findViewById(tabs[i]).isShown());
			activity.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(i + " " + shown(activity), pages[i].isInstance(shown(activity)));
		}
	}

	@Test
	public void aTurnedScreenKeepsOneOfEachTab() {
		MainCameraFragment.sInstance = null;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity activity = controller.get();
		int clouds = 0;
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof CloudListFragment) clouds++;
		assertEquals(1, clouds);
		activity.findViewById(R.id.tab_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame rather than a type check: after the rebuild, the page shown must be the very
		// fragment the activity holds in cloudSaveVideoListFragment.
		assertSame(activity.cloudSaveVideoListFragment, shown(activity));
	}

	private static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}
}
