package cn.sylato.util;

import android.icu.util.Region;

/**
 * String helpers: empty checks, line-break removal, NUL-terminated bytes and ISO 3166 country codes.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String replaceNewLine(String str) {
        // This removes every CR and LF, not just the ones at the ends.
        return str.replace("\r", "").replace("\n", "");
    }

    /**
     * Text of a C string buffer: the bytes up to the first NUL.
     */
    public static String getStringFromByte(byte[] data) {
        return ByteUtil.getString(data);
    }

    /**
     * ISO 3166 numeric code of a two-letter country code, e.g. "CN" gives 156; 0 when unknown.
     */
    public static int getCurrentLocaltionISOCountryCodeNumber(String alpha2) {
        try {
            // An unknown code throws IllegalArgumentException and a null code throws
            // NullPointerException. Both become 0.
            return Region.getInstance(alpha2.toUpperCase()).getNumericCode();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Two-letter country code of an ISO 3166 numeric code; "" when unknown.
     */
    public static String getCurrentLocaltionISOCountryCodeString(int code) {
        try {
            // toString gives the two-letter code, for example 156 gives "CN".
            return Region.getInstance(code).toString();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
