package cn.sylato.activity.adddevice.box;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.adddevice.AddCameraMainActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;

import com.cysatec.cache.DeviceRegistry;
import com.cysatec.database.DeviceStore;
import com.cysatec.database.LocalInfoStore;
import com.cysatec.fragment.MainCameraFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A wired relay box from the add button: found on the LAN, registered, a doorbell paired, then shown in the box list. */
@RunWith(RobolectricTestRunner.class)
public class BoxCableReadyTest {
    /**
     * B1 is the box, and A5 is the bell paired to it.
     */
    static final String B1 = "UBIA00000000000000B1", A5 = "UBIA00000000000000A5", USER = "demo@sylato.test";
    static Application app;
    static MainActivity home;
    /**
     * Kept so finish() can hand it the set-up result and check that it closes.
     */
    static BoxMain chooser;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so no box is carried into the next test.
        cleanUp();
    }

    /** The data files' cloud and devices, the account signed in, a location as LocalAddActivity stores it, Wi-Fi on. */
    static void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance().init(app);
        MainCameraFragment.sInstance = null;
        CameraStandIn.reset();
        CloudStandIn.reset();
        CloudStandIn.signIn(app);
        LocalInfo place = new LocalInfo();
        place.setCountry_code("9C");
        place.setLocalName("Home");
        place.setZoneId(1);
        new LocalInfoStore(app).insert(place);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Built here, so every test starts on the camera list.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves the cloud as its data file has it, and no box listed, for the tests that follow. */
    static void cleanUp() throws Exception {
        CloudStandIn.reset();
        // A static list, so it outlives the test unless cleared.
        DeviceRegistry.sharedDevices.clear();
    }

    /** Runs the main looper, its clock moving on, until done or 75 s of its time passed. */
    static boolean await(BooleanSupplier done) {
        // Besides 1500 × 50 ms = 75 s on the looper clock, 1500 × 20 ms adds up to 30 s of real
        // sleep.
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

    /** Starts the screen that the activity started last, as Android does. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        assertTrue(await(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T click(Activity from, int id, Class<T> screen) {
        tap(from, id);
        return next(from, screen);
    }

    /** Taps a view the user can see. */
    static void tap(Activity a, int id) {
        assertTrue(a.findViewById(id).isShown());
        a.findViewById(id).performClick();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() || d.findViewById(R.id.text_title) == null ? null : text(d.getWindow().getDecorView(), R.id.text_title);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The relay choice of the add button, then the wired or the wireless way. */
    static <T extends Activity> T start(int button, Class<T> screen) {
        assertTrue(MainCameraFragment.getInstance().addBtn.isShown());
        MainCameraFragment.getInstance().addBtn.performClick();
        AddCameraMainActivity add = next(home, AddCameraMainActivity.class);
        chooser = click(add, R.id.btnRepeater, BoxMain.class);
        return click(chooser, button, screen);
    }

    /** Names the box found in the only area and registers it; its set-up tip is confirmed. */
    static void register(Activity a, String name) {
        // The area field fills only once the box is found, so it is waited for.
        assertTrue(await(() -> "Home".equals(text(a, R.id.add_area_tv))));
        ((EditText) a.findViewById(R.id.device_name_et)).setText(name);
        tap(a, R.id.next_btn_3);
        // Tapping next brings up the set-up tip, and its cancel button confirms it.
        assertTrue(await(() -> a.getString(R.string.add_repeat_tip_27).equals(dialogText())));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        // The pairing step's button shows only once registration is done.
        assertTrue(await(() -> a.findViewById(R.id.next_btn_4).isShown()));
        // Right 1 in the cloud: the account owns the box.
        assertEquals(1, (int) CloudStandIn.users(B1).get(USER));
        // The phone keeps the password that CameraStandIn holds for the box.
        assertEquals(CameraStandIn.camera(B1).password(), new DeviceStore(app).getLocalBoxDevice(B1).deviceInfo.viewPassword);
    }

    /** The paired bell is the box's in the cloud account and on the phone. */
    static void assertPaired(String bell) {
        assertTrue(await(() -> new DeviceStore(app).getDevice(bell) != null));
        // The bell's belong field holds the box's UID.
        assertEquals(B1, new DeviceStore(app).getDevice(bell).deviceInfo.belong);
        assertEquals(1, (int) CloudStandIn.users(bell).get(USER));
    }

    /** Finishing the set-up ends the relay choice too. */
    static void finish(Activity a) {
        tap(a, R.id.finish_btn);
        assertTrue(a.isFinishing());
        // The chooser started this screen for a result; given the result code alone, with no data,
        // the chooser finishes as well.
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent, shadowOf(a).getResultCode(), null);
        assertTrue(chooser.isFinishing());
    }

    /** The camera list's box button shows the box opened under its name, with its bells online and a row to add one. */
    static BoxListActivity assertListed(String box, String... bells) {
        // One row per bell plus the add row: two bells give 3 child rows, and a list count of 4
        // with the group row.
        int rows = bells.length + 1;
        assertTrue(MainCameraFragment.getInstance().rightIco.isShown());
        MainCameraFragment.getInstance().rightIco.performClick();
        BoxListActivity list = next(home, BoxListActivity.class);
        // Waited for, as the list fills only after the box and its bells are loaded.
        assertTrue(await(() -> list.boxLv.getCount() == 1 + rows && list.adapter.getChildrenCount(0) == rows));
        assertEquals(box, text(list.adapter.getGroupView(0, true, null, list.boxLv), R.id.name_tv));
        for (int i = 0; i < bells.length; i++) {
            View bell = list.adapter.getChildView(0, i, false, null, list.boxLv);
            assertEquals(bells[i], text(bell, R.id.device_name_tv));
            assertEquals(app.getString(R.string.status_online), text(bell, R.id.status_tv));
        }
        // The add row is always the last child.
        assertEquals(View.VISIBLE, list.adapter.getChildView(0, rows - 1, true, null, list.boxLv).findViewById(R.id.add_rl).getVisibility());
        return list;
    }

    @Test
    public void aWiredBoxIsFoundRegisteredGetsABellAndIsListed() {
        BoxCableReady cable = start(R.id.cable_btn, BoxCableReady.class);
        tap(cable, R.id.next_btn_1);
        // The name field stays hidden until the box is found.
        assertFalse(cable.findViewById(R.id.device_name_et).isShown());
        register(cable, "Garage");
        // This step stays hidden on the wired way.
        assertFalse(cable.findViewById(R.id.step_2a_ll).isShown());
        tap(cable, R.id.refresh_tv);
        ListView lv = cable.findViewById(R.id.bell_lv);
        // The refresh lists the one bell, "Back door".
        assertTrue(await(() -> lv.getAdapter().getCount() == 1 && "Back door".equals(text(lv.getAdapter().getView(0, null, lv), R.id.name_tv))));
        tap(cable, R.id.next_btn_4);
        assertPaired(A5);
        finish(cable);
        assertListed("Garage", "Back door", "Gate");
    }
}
