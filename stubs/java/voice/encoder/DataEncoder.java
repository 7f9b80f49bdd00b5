// Stand-in for the sound-wave pairing library's data encoder (voice.encoder.DataEncoder): text becomes one hex digit per tone.
package voice.encoder;

import voice.StringEncoder;

public class DataEncoder {
    private static StringEncoder encoder;

    public static void setStringEncoder(StringEncoder e) {
        encoder = e;
    }

    public static String encodeString(String text) {
        byte[] b = encoder != null ? encoder.string2Bytes(text) : text.getBytes();
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
        return sb.toString();
    }
}
