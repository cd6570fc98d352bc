package com.dalrivio.publik.utils;

import com.pelvovik.utils.TimeFormatter;

import java.util.Locale;

/**
 * Texts of times on the editor screens, in the editor's format (TimeFormatter's): "mm:ss",
 * "mm:ss.t" with tenths, "h:mm:ss" from an hour on.
 */
public class TimeFormatUtils {

    /**
     * @param ms         duration in milliseconds
     * @param withTenths whether tenths of a second follow
     * @param hourIfLong whether an hour or more shows as "h:mm:ss"
     */
    public static String format(int ms, boolean withTenths, boolean hourIfLong) {
        return TimeFormatter.format(ms, withTenths, hourIfLong);
    }

    public static String format(long ms, boolean withTenths, boolean hourIfLong) {
        return TimeFormatter.format(toInt(ms), withTenths, hourIfLong);
    }

    /**
     * A duration in milliseconds as "mm:ss".
     */
    public static String format(long ms) {
        return TimeFormatter.format(toInt(ms));
    }

    public static String formatTime(int ms, boolean withTenths, boolean hourIfLong) {
        return TimeFormatter.format(ms, withTenths, hourIfLong);
    }

    public static String formatTime(long ms, boolean withTenths, boolean hourIfLong) {
        return TimeFormatter.format(toInt(ms), withTenths, hourIfLong);
    }

    public static String formatTime(long ms) {
        return TimeFormatter.format(toInt(ms));
    }

    public static String formatMs(int ms, boolean withTenths, boolean hourIfLong) {
        return TimeFormatter.format(ms, withTenths, hourIfLong);
    }

    public static String formatMillis(long ms, boolean withTenths) {
        return TimeFormatter.format(toInt(ms), withTenths, true);
    }

    /**
     * A duration in milliseconds as "mm:ss".
     */
    public static String formatDuration(int ms) {
        return TimeFormatter.format(ms);
    }

    public static String formatDuration(long ms) {
        return TimeFormatter.format(toInt(ms));
    }

    public static String formatDuration(int ms, boolean withTenths, boolean hourIfLong) {
        return TimeFormatter.format(ms, withTenths, hourIfLong);
    }

    /**
     * A duration in seconds as "mm:ss".
     */
    public static String formatDuration(float seconds) {
        return TimeFormatter.format(Math.round(seconds * 1000f));
    }

    /**
     * Seconds with one decimal and a unit: 2.5 gives "2.5s".
     */
    public static String formatFloatDuration(float seconds) {
        return String.format(Locale.US, "%.1fs", seconds);
    }

    /**
     * Seconds with one decimal: 2.5 gives "2.5".
     */
    public static String formatSeconds(float seconds) {
        return TimeFormatter.formatSeconds(seconds);
    }

    private static int toInt(long ms) {
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, ms));
    }
}
