package com.sylato.IOTC;

/**
 * Little-endian conversions for IO-control payloads.
 */
public class Packet {
    /**
     * Needs four bytes starting at from. & 0xFF keeps a byte 0xFF at 255 rather than -1; e.g. 01
     * 02 00 00 gives 513.
     */
    public static int byteArrayToInt_Little(byte[] b, int from) {
        return (b[from] & 0xFF) | (b[from + 1] & 0xFF) << 8 | (b[from + 2] & 0xFF) << 16 | (b[from + 3] & 0xFF) << 24;
    }

    /**
     * Reads up to the first 4 bytes, so a 2-byte array gives its unsigned short value.
     */
    public static int byteArrayToInt_Little(byte[] b) {
        // An empty array gives 0; 34 12 gives 0x1234 = 4660.
        int v = 0;
        for (int i = 0; i < Math.min(4, b.length); i++)
            v |= (b[i] & 0xFF) << (8 * i);
        return v;
    }

    public static short byteArrayToShort_Little(byte[] b, int from) {
        return (short) ((b[from] & 0xFF) | (b[from + 1] & 0xFF) << 8);
    }

    /**
     * Lowest byte first: 0x12345678 becomes 78 56 34 12.
     */
    public static byte[] intToByteArray_Little(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static byte[] shortToByteArray_Little(short value) {
        return new byte[]{(byte) value, (byte) (value >>> 8)};
    }
}
