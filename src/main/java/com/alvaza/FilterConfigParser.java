package com.alvaza;

import android.content.Context;
import android.renderscript.Matrix4f;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;
import com.alvaza.models.VisualCustomFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FilterConfigParser {
    /**
     * Entries are stored by name, in array order, in a LinkedHashMap, so a later entry with the
     * same name replaces an earlier one. An entry without a name throws JSONException out to the
     * caller. When only one distinct name is stored, that filter is the result.
     */
    public static VisualCustomFilter buildFilterGroup(Context context, JSONArray array, boolean isVideoEffect, float endDuration, String localPath, String sticker) throws JSONException {
        LinkedHashMap<String, VisualCustomFilter> customFilters = new LinkedHashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            String name = jsonObject.optString("builtIn", "");
            VisualCustomFilter filter;
            if (!TextUtils.isEmpty(name)) {
                filter = new VisualCustomFilter(false, name);
            } else {
                filter = new VisualCustomFilter();
            }
            // An endDuration of 0 or less, such as the -1 used for an absent duration, leaves each
            // filter's own default.
            if (endDuration > 0)
                filter.setDuration(endDuration);
            filter.setName(jsonObject.getString("name"));
            customFilters.put(filter.getName(), filter);
            parseFilter(context, filter, isVideoEffect, jsonObject, localPath, sticker);
        }

        List<VisualCustomFilter> usedfilters = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            // Second pass: names listed in an entry's inputEffect are looked up, unknown names are
            // skipped, and filters that feed another entry are gathered in usedfilters.
            JSONArray stringArray = jsonObject.optJSONArray("inputEffect");
            if (stringArray != null && stringArray.length() > 0) {
                VisualCustomFilter filter = customFilters.get(jsonObject.getString("name"));
                if (null == filter)
                    continue;
                List<VisualCustomFilter> iterator = new ArrayList<>();
                for (int j = 0; j < stringArray.length(); j++) {
                    final VisualCustomFilter e = customFilters.get(stringArray.getString(j));
                    if (null == e)
                        continue;
                    iterator.add(e);
                    usedfilters.add(e);
                }
            }

        }
        VisualCustomFilter resultFilter = null;
        if (customFilters.size() == 1) {
            resultFilter = customFilters.entrySet().iterator().next().getValue();
        } else {
            // Filters consumed as inputs are dropped from the map, leaving only those that no
            // other entry uses.
            for (VisualCustomFilter filter : usedfilters) {
                customFilters.remove(filter.getName());
            }
            for (VisualCustomFilter visualCustomFilter : customFilters.values()) {
            }
        }
        return resultFilter;
    }

    public static void parseFilter(Context context, VisualCustomFilter customFilter, boolean isVideoEffect, JSONObject item, String localPath, String sticker) throws JSONException {
        final String fragShader = resolvePath(localPath,
                item.optString("fragShader"));
        if (FileUtils.isExist(context, fragShader)) {
            customFilter.setFragmentShader(fragShader);
        }

        final String v = item.optString("vertShader");
        if (!TextUtils.isEmpty(v)) {
            final String vertShader = resolvePath(localPath, v);
            if (FileUtils.isExist(context, vertShader)) {
                customFilter.setVertexShader(vertShader);
            }
        }

        if (item.has("script")) {
            String script = resolvePath(localPath, item.optString("script"));
            if (FileUtils.isExist(context, script)) {
                customFilter.setScript(script);
            }
        }

        // Video effects never get an automatic inputImageTexture; other filters get one when nit
        // is 0 or absent.
        if (isVideoEffect) {
            parseParams(item, customFilter, localPath, false, sticker);
        } else {
            parseParams(item, customFilter, localPath, item.optInt("nit") == 0, sticker);
        }
    }

    public static void parseParams(JSONObject item, VisualCustomFilter customfilter,
                                   String path, boolean applyScreen, String sticker)
            throws JSONException {
        // Delegates with no Context, so texture files are checked by FileUtils.isExist with a null
        // context.
        parseParams(null, item, customfilter, path, applyScreen, sticker);
    }

    public static void parseParams(Context context, JSONObject item, VisualCustomFilter customfilter,
                                   String path, boolean applyScreen, String sticker)
            throws JSONException {
        // Textures are parsed before uniforms; both arrays are optional, and a missing one is
        // skipped.
        parseTextures(context, item.optJSONArray("textureParams"),
                customfilter, path, applyScreen, sticker);
        parseUniforms(item.optJSONArray("uniformParams"), customfilter);
    }

    /**
     * Reads four rows into a row-major float[16], with row i filling slots i*4 to i*4+3; e.g.
     * zero-based row 2, column 1 lands in slot 9. Any shape other than four rows leaves all
     * sixteen slots at 0.
     */
    private static Matrix4f parseMatrix(JSONArray array) throws JSONException {
        float[] matrix = new float[16];
        if (null != array && array.length() == 4) {
            for (int i = 0; i < 4; i++) {
                JSONArray floatArray = array.getJSONArray(i);
                final int len = floatArray.length();
                for (int j = 0; j < len; j++) {
                    matrix[i * 4 + j] = (float) floatArray.getDouble(j);
                }
            }
        }
        return new Matrix4f(matrix);
    }

    /**
     * A null array gives null rather than an empty array, and parseUniform checks for that.
     */
    private static float[] parseFloatArray(JSONArray array)
            throws JSONException {
        float[] result = null;
        if (array != null) {
            result = new float[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = (float) array.getDouble(i);
            }
        }
        return result;
    }

    private static void parseUniforms(JSONArray uniformArray,
                                      VisualCustomFilter customfilter) throws JSONException {
        if (uniformArray != null) {
            final int length = uniformArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    parseUniform(uniformArray.getJSONObject(i), customfilter);
                }
            }
        }
    }

    /**
     * Converts a keyframe list into UniformValue spans, each running from the previous frame's
     * time to its own, in milliseconds. Times 0.25 and 1.5 give spans 0-250 and 250-1500, and the
     * first span always starts at 0. A type other than floatArray, float, matrix4x4 or int leaves
     * its slot null, and a uniform without frameArray is not set at all.
     */
    private static void parseUniform(JSONObject uniformObject,
                                     VisualCustomFilter customfilter) throws JSONException {
        final String type = uniformObject.optString("type", "");
        JSONArray frameArray = uniformObject.optJSONArray("frameArray");
        if (frameArray != null && frameArray.length() > 0) {
            UniformValue[] values = new UniformValue[frameArray
                    .length()];
            int preTime = 0;
            for (int i = 0; i < frameArray.length(); i++) {
                JSONObject valueObject = frameArray.getJSONObject(i);
                final int time = (int) ((float) valueObject.optDouble("time") * 1000);

                if ("floatArray".equalsIgnoreCase(type)) {
                    float[] floatArray = parseFloatArray(valueObject
                            .getJSONArray("value"));
                    if (floatArray != null) {
                        values[i] = new UniformValue(preTime,
                                time, floatArray);
                    }
                } else if ("float".equalsIgnoreCase(type)) {
                    // float accepts either a bare number, which is wrapped into a one-element
                    // array, or an array of numbers; a missing value becomes 0.
                    final JSONArray array = valueObject.optJSONArray("value");
                    float[] floatArray = array != null
                            ? parseFloatArray(array)
                            : new float[]{
                            (float) valueObject.optDouble("value", 0)};
                    values[i] = new UniformValue(preTime,
                            time, floatArray);
                } else if ("matrix4x4".equalsIgnoreCase(type)) {
                    JSONArray array = valueObject.getJSONArray("value");
                    final UniformValue uniformValue = new UniformValue(preTime, time);
                    uniformValue.setValue(parseMatrix(array));
                    values[i] = uniformValue;
                } else if ("int".equalsIgnoreCase(type)) {
                    // For int, an array contributes only its first element.
                    final JSONArray array = valueObject.optJSONArray("value");
                    if (array != null) {
                        values[i] = new UniformValue(preTime, time, array.getInt(0));

                    } else {
                        int value = valueObject.optInt("value", 0);
                        values[i] = new UniformValue(preTime, time, value);
                    }
                }
                preTime = time;
            }
            // repeat is enabled only by the exact value 1.
            boolean repeat = uniformObject.optInt("repeat", 0) == 1;
            customfilter.setUniform(
                    uniformObject.optString("paramName"), values, repeat);
        }

    }

    /**
     * Collects textures in config order and replaces the filter's array only when at least one was
     * parsed, so an empty or absent textureParams keeps the existing array. With replaceExpr true
     * and no type 1 texture, inputImageTexture is put at index 0; e.g. [noise] becomes
     * [inputImageTexture, noise].
     */
    private static void parseTextures(Context context, JSONArray textureArray,
                                      VisualCustomFilter customfilter, String path, boolean replaceExpr, String sticker)
            throws JSONException {
        final List<TextureResource> list = new ArrayList<>();
        for (int j = 0; textureArray != null && j < textureArray.length(); j++) {
            JSONObject textureObject = textureArray.getJSONObject(j);
            parseTexture(context, textureObject, customfilter.getDuration(), list, path, sticker);
        }
        if (list.size() > 0) {
            boolean hasInputTexture = false;
            for (final TextureResource resource : list) {
                if (resource.getResourceType() == 1) {
                    hasInputTexture = true;
                    break;
                }
            }
            if (!hasInputTexture && replaceExpr)
                list.add(0, new TextureResource(
                        "inputImageTexture"));
            final TextureResource[] textures = new TextureResource[list
                    .size()];
            list.toArray(textures);
            customfilter.setTextureResources(textures);
        }
    }

    public static String resolvePath(String localPath, String value) {
        boolean isFromAsset = localPath.startsWith("asset://");
        localPath = localPath.replaceFirst("asset://", "");
        if (isFromAsset) {
            return "asset://" + new File(localPath, value).toString();
        } else {
            return new File(localPath, value).toString();
        }
    }

    /**
     * Adds at most one TextureResource for the item: a string source is a single image, an array
     * source is a timed frame sequence, and an item with only paramName is a named slot. A string
     * source whose file is missing adds nothing.
     */
    private static void parseTexture(Context context, JSONObject item, float duration,
                                     List<TextureResource> list, String path, String sticker) {
        final String name = item.optString("paramName", "");
        if (item.has("source")) {
            final Object object = item.opt("source");
            if (object instanceof String) {
                String normal = resolvePath(path, (String) object);
                if (FileUtils.isExist(context, normal)) {
                    // wrapMode is read first and warpMode is the fallback key; both comparisons
                    // ignore case, and unknown values give ClampToEdge.
                    String warpMode = item.optString("wrapMode", "");
                    if (TextUtils.isEmpty(warpMode)) {
                        warpMode = item.optString("warpMode", "");
                    }
                    TextureResource.TextureWarpMode wrap = TextureResource.TextureWarpMode.ClampToEdge;
                    if ("Repeat".toLowerCase().equals(warpMode.toLowerCase())) {
                        wrap = TextureResource.TextureWarpMode.Repeat;
                    } else if ("MirroredRepeat".toLowerCase().equals(warpMode.toLowerCase())) {
                        wrap = TextureResource.TextureWarpMode.MirroredRepeat;
                    }

                    String filterMode = item.optString("filterMode", "");
                    TextureResource.TextureFilterMode filter = TextureResource.TextureFilterMode.Linear;
                    if ("Nearest".toLowerCase().equals(filterMode.toLowerCase())) {
                        filter = TextureResource.TextureFilterMode.Nearest;
                    }

                    // File-backed textures here are created with resource type 2, the value that
                    // CustomFilterLoader's mask and animation paths check for.
                    list.add(new TextureResource(name, 2, normal, wrap, filter));
                }
            } else if (object instanceof JSONArray) {
                // Durations under one second are raised to one, so the frames span at least 1000
                // ms; e.g. 2 s over 4 frames puts the frames at 0, 500, 1000 and 1500 ms.
                duration = Math.max(1, duration);
                TextureResource resource = new TextureResource(name, null);
                final JSONArray array = (JSONArray) object;
                // spread the frames evenly over the duration in milliseconds
                final int frameDuration = (int) (duration * 1000) / array.length();
                // Non-string or missing entries are skipped but keep their time slot, so later
                // frames are not shifted earlier.
                for (int index = 0; index < array.length(); index++) {
                    if (array.opt(index) instanceof String) {
                        final String source = resolvePath(path, (String) array.opt(index));
                        if (FileUtils.isExist(context, source)) {
                            resource.addResourcePathAtTime(source, frameDuration * index);
                        }
                    }
                }
                list.add(resource);
            }
        } else if (item.has("paramName")) {
            // currentFrameTexture uses the sticker image with Repeat wrapping when that file
            // exists; otherwise it is a bare named slot.
            if (name.equals("currentFrameTexture")) {
                TextureResource.TextureWarpMode warp = TextureResource.TextureWarpMode.Repeat;
                if (FileUtils.isExist(context, sticker)) {
                    list.add(new TextureResource(name, 2, sticker, warp));
                } else {
                    list.add(new TextureResource(name));
                }
            } else {
                item.optInt("inputEffectIndex", -1);
            }

        }

    }

}
