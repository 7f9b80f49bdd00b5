/*
 * Checks the location list opened from the camera list's home button. setUp stores two locations
 * directly in LocalInfoStore, then starts MainActivity, taps home and builds LocalListActivity
 * from the intent that tap recorded. The list shows one row per stored location plus a footer row
 * that opens the new location screen. Deleting a row removes it from both the store and the list.
 */
package cn.sylato.activity.local;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;

import com.cysatec.database.LocalInfoStore;
import com.cysatec.fragment.MainCameraFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stored locations, opened from the camera list's home button. */
@RunWith(RobolectricTestRunner.class)
public class LocalListActivityTest {
    private Application app;
    private LocalListActivity list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance().init(app);
        MainCameraFragment.sInstance = null;
        CloudStandIn.signIn(app);
        // Home is inserted first and Office second, so Office is the list's second row; "9C" is
        // the hex country code 156.
        for (String name : new String[]{"Home", "Office"}) {
            LocalInfo l = new LocalInfo();
            l.setCountry_code("9C");
            l.setLocalName(name);
            l.setZoneId(1);
            new LocalInfoStore(app).insert(l);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainCameraFragment.getInstance().homeBtn.isShown());
        MainCameraFragment.getInstance().homeBtn.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalListActivity.class.getName(), intent.getComponent().getClassName());
        list = Robolectric.buildActivity(LocalListActivity.class, intent).setup().get();
    }

    @Test
    public void aDeletedLocationLeavesTheListAndTheStore() {
        ListView lv = list.findViewById(R.id.family_lv);
        // Two stored locations plus one footer row give a count of 3.
        assertEquals(2 + 1, lv.getCount());
        assertEquals("Office", ((TextView) lv.getChildAt(1).findViewById(R.id.family_name_tv)).getText().toString());
        assertTrue(lv.getChildAt(0).findViewById(R.id.btnDelete).isShown());
        // The delete button on row 0 removes Home, which leaves Office as the only stored
        // location.
        lv.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        assertEquals(1, new LocalInfoStore(app).queryAll().size());
        assertEquals("Office", new LocalInfoStore(app).queryAll().get(0).getLocalName());
        // The list shrinks along with the store: one location plus the footer gives 2.
        assertEquals(1 + 1, lv.getCount());
    }

    @Test
    public void theFooterOpensTheNewLocationScreen() {
        ListView lv = list.findViewById(R.id.family_lv);
        // With two locations, position 2 is the footer row, and clicking it starts
        // LocalAddActivity.
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        assertEquals(LocalAddActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
