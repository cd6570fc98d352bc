/*
 * Stores the chosen Whisper model key under "_whisperX1" in the private preferences file "name".
 * When nothing is saved, the default depends on the app language.
 */
package com.ve.proxy.asr;

import android.content.Context;
import android.content.SharedPreferences;

import com.synerel.ChangeLanguageHelper;

public class AsrSettings {
    public static String getWhisperModel(Context context) {
        // On a first read, with nothing saved, this returns the language-based default.
        return readPreference(context, "_whisperX1", getDefaultWhisperModel(context));
    }
    private static String readPreference(Context context, String key, String defValue) {
        SharedPreferences file = context.getSharedPreferences("name", Context.MODE_PRIVATE);
        return file.getString(key, defValue);
    }

    public static String getDefaultWhisperModel(Context context) {
        // Chinese gives "funasr" and any other language gives "fast-whisper". Both match the type
        // 0 keys listed in AsrViewModel.
        return ChangeLanguageHelper.isZh(context)?"funasr":"fast-whisper";
    }

    public static void saveWhisperModel(Context context, String newItem) {
        SharedPreferences file = context.getSharedPreferences("name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = file.edit();
        editor.putString("_whisperX1", newItem);
        // apply() writes to disk in the background, but a read made right after already sees the
        // new value.
        editor.apply();
    }
}
