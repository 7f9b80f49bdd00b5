package cn.sylato.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.host.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing a camera recording kept in the album. */
@RunWith(RobolectricTestRunner.class)
public class Mp4PlayActivityTest {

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

        // the window gives the video view its surface
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) play.findViewById(R.id.play_monitor)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks())
            c.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // a five-second clip, shown one second short as the screen does for local files, at its second second
        assertEquals("00:04", ((TextView) play.findViewById(R.id.total_time_txt)).getText().toString());
        assertEquals("00:02", ((TextView) play.findViewById(R.id.current_time_txt)).getText().toString());
    }
}
