package com.pelvovik.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovik.model.FrameInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.TimeArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sticker and bubble styles: reading and writing a pack's config.json into a {@link StyleInfo},
 * and the size of the preview the styles are laid out in.
 *
 * <p>config.json: {@code ver}, {@code name} (base name of the frame files), {@code width},
 * {@code height}, {@code centerX}, {@code centerY}, {@code rectW} (default width scale),
 * {@code apng}/{@code mp4}/{@code webm} (1 when the frames are that kind of file),
 * {@code frameArray} [{time (ms), pic (index: file name+index+".png")}], {@code timeArray}
 * [{beginTime, endTime} ms], {@code duration} (ms of one pass), {@code frameDuration},
 * {@code filter} ("pixelate"/"blur") and {@code filterPng}, and for bubbles {@code text}
 * (hint), {@code textColor} ("#rrggbb"), {@code textRect} [l, t, r, b] (0..1),
 * {@code vertical}; {@code music} [file names] for sounds.
 */
public class CommonStyleUtils {

    private static final String TAG = "CommonStyleUtils";

    /** Kind of style: a plain one, or a special (downloaded sticker) one. */
    public enum STYPE {
        normal, special
    }

    /** Reference size styles are laid out against (a 720x1280 portrait frame). */
    public static final int defaultWidth = 720;
    public static final int defaultHeight = 1280;

    /** Default subtitle text size. */
    public static final float DEFAULT_TEXT_SIZE = 22f;

    /** Size of the preview the styles are laid out in (set by the screens when it is measured). */
    public static double previewWidth = defaultWidth;
    public static double previewHeight = defaultHeight;
    /** The same size under the names the older screens read. */
    public static double screenWidth = defaultWidth;
    public static double screenHeight = defaultHeight;
    public static double workspaceWidth = defaultWidth;
    public static double workspaceHeight = defaultHeight;

    private CommonStyleUtils() {
    }

    /** Records the preview's size; sizes of 0 or less are ignored. */
    public static void setPreviewSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        previewWidth = screenWidth = workspaceWidth = width;
        previewHeight = screenHeight = workspaceHeight = height;
    }

    public static void apply(int width, int height) {
        setPreviewSize(width, height);
    }

    public static void applyStyle(int width, int height) {
        setPreviewSize(width, height);
    }

    public static void initSize(int width, int height) {
        setPreviewSize(width, height);
    }

    public static void setCanvasSize(int width, int height) {
        setPreviewSize(width, height);
    }

    /**
     * Reads a pack's config into the style. {@code config} is config.json or the folder that
     * holds it; the frame files are looked for beside it. Returns false when there is no config
     * or it cannot be read (the style is then left as it was).
     */
    public static boolean loadConfig(File config, StyleInfo info) {
        if (config == null || info == null) {
            return false;
        }
        File file = config.isDirectory() ? new File(config, "config.json") : config;
        if (!file.exists()) {
            File inner = new File(file.getParentFile(), "file/config.json");
            if (config.isDirectory() && new File(config, "file/config.json").exists()) {
                file = new File(config, "file/config.json");
            } else if (inner.exists()) {
                file = inner;
            } else {
                return false;
            }
        }
        String text = readText(file);
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            parse(new JSONObject(text), file.getParentFile(), info);
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "loadConfig: " + file + ": " + e.getMessage());
            return false;
        }
    }

    public static boolean loadFromFolder(File folder, StyleInfo info) {
        return loadConfig(folder, info);
    }

    public static boolean loadStyleConfig(File config, StyleInfo info) {
        return loadConfig(config, info);
    }

    public static boolean loadStyleFromDir(File folder, StyleInfo info) {
        return loadConfig(folder, info);
    }

    public static boolean parseConfig(File config, StyleInfo info) {
        return loadConfig(config, info);
    }

    public static boolean parseStyleFile(File config, StyleInfo info) {
        return loadConfig(config, info);
    }

    /**
     * Reads the config into the style as {@link #loadConfig} does and writes it back in the
     * current form (ver 2, every field present). When there is no config yet one is written from
     * the style.
     */
    public static boolean saveConfig(File config, StyleInfo info) {
        if (config == null || info == null) {
            return false;
        }
        File file = config.isDirectory() ? new File(config, "config.json") : config;
        boolean loaded = loadConfig(file, info);
        if (!loaded && file.exists()) {
            // An unreadable config is left for the user to see rather than overwritten.
            return false;
        }
        try {
            return writeText(file, toJson(info, file.getParentFile()).toString());
        } catch (JSONException e) {
            Log.e(TAG, "saveConfig: " + e.getMessage());
            return false;
        }
    }

    public static boolean writeStyleConfig(File config, StyleInfo info) {
        return saveConfig(config, info);
    }

    /** Whether the two sticker lists hold equal stickers in the same order. */
    public static boolean isSame(List<?> list, List<StickerInfo> other) {
        return isSameList(list, other);
    }

    /** Whether the two lists hold equal items in the same order (null counts as empty). */
    public static boolean isSameList(List<?> list, List<?> other) {
        int a = list == null ? 0 : list.size();
        int b = other == null ? 0 : other.size();
        if (a != b) {
            return false;
        }
        for (int i = 0; i < a; i++) {
            Object x = list.get(i);
            Object y = other.get(i);
            if (x == null ? y != null : !x.equals(y)) {
                return false;
            }
        }
        return true;
    }

    private static void parse(JSONObject json, File dir, StyleInfo info) throws JSONException {
        String name = json.optString("name", "");
        info.w = info.srcWidth = json.optInt("width", info.srcWidth);
        info.h = info.srcHeight = json.optInt("height", info.srcHeight);
        info.centerxy = new float[]{(float) json.optDouble("centerX", 0.5), (float) json.optDouble("centerY", 0.5)};
        if (json.has("rectW")) {
            info.setSizeW((float) json.optDouble("rectW", 0));
        }
        info.rotateAngle = (float) json.optDouble("rotate", 0);
        info.vertical = json.optInt("vertical", 0) == 1 || json.optBoolean("vertical", false);
        if (json.optInt("apng", 0) == 1) {
            info.fileType = 3;
        } else if (json.optInt("webm", 0) == 1) {
            info.fileType = 2;
        } else if (json.optInt("mp4", 0) == 1) {
            info.fileType = 1;
        } else {
            info.fileType = 0;
        }

        info.frameArray.clear();
        if (info.fileType == 1 || info.fileType == 2) {
            String suffix = info.fileType == 2 ? ".webm" : ".mp4";
            File video = new File(dir, name + "0" + suffix);
            if (!video.exists()) {
                video = new File(dir, name + suffix);
            }
            putFrame(info, 0, video.getAbsolutePath());
        } else if (info.fileType == 3) {
            File apng = new File(dir, name + ".apng");
            if (!apng.exists()) {
                apng = new File(dir, name + ".png");
            }
            putFrame(info, 0, apng.getAbsolutePath());
        } else {
            JSONArray frames = json.optJSONArray("frameArray");
            if (frames != null) {
                for (int i = 0; i < frames.length(); i++) {
                    JSONObject frame = frames.getJSONObject(i);
                    String pic = frame.optString("pic", String.valueOf(i));
                    File picFile = new File(dir, name + pic + ".png");
                    if (pic.startsWith(File.separator)) {
                        picFile = new File(pic);
                    } else if (!picFile.exists() && new File(dir, pic).exists()) {
                        picFile = new File(dir, pic);
                    }
                    putFrame(info, frame.optInt("time", i * 100), picFile.getAbsolutePath());
                }
            }
        }
        info.type = info.frameArray.size() > 1 || info.fileType != 0 ? 1 : 0;

        int lastTime = info.frameArray.size() > 0 ? info.frameArray.keyAt(info.frameArray.size() - 1) : 0;
        info.setFrameDuration(json.optInt("frameDuration", 0));
        int step = info.frameArray.size() > 1 ? lastTime / (info.frameArray.size() - 1) : 100;
        info.du = json.optInt("duration", info.frameArray.size() > 1 ? lastTime + step : Math.max(info.du, 200));

        info.timeArrays.clear();
        JSONArray times = json.optJSONArray("timeArray");
        if (times != null) {
            for (int i = 0; i < times.length(); i++) {
                JSONObject t = times.getJSONObject(i);
                info.timeArrays.add(new TimeArray(t.optInt("beginTime"), t.optInt("endTime")));
            }
        }
        if (info.timeArrays.isEmpty()) {
            info.timeArrays.add(new TimeArray(0, info.du));
        }

        info.filter = json.has("filter") ? json.optString("filter") : null;
        String filterPng = json.optString("filterPng", "");
        info.filterPng = TextUtils.isEmpty(filterPng) ? null : new File(dir, filterPng).getAbsolutePath();

        if (json.has("text")) {
            info.setHint(json.optString("text"));
        }
        String color = json.optString("textColor", "");
        if (!TextUtils.isEmpty(color)) {
            try {
                info.setTextDefaultColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "bad textColor " + color);
            }
        }
        JSONArray rect = json.optJSONArray("textRect");
        if (rect != null && rect.length() == 4) {
            info.getTextRect().set((float) rect.getDouble(0), (float) rect.getDouble(1),
                    (float) rect.getDouble(2), (float) rect.getDouble(3));
        }
        info.getMusicList().clear();
        JSONArray music = json.optJSONArray("music");
        if (music != null) {
            for (int i = 0; i < music.length(); i++) {
                File f = new File(dir, music.getString(i));
                if (f.exists()) {
                    info.getMusicList().add(f.getAbsolutePath());
                }
            }
        }
        if (TextUtils.isEmpty(info.mlocalpath)) {
            info.mlocalpath = dir.getAbsolutePath();
        }
    }

    private static void putFrame(StyleInfo info, int time, String path) {
        FrameInfo frame = new FrameInfo();
        frame.time = time;
        frame.pic = path;
        info.frameArray.put(time, frame);
    }

    private static JSONObject toJson(StyleInfo info, File dir) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ver", 2);
        json.put("width", info.srcWidth);
        json.put("height", info.srcHeight);
        json.put("centerX", info.centerxy[0]);
        json.put("centerY", info.centerxy[1]);
        if (info.isSetSizeW()) {
            json.put("rectW", info.disf);
        }
        if (info.rotateAngle != 0) {
            json.put("rotate", info.rotateAngle);
        }
        json.put("vertical", info.vertical ? 1 : 0);
        if (info.fileType == 3) {
            json.put("apng", 1);
        } else if (info.fileType == 2) {
            json.put("webm", 1);
        } else if (info.fileType == 1) {
            json.put("mp4", 1);
        }
        // Frames are written by file name (relative to the folder) so the pack can move; a video
        // or animated image is written by its base name.
        String baseName = "";
        if (info.fileType != 0 && info.frameArray.size() > 0) {
            String pic = relative(dir, info.frameArray.valueAt(0).pic);
            int dot = pic.lastIndexOf('.');
            baseName = dot > pic.lastIndexOf(File.separatorChar) ? pic.substring(0, dot) : pic;
        }
        json.put("name", baseName);
        JSONArray frames = new JSONArray();
        for (int i = 0; i < info.frameArray.size(); i++) {
            FrameInfo frame = info.frameArray.valueAt(i);
            JSONObject o = new JSONObject();
            o.put("time", frame.time);
            o.put("pic", relative(dir, frame.pic));
            frames.put(o);
        }
        json.put("frameArray", frames);
        JSONArray times = new JSONArray();
        for (TimeArray t : info.timeArrays) {
            JSONObject o = new JSONObject();
            o.put("beginTime", t.getBegin());
            o.put("endTime", t.getEnd());
            times.put(o);
        }
        json.put("timeArray", times);
        json.put("duration", info.du);
        json.put("frameDuration", info.getFrameDuration());
        if (!TextUtils.isEmpty(info.filter)) {
            json.put("filter", info.filter);
            json.put("filterPng", relative(dir, info.filterPng));
        }
        json.put("text", info.getHint());
        json.put("textColor", String.format("#%06X", 0xFFFFFF & info.getTextDefaultColor()));
        JSONArray rect = new JSONArray();
        rect.put(info.getTextRect().left).put(info.getTextRect().top)
                .put(info.getTextRect().right).put(info.getTextRect().bottom);
        json.put("textRect", rect);
        JSONArray music = new JSONArray();
        for (String m : info.getMusicList()) {
            music.put(relative(dir, m));
        }
        json.put("music", music);
        return json;
    }

    private static String relative(File dir, String path) {
        if (path == null) {
            return "";
        }
        String base = dir == null ? null : dir.getAbsolutePath() + File.separator;
        return base != null && path.startsWith(base) ? path.substring(base.length()) : path;
    }

    private static String readText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[(int) file.length()];
            int off = 0;
            while (off < buf.length) {
                int n = in.read(buf, off, buf.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(buf, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean writeText(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
