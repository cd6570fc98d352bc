package com.dalrivio.publik.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.PreProcessInfo;
import com.dalrivio.publik.model.particle.AETextLayerInfo;
import com.dalrivio.publik.model.particle.BackgroundMedia;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an AE template: a zip (unpacked under the AE folder, in a folder named after it) or an
 * unpacked folder, holding a config.json that names its parts. Paths are relative to the folder,
 * times are seconds:
 * <pre>
 * {
 *   "data": "data.json",                      the AE (Lottie) file AEFragmentUtils loads; required
 *   "width": 720, "height": 1280,             the template's picture size
 *   "video": 1, "picture": 2, "text": 1,      how many videos, pictures and texts it takes
 *   "music": {"fileName": "music.mp3", "begintime": 0, "duration": 0},
 *   "background": [{"fileName": "bg.mp4", "begintime": 0, "duration": 0}],
 *   "effects": [{"fileName": "light.mp4", "filter": "screen" | "chroma" | "mask",
 *                "begintime": 0, "duration": 0, "repeat": 1, "color": "#00ff00"}],
 *   "process": [{"filterEx": "Segment", "fileFrom": "layer name", "fileTo": "layer name"}],
 *   "texts": [{"name": "ReplaceableText1", "text": "…", "ttf": "font.ttf",
 *              "width": 600, "height": 200, "color": "#ffffff"}]
 * }
 * </pre>
 * A duration of 0 or less keeps a clip's own length.
 */
public class AETemplateUtils {
    public static final String CONFIG = "config.json";

    private AETemplateUtils() {
    }

    /**
     * @param path the template's zip or folder
     * @throws IOException   when the zip cannot be unpacked or holds no config.json
     * @throws JSONException when config.json is not valid or names no AE data file
     */
    public static AETemplateInfo parseAE(String path) throws IOException, JSONException {
        File dir = templateDir(new File(path));
        File config = new File(dir, CONFIG);
        if (!config.isFile()) {
            throw new FileNotFoundException(config.getAbsolutePath());
        }
        JSONObject root = new JSONObject(FileUtils.readTxtFile(config));
        AETemplateInfo info = new AETemplateInfo();
        info.setDataPath(new File(dir, root.getString("data")).getAbsolutePath());
        info.setCoverSize(root.optInt("width"), root.optInt("height"));
        info.setMediaNum(root.optInt("video"), root.optInt("picture"), root.optInt("text"));
        info.setSwDecode(root.optInt("swDecode") == 1);

        JSONObject music = root.optJSONObject("music");
        if (music != null && !TextUtils.isEmpty(music.optString("fileName"))) {
            Music m = VirtualVideo.createMusic(new File(dir, music.optString("fileName")).getAbsolutePath());
            float begin = (float) music.optDouble("begintime", 0);
            float duration = (float) music.optDouble("duration", 0);
            if (duration > 0) {
                m.setTimelineRange(begin, begin + duration);
            }
            info.setMusic(m);
        }

        List<BackgroundMedia> backgrounds = new ArrayList<>();
        JSONArray array = root.optJSONArray("background");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            backgrounds.add(new BackgroundMedia(new File(dir, item.getString("fileName")).getAbsolutePath(),
                    (float) item.optDouble("begintime", 0), (float) item.optDouble("duration", 0)));
        }
        info.setBackground(backgrounds);

        List<BlendEffectObject> blends = new ArrayList<>();
        array = root.optJSONArray("effects");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            BlendEffectObject blend = new BlendEffectObject(new File(dir, item.getString("fileName")).getAbsolutePath(),
                    BlendEffectObject.EffectObjectType.valueOf(item.optString("filter", "screen").toUpperCase()));
            float begin = (float) item.optDouble("begintime", 0);
            float duration = (float) item.optDouble("duration", 0);
            if (duration > 0) {
                blend.setTimelineRange(begin, begin + duration);
            }
            blend.setRepeat(item.optInt("repeat") == 1);
            if (item.has("color")) {
                blend.setChromaColor(Color.parseColor(item.getString("color")));
            }
            blends.add(blend);
        }
        info.setBlendEffectObject(blends);

        List<PreProcessInfo> process = new ArrayList<>();
        array = root.optJSONArray("process");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            process.add(new PreProcessInfo(item.optString("filterEx"), item.optString("fileFrom"), item.optString("fileTo")));
        }
        info.setProcessInfoList(process);

        List<AETextLayerInfo> texts = new ArrayList<>();
        array = root.optJSONArray("texts");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String ttf = item.optString("ttf");
            texts.add(new AETextLayerInfo(item.getString("name"), item.optString("text"),
                    TextUtils.isEmpty(ttf) ? null : new File(dir, ttf).getAbsolutePath(),
                    item.optInt("width"), item.optInt("height"),
                    Color.parseColor(item.optString("color", "#ffffff"))));
        }
        info.setTextLayers(texts);
        return info;
    }

    /**
     * The folder holding the template's files: the folder itself, or where the zip unpacks.
     */
    private static File templateDir(File src) throws IOException {
        if (src.isDirectory()) {
            return src;
        }
        if (!src.isFile()) {
            throw new FileNotFoundException(src.getAbsolutePath());
        }
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        String aeDir = PathManager.getAeDir();
        File dst = new File(TextUtils.isEmpty(aeDir) ? src.getParent() : aeDir, dot > 0 ? name.substring(0, dot) : name + "_ae");
        String unzipped = FileUtils.unzip(src.getAbsolutePath(), dst.getAbsolutePath());
        return TextUtils.isEmpty(unzipped) ? dst : new File(unzipped);
    }

    /**
     * The layer with this name, or whose file has this name; null when none has.
     */
    public static AEFragmentInfo.LayerInfo getLayer(List<AEFragmentInfo.LayerInfo> layers, String name) {
        if (layers == null || TextUtils.isEmpty(name)) {
            return null;
        }
        for (AEFragmentInfo.LayerInfo layer : layers) {
            if (name.equals(layer.getName())
                    || (layer.getPath() != null && name.equals(new File(layer.getPath()).getName()))) {
                return layer;
            }
        }
        return null;
    }
}
