package cn.sylato.util;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Byte order and C string helpers for the device protocol.
 */
public class ByteUtil {

    /**
     * Read once from the platform. On a little-endian device htons turns 0x1234 into 0x3412.
     */
    private static final boolean BIG_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

    public static short htons(short value) {
        return BIG_ENDIAN ? value : Short.reverseBytes(value);
    }

    public static int htonl(int value) {
        return BIG_ENDIAN ? value : Integer.reverseBytes(value);
    }

    /**
     * The bytes up to the first NUL (or all of them) as UTF-8 text.
     */
    public static String getString(byte[] data) {
        int len = 0;
        // Stops at the first NUL. With no NUL the whole array is used, and an empty array gives
        // "".
        while (len < data.length && data[len] != 0) {
            len++;
        }
        // Bytes that are not valid UTF-8 become the replacement character, not an exception.
        return new String(data, 0, len, StandardCharsets.UTF_8);
    }
}
