/*
 * Static cache of the recording preferences stored in the sr_config SharedPreferences file. load
 * must run first: it stores the context that every setter uses, and until then the getters return
 * the field defaults (0, false, and -1 for audio source). Each setter updates the cached value and
 * writes it with apply(), which saves asynchronously; getters read only the cache.
 */
package com.sr.uisdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.synerel.AppConfig;

public class RecordSettings {
    private static Context appContext;
    private static int effect;
    private static int quality;
    private static int ns;
    private static int orientation;
    /**
     * Starts at -1, which MediaUtils.convertMediaMode maps to no audio capture.
     */
    private static int audioSource = -1;
    private static int osd;
    private static boolean muted;

    public static void load(Context context) {
        appContext = context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("sr_config", Context.MODE_PRIVATE);
        orientation = sharedPreferences.getInt("orientation", 0);
        quality = sharedPreferences.getInt("quality", 0);
        audioSource = sharedPreferences.getInt("audio_Source", -1);
        // Non-VIP users always get osd 0, whatever value is stored, and RecordHelper adds the
        // watermark only when osd is 0.
        osd = AppConfig.isVip() ?  sharedPreferences.getInt("osd", 0) : 0;
        effect = sharedPreferences.getInt("effect", 0);
        ns = sharedPreferences.getInt("ns", 0);
        muted = sharedPreferences.getBoolean("mMuted", false);
    }

    public static void setOrientation(int orientation) {
        // Clamped to the range 0 to 2; for example, 5 is stored as 2.
        int newVal = Math.min(2, Math.max(0, orientation));
        RecordSettings.orientation = newVal;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("orientation", RecordSettings.orientation);
        editor.apply();
    }

    public static void setQuality(int quality) {
        int newVal = Math.min(2, Math.max(0, quality));
        RecordSettings.quality = newVal;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("quality", RecordSettings.quality);
        editor.apply();
    }

    public static void setAudioSource(int val) {
        // Clamped to the range -1 to 2, matching the values convertMediaMode handles.
        int newVal = Math.min(2, Math.max(-1, val));
        RecordSettings.audioSource = newVal;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("audio_Source", RecordSettings.audioSource);
        editor.apply();
    }

    public static void setOsd(int osd) {
        // Clamped to 0 or 1. The cached value holds until the next load, which may force it back
        // to 0 for non-VIP users.
        int newVal = Math.min(1, Math.max(0, osd));
        RecordSettings.osd = newVal;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("osd", RecordSettings.osd);
        editor.apply();
    }

    /**
     * Not clamped. RecordHelper uses the value as an index into the 12 effect presets, so only 0
     * to 11 work.
     */
    public static void setEffect(int effect) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        RecordSettings.effect = effect;
        editor.putInt("effect", RecordSettings.effect);
        editor.apply();
    }

    /**
     * Not clamped. It indexes the 5 noise-suppression levels, so only 0 to 4 work.
     */
    public static void setNs(int ns) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        RecordSettings.ns = ns;
        editor.putInt("ns", RecordSettings.ns);
        editor.apply();
    }

    public static void setMuted(boolean isMuted) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        muted = isMuted;
        editor.putBoolean("mMuted", RecordSettings.muted);
        editor.apply();
    }


    public static int getOrientation() {
        return orientation;
    }

    public static int getQuality() {
        return quality;
    }

    public static int getAudioSource() {
        return audioSource;
    }

    public static int getOsd() {
        return osd;
    }

    public static int getEffect() {
        return effect;
    }

    public static int getNs() {
        return ns;
    }

    public static boolean isMuted() {
        return muted;
    }
}
