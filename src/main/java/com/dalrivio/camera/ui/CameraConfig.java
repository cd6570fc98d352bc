package com.dalrivio.camera.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * The camera's saved recording settings (bitrate, resolution, duration and the two switches of
 * the setting panel), kept in the app's shared preferences.
 */
public class CameraConfig {

    private static final String PREFS_NAME = "vecamera_config";
    private static final String KEY_BITRATE = "record_bitrate";
    private static final String KEY_SIZE_INDEX = "record_size_index";
    private static final String KEY_DURATION_TYPE = "record_duration_type";
    private static final String KEY_RECORD_SWITCH = "record_switch";
    private static final String KEY_LINE9 = "line9_enabled";
    private static final String KEY_MIC_FACTOR = "mic_factor";

    /** Default bitrate in kbps. */
    private static final int DEFAULT_BITRATE = 4000;
    /** Short side of the video for each resolution index. */
    private static final int[] SHORT_SIDES = {480, 540, 720, 1080};
    /** Recording length in ms for each duration type (15 s, 60 s, 180 s). */
    private static final int[] DURATIONS = {15000, 60000, 180000};

    private CameraConfig() {
    }

    /**
     * The preferences the camera keeps its settings in; null before the app context is known.
     */
    public static SharedPreferences getPreferences() {
        Context context = CoreUtils.getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static int getInt(String key, int def) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? def : prefs.getInt(key, def);
    }

    private static boolean getBoolean(String key, boolean def) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? def : prefs.getBoolean(key, def);
    }

    private static void put(String key, Object value) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putInt(key, (Integer) value);
        }
        editor.apply();
    }

    /**
     * Saves the bitrate (kbps), the resolution index and the duration type together.
     */
    public static void setRecordConfig(int bitrate, int sizeIndex, int durationType) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return;
        }
        prefs.edit().putInt(KEY_BITRATE, bitrate)
                .putInt(KEY_SIZE_INDEX, sizeIndex)
                .putInt(KEY_DURATION_TYPE, durationType)
                .apply();
    }

    public static int getSavedBitrate() {
        return getInt(KEY_BITRATE, DEFAULT_BITRATE);
    }

    /**
     * Bitrate to record with, in kbps.
     */
    public static int getBitrate() {
        return getSavedBitrate();
    }

    public static int getVideoBitrate() {
        return getSavedBitrate();
    }

    public static int getSizeIndex() {
        return getInt(KEY_SIZE_INDEX, 2);
    }

    /**
     * 0: 15 s, 1: 60 s, 2: 180 s.
     */
    public static int getDurationType() {
        return getInt(KEY_DURATION_TYPE, 1);
    }

    /**
     * The recording length of the saved duration type, in ms.
     */
    public static int getRecordDuration() {
        int type = getDurationType();
        return DURATIONS[Math.max(0, Math.min(type, DURATIONS.length - 1))];
    }

    public static int getMicFactor() {
        return getInt(KEY_MIC_FACTOR, 100);
    }

    public static void setRecordSwitch(boolean enabled) {
        put(KEY_RECORD_SWITCH, enabled);
    }

    /**
     * The beauty switch of the setting panel (its record switch).
     */
    public static boolean isBeautyEnabled() {
        return getBoolean(KEY_RECORD_SWITCH, true);
    }

    public static void setLine9Enabled(boolean enabled) {
        put(KEY_LINE9, enabled);
    }

    /**
     * The face switch of the setting panel (its nine-line switch).
     */
    public static boolean isFaceEnabled() {
        return getBoolean(KEY_LINE9, false);
    }

    /**
     * Video size for a ratio index (0 full screen, 1 1:1, 2 3:4, 3 4:3, 4 9:16, 5 16:9) at the
     * saved resolution. Sides are even.
     */
    public static BaseVirtual.Size getVideoSize(int ratioIndex) {
        int index = Math.max(0, Math.min(getSizeIndex(), SHORT_SIDES.length - 1));
        int shortSide = SHORT_SIDES[index];
        int width;
        int height;
        switch (ratioIndex) {
            case 1:
                width = shortSide;
                height = shortSide;
                break;
            case 2:
                width = shortSide;
                height = shortSide * 4 / 3;
                break;
            case 3:
                width = shortSide * 4 / 3;
                height = shortSide;
                break;
            case 5:
                width = shortSide * 16 / 9;
                height = shortSide;
                break;
            default:
                width = shortSide;
                height = shortSide * 16 / 9;
                break;
        }
        return new BaseVirtual.Size(width & ~1, height & ~1);
    }
}
