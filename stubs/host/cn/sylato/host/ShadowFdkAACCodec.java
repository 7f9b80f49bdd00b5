// Stand-in for the fdk-aac encoder behind com.sylato.IOTC.FdkAACCodec: frames the PCM in an ADTS header (no compression).
package cn.sylato.host;

import com.sylato.IOTC.FdkAACCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FdkAACCodec.class, isInAndroidSdk = false)
public class ShadowFdkAACCodec {
    @Implementation
    protected static int encodeFrame(byte[] pcm, int len, byte[] aac, int outCap) {
        int n = Math.max(0, Math.min(len, outCap - 7)), total = n + 7;
        // ADTS: sync word, MPEG-4 AAC LC, 8 kHz (index 11), mono, frame length
        byte[] h = {(byte) 0xFF, (byte) 0xF1, (byte) (0x40 | 11 << 2), (byte) (0x40 | total >> 11), (byte) (total >> 3), (byte) ((total & 7) << 5 | 0x1F), (byte) 0xFC};
        System.arraycopy(h, 0, aac, 0, 7);
        System.arraycopy(pcm, 0, aac, 7, n);
        return total;
    }
}
