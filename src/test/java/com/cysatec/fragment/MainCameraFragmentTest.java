package com.cysatec.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.activity.LiveViewTemp;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.adddevice.AddCameraMainActivity;
import cn.sylato.activity.adddevice.box.BoxListActivity;
import cn.sylato.activity.local.LocalAddActivity;
import cn.sylato.activity.local.LocalListActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;

import com.cysatec.activity.settings.OfflineSettingActivity;
import com.cysatec.database.DeviceStore;
import com.cysatec.database.LocalInfoStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera list tab of MainActivity, with cameras stored as the add flows store them and the cloud and camera stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainCameraFragmentTest {
    private static final String A1 = "UBIA00000000000000A1", A2 = "UBIA00000000000000A2";
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainCameraFragment list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance().init(app);
        MainCameraFragment.sInstance = null;
        CameraStandIn.reset();
        CloudStandIn.signIn(app);
    }

    /** Stores a camera as AddCameraSetupActivity does after pairing (status 1). */
    private void add(String uid, String name, int owner, String permissions) {
        new DeviceStore(app).addDevice(name, uid, "", "admin", CameraStandIn.camera(uid).password(), 3, 0, 19, owner, permissions,
                "admin", 1, 1, null, 31, 1, 0, 0, true, 0, 0, 0);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        list = MainCameraFragment.getInstance();
        idle();
    }

    private void resume() {
        controller.pause().resume();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int i) {
        return list.listView.getChildAt(i);
    }

    private String state(int i) {
        return ((TextView) row(i).findViewById(R.id.online_state_tv)).getText().toString();
    }

    private Intent next() {
        CloudStandIn.await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen) {
        assertEquals(screen.getName(), next().getComponent().getClassName());
    }

    @Test
    public void listsTheStoredCamerasWithTheirLastSnapshot() {
        add(A1, "Front door", 1, "1");
        add(A2, "Garden", 1, "1");
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        new DeviceStore(app).saveSnapshot(A2, jpeg.toByteArray());
        start();
        assertEquals(2 + 1, list.listView.getCount());
        assertEquals("Front door", ((TextView) row(0).findViewById(R.id.cameraListItemPrimary)).getText().toString());
        assertEquals("Garden", ((TextView) row(1).findViewById(R.id.cameraListItemPrimary)).getText().toString());
        BitmapDrawable thumb = (BitmapDrawable) ((ImageView) row(1).findViewById(R.id.cameraListItemThumbnail)).getDrawable();
        assertEquals(64, thumb.getBitmap().getWidth());
    }

    @Test
    public void showsTheOnlineStateFromTheCloudOnResumeAndOnPull() throws Exception {
        add(A1, "Front door", 1, "1");
        CameraStandIn.camera(A1).setOnline(false);
        start();
        String online = app.getString(R.string.status_online), offline = app.getString(R.string.status_offline);
        assertTrue(CloudStandIn.await(() -> offline.equals(state(0))));
        CameraStandIn.camera(A1).setOnline(true);
        pull();
        assertTrue(CloudStandIn.await(() -> online.equals(state(0))));
    }

    /** Drags the list down past the refresh distance; then ends the spinner's animation as Android's drawing would (Robolectric runs it but never calls View.onAnimationEnd). */
    private void pull() throws Exception {
        View v = list.swipeRefreshLayout;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(list.swipeRefreshLayout.isRefreshing());
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        SwipeRefreshLayout layout = list.swipeRefreshLayout;
        end.invoke(layout.getChildAt(layout.getChildAt(0) == list.listView ? 1 : 0));
    }

    @Test
    public void aTapOpensTheCamerasLiveView() {
        add(A1, "Front door", 1, "1");
        start();
        list.listView.performItemClick(row(0), 0, 0);
        Intent live = next();
        assertEquals(LiveViewTemp.class.getName(), live.getComponent().getClassName());
        assertEquals(A1, live.getStringExtra("dev_uid"));
    }

    @Test
    public void theAlarmButtonSwitchesTheCamerasPushOffAndOn() {
        add(A1, "Front door", 1, "1");
        start();
        assertTrue(row(0).findViewById(R.id.list_alarm_btn).isShown());
        row(0).findViewById(R.id.list_alarm_btn).performClick();
        assertEquals(0, SharedPreferencesMaganger.getPushState(app, A1));
        assertTrue(row(0).findViewById(R.id.list_alarm_rl).isShown());
        row(0).findViewById(R.id.list_alarm_rl).performClick();
        assertEquals(1, SharedPreferencesMaganger.getPushState(app, A1));
    }

    @Test
    public void aSharedCameraWithoutTheMessageRightKeepsItsPush() {
        add(A1, "Front door", 0, "1");
        start();
        assertTrue(row(0).findViewById(R.id.list_alarm_btn).isShown());
        row(0).findViewById(R.id.list_alarm_btn).performClick();
        assertEquals(1, SharedPreferencesMaganger.getPushState(app, A1));
        assertEquals(0.3f, row(0).findViewById(R.id.list_alarm_btn).getAlpha(), 0.01f);
    }

    @Test
    public void theAddButtonOpensTheLocationScreenUntilALocationExists() {
        start();
        assertTrue(list.addBtn.isShown());
        list.addBtn.performClick();
        assertOpens(LocalAddActivity.class);
        LocalInfo home = new LocalInfo();
        home.setCountry_code("CN");
        home.setLocalName("Home");
        home.setZoneId(1);
        new LocalInfoStore(app).insert(home);
        resume();
        assertEquals(app.getString(R.string.add_device), list.addTv.getText().toString());
        assertTrue(list.addBtn.isShown());
        list.addBtn.performClick();
        assertOpens(AddCameraMainActivity.class);
    }

    @Test
    public void theHomeAndBoxButtonsOpenTheirLists() {
        start();
        assertTrue(list.homeBtn.isShown());
        list.homeBtn.performClick();
        assertOpens(LocalListActivity.class);
        assertTrue(list.rightIco.isShown());
        list.rightIco.performClick();
        assertOpens(BoxListActivity.class);
    }

    @Test
    public void aRowsSettingsButtonOpensTheCamerasSettings() {
        add(A1, "Front door", 1, "1");
        start();
        assertTrue(row(0).findViewById(R.id.list_settings_btn).isShown());
        row(0).findViewById(R.id.list_settings_btn).performClick();
        Intent settings = next();
        assertEquals(OfflineSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(A1, settings.getStringExtra("dev_uid"));
    }

    @Test
    public void thePromptsAndTheGuideShowOnce() {
        start();
        Dialog push = ShadowDialog.getLatestDialog();
        assertTrue(push.isShowing());
        push.findViewById(R.id.comfirm_del_device_cancel).performClick();
        idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("hit"));
        resume();
        Dialog autoRun = ShadowDialog.getLatestDialog();
        assertNotSame(push, autoRun);
        assertEquals(app.getString(R.string.automanager_tip), ((TextView) autoRun.findViewById(R.id.comfirm_del_device_content3)).getText().toString());
        int shown = ShadowDialog.getShownDialogs().size();
        assertTrue(autoRun.findViewById(R.id.comfirm_del_device_cancel).isShown());
        autoRun.findViewById(R.id.comfirm_del_device_cancel).performClick();
        resume();
        assertFalse(autoRun.isShowing());
        assertSame(autoRun, ShadowDialog.getLatestDialog());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void twoStoredRowsOfOneCameraShowAsOneWithTheLaterName() {
        add(A1, "Front door", 1, "1");
        add(A1, "Porch", 1, "1");
        start();
        assertEquals(1 + 1, list.listView.getCount());
        assertEquals("Porch", ((TextView) row(0).findViewById(R.id.cameraListItemPrimary)).getText().toString());
    }
}
