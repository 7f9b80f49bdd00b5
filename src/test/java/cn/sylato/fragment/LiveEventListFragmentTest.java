package cn.sylato.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.activity.LiveEventActivity;
import cn.sylato.activity.LiveViewTemp;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.Mp4PlayActivity;
import cn.sylato.bean.EventResult;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;

import com.cysatec.cache.DeviceRegistry;
import com.cysatec.database.DeviceStore;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.fragment.MainCameraFragment;
import com.haibin.calendarview.CalendarView;
import com.sylato.vr.GLView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SD-card events of a camera, reached from its live view, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveEventListFragmentTest {
    /**
     * A1 is stored in setUp as row 0 of the camera list; A4 is added by one test only, which is
     * why that test opens row 1.
     */
    private static final String A1 = "UBIA00000000000000A1", A4 = "UBIA00000000000000A4";
    private Application app;
    private LiveEventActivity events;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance().init(app);
        // Static fields outlive a single Robolectric test, so the fragment instance an earlier
        // test left behind is cleared before MainActivity is built again.
        MainCameraFragment.sInstance = null;
        CameraStandIn.reset();
        CloudStandIn.signIn(app);
        // The first test checks that a thumbnail and a clip were written under external storage,
        // so write permission is granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new DeviceStore(app).addDevice("Front door", A1, "", "admin", CameraStandIn.camera(A1).password(), 3, 0, 19, 1, "1",
                "admin", 1, 1, null, 31, 1, 0, 0, true, 0, 0, 0);
    }

    /** Runs the main looper, its clock included, until done or about 10 s passed. */
    private static boolean await(BooleanSupplier done) throws Exception {
        // Each turn moves the looper's clock 100 ms so delayed posts run, then sleeps 20 ms of
        // real time so work on other threads can move on; it gives up after 200 turns.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more so one that turned true on the last turn still
        // counts; callers assert on the result.
        return done.getAsBoolean();
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses; reflection
     * failures become unchecked so lambdas passed to await need not declare them.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * peekNextStartedActivity leaves the intent queued while waiting; getNextStartedActivity then
     * takes it off, so a later call sees the following start.
     */
    private static Intent next(android.app.Activity a) throws Exception {
        assertTrue(await(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    /** Camera list, live view, its events button, then the SD-card tab. */
    private void openEvents() throws Exception {
        openEvents(0, A1);
    }

    private void openEvents(int row, String uid) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainCameraFragment cameras = MainCameraFragment.getInstance();
        // The row's child view must already be laid out at that index, since the click is made on
        // it.
        cameras.listView.performItemClick(cameras.listView.getChildAt(row), row, 0);
        ActivityController<LiveViewTemp> controller = Robolectric.buildActivity(LiveViewTemp.class, next(main)).setup();
        LiveViewTemp live = controller.get();
        // The events button is used only after the registry reports the camera connected and the
        // live view's private living flag is set.
        assertTrue(await(() -> DeviceRegistry.findByUid(uid).connected && (boolean) field(live, "living")));
        assertTrue(live.findViewById(R.id.event_btn).isShown());
        live.findViewById(R.id.event_btn).performClick();
        // The live view is paused as Android would pause it when the event screen starts in front
        // of it.
        controller.pause();
        events = Robolectric.buildActivity(LiveEventActivity.class, next(live)).setup().get();
        RadioButton sd = events.findViewById(R.id.radioButtonTwo);
        assertTrue(sd.isShown());
        // the unchecked segment's text stands out from the header behind it
        assertNotEquals(((ColorDrawable) ((View) sd.getParent().getParent()).getBackground()).getColor(), sd.getCurrentTextColor());
        // Switching to the SD-card tab replaces the page fragment; idling the looper lets that
        // finish before the list is looked up.
        sd.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) events.findViewById(R.id.video_list);
    }

    /**
     * The SD-card page sits in the child manager of the fragment in live_event_fl; tests read its
     * private fields.
     */
    private Fragment shown() {
        return events.getSupportFragmentManager().findFragmentById(R.id.live_event_fl)
                .getChildFragmentManager().findFragmentById(R.id.foundFrameLayout);
    }

    private EventResult event(int stTime) {
        return (EventResult) list.getAdapter().getItem(row(stTime));
    }

    /**
     * Linear search by start time; -1 means not listed, so callers wait for row >= 0 before using
     * event or rowView.
     */
    private int row(int stTime) {
        for (int i = 0; i < list.getCount(); i++)
            if (((EventResult) list.getAdapter().getItem(i)).getStTime() == stTime)
                return i;
        return -1;
    }

    private View rowView(int stTime) {
        // ListView keeps views only for visible rows, so the child index is the adapter position
        // minus the first visible one; getChildAt gives null for a row scrolled off.
        return list.getChildAt(row(stTime) - list.getFirstVisiblePosition());
    }

    @Test
    public void aDaysEventsListDownloadAndPlay() throws Exception {
        int now = (int) (System.currentTimeMillis() / 1000);
        // A 3-second recording, matching the length asserted below.
        CameraStandIn.camera(A1).record(now, 3, 1);
        openEvents();
        assertTrue(await(() -> row(now) >= 0));
        EventResult event = event(now);
        assertEquals(3, event.getLength());
        assertEquals("Front door", ((TextView) rowView(now).findViewById(R.id.device_name_tv)).getText().toString());
        // its thumbnail comes in segments from the camera
        assertTrue(await(() -> event.getThumbnail() != null));
        // The thumbnail is also saved as a file named by getThumbnailName.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "UBellPlus/cloudVideo/" + event.getThumbnailName()).exists());

        assertNotNull(rowView(now).findViewById(R.id.download_flag_iv).getBackground());
        assertTrue(rowView(now).findViewById(R.id.download_flag_iv).isShown());
        rowView(now).findViewById(R.id.download_flag_iv).performClick();
        File clip = new File(Environment.getExternalStorageDirectory(), "UBellPlus Album/UBellPlus_" + now + ".mp4");
        assertTrue(await(event::isExist));
        assertEquals(CameraStandIn.clip(CameraStandIn.camera(A1), 3).length, clip.length());

        assertTrue(rowView(now).findViewById(R.id.relativeLayout).isShown());
        rowView(now).findViewById(R.id.relativeLayout).performClick();
        // Tapping the row body of a downloaded event starts the MP4 player with the clip's local
        // path.
        Intent play = next(events);
        assertEquals(Mp4PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getPath(), play.getStringExtra("path"));
    }

    @Test
    public void anEventOfACameraWithoutSdDownloadPlaysFromItsSdCardUntilTheUserLeaves() throws Exception {
        int now = (int) (System.currentTimeMillis() / 1000);
        CameraStandIn.camera(A4).record(now, 1, 1);
        // A4 is stored after A1, so it is row 1 of the camera list.
        new DeviceStore(app).addDevice("Back door", A4, "", "admin", "admin", 3, 0, 19, 1, "1", "admin", 1, 1, null, 33, 1);
        openEvents(1, A4);
        assertTrue(await(() -> row(now) >= 0));
        // a camera that does not download from its SD card shows no download icon
        assertNull(rowView(now).findViewById(R.id.download_flag_iv).getBackground());
        assertTrue(rowView(now).findViewById(R.id.relativeLayout).isShown());
        rowView(now).findViewById(R.id.relativeLayout).performClick();
        ActivityController<LiveViewTemp> play = Robolectric.buildActivity(LiveViewTemp.class, next(events)).setup();
        TextView state = play.get().findViewById(R.id.state_tv);
        assertTrue(await(() -> state.getText().toString().equals(app.getString(R.string.live_play_end))));
        // the recording's last frame (9 of its 1 s) as decoded: A4's picture (Y 120, U 200) with the bar at column 9 * 8
        byte[] yuv = (byte[]) field(((GLView) play.get().findViewById(R.id.live_glview)).getRenderer(), "frame");
        // 320 * 240 = 76800 is the first byte after a 320x240 Y plane, so this reads U; yuv[0]
        // reads the first Y and yuv[72] column 72.
        assertEquals(200, yuv[320 * 240] & 0xFF);
        assertEquals(120, yuv[0] & 0xFF);
        assertEquals(235, yuv[72] & 0xFF);
        assertTrue(CameraStandIn.camera(A4).playingBack());
        play.pause();
        assertTrue(await(() -> !CameraStandIn.camera(A4).playingBack()));
        // once its login says that it downloads from its SD card, the row shows the download icon
        DeviceRegistry.findByUid(A4).deviceInfo.downloadSd = 1;
        // Calling getView with the row's current view re-binds it at once, without waiting for a
        // list refresh.
        View again = list.getAdapter().getView(row(now), rowView(now), list);
        assertNotNull(again.findViewById(R.id.download_flag_iv).getBackground());
    }

    @Test
    public void thumbnailsGoOnAfterADownloadThatPausedThem() throws Exception {
        int now = (int) (System.currentTimeMillis() / 1000);
        // Two recordings 60 s apart, so two thumbnails are fetched one after the other.
        CameraStandIn.camera(A1).record(now, 3, 1).record(now + 60, 3, 1);
        openEvents();
        assertTrue(await(() -> row(now + 60) >= 0));
        // a thumbnail is on its way while the main looper's clock stands still
        assertTrue(CloudStandIn.await(() -> {
            Object h = field(shown(), "imgDownloadHandler");
            return h != null && (boolean) field(h, "downloading");
        }));
        assertTrue(rowView(now).findViewById(R.id.download_flag_iv).isShown());
        rowView(now).findViewById(R.id.download_flag_iv).performClick();
        // Both the clip download and the thumbnail that was under way must complete.
        assertTrue(await(() -> event(now).isExist() && event(now + 60).getThumbnail() != null));
    }

    @Test
    public void theDayBarGoesToThePreviousDay() throws Exception {
        int now = (int) (System.currentTimeMillis() / 1000);
        // 86400 s is one day back, so the second recording falls on the previous day.
        CameraStandIn.camera(A1).record(now, 3, 1).record(now - 86400, 3, 1);
        openEvents();
        assertTrue(await(() -> row(now) >= 0));
        View last = events.findViewById(R.id.last_day);
        assertTrue(last.isShown());
        last.performClick();
        // The previous day lists only the older recording.
        assertTrue(await(() -> row(now - 86400) >= 0 && row(now) < 0));
    }

    @Test
    public void theCalendarMarksTheMonthsLastDay() throws Exception {
        Calendar last = Calendar.getInstance();
        // Noon on the current month's last day keeps the recording away from the day's edges.
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        last.set(Calendar.HOUR_OF_DAY, 12);
        CameraStandIn.camera(A1).record((int) (last.getTimeInMillis() / 1000), 5, 1);
        openEvents();
        assertTrue(events.findViewById(R.id.event_date).isShown());
        events.findViewById(R.id.event_date).performClick();
        // The calendar belongs to the dialog helper held by the SD-card page.
        CalendarView calendar = ((DialogHelper) field(shown(), "dialogUtil")).getCalendarView();
        assertTrue(await(() -> {
            // schemeDates holds the calendar's marked days; it may be null until the camera's days
            // arrive, hence the null check inside await.
            List<?> days = (List<?>) field(calendar, "schemeDates");
            for (int i = 0; days != null && i < days.size(); i++)
                if ((int) field(days.get(i), "day") == last.get(Calendar.DAY_OF_MONTH))
                    return true;
            return false;
        }));
    }
}
