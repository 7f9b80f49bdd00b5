/*
 * Exercises Mp4PlayActivity through the two paths that open it. One is a local clip written to the
 * album folder and started with the album's extras. The other is a cloud clip, reached by signing
 * in to CloudStandIn, adding a device to DeviceStore, opening the cloud tab of MainActivity and
 * tapping a row. playFromTheCloudTab keeps the MainActivity controller in home so that a test can
 * later pause and resume it, and it shifts the default time zone, which tearDown restores.
 * showSurface hands the video view its surface and advances the clock, and row forces a layout so
 * that list rows exist before they are tapped.
 */
package cn.sylato.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.FileInfo;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;

import com.cysatec.database.DeviceStore;
import com.cysatec.fragment.MainCameraFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing a camera recording kept in the album, and a cloud recording opened from the cloud tab. */
@RunWith(RobolectricTestRunner.class)
public class Mp4PlayActivityTest {
    /**
     * The zone in force before any test, put back by tearDown. playFromTheCloudTab sets a zone
     * whose offset is 12 minus the current UTC hour: at 15:00 UTC that gives "GMT-3", where the
     * local time is 12:00.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<MainActivity> home;

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The window gives the video view its surface (again after the screen rebuilt it), and a bit over 2 s play. */
    private static void showSurface(Mp4PlayActivity play) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) play.findViewById(R.id.play_monitor)).getFakeSurfaceHolder();
        // Each callback the player registered receives surfaceCreated with the fake holder. The
        // clock is then advanced in looper time only, not in wall time.
        for (SurfaceHolder.Callback c : holder.getCallbacks())
            c.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    /** The row of the list on the screen, laid out now rather than at the next frame. */
    private static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Child views are indexed from the first visible row, so adapter position 5 with first
        // visible position 3 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int find(ListView list, int status) {
        // Returns the first adapter position whose FileInfo has the given status. The loop has no
        // end test, so it is only called for statuses the list is known to hold.
        for (int i = 0; ; i++) {
            if (((FileInfo) list.getAdapter().getItem(i)).getStatus() == status) return i;
        }
    }

    /** The player as the cloud tab opens it on a tap on the first of Garden's clips (status 2) of today. */
    private Mp4PlayActivity playFromTheCloudTab() throws Exception {
        // a zone where it is now about noon, so the stand-in's recordings of the last hours are today's
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + String.format("%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        Application app = RuntimeEnvironment.getApplication();
        CloudStandIn.reset();
        CloudStandIn.signIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new DeviceStore(app).addDevice("Garden", "UBIA00000000000000A2", "", "admin", "admin", 1, 0, 0, 1, "", "", 1, 1, "", 32, 0);
        MainCameraFragment.sInstance = null;
        home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        main.findViewById(R.id.tab_2).performClick();
        ListView list = main.findViewById(R.id.video_list);
        // The adapter holds rows only after the cloud answers, so the test waits for a non-empty
        // list before looking up the status-2 clip.
        assertTrue(CloudStandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        View clip = row(list, find(list, 2)).findViewById(R.id.relativeLayout);
        assertTrue(clip.isShown());
        clip.performClick();
        assertTrue(CloudStandIn.await(() -> shadowOf(main).peekNextStartedActivity() != null));
        // The player is built from the intent that the row tap started, so it receives the same
        // extras the cloud tab sends, including position.
        return Robolectric.buildActivity(Mp4PlayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aLocalMp4FromTheAlbumPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File album = new File(Environment.getExternalStorageDirectory(), "UBellPlus Album");
        album.mkdirs();
        File clip = new File(album, "UBellPlus_20261214_101010.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(CameraStandIn.clip(CameraStandIn.camera("UBIA00000000000000A1"), 5));
        }
        // as the album tab and the SD-event list open a local clip
        Intent intent = new Intent(app, Mp4PlayActivity.class).putExtra("path", clip.getPath()).putExtra("isFormAlumb", true);
        Mp4PlayActivity play = Robolectric.buildActivity(Mp4PlayActivity.class, intent).setup().get();
        showSurface(play);
        // a five-second clip, shown one second short as the screen does for local files, at its second second
        assertEquals("00:04", ((TextView) play.findViewById(R.id.total_time_txt)).getText().toString());
        assertEquals("00:02", ((TextView) play.findViewById(R.id.current_time_txt)).getText().toString());
    }

    @Test
    public void theDownloadButtonSavesTheClipToTheAlbum() throws Exception {
        Mp4PlayActivity play = playFromTheCloudTab();
        // The clip expected to download is the one at the intent's position in the player's own
        // event list.
        FileInfo clip = (FileInfo) ((ListView) play.findViewById(R.id.event_lv)).getAdapter().getItem(play.getIntent().getIntExtra("position", 0));
        View download = play.findViewById(R.id.download_btn);
        assertTrue(download.isShown());
        download.performClick();
        // The wait ends when the button is no longer shown. Only then are the toast and the saved
        // file checked, the file name being the cloud prefix plus the clip's own file name.
        assertTrue(CloudStandIn.await(() -> !download.isShown()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "UBellPlus Album/UBellPlus_Cloud_" + clip.getFileName()).length() > 0);
    }

    @Test
    public void aClipDeletedInThePlayerLeavesTheCloudTabsList() throws Exception {
        Mp4PlayActivity play = playFromTheCloudTab();
        ListView clips = play.findViewById(R.id.event_lv);
        int count = clips.getAdapter().getCount();
        String gone = ((FileInfo) clips.getAdapter().getItem(0)).getUuid();
        int position = play.getIntent().getIntExtra("position", 0);
        // The playing clip must lie after row 0, so deleting row 0 shifts it down one place. The
        // download below checks that the player still tracks that clip, not whatever now sits at
        // its old position.
        assertTrue(position > 0);
        FileInfo playing = (FileInfo) clips.getAdapter().getItem(position);
        View delete = row(clips, 0).findViewById(R.id.btnDelete);
        assertTrue(delete.isShown());
        delete.performClick();
        // The delete button asks first, and the confirm button of the latest dialog carries out
        // the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_del_device_comfirm).performClick();
        assertTrue(CloudStandIn.await(() -> clips.getAdapter().getCount() == count - 1));
        // the download button still saves the clip that plays, which came after the deleted one
        View download = play.findViewById(R.id.download_btn);
        assertTrue(download.isShown());
        download.performClick();
        assertTrue(CloudStandIn.await(() -> !download.isShown()));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "UBellPlus Album/UBellPlus_Cloud_" + playing.getFileName()).length() > 0);
        // After the main screen is paused and resumed, its cloud list must hold one row fewer, and
        // the deleted uuid must be absent.
        home.pause().resume();
        ListView list = home.get().findViewById(R.id.video_list);
        assertEquals(count - 1, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertTrue(!gone.equals(((FileInfo) list.getAdapter().getItem(i)).getUuid()));
    }

    @Test
    public void anotherClipOfTheListIsDownloadedAndPlayed() throws Exception {
        Mp4PlayActivity play = playFromTheCloudTab();
        showSurface(play);
        ListView clips = play.findViewById(R.id.event_lv);
        // Garden's 15-second alarm clip, shown one second short as the screen does for clips without "Cloud" in the path
        FileInfo alarm = (FileInfo) clips.getAdapter().getItem(find(clips, 3));
        View row = row(clips, find(clips, 3)).findViewById(R.id.relativeLayout);
        assertTrue(row.isShown());
        row.performClick();
        // Tapping a row other than the playing one downloads that clip. Its FileInfo gains a local
        // path once the file is stored, and that is what the wait looks for.
        assertTrue(CloudStandIn.await(() -> alarm.getFileLocatPath() != null));
        assertTrue(new File(alarm.getFileLocatPath()).length() > 0);
        // A second surface hand-over lets the new clip start before its length is read.
        showSurface(play);
        assertEquals("00:14", ((TextView) play.findViewById(R.id.total_time_txt)).getText().toString());
    }
}
