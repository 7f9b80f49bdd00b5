/*
 * Drives the cloud tab of MainActivity against CloudStandIn: listing, paging, calendar, camera
 * choice, playback, download and deletion. setUp sets a time zone, signs in, stores Garden,
 * registers Shop as a shared camera through DeviceApi and stores it, then opens tab 2 and waits
 * for its first rows. The helpers keep the timing the tab needs. waitFor idles the looper between
 * polls, tap spaces clicks past the tab's 500 ms guard, and row forces a layout before reading a
 * child. dialogView picks the newest showing dialog that has a view, and started takes the next
 * intent. tearDown restores the JVM-wide default time zone and crash handler.
 */
package com.cysatec.fragment;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.activity.LiveEventActivity;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.Mp4PlayActivity;
import cn.sylato.activity.PhotoViewActivity;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.bean.FileInfo;
import cn.sylato.bean.json.CloudSaveListJsonBean;
import cn.sylato.bean.json.DeviceAddBean;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.SharedPreferencesMaganger;

import com.cysatec.api.ApiConfig;
import com.cysatec.api.DeviceApi;
import com.cysatec.database.DeviceStore;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import guide.view.GuideDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud tab (tab 2 of MainActivity) against the cloud stand-in: Garden (A2, own) has the cloud service, Shop (A6, shared) has not. */
@RunWith(RobolectricTestRunner.class)
public class CloudListFragmentTest {
    private static final String A2 = "UBIA00000000000000A2", A6 = "UBIA00000000000000A6";
    /**
     * Both are captured when the test object is built, before setUp or a test changes them, so
     * tearDown can put them back for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Thread.UncaughtExceptionHandler crashes = Thread.getDefaultUncaughtExceptionHandler();
    private Application app;
    private MainActivity activity;
    private CloudListFragment tab;
    private ListView list;

    /**
     * setUp's zone offset is 12 minus the current UTC hour. At 15:00 UTC it is GMT-3, where it is
     * then 12:00; at 02:00 UTC it is GMT+10.
     */
    @Before
    public void setUp() throws Exception {
        // a zone where it is now about noon, so the stand-in's recordings of the last hours are today's
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + String.format("%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        app = RuntimeEnvironment.getApplication();
        CloudStandIn.start();
        CloudStandIn.signIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceStore store = new DeviceStore(app);
        store.addDevice("Garden", A2, "", "admin", "admin", 1, 0, 0, 1, "", "", 1, 1, "", 32, 0);
        // Shop is a friend's camera shared with this account for playback and alarms
        DeviceAddBean share = new DeviceAddBean();
        share.setUuid(SharedPreferencesMaganger.getUUID(app));
        share.setUid(A6);
        share.setOwner(0);
        share.setZone_id(1);
        // The code starts at -1 and is set from the response. The share must come back with code 0
        // before Shop is stored and MainActivity starts.
        final int[] code = {-1};
        DeviceApi.getInstance().addDevice(app, share, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                code[0] = response.optInt("code");
            }
        });
        assertTrue(waitFor(() -> code[0] == 0));
        store.addDevice("Shop", A6, "", "admin", "shop1234", 1, 0, 0, 0, "1,2", "", 1, 1, "", 31, 0);
        MainCameraFragment.sInstance = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.tab_2).isShown());
        activity.findViewById(R.id.tab_2).performClick();
        tab = activity.cloudSaveVideoListFragment;
        list = activity.findViewById(R.id.video_list);
        // The first page arrives asynchronously, so each test starts only once the list holds at
        // least one item.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Thread.setDefaultUncaughtExceptionHandler(crashes);
    }

    /** Idles the main looper until done, for at most about 30 s; the clock moves on meanwhile, so the tab's 3 s retry runs. */
    private static boolean waitFor(BooleanSupplier done) {
        // There are up to three rounds. Each asks CloudStandIn.await and, while that fails, idles
        // 3 s of looper time; the final getAsBoolean gives the answer after the last idle.
        for (int i = 0; i < 3 && !CloudStandIn.await(done); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return done.getAsBoolean();
    }

    /**
     * True only when every listed item has a thumbnail; an empty list also counts as loaded.
     */
    private boolean thumbnailsLoaded() {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item(i).getThumbnailImg() == null) return false;
        }
        return true;
    }

    private FileInfo item(int position) {
        return (FileInfo) list.getAdapter().getItem(position);
    }

    private int find(int status) {
        // The loop has no bound. With no item of that status it runs past the adapter's end, and
        // getItem fails the test there.
        for (int i = 0; ; i++) {
            if (item(i).getStatus() == status) return i;
        }
    }

    /** The row on the screen, laid out now rather than at the next frame. */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The layout is forced so getChildAt reflects the adapter's current data rather than the
        // last frame's.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A tap; the tab ignores taps that come within 500 ms of the one before. */
    private void tap(View view) throws InterruptedException {
        Thread.sleep(510);
        assertTrue(view.isShown());
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the newest dialog showing that has it. */
    private View dialogView(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are scanned newest first, and ones already dismissed are skipped even though
        // they stay in the shown list.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i).findViewById(id);
        }
        return null;
    }

    private Intent started(Class<?> screen) {
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** What the cloud now lists for the camera today (two pages), through the app's list call. */
    private String cloudNames(String uid) {
        StringBuilder names = new StringBuilder();
        for (int page = 1; page <= 2; page++) {
            // CloudList is an inner class, so an outer CloudSaveListJsonBean instance is needed to
            // create it.
            CloudSaveListJsonBean.CloudList request = new CloudSaveListJsonBean().new CloudList();
            request.setUuid(SharedPreferencesMaganger.getUUID(app));
            request.setDevice_uid(new String[]{uid});
            int now = (int) (System.currentTimeMillis() / 1000);
            // The window runs from 43200 s (12 hours) before now to 60 s ahead, so with setUp's
            // zone it covers today up to now.
            request.setTimestamp(new int[]{now - 43200, now + 60});
            request.setPage(page);
            DeviceApi.getInstance().getCloudSaveList(app, request, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                    names.append(new String(data));
                }
            });
            // The length is taken before waiting, so the poll ends only when this page's body has
            // been appended.
            int length = names.length();
            assertTrue(waitFor(() -> names.length() > length));
        }
        return names.toString();
    }

    private void chooseCamera(String name) throws InterruptedException {
        tap(activity.findViewById(R.id.title));
        ListView cameras = (ListView) dialogView(R.id.device_sel_lv);
        for (int i = 0; i < cameras.getCount(); i++) {
            // The camera is matched by nickname; performItemClick gets no view, only the position
            // and id.
            if (name.equals(((com.cysatec.CameraSession) cameras.getItemAtPosition(i)).deviceInfo.nickName)) {
                cameras.performItemClick(null, i, i);
            }
        }
        // The choice is done once the first row shows that camera's name.
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0 && name.equals(((TextView) row(0).findViewById(R.id.device_name_tv)).getText().toString())));
    }

    @Test
    public void showsTodaysRecordingsOfTheFirstCameraWithThumbnails() {
        assertTrue(waitFor(this::thumbnailsLoaded));
        assertEquals("Garden", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The first page holds 20 items, and the first item with status 4 must show event
        // cloud_type_W under Garden's name.
        assertEquals(20, list.getAdapter().getCount());
        View photo = row(find(4));
        assertEquals(app.getString(R.string.cloud_type_W), ((TextView) photo.findViewById(R.id.event_name_tv)).getText().toString());
        assertEquals("Garden", ((TextView) photo.findViewById(R.id.device_name_tv)).getText().toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndRecycledRowsKeepTheirPlayIcon() throws InterruptedException {
        list.smoothScrollToPosition(19);
        // There are up to 500 rounds, each of 100 ms looper time and 20 ms real sleep, until the
        // scroll has loaded a second page past 20 items.
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(list.getAdapter().getCount() > 20);
        for (int i = list.getFirstVisiblePosition(); i <= list.getLastVisiblePosition(); i++) {
            int status = item(i).getStatus();
            // On every visible row, including rows recycled during the scroll, the play icon shows
            // exactly when the item's status is 2 or 3.
            assertEquals(status == 2 || status == 3, row(i).findViewById(R.id.play_icon).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void theDayButtonsOfTheLiveScreenListTheDayBeforeAndAfter() throws Exception {
        // The live event screen is started directly with Garden's uid in dev_uid.
        LiveEventActivity live = Robolectric.buildActivity(LiveEventActivity.class, new Intent().putExtra("dev_uid", A2)).setup().get();
        ListView days = live.findViewById(R.id.video_list);
        TextView date = live.findViewById(R.id.event_date);
        assertTrue(waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 20));
        String today = date.getText().toString();
        tap(live.findViewById(R.id.last_day));
        // The day before holds one recording, a ring; next_day brings back today's 20 items and
        // the same date text.
        assertTrue(waitFor(() -> days.getAdapter().getCount() == 1));
        days.layout(days.getLeft(), days.getTop(), days.getRight(), days.getBottom());
        assertEquals(app.getString(R.string.cloud_type_R), ((TextView) days.getChildAt(0).findViewById(R.id.event_name_tv)).getText().toString());
        tap(live.findViewById(R.id.next_day));
        assertTrue(waitFor(() -> days.getAdapter().getCount() == 20));
        assertEquals(today, date.getText().toString());
    }

    @Test
    public void theCalendarMarksTheDaysWithRecordingsAlsoInAnEarlierYear() throws Exception {
        tap(activity.findViewById(R.id.right_image));
        assertTrue(waitFor(() -> tab.schemeDates != null && !tab.schemeDates.isEmpty()));
        // Garden's oldest recording is 380 days old, the only one of its month: page back to that month
        Calendar now = Calendar.getInstance(), old = Calendar.getInstance();
        // 32832000 s is 380 days of 86400 s, the age of Garden's oldest recording.
        old.add(Calendar.SECOND, -32832000);
        // The month count uses zero-based Calendar.MONTH. For example, now in March and old in
        // February of the year before gives 1*12 + 2 - 1 = 13 taps on last_month.
        int back = (now.get(Calendar.YEAR) - old.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - old.get(Calendar.MONTH);
        for (int i = 0; i < back; i++) {
            // Each month change is expected to put a new list in schemeDates, so the wait compares
            // by identity.
            List<?> before = tab.schemeDates;
            assertTrue(dialogView(R.id.last_month).isShown());
            dialogView(R.id.last_month).performClick();
            assertTrue(waitFor(() -> tab.schemeDates != before));
        }
        assertEquals(1, tab.schemeDates.size());
        // its day is picked and listed; the calendar, opened again, pages on from that month
        tapDay(old.get(Calendar.DAY_OF_MONTH));
        tap(dialogView(R.id.calendar_ok));
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        tap(activity.findViewById(R.id.right_image));
        List<?> before = tab.schemeDates;
        tap(dialogView(R.id.next_month));
        assertTrue(waitFor(() -> tab.schemeDates != before));
        old.add(Calendar.MONTH, 1);
        // The title reads year/month with a 1-based month. After next_month it must show the month
        // after the recording's.
        assertEquals(old.get(Calendar.YEAR) + "/" + (old.get(Calendar.MONTH) + 1), ((TextView) dialogView(R.id.calendar_title)).getText().toString());
        tapDay(13);
        tap(dialogView(R.id.calendar_ok));
        // Day 13 of that month is listed, and the date line shows it as year-MM-13.
        assertEquals(String.format("%d-%02d-13", old.get(Calendar.YEAR), old.get(Calendar.MONTH) + 1),
                ((TextView) activity.findViewById(R.id.event_date)).getText().toString());
    }

    /** Taps a day of the month that the calendar grid shows (a 7-column grid under a row of weekday names). */
    private void tapDay(int day) {
        View grid = dialogView(R.id.calendarView);
        String[] title = ((TextView) dialogView(R.id.calendar_title)).getText().toString().split("/");
        Calendar first = Calendar.getInstance();
        first.set(Integer.parseInt(title[0]), Integer.parseInt(title[1]) - 1, 1);
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so the first cell is its weekday minus one. Take a
        // month starting on a Wednesday (4): day 13 is cell 3 + 12 = 15, column 1, row 2.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
        // The grid height is split into seven rows: one of weekday names and six weeks. So a
        // cell's centre is its week row plus 1.5 row heights down, and half a column across.
        float x = grid.getWidth() / 7f * (cell % 7 + 0.5f), y = grid.getHeight() / 7f * (cell / 7 + 1.5f);
        assertTrue(grid.isShown());
        // A down and an up at the same point make a tap on that cell.
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void choosingAnotherCameraListsItsRecordings() throws Exception {
        chooseCamera("Shop");
        assertEquals("Shop", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // After choosing Shop, every listed item must carry A6's uid.
        for (int i = 0; i < list.getAdapter().getCount(); i++) assertEquals(A6, item(i).getUid());
    }

    @Test
    public void playingARecordingDownloadsItAndOpensThePlayer() throws Exception {
        int position = find(2);
        tap(row(position).findViewById(R.id.relativeLayout));
        Intent play = started(Mp4PlayActivity.class);
        File clip = new File(play.getStringExtra("path"));
        // The clip is downloaded to UBellPlus/cloudVideo under external storage, with the item's
        // file name; it must be non-empty, and the player gets Garden's uid.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "UBellPlus/cloudVideo/" + item(position).getFileName()), clip);
        assertTrue(clip.length() > 0);
        assertEquals(A2, play.getStringExtra("dev_uid"));
    }

    @Test
    public void aPictureOpensInThePhotoViewer() throws Exception {
        FileInfo photo = item(find(4));
        tap(row(find(4)).findViewById(R.id.relativeLayout));
        String uri = started(PhotoViewActivity.class).getStringExtra("uri");
        // The viewer gets the OSS endpoint, "/ubellplus/" and the item's cloud image path joined.
        assertEquals(ApiConfig.getOssEndpoint() + "/ubellplus/" + photo.getFileImgCloudPath(), uri);
    }

    @Test
    public void anExpiredRecordingOffersTheCloudService() throws Exception {
        chooseCamera("Shop");
        // Shop's recording opens a dialog whose confirm button must lead to PayServiceActivity for
        // A6.
        tap(row(0).findViewById(R.id.relativeLayout));
        tap(dialogView(R.id.comfirm_del_device_comfirm));
        Intent pay = started(PayServiceActivity.class);
        assertEquals(A6, ((DeviceServiceJsonBean.Resp.DataBean) pay.getSerializableExtra("slist")).getUid());
    }

    @Test
    public void selectedRecordingsAreDownloadedToTheAlbum() throws Exception {
        Throwable[] crash = {null};
        // Uncaught exceptions on any thread are recorded instead of ending the run; the record
        // must be empty at the end, and tearDown restores the handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        tap(activity.findViewById(R.id.left_tv));
        // left_tv switches the tab to selection, which hides the tab bar until the download ends.
        assertEquals(View.GONE, activity.mTabBar.getVisibility());
        int first = find(2);
        tap(row(first).findViewById(R.id.select_cb));
        tap(row(first + 1).findViewById(R.id.select_cb));
        tap(activity.findViewById(R.id.download_tv));
        File album = new File(Environment.getExternalStorageDirectory(), "UBellPlus Album");
        assertTrue(waitFor(() -> activity.mTabBar.getVisibility() == View.VISIBLE));
        // Each selected file is saved in "UBellPlus Album" with the prefix UBellPlus_Cloud_ and
        // must be non-empty.
        assertTrue(new File(album, "UBellPlus_Cloud_" + item(first).getFileName()).length() > 0);
        assertTrue(new File(album, "UBellPlus_Cloud_" + item(first + 1).getFileName()).length() > 0);
        // the album tab, never opened yet, reloads its list then
        assertTrue(waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0));
        assertNull(crash[0]);
    }

    @Test
    public void selectedRecordingsAreDeletedFromTheCloud() throws Exception {
        tap(activity.findViewById(R.id.left_tv));
        String name = item(find(2)).getFileName();
        tap(row(find(2)).findViewById(R.id.select_cb));
        tap(activity.findViewById(R.id.delete_tv));
        tap(dialogView(R.id.comfirm_del_device_comfirm));
        // The cloud's own listing is asked again until the name, without its ".mp4" ending, no
        // longer appears.
        assertTrue(waitFor(() -> !cloudNames(A2).contains(name.replace(".mp4", ""))));
        // The list is expected to refill to 20, with a different file as the first item of status
        // 2.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 20 && !item(find(2)).getFileName().equals(name)));
    }

    @Test
    public void deletingWithNothingSelectedAsksNothing() throws Exception {
        tap(activity.findViewById(R.id.left_tv));
        // The dialog count is taken first, so pressing delete with nothing selected must leave it
        // unchanged.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(activity.findViewById(R.id.delete_tv));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aRefusedDeleteClosesTheWaitDialog() throws Exception {
        // The saved TOKEN is replaced, and the delete is then expected to end with the toast
        // "login failed".
        new ActivityHelper(app).saveConfig("TOKEN", "tk-expired");
        tap(activity.findViewById(R.id.left_tv));
        tap(row(find(2)).findViewById(R.id.select_cb));
        tap(activity.findViewById(R.id.delete_tv));
        tap(dialogView(R.id.comfirm_del_device_comfirm));
        assertTrue(waitFor(() -> "login failed".equals(ShadowToast.getTextOfLatestToast())));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // After the refusal, no ProgressDialog may still be showing.
            assertFalse(dialog instanceof android.app.ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void oneRecordingIsDeletedFromItsRowMenu() throws Exception {
        int count = list.getAdapter().getCount();
        String name = item(find(2)).getFileName();
        tap(row(find(2)).findViewById(R.id.btnDelete));
        tap(dialogView(R.id.comfirm_del_device_comfirm));
        // The row menu deletes a single file; the list shrinks by one, and the cloud listing drops
        // the name.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == count - 1));
        assertFalse(cloudNames(A2).contains(name.replace(".mp4", "")));
    }

    @Test
    public void aSharedCamerasRecordingIsNotDeleted() throws Exception {
        chooseCamera("Shop");
        String name = item(0).getFileName();
        tap(row(0).findViewById(R.id.btnDelete));
        tap(dialogView(R.id.comfirm_del_device_comfirm));
        // The refusal for a shared camera's file is expected at once, as a toast, and the cloud
        // still lists the file.
        assertEquals(app.getString(R.string.delete_file_share_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(cloudNames(A6).contains(name.replace(".mp4", "")));
    }

    @Test
    public void theGuideShowsOnce() {
        // The guide fragment is tagged "hit". Three taps on its first child must dismiss it, and
        // switching to tab 1 and back to tab 2 must not add it again.
        GuideDialogFragment guide = (GuideDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("hit");
        for (int i = 0; i < 3; i++) {
            assertTrue(((android.view.ViewGroup) guide.getView()).getChildAt(0).isShown());
            ((android.view.ViewGroup) guide.getView()).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(guide.isAdded());
        assertTrue(activity.findViewById(R.id.tab_1).isShown());
        activity.findViewById(R.id.tab_1).performClick();
        assertTrue(activity.findViewById(R.id.tab_2).isShown());
        activity.findViewById(R.id.tab_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("hit"));
    }
}
