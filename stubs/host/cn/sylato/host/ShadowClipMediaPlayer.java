// Stand-in for the media player's reading of the clip files that ShadowMp4v2Helper and the camera stand-in write:
// a clip path gets its length from the file, and a WAV resource from its header; other sources stay with Robolectric's
// MediaPlayer shadow.
package cn.sylato.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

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

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        new FileInputStream(fd).getChannel().read(h, offset);
        if (h.getInt(0) == 0x46464952 && h.getInt(28) > 0) // "RIFF", byte rate
            addMediaInfo(DataSource.toDataSource(fd, offset, length), new MediaInfo((int) ((length - 44) * 1000 / h.getInt(28)), 0));
        super.setDataSource(fd, offset, length);
    }
}
