/*
 * Each test stores camera A1 on the phone, opens the live view by tapping its row on the main
 * list, and waits on the GL renderer's private frame field to know decoding has begun. The first
 * test reads the decoded YUV, the played PCM, and the snapshot and MP4 left in the album folder.
 * The second takes the camera offline mid-recording, and the third drives Mp4Recorder directly.
 * Helpers reach private fields by reflection, so renaming frame, width or audioTrack breaks these
 * tests.
 */
package cn.sylato.activity;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.host.CameraStandIn;
import cn.sylato.host.CloudStandIn;
import cn.sylato.util.PreferenceUtil;

import com.cysatec.FrameInfo;
import com.cysatec.database.DeviceStore;
import com.cysatec.fragment.MainCameraFragment;
import com.sylato.vr.GLView;
import com.telrovik.Mp4Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live view, opened from the camera list, against the camera stand-in and its decoder and MP4 writer stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTempTest {
    private static final String A1 = "UBIA00000000000000A1";
    private Application app;
    private File album;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil.getInstance().init(app);
        // Clears the fragment singleton left by an earlier test, so getInstance in open returns
        // the list of this test's main activity.
        MainCameraFragment.sInstance = null;
        CameraStandIn.reset();
        CloudStandIn.signIn(app);
        // Snapshots and recordings go to external storage, so the write permission is granted
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        album = new File(Environment.getExternalStorageDirectory(), "UBellPlus Album");
        new DeviceStore(app).addDevice("Front door", A1, "", "admin", CameraStandIn.camera(A1).password(), 3, 0, 19, 1, "1",
                "admin", 1, 1, null, 31, 1, 0, 0, true, 0, 0, 0);
    }

    /** Opens the live view as a tap on the camera's row in the list does. */
    private ActivityController<LiveViewTemp> open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the list load its rows before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        MainCameraFragment list = MainCameraFragment.getInstance();
        list.listView.performItemClick(list.listView.getChildAt(0), 0, 0);
        // Robolectric records the started intent but does not launch it, so the test waits for the
        // intent and builds the live view from it.
        assertTrue(CloudStandIn.await(() -> shadowOf(main).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(LiveViewTemp.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Reads a field declared on the object's own class, not a superclass, private or not; a
     * missing name fails the test with IllegalStateException.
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
     * c is a packed ARGB colour: 0xFFF01010 has red 240, green 16 and blue 16, and counts as red.
     */
    private static boolean red(int c) {
        return (c >> 16 & 0xFF) > 200 && (c >> 8 & 0xFF) < 60 && (c & 0xFF) < 60;
    }

    private String[] albumFiles() {
        String[] names = album.list();
        // list returns null while the album folder does not exist yet.
        return names == null ? new String[0] : names;
    }

    /** Starts a recording and lets the camera's frames come for tenths of a second. */
    private static void recordFor(LiveViewTemp live, int tenths) throws InterruptedException {
        assertTrue(live.findViewById(R.id.record_btn).isShown());
        live.findViewById(R.id.record_btn).performClick();
        // Each round moves the looper clock 100 ms and sleeps 100 ms of real time, so posted tasks
        // and background threads both go on; 20 tenths is about 2 s.
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void aTapShowsTheCamerasPictureAndASnapshotAndARecordingLandInTheAlbum() throws Exception {
        ActivityController<LiveViewTemp> controller = open();
        LiveViewTemp live = controller.get();
        GLView.YuvRenderer renderer = ((GLView) live.findViewById(R.id.live_glview)).getRenderer();
        assertTrue(CloudStandIn.await(() -> field(renderer, "frame") != null));
        // the camera's picture (320x240, YUV 82/90/240) as decoded
        byte[] yuv = (byte[]) field(renderer, "frame");
        assertEquals(320, field(renderer, "width"));
        // With 76800 Y bytes first, index 320*240 is the first U byte, and the last index is the
        // last V byte.
        assertEquals(90, yuv[320 * 240] & 0xFF);
        assertEquals(240, yuv[yuv.length - 1] & 0xFF);

        List<byte[]> sound = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> sound.add(pcm));
        assertTrue(live.findViewById(R.id.sound_btn).isShown());
        live.findViewById(R.id.sound_btn).performClick();
        assertTrue(CloudStandIn.await(() -> !sound.isEmpty()));
        // the camera's sound: 100 ms of 8 kHz 16-bit samples a frame
        assertEquals(1600, sound.get(0).length);

        assertTrue(live.findViewById(R.id.snapshot_btn).isShown());
        live.findViewById(R.id.snapshot_btn).performClick();
        // recordFor clicks record once to start and runs 2 s; the second click below stops the
        // recording before the album is read.
        recordFor(live, 20);
        assertTrue(live.findViewById(R.id.record_btn).isShown());
        live.findViewById(R.id.record_btn).performClick();
        File jpg = null, mp4 = null;
        // If several names match, the last one listed is kept.
        for (String name : albumFiles()) {
            if (name.startsWith("UBellPlus_") && name.endsWith(".jpg")) jpg = new File(album, name);
            if (name.startsWith("UBellPlus_") && name.endsWith(".mp4")) mp4 = new File(album, name);
        }
        assertNotNull(jpg);
        Bitmap shot = BitmapFactory.decodeFile(jpg.getPath());
        assertEquals(320, shot.getWidth());
        // Y 82, U 90, V 240 is red (BT.601); the frame's moving bright bar covers one of two far-apart columns at most
        assertTrue(red(shot.getPixel(40, 120)) || red(shot.getPixel(240, 120)));

        assertNotNull(mp4);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(mp4.getPath());
        player.prepare();
        assertTrue(player.getDuration() > 0);

        // The last-snapshot checks below run only after pause.
        controller.pause();
        assertNotNull(new DeviceStore(app).getSnapshot(A1));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "LastSnapshot/" + A1 + "/" + A1 + ".jpg").length() > 0);
    }

    @Test
    public void aCameraThatDropsOffEndsTheRecordingAndTheSound() throws Exception {
        LiveViewTemp live = open().get();
        GLView.YuvRenderer renderer = ((GLView) live.findViewById(R.id.live_glview)).getRenderer();
        assertTrue(CloudStandIn.await(() -> field(renderer, "frame") != null));
        assertTrue(live.findViewById(R.id.sound_btn).isShown());
        live.findViewById(R.id.sound_btn).performClick();
        recordFor(live, 10);
        CameraStandIn.camera(A1).setOnline(false);
        TextView record = live.findViewById(R.id.record_btn);
        // The record button's label going back to live_record shows the recording has ended.
        assertTrue(CloudStandIn.await(() -> app.getString(R.string.live_record).equals(record.getText().toString())));
        assertEquals(null, field(live, "audioTrack"));
        File mp4 = null;
        // With no .mp4 in the album, mp4 stays null and setDataSource fails the test.
        for (String name : albumFiles())
            if (name.endsWith(".mp4")) mp4 = new File(album, name);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(mp4.getPath());
        player.prepare();
        assertTrue(player.getDuration() > 0);
    }

    @Test
    public void aRecordingHoldsItsFirstKeyFrameOnce() throws Exception {
        File file = new File(app.getCacheDir(), "clip.mp4");
        Mp4Recorder recorder = new Mp4Recorder();
        recorder.start(file.getPath(), false, 320, 240, 1);
        // Timestamps 1000 and 1100 give the 100 ms gap in the expected 166.
        recorder.writeFrame(new FrameInfo(CameraStandIn.frame(CameraStandIn.camera(A1), 0), 1000, 0, true), false);
        recorder.writeFrame(new FrameInfo(CameraStandIn.frame(CameraStandIn.camera(A1), 1), 1100, 0, false), false);
        recorder.stop();
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(file.getPath());
        player.prepare();
        // the key frame's default 66 ms, then the 100 ms to the next frame
        assertEquals(166, player.getDuration());
    }
}
