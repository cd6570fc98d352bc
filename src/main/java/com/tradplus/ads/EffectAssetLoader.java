/*
 * Makes three bundled filter effects available and maps three fixed request ids to their
 * registered ids. init clears the id map, opens a private preferences store and loads each effect.
 * For each effect it reuses a cached unzip path that still exists, or else copies the zip from
 * assets when needed, unzips it and stores the path. The path is then registered and its id is
 * kept under the effect's name. Before init runs, every remapped id reads as 0 because the map
 * starts empty.
 */
package com.tradplus.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvaza.AlvaZaHelper;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.customfilter.IEffect;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class EffectAssetLoader {

    /**
     * Keyed by the effect name, which is the second path part; filled by init and read by
     * resolveEffectId.
     */
    private static HashMap<String, Integer> effectIds = new HashMap<>();
    private static SharedPreferences prefs;
    private static int getLightShadowId() {
        if (effectIds.containsKey("lightshadow")) {
            return effectIds.get("lightshadow");
        }
        return 0;
    }

    public static int resolveEffectId(int effectId) {

        // Only these three ids are remapped; any other id is returned unchanged. Example: 66071
        // returns the id stored under rgb, or 0 if none is stored.
        if (effectId == 66070) {
            return getHslId();
        } else if (effectId == 66071) {
            return getRgbId();
        } else if (effectId == 66072) {
            return getLightShadowId();
        } else {
            return effectId;
        }
    }

    public static void init(Context context) {
        // Clearing first means a repeated init keeps only the ids registered by that call.
        effectIds.clear();
        prefs = context.getSharedPreferences("asset_kv", Context.MODE_PRIVATE);
        loadEffect(context, "ve_filter", "hsl");
        loadEffect(context, "ve_filter", "rgb");
        loadEffect(context, "ve_filter", "lightshadow");
    }

    /**
     * The effect lives in <root>/part1/part2, e.g. ve_filter/hsl, and the unzipped path is cached
     * under the key "part1_part2". Extraction runs whenever no cached path exists on disk, into the
     * target directory whether or not it is already there. The zip is copied from assets only if it
     * is not already present.
     */
    private static void loadEffect(Context context, String part1, String part2) {
        File effectDir = new File(AppPaths.getRootDir(), part1);

        if (!effectDir.exists()) {
            effectDir.mkdirs();
        }

        String hslListNumKey = part1 + "_" + part2;

        String effectPath = prefs.getString(hslListNumKey, "");
        if (TextUtils.isEmpty(effectPath) || !FileUtils.isExist(effectPath)) {
            File targetDir = new File(effectDir, part2);

            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }

            String file = part2 + ".zip";

            File localFile = new File(effectDir, file);

            if (!localFile.exists()) {
                CoreUtils.assetRes2File(context.getAssets(),
                        part1 + "/" + file, localFile.getAbsolutePath());
            }
            try {
                // The path returned by unzip, not targetDir itself, is what gets cached and
                // registered.
                effectPath = FileUtils.unzip(localFile.getAbsolutePath(), targetDir.getAbsolutePath());
                putPref(hslListNumKey, effectPath);
            } catch (IOException e) {
                // An unzip failure escapes as an unchecked exception and stops init before later
                // effects load.
                throw new RuntimeException(e);
            }
        }

        // Registration runs on every init, including when the path came from the cache.
        IEffect filterEffect = AlvaZaHelper.registerEffect(effectPath);
        effectIds.put(part2, filterEffect.getId());
    }

    private static void putPref(String key, String effectPath) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, effectPath);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }

    private static int getHslId() {
        if (effectIds.containsKey("hsl")) {
            return effectIds.get("hsl");
        }
        return 0;
    }

    private static int getRgbId() {
        if (effectIds.containsKey("rgb")) {
            return effectIds.get("rgb");
        }
        return 0;
    }
}
