/*
 * Tests PhotoFragment, the album tab of MainActivity, over files written to external storage in
 * setUp with set ages so that their order is known. The tab lists the three files whose names
 * carry the app's prefix, newest first. It can switch to the phone's camera folder, open pictures
 * in PhotoViewActivity and videos in Mp4PlayActivity, and delete selected files. Helpers force the
 * grid's layout before cells are read, and idle the main looper after each tap so that posted work
 * has run before the checks.
 */
package cn.sylato.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.Mp4PlayActivity;
import cn.sylato.activity.PhotoViewActivity;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.SharedPreferencesMaganger;

import com.cysatec.fragment.MainCameraFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import guide.view.GuideDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album tab (tab 3 of MainActivity) over files in the phone's storage. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFragmentTest {
    private Application app;
    private MainActivity activity;
    private GridView grid;
    private File video, snapshot, saved, camera;

    private static File file(String path, long age) throws Exception {
        // Each file holds three bytes and is back-dated by age milliseconds, so age 1000000 makes
        // it about 16.7 minutes old.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // By age the album order is video (0), snapshot (1), saved (2). The snapshot lies in
        // DCIM/Camera but still counts, while IMG_0001 and Trip/IMG_0002 are left out of the count
        // of 3.
        video = file("UBellPlus Album/UBellPlus_Cloud_20261214_101500_7_10_P.mp4", 1000000);
        snapshot = file("DCIM/Camera/UBellPlus_20261214_090000.jpg", 2000000);
        saved = file("UBellPlus Album/UBellPlus_20261213_080000.jpg", 3000000);
        camera = file("DCIM/Camera/IMG_0001.jpg", 500000);
        file("DCIM/Camera/Trip/IMG_0002.jpg", 4000000);
        // Cleared so that the camera tab of this MainActivity starts without an instance kept from
        // an earlier one.
        MainCameraFragment.sInstance = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.tab_3).isShown());
        activity.findViewById(R.id.tab_3).performClick();
        grid = activity.findViewById(R.id.grid);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
    }

    /** Idles the main looper until done, for at most about 30 s. */
    private static boolean waitFor(BooleanSupplier done) {
        // When an await gives up it returns false and the next one starts, so the wait spans up to
        // three of its periods.
        return CloudStandIn.await(done) || CloudStandIn.await(done) || CloudStandIn.await(done);
    }

    private String title() {
        return ((TextView) activity.photoFragment.getView().findViewById(R.id.title)).getText().toString();
    }

    /** The cell on the screen, laid out now rather than at the next frame. */
    private View cell(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        // getChildAt(position) treats the position as a child index, which holds while the first
        // cell shown is position 0.
        return grid.getChildAt(position);
    }

    private void click(int position) {
        assertTrue(cell(position).isShown());
        grid.performItemClick(cell(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a view of the album tab, or else of the screen. */
    private void tap(int id) {
        // The fragment's view is searched first; ids not found in it, such as the tab buttons, are
        // looked up in the activity.
        View tab = activity.photoFragment.getView(), view = tab == null ? null : tab.findViewById(id);
        if (view == null) view = activity.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        // The newest shown dialog is the confirmation. Its confirm button is pressed and the
        // looper idled so that the deletion runs.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertTrue(dialogs.get(dialogs.size() - 1).findViewById(R.id.comfirm_del_device_comfirm).isShown());
        dialogs.get(dialogs.size() - 1).findViewById(R.id.comfirm_del_device_comfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // getNextStartedActivity consumes the recorded intent and returns null when none was
        // started, which the select-mode test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheAppsAlbumNewestFirst() {
        assertEquals(app.getString(R.string.photo_local_local), title());
        // every cell is a 110 dp tile, whatever its thumbnail
        for (int i = 0; i < 3; i++) {
            // A tile is 110 dp converted at the screen density and rounded, so density 1.5 gives
            // 165 px.
            assertEquals(Math.round(110 * app.getResources().getDisplayMetrics().density), cell(i).getHeight());
        }
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.PhotoPlayButton).getVisibility());
        assertEquals(View.GONE, cell(1).findViewById(R.id.PhotoPlayButton).getVisibility());
        click(1);
        assertEquals("file://" + snapshot.getPath(), started().getStringExtra("uri"));
        click(2);
        assertEquals("file://" + saved.getPath(), started().getStringExtra("uri"));
    }

    @Test
    public void switchingShowsThePhonesCameraFolderAndBack() {
        tap(R.id.right2_tv);
        // The switch reloads the grid, so the wait is on the title changing to the system folder's
        // name. IMG_0001, the newest file there, is at position 0.
        assertTrue(waitFor(() -> app.getString(R.string.photo_local_system).equals(title())));
        assertEquals(3, grid.getAdapter().getCount());
        click(0);
        assertEquals("file://" + camera.getPath(), started().getStringExtra("uri"));
        tap(R.id.right2_tv);
        assertTrue(waitFor(() -> app.getString(R.string.photo_local_local).equals(title())));
    }

    @Test
    public void aPictureOpensInTheViewerAndAVideoInThePlayer() {
        click(1);
        Intent view = started();
        assertEquals(PhotoViewActivity.class.getName(), view.getComponent().getClassName());
        click(0);
        Intent play = started();
        assertEquals(Mp4PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("path"));
        assertTrue(play.getBooleanExtra("isFormAlumb", false));
    }

    @Test
    public void theViewerShowsThePictureUntilClosed() throws Exception {
        Files.write(snapshot.toPath(), CameraStandIn.snapshot(CameraStandIn.camera("UBIA00000000000000A1")));
        click(1);
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, started()).setup().get();
        assertTrue(waitFor(() -> viewer.mPhotoView.getDrawable() instanceof BitmapDrawable));
        assertTrue(viewer.closeBtn.isShown());
        viewer.closeBtn.performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void selectedFilesAreDeletedAndTheGalleryIsToldOfIt() {
        tap(R.id.left_tv);
        // Select mode hides the tab bar, and taps on cells then select rather than open, so no
        // activity is started.
        assertEquals(View.GONE, activity.mTabBar.getVisibility());
        click(0);
        click(2);
        assertNull(started());
        tap(R.id.delete_tv);
        confirm();
        assertFalse(video.exists() || saved.exists());
        assertTrue(snapshot.exists());
        assertEquals(1, grid.getAdapter().getCount());
        int scans = 0;
        // A media-scanner broadcast must go out for each deleted file, video and saved, making
        // exactly two matching intents.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())
                    && (Uri.fromFile(video).equals(sent.getData()) || Uri.fromFile(saved).equals(sent.getData()))) scans++;
        }
        assertEquals(2, scans);
    }

    @Test
    public void deletingWithNothingSelectedDeletesNothing() {
        tap(R.id.left_tv);
        tap(R.id.delete_tv);
        confirm();
        // Confirming with nothing selected leaves all three files and rows in place.
        assertTrue(video.exists() && saved.exists() && snapshot.exists());
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void withoutAnSdCardSelectCanBeCancelled() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainCameraFragment.sInstance = null;
        // A fresh MainActivity is built after the storage state changes, so the album loads with
        // no storage mounted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(R.id.tab_3);
        GridView album = activity.findViewById(R.id.grid);
        assertTrue(waitFor(() -> album.getAdapter() != null));
        tap(R.id.left_tv);
        // A second tap on the select button cancels, and its label returns to the select string.
        tap(R.id.left_tv);
        assertEquals(activity.getString(R.string.select), ((TextView) activity.photoFragment.getView().findViewById(R.id.left_tv)).getText().toString());
    }

    @Test
    public void theGuideShowsOnce() {
        // The guide dialog fragment is added under the tag hit. Its first child is tapped twice,
        // after which the fragment is no longer added.
        GuideDialogFragment guide = (GuideDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("hit");
        for (int i = 0; i < 2; i++) {
            assertTrue(((ViewGroup) guide.getView()).getChildAt(0).isShown());
            ((ViewGroup) guide.getView()).getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(guide.isAdded());
        SharedPreferencesMaganger.setGuided(activity, "GUIDE_MAIN"); // the camera list's own guide was seen
        tap(R.id.tab_1);
        tap(R.id.tab_3);
        // With the album guide done and GUIDE_MAIN marked, going to the camera tab and back to the
        // album adds no guide again.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("hit"));
    }
}
