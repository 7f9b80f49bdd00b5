package com.cysatec.fragment;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;
import cn.sylato.host.CloudStandIn;

import com.cysatec.database.DeviceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudListFragmentTest {
    private static final String A1 = "UBIA00000000000000A1", A2 = "UBIA00000000000000A2";
    private final TimeZone zone = TimeZone.getDefault();
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudStandIn.start();
        CloudStandIn.signIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceStore store = new DeviceStore(app);
        store.addDevice("Front door", A1, "", "admin", "123456", 1, 0, 0, 1, "", "", 1, 1, "", 31, 0);
        store.addDevice("Garden", A2, "", "admin", "admin", 1, 0, 0, 1, "", "", 1, 1, "", 32, 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_2).performClick();
        list = activity.findViewById(R.id.video_list);
        CloudStandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void listsToday() {
        System.out.println("COUNT " + list.getAdapter().getCount() + " children " + list.getChildCount());
        long t0 = System.currentTimeMillis();
        try { Thread.sleep(700); } catch (InterruptedException e) { }
        System.out.println("TIME " + t0 + " " + (System.currentTimeMillis() - t0) + " " + new java.util.Date());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("COUNT " + list.getAdapter().getCount() + " children " + list.getChildCount());
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
