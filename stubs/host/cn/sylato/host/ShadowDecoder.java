// Stand-in for the Danale H.264 decoder (com.danale.video.jni.Decoder): turns the frames of CameraStandIn.frame into
// planar YUV 4:2:0 pictures (the camera's colour with a bright bar that moves with the frame number).
package cn.sylato.host;

import com.danale.video.jni.Decoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(value = Decoder.class, isInAndroidSdk = false)
public class ShadowDecoder {
    private int width = -1, height = -1;
    private byte[] frame;

    @Implementation
    protected void destroy() {
        frame = null;
    }

    @Implementation
    protected void consumeNalUnitsFromDirectBuffer(ByteBuffer buffer, int length, long timestamp, boolean fullFrame) {
        byte[] f = new byte[length];
        for (int i = 0; i < length; i++)
            f[i] = buffer.get(i);
        if (length >= 16 && f[2] == 0 && f[3] == 1) {
            frame = f;
            width = (f[5] & 0xFF) | (f[6] & 0xFF) << 8;
            height = (f[7] & 0xFF) | (f[8] & 0xFF) << 8;
        }
    }

    @Implementation
    protected boolean isFrameReady() {
        return frame != null;
    }

    @Implementation
    protected int getOutputByteSize() {
        return frame == null ? -1 : width * height * 3 / 2;
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    @Implementation
    protected long decodeFrameToDirectBuffer(ByteBuffer out, int type, Object extra, int flags) {
        if (frame == null || out.capacity() < width * height * 3 / 2)
            return -1;
        int n = CameraStandIn.le32(frame, 12), bar = n * 8 % width;
        byte[] yuv = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                yuv[y * width + x] = x >= bar && x < bar + 8 ? (byte) 235 : frame[9];
        java.util.Arrays.fill(yuv, width * height, width * height * 5 / 4, frame[10]);
        java.util.Arrays.fill(yuv, width * height * 5 / 4, yuv.length, frame[11]);
        out.clear();
        out.put(yuv);
        frame = null;
        return 0;
    }

    /** RGB of a YUV (BT.601) colour. */
    static int[] rgb(int y, int u, int v) {
        y -= 16;
        u -= 128;
        v -= 128;
        return new int[]{clamp((298 * y + 409 * v + 128) >> 8), clamp((298 * y - 100 * u - 208 * v + 128) >> 8), clamp((298 * y + 516 * u + 128) >> 8)};
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : c > 255 ? 255 : c;
    }
}
