/*
 * Turns a filter package on disk into a registered AlvaZa custom filter, then wraps the returned
 * id for the caller as a mask id, an animation, a transition or an effect. Each public method
 * reads the package's config.json and refuses it when minCoreVer exceeds AlvaZa.getVersionCode().
 * It then fills a VisualCustomFilter with shader paths, duration and flags, and leaves texture and
 * uniform parsing to FilterConfigParser. Every VisualCustomFilter built here goes through
 * registerFilter, while 3D animations hand AlvaZa only a config path. Built-in transitions and the
 * built-in illusion effect skip registration and return a fixed type or id.
 */
package com.alvaza;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.net.JSONObjectEx;
import com.alvaza.customFilter.TextureResource;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.customfilter.IEffect;
import com.alvaza.models.customfilter.ITransition;
import com.alvaza.models.internal.AnimationInfo;
import com.alvaza.models.internal.EffectInfo2;
import com.alvaza.models.internal.TransitionInfo;
import com.alvaza.utils.render.ExtraDrawDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads filter packages from a local directory that holds a config.json, and registers them with
 * AlvaZa. Each register method returns its failure value (-1 or null) when there is no context,
 * the path is empty or does not exist, or config.json reads as empty.
 */
class CustomFilterLoader {

    /**
     * Returns the AlvaZa filter id for a mask package, or -1 on any early exit or JSON error. The
     * package directory holds config.json, and shader file names inside it are resolved against
     * that directory.
     */
    public static int registerMask(String localPath) {
        int type = -1;
        final Context context = EnhanceVideoEditor.getContext();
        final boolean isLocalExit = !TextUtils.isEmpty(localPath) && FileUtils.isExist(localPath);
        if (null == context || !isLocalExit) {
            Log.e("AlvaZaFilterHelper", "registerMask: " + localPath + " context:" + context);
            return type;
        }

        File file = new File(localPath);
        final String animFilterInfo = FileUtils.readTxtFile(new File(file,
                "config.json"));

        if (TextUtils.isEmpty(animFilterInfo))
            return type;

        try {
            JSONObjectEx effectFilterConfig = new JSONObjectEx(animFilterInfo);
            int minCoreVer = effectFilterConfig.optInt("minCoreVer", 0);
            // A package that asks for a newer core than the running AlvaZa is refused before
            // anything is built; e.g. minCoreVer 5 against version code 4.
            if (minCoreVer > AlvaZa.getVersionCode()) {
                return type;
            }
            boolean inputTexture = false;
            VisualCustomFilter customfilter = new VisualCustomFilter();
            int nVer = effectFilterConfig.optInt("ver", 0);
            // Only config format 2 and later carry a name; older packages keep the filter's
            // default name.
            if (nVer >= 2) {
                customfilter.setName(effectFilterConfig.optString("name", ""));
            }

            String f = effectFilterConfig.optString("fragShader");
            final String fragShader = new File(file, f)
                    .getAbsolutePath();
            if (FileUtils.isExist(fragShader)) {
                customfilter.setFragmentShader(fragShader);
            }

            final String v = effectFilterConfig.optString("vertShader");
            // The vertex shader is optional, so it is only looked up when the config names one.
            if (!TextUtils.isEmpty(v)) {
                final String vertShader = new File(file,
                        v).getAbsolutePath();
                if (FileUtils.isExist(vertShader)) {
                    customfilter.setVertexShader(vertShader);
                }
            }

            // Passing true lets FilterConfigParser put an inputImageTexture slot first when no
            // parsed texture has resource type 1.
            FilterConfigParser.parseParams(effectFilterConfig, customfilter,
                    file.getAbsolutePath(), true, null);
            {
                TextureResource[] textureResources = customfilter.getTextureResources();
                if (textureResources != null) {
                    for (TextureResource textureResource : textureResources) {
                        if (textureResource.getResourceType() == 2) {
                            inputTexture = true;
                            break;
                        }
                    }
                }

                // When no texture has resource type 2, the array is rebuilt as a fresh array with
                // the same entries, so a null array becomes an empty one.
                if (!inputTexture) {
                    ArrayList<TextureResource> genTextures = new ArrayList<>();
                    if (textureResources != null) {
                        Collections.addAll(genTextures, textureResources);
                    }
                    textureResources = new TextureResource[genTextures.size()];
                    genTextures.toArray(textureResources);
                    customfilter.setTextureResources(textureResources);
                }
            }
            // registerFilter also dispatches the filter to ExtraDrawDispatcher after AlvaZa
            // registration.
            return registerFilter(context, customfilter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Builds an animation filter the same way as registerMask, adding a duration, a script and
     * three flags from the config, and returns an AnimationInfo holding the registered id and
     * those flags. Null comes back on any early exit or JSON error, including a malformed first
     * entry of other.
     */
    public static IAnimation registerAnim(String localPath) {
        IAnimation animInfo = null;
        final Context context = EnhanceVideoEditor.getContext();
        final boolean isLocalExit = !TextUtils.isEmpty(localPath) && FileUtils.isExist(localPath);
        if (null == context || !isLocalExit) {
            Log.e("AlvaZaFilterHelper", "registerAnim: " + localPath + " context:" + context);
            return animInfo;
        }

        File file = new File(localPath);
        final String animFilterInfo = FileUtils.readTxtFile(new File(file,
                "config.json"));

        if (TextUtils.isEmpty(animFilterInfo))
            return animInfo;

        try {
            JSONObjectEx effectFilterConfig = new JSONObjectEx(animFilterInfo);
            int minCoreVer = effectFilterConfig.optInt("minCoreVer", 0);
            if (minCoreVer > AlvaZa.getVersionCode()) {
                return animInfo;
            }
            boolean inputTexture = false;
            VisualCustomFilter customfilter = new VisualCustomFilter();
            int nVer = effectFilterConfig.optInt("ver", 0);
            if (nVer >= 2) {
                customfilter.setName(effectFilterConfig.optString("name", ""));
            }
            // Duration is only set when present; it must be set before parseParams, which reads it
            // back to time frame-sequence textures.
            if (effectFilterConfig.has("duration")) {
                customfilter.setDuration((float) (effectFilterConfig.optDouble(
                        "duration", 0)));
            }
            // applyScreen and kok are on only for the exact value 1; any other number or a missing
            // key means false.
            final boolean applyScreen = effectFilterConfig.optInt("applyScreen",
                    0) == 1;
            final boolean kok = effectFilterConfig.optInt("kok", 0) == 1;
            JSONArray other = effectFilterConfig.optJSONArray("other");
            // pen is true only when other holds exactly one entry and that entry is named pen; a
            // second entry turns it off.
            final boolean pen = other != null && other.length() == 1 && "pen".equals(other.getJSONObject(0).optString("name"));

            String f = effectFilterConfig.optString("fragShader");
            final String fragShader = new File(file, f)
                    .getAbsolutePath();
            if (FileUtils.isExist(fragShader)) {
                customfilter.setFragmentShader(fragShader);
            }

            final String v = effectFilterConfig.optString("vertShader");
            if (!TextUtils.isEmpty(v)) {
                final String vertShader = new File(file,
                        v).getAbsolutePath();
                if (FileUtils.isExist(vertShader)) {
                    customfilter.setVertexShader(vertShader);
                }
            }
            // The script is checked with the context-aware FileUtils.isExist, unlike the shaders
            // above.
            if (effectFilterConfig.has("script")) {
                String script = new File(file, effectFilterConfig.optString("script"))
                        .getAbsolutePath();
                if (FileUtils.isExist(context, script)) {
                    customfilter.setScript(script);
                }
            }

            // A nit of 0, or a missing nit, asks for the inputImageTexture slot; any other value
            // leaves it out.
            FilterConfigParser.parseParams(effectFilterConfig, customfilter,
                    file.getAbsolutePath(),
                    effectFilterConfig.optInt("nit") == 0, null);
            {
                TextureResource[] textureResources = customfilter.getTextureResources();
                if (textureResources != null) {
                    for (TextureResource textureResource : textureResources) {
                        if (textureResource.getResourceType() == 2) {
                            inputTexture = true;
                            break;
                        }
                    }
                }

                if (!inputTexture) {
                    ArrayList<TextureResource> genTextures = new ArrayList<>();
                    if (textureResources != null) {
                        Collections.addAll(genTextures, textureResources);
                    }
                    textureResources = new TextureResource[genTextures.size()];
                    genTextures.toArray(textureResources);
                    customfilter.setTextureResources(textureResources);
                }
            }
            int id = registerFilter(context, customfilter);
            animInfo = new AnimationInfo(id, applyScreen, kok, pen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return animInfo;
    }

    /**
     * Registers a 3D animation package: the renderer is handed its config file (the package's
     * config.json, or the file given), which names the model beside it. Null when there is none.
     */
    public static IAnimation register3DAnim(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File config = new File(path).isDirectory() ? new File(path, "config.json") : new File(path);
        int id = AlvaZa.registerCustomFilter(EnhanceVideoEditor.getContext(), config.getAbsolutePath());
        // Only a negative id counts as failure; 0 is accepted as a valid id.
        return id < 0 ? null : new AnimationInfo(id, false);
    }

    /**
     * Accepts either a package directory or a single shader file and returns a TransitionInfo.
     * Null comes back on a bad path, a missing context, a too-new package or a JSON error. Custom
     * transitions get from and to textures unless the config already declares a type 1 texture.
     */
    public static ITransition registerTransition(String localPath) {
        ITransition transition = null;
        int id = 0;
        final Context context = EnhanceVideoEditor.getContext();
        final boolean isLocalExit = !TextUtils.isEmpty(localPath) && FileUtils.isExist(localPath);
        if (null == context || !isLocalExit) {
            Log.e("AlvaZaFilterHelper", "registerTransition: " + localPath + " context:" + context);
            return transition;
        }

        VisualCustomFilter customfilter;
        File file = new File(localPath);
        if (file.isDirectory()) {
            final String transFilterInfo = FileUtils.readTxtFile(new File(file, "config.json"));
            try {
                JSONObjectEx effectFilterConfig = new JSONObjectEx(transFilterInfo);
                int minCoreVer = effectFilterConfig.optInt("minCoreVer", 0);
                if (minCoreVer > AlvaZa.getVersionCode()) {
                    Log.e("AlvaZaFilterHelper",
                            "registerTransition transition: Current version not supported ! localPath:"
                                    + localPath);
                    return transition;
                }
                boolean inputTexture = false;
                // A builtIn name selects a transition shipped with AlvaZa: its type is returned
                // directly and nothing is registered or broadcast.
                String name = effectFilterConfig.optString("builtIn", "");
                if (!TextUtils.isEmpty(name)) {
                    customfilter = new VisualCustomFilter(true, name);
                    return new TransitionInfo(customfilter.getTransition().getType());
                } else {
                    customfilter = new VisualCustomFilter(true);
                    int nVer = effectFilterConfig.optInt("ver", 0);
                    if (nVer >= 2) {
                        customfilter.setName(effectFilterConfig.optString("name", ""));
                    }

                    String f = effectFilterConfig.optString("fragShader");
                    final String fragShader = new File(file, f)
                            .getAbsolutePath();
                    if (FileUtils.isExist(fragShader)) {
                        customfilter.setFragmentShader(fragShader);
                    }

                    final String v = effectFilterConfig.optString("vertShader");
                    if (!TextUtils.isEmpty(v)) {
                        final String vertShader = new File(file,
                                v).getAbsolutePath();
                        if (FileUtils.isExist(vertShader)) {
                            customfilter.setVertexShader(vertShader);
                        }
                    }
                    // Unlike animations, duration is always set here, and it defaults to 0 when
                    // the key is absent.
                    customfilter.setDuration((float) (effectFilterConfig.optDouble("duration", 0)));

                    // Passing false keeps FilterConfigParser from inserting inputImageTexture, so
                    // the only automatic inputs are the from and to slots added below.
                    FilterConfigParser.parseParams(effectFilterConfig, customfilter,
                            file.getAbsolutePath(), false, null);
                    TextureResource[] textureResources = customfilter.getTextureResources();
                    if (textureResources != null) {
                        for (TextureResource textureResource : textureResources) {
                            if (textureResource.getResourceType() == 1) {
                                inputTexture = true;
                                break;
                            }
                        }
                    }

                    // With no type 1 texture, from and to are placed at indices 0 and 1, ahead of
                    // the parsed ones; e.g. parsed [mask] becomes [from, to, mask].
                    if (!inputTexture) {
                        ArrayList<TextureResource> genTextures = new ArrayList<>();
                        genTextures.add(0, new TextureResource("from"));
                        genTextures.add(1, new TextureResource("to"));
                        if (textureResources != null) {
                            Collections.addAll(genTextures, textureResources);
                        }

                        textureResources = new TextureResource[genTextures.size()];
                        genTextures.toArray(textureResources);
                        customfilter.setTextureResources(textureResources);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return transition;
            }
        } else {
            // A plain file is taken as a lone fragment shader: its text, not its path, goes to
            // setFragmentShader, and from and to are the only textures.
            customfilter = new VisualCustomFilter(true);
            customfilter.setFragmentShader(FileUtils.readTxtFile(context, file.getAbsolutePath()));
            customfilter.setTextureResources(new TextureResource[]{
                    new TextureResource("from"), new TextureResource("to")});
        }
        id = registerFilter(context, customfilter);

        return new TransitionInfo(id);
    }

    /**
     * Returns an EffectInfo2 carrying the color, duration and filter id from the package. Null
     * comes back on a bad path, a missing context, a too-new package or a filter group that yields
     * nothing.
     */
    public static IEffect registerEffect(String localPath) {
        EffectInfo2 effectInfo = null;
        final Context context = EnhanceVideoEditor.getContext();
        final boolean isLocalExit = !TextUtils.isEmpty(localPath) && FileUtils.isExist(localPath);
        if (null == context || !isLocalExit) {
            Log.e("AlvaZaFilterHelper", "registerEffect: " + localPath + " context:" + context);
            return effectInfo;
        }

        final String effectFilterInfo = FileUtils.readTxtFile(new File(localPath, "config.json"));
        try {
            JSONObjectEx effectFilterConfig = new JSONObjectEx(effectFilterInfo);
            effectInfo = new EffectInfo2();
            int minCoreVer = effectFilterConfig.optInt("minCoreVer", 0);
            if (minCoreVer > AlvaZa.getVersionCode()) {
                Log.e("AlvaZaFilterHelper",
                        "registerEffect: Current version not supported ! effectFilterInfo:"
                                + effectFilterInfo);
                return null;
            }
            float duration;
            // Only a four-element color array is used here, so parseColor always takes its ARGB
            // branch on this path.
            JSONArray array = effectFilterConfig.optJSONArray("color");
            if (array != null && array.length() == 4) {
                effectInfo.setColor(parseColor(array));
            }
            // -1 stands for an absent duration, so the info keeps its default; a config that
            // literally says -1 is treated the same way.
            duration = (float) (effectFilterConfig.optDouble("duration", -1));
            if (-1f != duration) {
                effectInfo.setDuration(duration);
            }

            String builtIn = effectFilterConfig.optString("builtIn", "");
            if (builtIn.equals("illusion")) {
                // built-in illusion effect id
                effectInfo.setId(65557);
            } else {
                VisualCustomFilter customFilter;
                JSONArray filters;
                int nVer = effectFilterConfig.optInt("ver", 0);
                filters = effectFilterConfig.optJSONArray("effect");
                // Format 2 and later may describe several filters in an effect array, which are
                // built as a group; otherwise the whole config is parsed as one filter.
                if (nVer >= 2 && filters != null) {
                    customFilter = FilterConfigParser.buildFilterGroup(context, filters, false, duration, localPath, null);
                } else {
                    customFilter = new VisualCustomFilter();
                    if (nVer >= 2) {
                        customFilter.setName(effectFilterConfig.optString("name", ""));
                    }
                    FilterConfigParser.parseFilter(context, customFilter, false, effectFilterConfig, localPath, null);
                }
                if (null == customFilter) {
                    return null;
                }
                // The top-level duration is applied again after parsing; the group builder only
                // set it on each member when it was positive.
                if (effectFilterConfig.has("duration"))
                    customFilter.setDuration(duration);
                effectInfo.setId(registerFilter(context, customFilter));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return effectInfo;
    }

    /**
     * Registers with AlvaZa, then dispatches an intent carrying the filter so extra-draw listeners
     * see every registration. The id is returned either way.
     */
    private static int registerFilter(Context context, VisualCustomFilter customFilter) {
        int id = AlvaZa.registerCustomFilter(context, customFilter);
        Intent intent = new Intent("action_register_custom_filter");
        intent.putExtra("_custom_filter", customFilter);
        ExtraDrawDispatcher.getInstance().dispatch(intent);
        return id;
    }

    /**
     * Turns [r, g, b, a] into an ARGB int, with channels from 0 to 255 and alpha as a fraction
     * scaled by 255; e.g. [255, 0, 0, 0.5] gives alpha 127 and full red. Three values give an
     * opaque color, and any other length or a JSON error falls back to Color.GREEN.
     */
    private static int parseColor(JSONArray array) {
        try {
            if (null != array) {
                if (array.length() == 4) {
                    return Color.argb((int) (array.getDouble(3) * 255),
                            (int) array.getDouble(0), (int) array.getDouble(1),
                            (int) array.getDouble(2));
                } else if (array.length() == 3) {
                    return Color.rgb((int) array.getDouble(0),
                            (int) array.getDouble(1), (int) array.getDouble(2));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Color.GREEN;
    }
}
