/*
 * Persists the SDK start-up config and a media placeholder path in the private SharedPreferences
 * file "coreConfig", and reads them back to re-run AlvaZa.initialize after a restart. The config
 * is stored under "init" as a string from ParcelableUtils and parsed back with CoreConfig.CREATOR.
 * The placeholder path has its own key. initializeAfterCrash can only succeed once saveCoreConfig
 * has stored a config.
 */
package com.alvaza.utils.render;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvaza.AlvaZa;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ParcelableUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.internal.CoreConfig;

/**
 * Context Provider
 */
public class ContextProvider {
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("coreConfig", Context.MODE_PRIVATE);
    }

    /**
     * Returns null for a null context and "" when the key has never been written.
     */
    private static String getStringPref(Context context, String key) {
        if (context == null)
            return null;
        return getPreferences(context).getString(key, "");
    }

    /**
     * Null when nothing was saved or the stored string is empty, which initializeAfterCrash
     * reports as a failed restore.
     */
    private static CoreConfig loadCoreConfig(Context context) {
        if (context == null) {
            return null;
        }
        String result = getStringPref(context, "init");
        if (!TextUtils.isEmpty(result)) {
            return ParcelableUtils.toParcelObj(result, CoreConfig.CREATOR);
        }
        return null;
    }

    private static void putString(SharedPreferences settings, String key, String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate read already sees the new value.
        editor.apply();
    }

    /**
     * Writes only when the serialized config is non-empty and differs from the stored string,
     * avoiding redundant writes.
     */
    public static void saveCoreConfig(Context context, CoreConfig coreConfig) {
        if (context != null && coreConfig != null) {
            SharedPreferences preferences = getPreferences(context.getApplicationContext());
            String getData = preferences.getString("init", "");
            String di = ParcelableUtils.toParcelStr(coreConfig);
            if (!TextUtils.equals(getData, di) && !TextUtils.isEmpty(di)) {
                putString(preferences, "init", di);
            }
        }
    }

    /**
     * Same change-only write as saveCoreConfig; an empty path is never stored, so it cannot clear
     * a saved one.
     */
    public static void saveMediaPlaceholderPath(Context context, String mediaPlaceHolderPath) {
        if (context != null && !TextUtils.isEmpty(mediaPlaceHolderPath)) {
            SharedPreferences preferences = getPreferences(context);
            String getData = preferences.getString("mediaplaceholderpath", "");
            if (!TextUtils.equals(getData, mediaPlaceHolderPath) && !TextUtils.isEmpty(
                    mediaPlaceHolderPath)) {
                putString(preferences, "mediaplaceholderpath",
                        mediaPlaceHolderPath);
            }
        }
    }

    /**
     * Re-initialises AlvaZa from the last saved config. It throws when the context is null or no
     * config was saved.
     */
    public static void initializeAfterCrash(Context context) throws InitializeException {
        if (context == null) {
            throw new InitializeException("initializeAfterCrash: context is null");
        }
        Context newContext = context.getApplicationContext();
        CoreConfig coreConfig = loadCoreConfig(newContext);
        if (coreConfig == null) {
            throw new InitializeException("initializeAfterCrash: restore failed");
        }
        LogUtil.i("AppHandler", "init: " + coreConfig);
        AlvaZa.initialize(newContext, coreConfig.getRootPath(), coreConfig.getAppKey(),
                coreConfig.getAppSecret(), coreConfig.getLicenseKey(), false,
                coreConfig.isForceSWDecoder());
        // The placeholder path is applied only when one was saved.
        String mediaPlaceHolderPath = getStringPref(newContext, "mediaplaceholderpath");
        if (!TextUtils.isEmpty(mediaPlaceHolderPath)) {
            AlvaZa.setMediaPlaceHolderPath(mediaPlaceHolderPath);
        }
    }

    /**
     * Delegates to EnhanceVideoEditor.
     */
    public static Context getContext() {
        return EnhanceVideoEditor.getContext();
    }
}
