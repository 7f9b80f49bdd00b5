/*
 * Covers the cloud service list reached from the My tab's cloud row. The list fills from the cloud
 * with the account's cameras, and a tap opens PayServiceActivity for that camera. The static
 * signInWithCameras and the uids A1 and A2 are shared with PayServiceActivityTest, which builds
 * its device registry from the phone store this leaves behind.
 */
package cn.sylato.activity.my.cloudservice;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;

import com.cysatec.database.DeviceStore;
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

@RunWith(RobolectricTestRunner.class)
public class DeviceServiceListActivityTest {
    /**
     * The two cameras the account holds, public so the pay tests can open their plans.
     */
    public static final String A1 = "UBIA00000000000000A1", A2 = "UBIA00000000000000A2";

    /** Signs in and stores the account's two cameras on the phone, as adding them would. */
    public static Application signInWithCameras() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resets the cloud before signing in so orders and uploads from earlier tests do not carry
        // over.
        CloudStandIn.reset();
        CloudStandIn.signIn(app);
        DeviceStore store = new DeviceStore(app);
        store.addDevice("Front door", A1, "", "admin", "123456", 1, 0, 0, 1, "", "", 0, 1, "", 31, 0);
        store.addDevice("Garden 4G", A2, "", "admin", "admin", 1, 0, 0, 1, "", "", 0, 1, "", 32, 0);
        // Returned so callers can open a DeviceStore on the same application.
        return app;
    }

    @Before
    public void setUp() throws Exception {
        MainCameraFragment.sInstance = null;
        // The camera state is reset before the cameras are stored.
        CameraStandIn.reset();
        signInWithCameras();
    }

    @Test
    public void myTabListsEachCameraFromTheCloudAndOpensItsPlans() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.tab_4).isShown());
        main.findViewById(R.id.tab_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.cloud_ll).isShown());
        main.findViewById(R.id.cloud_ll).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceServiceListActivity.class.getName(), next.getComponent().getClassName());

        DeviceServiceListActivity list = Robolectric.buildActivity(DeviceServiceListActivity.class, next).setup().get();
        final ListView lv = list.findViewById(R.id.device_lv);
        // The list fills asynchronously from the cloud, so the test waits for both cameras.
        assertTrue(CloudStandIn.await(() -> lv.getAdapter().getCount() == 2));
        // Position 1 is Garden 4G, so the started intent must carry A2's service bean as "slist"
        // along with the phone's name for it.
        lv.performItemClick(null, 1, 1);
        Intent pay = shadowOf(list).getNextStartedActivity();
        assertEquals(PayServiceActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(A2, ((DeviceServiceJsonBean.Resp.DataBean) pay.getSerializableExtra("slist")).getUid());
        assertEquals("Garden 4G", pay.getStringExtra("name"));
    }
}
