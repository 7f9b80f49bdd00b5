// Stand-in for the media player's reading of the clip files that ShadowMp4v2Helper and the camera stand-in write:
// a clip path gets its length from the file; other sources stay with Robolectric's MediaPlayer shadow.
package cn.sylato.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@Implements(MediaPlayer.class)
public class ShadowClipMediaPlayer extends ShadowMediaPlayer {
    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        int ms = ShadowMp4v2Helper.durationMs(new File(path));
        if (ms >= 0)
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo(ms, 0));
        super.setDataSource(path);
    }
}
