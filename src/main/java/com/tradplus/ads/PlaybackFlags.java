/*
 * Five private static values that can only be read through static getters. The class defines no
 * setters.
 */
package com.tradplus.ads;

public class PlaybackFlags {

    private static int level;

    private static float ratio;

    private static int count;

    private static boolean enabled;

    private static boolean active;

    public static int getLevel() {
        return level;
    }

    public static float getRatio() {
        return ratio;
    }

    public static int getCount() {
        return count;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isActive() {
        return active;
    }
}
