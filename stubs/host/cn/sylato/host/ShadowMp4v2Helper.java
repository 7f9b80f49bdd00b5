// Stand-in for the mp4v2 wrapper (com.seuic.jni.Mp4v2Helper): writes a simple clip file, "UBCLIP", width and height
// (ints), then records of type ('V' video or 'A' audio), duration in ms, length and the frame bytes; the player
// stand-in (ShadowClipMediaPlayer) reads it back.
package cn.sylato.host;

import com.seuic.jni.Mp4v2Helper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@Implements(value = Mp4v2Helper.class, isInAndroidSdk = false)
public class ShadowMp4v2Helper {
    private static final String MAGIC = "UBCLIP";
    private static DataOutputStream out;

    @Implementation
    protected static synchronized int initMp4Encoder(String path, int width, int height, int quality) {
        try {
            out = new DataOutputStream(new FileOutputStream(path));
            header(out, width, height);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static synchronized int mp4VEncode(byte[] data, int size, int keyFrame, int intervalMs, int quality) {
        return write('V', data, size, intervalMs);
    }

    @Implementation
    protected static synchronized int mp4AEncode(byte[] data, int size, int durationMs) {
        return write('A', data, size, durationMs);
    }

    @Implementation
    protected static synchronized int closeMp4Encoder() {
        try {
            if (out != null)
                out.close();
            out = null;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static int write(char type, byte[] data, int size, int ms) {
        try {
            record(out, type, data, size, ms);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    static void header(DataOutputStream o, int width, int height) throws IOException {
        o.writeBytes(MAGIC);
        o.writeInt(width);
        o.writeInt(height);
    }

    static void record(DataOutputStream o, char type, byte[] data, int size, int ms) throws IOException {
        o.writeByte(type);
        o.writeInt(ms);
        o.writeInt(size);
        o.write(data, 0, size);
    }

    /** The video length of a clip file in ms, or -1 when the file is no clip. */
    static int durationMs(File f) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            byte[] m = new byte[MAGIC.length()];
            in.readFully(m);
            if (!MAGIC.equals(new String(m)))
                return -1;
            in.skipBytes(8);
            int ms = 0;
            while (in.available() > 0) {
                char type = (char) in.readByte();
                int d = in.readInt();
                in.skipBytes(in.readInt());
                if (type == 'V')
                    ms += d;
            }
            return ms;
        } catch (IOException e) {
            return -1;
        }
    }
}
