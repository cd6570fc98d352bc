package com.pelvovik.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of times: durations ("01:05", "01:05.3", "1:01:05") and clock times of saved items.
 */
public class TimeFormatter {
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Values from here on are clock times (milliseconds since 1970), not durations: no media
     * lasts three years.
     */
    private static final long EPOCH_THRESHOLD = 100000000000L;

    private TimeFormatter() {
    }

    /**
     * A duration in milliseconds as "mm:ss", with the hours in front once it reaches an hour.
     */
    public static String format(int ms) {
        return format(ms, false, true);
    }

    public static String format(float ms) {
        return format(Math.round(ms));
    }

    /**
     * A duration in milliseconds, or a clock time when the value is one.
     */
    public static String format(long ms) {
        if (ms >= EPOCH_THRESHOLD) {
            return formatDate(ms);
        }
        return format((int) ms);
    }

    /**
     * @param ms          the duration in milliseconds
     * @param withTenths  whether tenths of a second follow ("01:05.3")
     * @param hourIfLong  whether an hour or more shows as "h:mm:ss" (else minutes go past 59)
     */
    public static String format(int ms, boolean withTenths, boolean hourIfLong) {
        ms = Math.max(0, ms);
        int total = ms / 1000;
        int hours = total / 3600;
        StringBuilder sb = new StringBuilder();
        if (hourIfLong && hours > 0) {
            sb.append(String.format(Locale.US, "%d:%02d:%02d", hours, (total % 3600) / 60, total % 60));
        } else {
            sb.append(String.format(Locale.US, "%02d:%02d", total / 60, total % 60));
        }
        if (withTenths) {
            sb.append('.').append((ms % 1000) / 100);
        }
        return sb.toString();
    }

    public static String formatTime(int ms, boolean withTenths, boolean hourIfLong) {
        return format(ms, withTenths, hourIfLong);
    }

    /**
     * A position in seconds as "mm:ss".
     */
    public static String formatTime(float seconds) {
        return format(Math.round(seconds * 1000f));
    }

    /**
     * A duration in milliseconds, or a clock time when the value is one.
     */
    public static String formatTime(long ms) {
        return format(ms);
    }

    /**
     * A duration in seconds as "mm:ss".
     */
    public static String formatDuration(float seconds) {
        return formatTime(seconds);
    }

    /**
     * A duration in milliseconds as "mm:ss".
     */
    public static String formatDuration(int ms) {
        return format(ms);
    }

    public static String formatDuration(int ms, boolean withTenths) {
        return format(ms, withTenths, true);
    }

    /**
     * Seconds with one decimal: 2.5 gives "2.5".
     */
    public static String formatSeconds(float seconds) {
        return String.format(Locale.US, "%.1f", seconds);
    }

    /**
     * A clock time in milliseconds as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatDate(long ms) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(new Date(ms));
    }

    /**
     * Reads a clock time written as "yyyy-MM-dd HH:mm:ss" or as a number (seconds or
     * milliseconds since 1970).
     *
     * @return milliseconds since 1970, or 0 when the text is neither
     */
    public static long parseTime(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        String s = text.trim();
        if (s.matches("\\d+")) {
            long v = Long.parseLong(s);
            return v < EPOCH_THRESHOLD ? v * 1000L : v;
        }
        try {
            Date date = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).parse(s);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
