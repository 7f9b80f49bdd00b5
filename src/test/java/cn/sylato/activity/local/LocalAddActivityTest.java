/*
 * Exercises creating a location on a freshly signed-in account. setUp opens the main screen, taps
 * the camera list's add button, follows the recorded intent into LocalAddActivity and waits until
 * the cloud has filled in the phone's country. The form starts on a first step whose next button
 * hides once tapped. The tests then either save the form and read the row back from
 * LocalInfoStore, or blank the province and check that nothing is stored.
 */
package cn.sylato.activity.local;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A location, made from the camera list's add button while none exists: the phone's country from the cloud, its zone too. */
@RunWith(RobolectricTestRunner.class)
public class LocalAddActivityTest {
    private Application app;
    private LocalAddActivity add;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance().init(app);
        // Clears the fragment's static instance so getInstance returns the fragment built by this
        // test's MainActivity, not one left over from an earlier test.
        MainCameraFragment.sInstance = null;
        CloudStandIn.signIn(app);
        // Granting location up front lets the screen look up the country without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainCameraFragment.getInstance().addBtn.performClick();
        // Robolectric records the intent instead of launching it, so the test builds the activity
        // from that intent itself.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalAddActivity.class.getName(), intent.getComponent().getClassName());
        add = Robolectric.buildActivity(LocalAddActivity.class, intent).setup().get();
        // The country arrives asynchronously from the cloud, so the test waits for it before
        // checking the province and the default name.
        assertTrue(CloudStandIn.await(() -> "China".equals(text(R.id.add_input_country_et))));
        assertEquals("Guangdong", text(R.id.add_input_province_et));
        assertEquals("Home", text(R.id.add_input_name_et));
        assertTrue(add.findViewById(R.id.add_next_btn).isShown());
        add.findViewById(R.id.add_next_btn).performClick();
        assertFalse(add.findViewById(R.id.add_next_btn).isShown());
    }

    private String text(int id) {
        return ((TextView) add.findViewById(id)).getText().toString();
    }

    @Test
    public void theLocationIsStoredWithTheZoneOfItsCountry() {
        add.findViewById(R.id.add_btn).performClick();
        assertTrue(CloudStandIn.await(add::isFinishing));
        List<LocalInfo> all = new LocalInfoStore(app).queryAll();
        assertEquals(1, all.size());
        assertEquals("Home", all.get(0).getLocalName());
        // The country code is stored as a hex string, and "9C" parses to 156.
        assertEquals(156, Integer.parseInt(all.get(0).getCountry_code(), 16));
        assertEquals("China", all.get(0).getCountryName());
        // The zone comes from the cloud together with the country, here zone 1.
        assertEquals(1, all.get(0).getZoneId());
    }

    @Test
    public void aLocationNeedsItsProvince() {
        ((EditText) add.findViewById(R.id.add_input_province_et)).setText("");
        add.findViewById(R.id.add_btn).performClick();
        // An empty province stops the save with a toast, and the screen stays open with the store
        // still empty.
        assertEquals(app.getString(R.string.family_add_province_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(new LocalInfoStore(app).queryAll().isEmpty());
    }
}
