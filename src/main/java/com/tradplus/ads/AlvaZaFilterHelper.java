/*
 * Reads an effect package's config.json, checks its minCoreVer against AlvaZa.getVersionCode(),
 * builds a VisualCustomFilter (mostly through FilterConfigParser) and passes it to registerFilter,
 * which registers it with AlvaZa and also broadcasts it locally. Each public method wraps the
 * resulting filter id in the type its caller expects: an animation with screen and pen flags, an
 * effect with color and duration, a bare mask id, or a transition. Missing files, failed version
 * checks and JSON or IO errors end the flow with null or -1 instead of an exception.
 */
package com.tradplus.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.AlvaZa;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.net.JSONObjectEx;
import com.alvaza.customFilter.TextureResource;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.customfilter.IEffect;
import com.alvaza.models.customfilter.ITransition;
import com.alvaza.models.internal.break__2;
import com.alvaza.models.internal.class_;
import com.alvaza.models.internal.final_;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns effect packages (a directory holding config.json) into registered custom filters and
 * returns the handles callers use. Every entry point gives up with null or -1 in four cases: no
 * context, an empty or missing path, or a config.json whose minCoreVer is above
 * AlvaZa.getVersionCode().
 */
public class AlvaZaFilterHelper {
    /**
     * Registers the filter with AlvaZa first, then sends an action_register_custom_filter intent
     * carrying the filter through LocalBroadcaster. The broadcast goes out whatever id came back,
     * and that id is returned unchanged.
     */
    private static int registerFilter(Context context, VisualCustomFilter visualCustomFilter) {
        int filterId = AlvaZa.registerCustomFilter(context, visualCustomFilter);
        Intent intent = new Intent("action_register_custom_filter");
        intent.putExtra("_custom_filter", visualCustomFilter);
        LocalBroadcaster.getInstance().sendBroadcast(intent);
        return filterId;
    }

    /**
     * Converts a JSON color array into an ARGB int. The RGB entries are taken as 0–255 values
     * truncated to int, while a fourth entry is alpha in 0–1 scaled by 255. For example, [255,
     * 128, 0, 0.5] gives alpha (int)127.5 = 127 with red 255, green 128 and blue 0. A null array,
     * any length other than 3 or 4, or a non-numeric entry all yield the same fixed fallback
     * color.
     */
    private static int parseColor(JSONArray array) {
        if (array != null) {
            try {
                if (array.length() == 4) {
                    return Color.argb((int) (array.getDouble(3) * 255.0d), (int) array.getDouble(0), (int) array.getDouble(1), (int) array.getDouble(2));
                }
                if (array.length() == 3) {
                    return Color.rgb((int) array.getDouble(0), (int) array.getDouble(1), (int) array.getDouble(2));
                }
                return -16711936;
            } catch (JSONException e) {
                e.printStackTrace();
                return -16711936;
            }
        }
        return -16711936;
    }

    /**
     * For 3D packages only the canonical path of config.json is handed to the filter, so no
     * version check or flag parsing happens and the result carries false flags with writingMode
     * -1. For 2D packages the config drives createFilter, then applyScreen and kok are read as
     * switches, and pen settings come from the other and extPaint entries.
     */
    public static IAnimation registerAnim(String path, boolean is3D) {
        Context context = EnhanceVideoEditor.g();
        if (context == null || TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
            Log.e("AlvaZaFilterHelper", "registerAnim: " + path + " context:" + context);
            return null;
        }
        try {
            VisualCustomFilter filter = null;
            boolean applyScreen = false;
            boolean kok = false;
            boolean pen = false;
            int writingMode = -1;
            if (is3D) {
                VisualCustomFilter visualCustomFilter = new VisualCustomFilter();
                // getCanonicalPath can throw IOException, which the catch below turns into a null
                // result.
                visualCustomFilter.set3DAnimConfig(new File(path, "config.json").getCanonicalPath());
                filter = visualCustomFilter;
            } else {
                File file = new File(path);
                String config = FileUtils.readTxtFile(new File(file, "config.json"));
                if (TextUtils.isEmpty(config)) {
                    Log.e("AlvaZaFilterHelper", "registerAnim:  config.json not found");
                    return null;
                }
                JSONObjectEx json = new JSONObjectEx(config);
                if (json.optInt("minCoreVer", 0) > AlvaZa.getVersionCode()) {
                    Log.e("AlvaZaFilterHelper", "registerAnim: Current version not supported ! getVersion:" + AlvaZa.getVersion() + " config:" + config);
                    return null;
                }
                filter = FilterConfigParser.createFilter(context, json, path, false);
                if (filter == null) {
                    return null;
                }
                // Only the exact value 1 turns these on; a missing key, 0 or 2 all leave them
                // false.
                applyScreen = json.optInt("applyScreen", 0) == 1;
                kok = json.optInt("kok", 0) == 1;
                TextureResource[] textureResources = filter.getTextureResources();
                // Scans for any texture resource of type 2; finding one leaves the array
                // untouched.
                boolean hasType2 = false;
                if (textureResources != null) {
                    TextureResource[] resources = textureResources;
                    int length = resources.length;
                    int index = 0;
                    while (true) {
                        if (index >= length) {
                            break;
                        }
                        if (resources[index].getResourceType() == 2) {
                            hasType2 = true;
                            break;
                        }
                        index++;
                    }
                }
                // Without a type-2 resource the array is set back as a new array holding the same
                // entries, so a null array becomes an empty one.
                if (!hasType2) {
                    List arrayList = new ArrayList();
                    if (textureResources != null) {
                        Collections.addAll(arrayList, textureResources);
                    }
                    TextureResource[] copiedResources = new TextureResource[arrayList.size()];
                    arrayList.toArray(copiedResources);
                    filter.setTextureResources(copiedResources);
                }
                JSONArray otherArray = json.optJSONArray("other");
                if (otherArray != null && filter.getOther() != null) {
                    for (int i = 0; i < otherArray.length(); i++) {
                        JSONObject item = otherArray.getJSONObject(i);
                        // pen is set only when other holds exactly one item named pen; with two or
                        // more items it stays false even if one is a pen. writingMode defaults to
                        // -1 when the key is absent.
                        if (otherArray.length() == 1 && "pen".equals(item.optString("name"))) {
                            pen = true;
                            writingMode = item.optInt("writingMode", -1);
                        }
                    }
                    // extPaint is read only when other exists and the filter reports a non-null
                    // other list. Its values go into the script config with defaults of
                    // writingMode 1, penAspectRatio 1.0 and penScale 1.0.
                    JSONObject extPaint = json.optJSONObject("extPaint");
                    if (extPaint != null) {
                        filter.appendScriptConfig("writingMode", extPaint.optInt("writingMode", 1));
                        filter.appendScriptConfig("penAspectRatio", (float) extPaint.optDouble("penAspectRatio", 1.0d));
                        filter.appendScriptConfig("penScale", (float) extPaint.optDouble("penScale", 1.0d));
                        JSONArray nibOffsetArray = extPaint.optJSONArray("nibOffset");
                        // nibOffset is copied element by element into a float array. An empty or
                        // missing array adds no entry, and a non-numeric element throws
                        // JSONException, which makes the whole call return null.
                        if (nibOffsetArray != null && nibOffsetArray.length() > 0) {
                            float[] nibOffset = new float[nibOffsetArray.length()];
                            int length2 = nibOffsetArray.length();
                            for (int i2 = 0; i2 < length2; i2++) {
                                nibOffset[i2] = (float) nibOffsetArray.getDouble(i2);
                            }
                            filter.appendScriptConfig("nibOffset", nibOffset);
                        }
                    }
                }
            }
            // Registration and broadcast happen only here, after every check has passed, so a
            // rejected package never reaches AlvaZa.
            return new break__2(registerFilter(context, filter), applyScreen, kok, pen, writingMode);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for missing input, an empty config, an unsupported version or bad JSON.
     */
    public static IEffect registerEffect(String path) {
        Context context = EnhanceVideoEditor.g();
        if (context == null || TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
            LogUtil.w("AlvaZaFilterHelper", "registerEffect: " + path + " context:" + context);
            return null;
        }
        String config = FileUtils.readTxtFile(new File(path, "config.json"));
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        class_ effect = null;
        try {
            JSONObjectEx json = new JSONObjectEx(config);
            // The effect is created before the version check, so a rejected config simply discards
            // it.
            effect = new class_();
            if (json.optInt("minCoreVer", 0) > AlvaZa.getVersionCode()) {
                Log.e("AlvaZaFilterHelper", "registerEffect: Current version not supported ! getVersion:" + AlvaZa.getVersion() + "  config:" + config);
                return null;
            }
            // The color is applied only for a four-entry array, so a three-entry RGB array is
            // ignored here even though parseColor accepts it.
            JSONArray colorArray = json.optJSONArray("color");
            if (colorArray != null && colorArray.length() == 4) {
                effect.a(parseColor(colorArray));
            }
            VisualCustomFilter filter = FilterConfigParser.createFilter(context, json, path, false);
            if (filter == null) {
                return null;
            }
            effect.a(filter.getDuration());
            // A filter with a non-empty builtin name is neither registered nor broadcast, and its
            // own getId() becomes the handle. Every other filter gets a fresh id from
            // registerFilter.
            if (!TextUtils.isEmpty(filter.getBuiltin())) {
                effect.b(filter.getId());
            } else {
                effect.b(registerFilter(context, filter));
            }
            return effect;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the filter by hand rather than through createFilter. Shader paths are resolved
     * against the package directory, the remaining keys go through applyFilterConfig, and the
     * registered id is returned, with -1 for each failure.
     */
    public static int registerMask(String path) {
        Context context = EnhanceVideoEditor.g();
        if (context == null || TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
            Log.e("AlvaZaFilterHelper", "registerMask: " + path + " context:" + context);
            return -1;
        }
        File file = new File(path);
        String config = FileUtils.readTxtFile(new File(file, "config.json"));
        if (TextUtils.isEmpty(config)) {
            return -1;
        }
        try {
            JSONObject json = new JSONObjectEx(config);
            if (json.optInt("minCoreVer", 0) > AlvaZa.getVersionCode()) {
                Log.e("AlvaZaFilterHelper", "registerMask: Current version not supported ! getVersion:" + AlvaZa.getVersion() + " config:" + config);
                return -1;
            }
            VisualCustomFilter visualCustomFilter = new VisualCustomFilter();
            // The name is read only from configs declaring ver 2 or higher; older configs leave it
            // unset.
            if (json.optInt("ver", 0) >= 2) {
                visualCustomFilter.setName(json.optString("name", ""));
            }
            // A shader file named in the config but absent on disk is skipped, leaving that shader
            // unset rather than failing the mask.
            String fragShader = json.optString("fragShader");
            if (!TextUtils.isEmpty(fragShader)) {
                String absolutePath = new File(file, fragShader).getAbsolutePath();
                if (FileUtils.isExist(absolutePath)) {
                    visualCustomFilter.setFragmentShader(absolutePath);
                }
            }
            String vertShader = json.optString("vertShader");
            if (!TextUtils.isEmpty(vertShader)) {
                String absolutePath2 = new File(file, vertShader).getAbsolutePath();
                if (FileUtils.isExist(absolutePath2)) {
                    visualCustomFilter.setVertexShader(absolutePath2);
                }
            }
            FilterConfigParser.applyFilterConfig(json, visualCustomFilter, file.getAbsolutePath(), 1, null);
            TextureResource[] textureResources = visualCustomFilter.getTextureResources();
            boolean hasType2 = false;
            if (textureResources != null) {
                TextureResource[] resources = textureResources;
                int length = resources.length;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        break;
                    }
                    if (resources[index].getResourceType() == 2) {
                        hasType2 = true;
                        break;
                    }
                    index++;
                }
            }
            // This is the same type-2 check as in registerAnim: without such a resource the array
            // is replaced by a copy, turning null into an empty array.
            if (!hasType2) {
                List arrayList = new ArrayList();
                if (textureResources != null) {
                    Collections.addAll(arrayList, textureResources);
                }
                TextureResource[] copiedResources = new TextureResource[arrayList.size()];
                arrayList.toArray(copiedResources);
                visualCustomFilter.setTextureResources(copiedResources);
            }
            return registerFilter(context, visualCustomFilter);
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Accepts either a package directory holding config.json or a single file. A directory goes
     * through createFilter with true as its last argument and returns null on an empty config, an
     * unsupported version or bad JSON. A single file is registered with no checks.
     */
    public static ITransition registerTransition(String path) {
        int filterId;
        Context context = EnhanceVideoEditor.g();
        if (context == null || TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
            Log.e("AlvaZaFilterHelper", "registerTransition: " + path + " context:" + context);
            return null;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            String config = FileUtils.readTxtFile(new File(file, "config.json"));
            if (TextUtils.isEmpty(config)) {
                return null;
            }
            try {
                JSONObjectEx json = new JSONObjectEx(config);
                if (json.optInt("minCoreVer", 0) > AlvaZa.getVersionCode()) {
                    Log.e("AlvaZaFilterHelper", "registerTransition: Current version not supported ! getVersion:" + AlvaZa.getVersion() + " config:" + config);
                    return null;
                }
                VisualCustomFilter filter = FilterConfigParser.createFilter(context, json, file.getAbsolutePath(), true);
                if (filter == null) {
                    return null;
                }
                filterId = registerFilter(context, filter);
            } catch (JSONException e) {
                // JSON errors here return null without logging or printing a stack trace.
                return null;
            }
        } else {
            // A plain file is read and set as the fragment shader of a filter built with the true
            // flag, and two texture slots named from and to are declared for it.
            VisualCustomFilter visualCustomFilter = new VisualCustomFilter(true);
            visualCustomFilter.setFragmentShader(FileUtils.readTxtFile(context, file.getAbsolutePath()));
            visualCustomFilter.setTextureResources(new TextureResource[]{new TextureResource("from"), new TextureResource("to")});
            filterId = registerFilter(context, visualCustomFilter);
        }
        // Both branches end here with the id from registerFilter.
        return new final_(filterId);
    }
}
