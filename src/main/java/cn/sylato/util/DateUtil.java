package cn.sylato.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the event and cloud lists. The *Ms parsers give the local start of the day in
 * seconds, and 0 for text they cannot read.
 */
public class DateUtil {

    /**
     * "yyyy-MM-dd" of a time in milliseconds.
     */
    public static String formatToEventDateStyle(long timeMillis) {
        // Locale.US keeps the digits ASCII in this and every pattern below, whatever the phone's
        // language.
        return format("yyyy-MM-dd", timeMillis);
    }

    /**
     * Reads "yyyy-MM-dd" (the text formatToEventDateStyle makes).
     */
    public static long formatToCloudSaveDateStyleMs(String date) {
        return parseSeconds("yyyy-MM-dd", date);
    }

    /**
     * Reads "yyyyMM" followed by the day in one or two digits.
     */
    public static long formatToEventDateStyleMs(String date) {
        return parseSeconds("yyyyMMdd", date);
    }

    /**
     * Time of day of an event, in the phone's 12 or 24 hour style.
     */
    public static String formatToEventTimeStyle(Context context, long timeMillis) {
        // "hh" runs from 01 to 12, and "a" adds the AM/PM marker.
        return format(DateFormat.is24HourFormat(context) ? "HH:mm:ss" : "hh:mm:ss a", timeMillis);
    }

    /**
     * Name of the thumbnail file saved for an event.
     */
    public static String formatToEventFileName(long timeMillis) {
        // HH is the 24-hour clock, so a morning shot and an evening shot never get the same name,
        // and one day's names sort in time order.
        return format("yyyyMMdd_HHmmss", timeMillis) + ".jpg";
    }

    /**
     * A new formatter is made on every call because SimpleDateFormat is not thread-safe and so
     * cannot be shared.
     */
    private static String format(String pattern, long timeMillis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }

    private static long parseSeconds(String pattern, String date) {
        try {
            // Parsing uses the phone's time zone, so the result is local midnight. Dividing by
            // 1000 turns milliseconds into seconds.
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }
}
