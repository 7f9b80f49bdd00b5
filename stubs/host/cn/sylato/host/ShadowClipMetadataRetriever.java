// Stand-in for the media metadata reader over the clip files that ShadowMp4v2Helper and the camera stand-in write:
// a clip path gets its length (METADATA_KEY_DURATION, in ms) from the file; other sources stay with Robolectric's
// MediaMetadataRetriever shadow.
package cn.sylato.host;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@Implements(MediaMetadataRetriever.class)
public class ShadowClipMetadataRetriever extends ShadowMediaMetadataRetriever {
    @Implementation
    @Override
    protected void setDataSource(String path) {
        // Robolectric's shadow answers only metadata added to it, so clip files add their length
        // here.
        int ms = ShadowMp4v2Helper.durationMs(new File(path));
        if (ms >= 0)
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        super.setDataSource(path);
    }
}
