package com.calendar.record;

import java.util.Arrays;

/**
 * Reads the day bitmap reply (0x103): an 8-byte header, then one bit per day, first day in the
 * highest bit of the first byte.
 */
public class DayBitmapParser {
    public final int byteCount;
    public final byte[] dayBits;

    public DayBitmapParser(byte[] data) {
        // A reply of 8 bytes or fewer gives no day bits. A 12-byte reply gives 4 bytes, or 32
        // days.
        byteCount = Math.max(0, data.length - 8);
        dayBits = Arrays.copyOfRange(data, data.length - byteCount, data.length);
    }
}
