// Stand-in for the media player's reading of the clip files that ShadowMp4v2Helper and the camera stand-in write:
// a clip path gets its length from the file, and a WAV resource (MediaPlayer.create) from its header; other sources
// stay with Robolectric's MediaPlayer shadow.
package cn.sylato.host;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements(MediaPlayer.class)
public class ShadowClipMediaPlayer extends ShadowMediaPlayer {
    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        int ms = path.startsWith("android.resource://") ? wavMs(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)))
                : ShadowMp4v2Helper.durationMs(new File(path));
        if (ms >= 0)
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo(ms, 0));
        super.setDataSource(path);
    }

    /** The length of a WAV resource from its header's byte rate, or -1. */
    private static int wavMs(int id) throws IOException {
        try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(id)) {
            ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            new FileInputStream(afd.getFileDescriptor()).getChannel().read(h, afd.getStartOffset());
            // The length assumes every byte after a fixed 44-byte header is audio, unlike
            // MediaPlayer, which decodes the actual stream.
            return h.getInt(0) == 0x46464952 && h.getInt(28) > 0 ? (int) ((afd.getLength() - 44) * 1000 / h.getInt(28)) : -1; // "RIFF"
        }
    }
}
