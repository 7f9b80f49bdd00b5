/*
 * Drives the push-alarm path under Robolectric, from a camera event to the call screen. Each test
 * first stores cameras and starts MainActivity through start(), which must run before any event is
 * sent. It then sends a ring, motion, battery or face event through CameraStandIn or
 * MessageDealReceiver. call() catches the PhoneCallActivity intent the app started and builds that
 * screen, so its name, event text, snapshot, sound, vibration and buttons can be checked. setUp
 * clears the static fragment and CameraStandIn state and signs in to CloudStandIn, so tests share
 * no camera list or events. The OPPO test instead swaps the application class to check the push id
 * the cloud receives.
 */
package cn.sylato.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.activity.LiveViewTemp;
import cn.sylato.activity.MainActivity;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.SharedPreferencesMaganger;

import com.cysatec.database.DeviceStore;
import com.cysatec.fragment.MainCameraFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push alarms from the camera stand-in to the call screen, with the phone's camera list started as the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallActivityTest {
    /**
     * start() names each camera "Cam " plus substring(18), so "UBIA00000000000000A1" is stored as
     * "Cam A1", the text the call screen must show. A2 is never stored, so it stands for a camera
     * the phone does not hold.
     */
    private static final String A1 = "UBIA00000000000000A1", A2 = "UBIA00000000000000A2", A4 = "UBIA00000000000000A4";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance().init(app);
        // MainCameraFragment keeps a static instance, and one left by an earlier test would
        // otherwise still be in that field when this test starts.
        MainCameraFragment.sInstance = null;
        CameraStandIn.reset();
        CloudStandIn.signIn(app);
    }

    /** Stores the cameras as adding them does, then starts the camera list, which subscribes them. */
    private void start(String... uids) {
        for (String uid : uids) {
            // The stored password is the one CameraStandIn reports for that uid, so the phone's
            // credentials match that camera.
            new DeviceStore(app).addDevice("Cam " + uid.substring(18), uid, "", "admin", CameraStandIn.camera(uid).password(), 3, 0, 19, 1,
                    "1", "admin", 1, 1, null, 31, 1, 0, 0, true, 0, 0, 0);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the work MainActivity posted while starting, so the cameras are subscribed
        // before a test sends any event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next call screen the push opened, started as Android would start it. */
    private PhoneCallActivity call() {
        // This is a one-element array because the lambda can only capture effectively final
        // locals, and it has to hand the match out.
        Intent[] next = new Intent[1];
        assertTrue(CloudStandIn.await(() -> {
            // getNextStartedActivity removes each intent it returns, so other screens started
            // meanwhile are dropped while the poll waits for the call screen.
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && PhoneCallActivity.class.getName().equals(i.getComponent().getClassName())) next[0] = i;
            return next[0] != null;
        }));
        // Robolectric only records the intent and does not launch it, so the test builds the
        // activity from that intent itself.
        return Robolectric.buildActivity(PhoneCallActivity.class, next[0]).setup().get();
    }

    private static String text(PhoneCallActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aRingOpensTheCallScreenOfThatCameraWithItsSnapshot() {
        start(A1);
        assertTrue(CameraStandIn.event(A1, 0, "ring.jpg"));
        PhoneCallActivity a = call();
        assertEquals("Cam A1", text(a, R.id.camera_name_tv));
        assertEquals(app.getString(R.string.cloud_type_R), text(a, R.id.camera_event_tv));
        ImageView image = a.findViewById(R.id.thumbnail_img);
        // The snapshot is set on the view asynchronously, so the test polls for a BitmapDrawable
        // before checking its width of 80.
        assertTrue(CloudStandIn.await(() -> image.getDrawable() instanceof BitmapDrawable));
        assertEquals(80, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(a.mMediaPlayer.isPlaying());
        assertTrue(vibrating(a));
    }

    private static boolean vibrating(PhoneCallActivity a) {
        return shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void aRingTheUserMutedOnlyVibrates() {
        // The mute flag is keyed by the signed-in USER_NAME, so it is set after setUp's sign-in
        // and before start() subscribes the camera.
        SharedPreferencesMaganger.setDefaultAlarmRingMute(app, new ActivityHelper(app).getConfig("USER_NAME"), true);
        start(A1);
        CameraStandIn.ring(A1);
        PhoneCallActivity a = call();
        assertFalse(a.mMediaPlayer.isPlaying());
        assertTrue(vibrating(a));
    }

    @Test
    public void answeringOpensTheCamerasLiveView() {
        start(A1);
        CameraStandIn.motion(A1);
        PhoneCallActivity a = call();
        assertEquals(app.getString(R.string.cloud_type_P), text(a, R.id.camera_event_tv));
        assertTrue(a.findViewById(R.id.seeLV).isShown());
        a.findViewById(R.id.seeLV).performClick();
        // The live view is started by the call activity, so its own shadow is asked, not the
        // application's.
        Intent live = shadowOf(a).getNextStartedActivity();
        assertEquals(LiveViewTemp.class.getName(), live.getComponent().getClassName());
        assertEquals(A1, live.getStringExtra("dev_uid"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void decliningClosesTheCallScreen() {
        start(A1);
        CameraStandIn.ring(A1);
        PhoneCallActivity a = call();
        assertTrue(a.findViewById(R.id.caneJB).isShown());
        a.findViewById(R.id.caneJB).performClick();
        assertTrue(a.isFinishing());
        // Declining releases the player, which leaves the field null, stops vibration and starts
        // no other screen.
        assertNull(a.mMediaPlayer);
        assertFalse(vibrating(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void anUnansweredCallClosesItselfAfterItsTimeout() throws Exception {
        start(A1);
        CameraStandIn.ring(A1);
        PhoneCallActivity a = call();
        // Real sleeps bound the timeout. The screen must still be open after 5 s and finished
        // within at most 100 further polls of 100 ms, about 10 s.
        Thread.sleep(5000);
        assertFalse(a.isFinishing());
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(a.isFinishing());
        assertFalse(vibrating(a));
    }

    @Test
    public void aCameraWithPushOffOrNotOnThePhoneRingsNothing() {
        start(A1, A4);
        // Row 0 is taken as A1, the first camera stored; pressing its alarm button turns push off
        // for it.
        assertTrue(MainCameraFragment.getInstance().listView.getChildAt(0).findViewById(R.id.list_alarm_btn).isShown());
        MainCameraFragment.getInstance().listView.getChildAt(0).findViewById(R.id.list_alarm_btn).performClick();
        assertTrue(CameraStandIn.ring(A1));
        assertFalse(CameraStandIn.ring(A2));
        assertTrue(CameraStandIn.ring(A4));
        assertEquals("Cam A4", text(call(), R.id.camera_name_tv));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRingPushedWithARecognisedFaceNamesTheVisitor() {
        start(A1);
        // The arguments are positional. A ring type "0" carries the face name "Alice", and the
        // event line must read R.string.event_ring formatted with that name.
        MessageDealReceiver.getInstance().onReceivePassThroughMessage(app, A1, "0", "", "1700000001", "1", "", "1", "80", "Alice", "", "fcm", "");
        PhoneCallActivity a = call();
        // The looper is idled after the screen is built, so any update it posted to the event text
        // has run before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.event_ring, "Alice"), text(a, R.id.camera_event_tv));
    }

    @Test
    public void aBatteryAlarmAtAGoodLevelClosesAtOnce() {
        start(A1);
        // A "battery" message is sent; the call screen it opens is expected to be finishing as
        // soon as it is set up.
        MessageDealReceiver.getInstance().onReceivePassThroughMessage(app, A1, "battery", "", "1700000000", "80", "", "1", "80", "", "", "fcm", "");
        assertTrue(call().isFinishing());
    }

    @Test
    @Config(application = OppoPhone.class)
    public void anOppoPhoneRegistersItsPushIdWithTheCloud() {
        // A push id must already be stored for "OPPO". The cloud's record for this phone's UUID
        // must carry it as regid_oppo, with brand oppo_ex.
        String id = SharedPreferencesMaganger.getPushId(app, "OPPO");
        assertFalse(id.isEmpty());
        JsonObject sent = CloudStandIn.install(SharedPreferencesMaganger.getUUID(app));
        assertEquals(id, sent.get("regid_oppo").getAsString());
        assertEquals("oppo_ex", sent.get("brand").getAsString());
    }

    /** The app on an OPPO phone. */
    public static class OppoPhone extends UbiaApplication {
        @Override
        public void onCreate() {
            // The manufacturer is set before super.onCreate(), so the application's start-up
            // already sees an OPPO phone.
            ShadowBuild.setManufacturer("OPPO");
            super.onCreate();
        }
    }
}
