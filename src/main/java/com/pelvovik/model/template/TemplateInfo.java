package com.pelvovik.model.template;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvovik.gson.Gson;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.model.template.bean.TemplateDoodleInfo;
import com.pelvovik.model.template.bean.TemplateEffect;
import com.pelvovik.model.template.bean.TemplateFilter;
import com.pelvovik.model.template.bean.TemplateMosaics;
import com.pelvovik.model.template.bean.TemplateMusics;
import com.pelvovik.model.template.bean.TemplateOverlay;
import com.pelvovik.model.template.bean.TemplateParticle;
import com.pelvovik.model.template.bean.TemplateScenes;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A template (or a draft packed as one) in its folder: config.json holds the heading
 * ({@link TemplateBase}), the project and the media a user may put in place of the template's own.
 * Writing copies every file the project names into the folder's media folder and keeps its name
 * there relative to the folder, so the folder can be zipped, moved and read back elsewhere.
 */
public class TemplateInfo {
    public static final String CONFIG = "config.json";
    private static final String MEDIA_DIR = "media";
    /** A file name relative to the template folder. */
    private static final String RELATIVE = "template:";

    private static final String KEY_VER = "ver";
    private static final String KEY_BASE = "base";
    private static final String KEY_DRAFT = "draft";
    private static final String KEY_REVERSE = "reverse";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_SHORT_VIDEO = "shortVideo";
    private static final String KEY_REPLACE = "replace";
    /** The project's own folder: not part of a template. */
    private static final String KEY_BASE_PATH = "basePath";

    private int ver;
    private final TemplateBase base = new TemplateBase();
    private boolean draft;
    private boolean reverse;
    private float duration;
    private String path;
    private ShortVideoInfoImp shortVideo;
    private final ArrayList<ReplaceMedia> replaceList = new ArrayList<>();
    /* A theme package's items, each list under its key in config.json (ThemeManager lays them
     * over the scenes the theme is put on). */
    private final ArrayList<TemplateScenes> scenesList = new ArrayList<>();
    private final ArrayList<TemplateOverlay> overlayList = new ArrayList<>();
    private final ArrayList<TemplateFilter> filterList = new ArrayList<>();
    private final ArrayList<TemplateEffect> effectList = new ArrayList<>();
    private final ArrayList<TemplateWordExt> wordExtList = new ArrayList<>();
    private final ArrayList<TemplateSticker> stickerList = new ArrayList<>();
    private final ArrayList<TemplateParticle> particleList = new ArrayList<>();
    private final ArrayList<TemplateDoodleInfo> doodleList = new ArrayList<>();
    private final ArrayList<TemplateMosaics> mosaicsList = new ArrayList<>();
    private final ArrayList<TemplateMusics> musicsList = new ArrayList<>();

    /**
     * A template to read ({@link #readInfo(String)}).
     */
    public TemplateInfo() {
    }

    /**
     * A template to write ({@link #writeInfo()}).
     *
     * @param ver the version of its config
     */
    public TemplateInfo(int ver) {
        this.ver = ver;
    }

    public TemplateBase getBase() {
        return base;
    }

    /**
     * The project the template is made of; its length and creation time go to the template too.
     */
    public void setShortVideo(ShortVideoInfoImp shortVideo) {
        this.shortVideo = shortVideo;
        if (shortVideo != null) {
            duration = shortVideo.getDuration();
            base.mCreateTime = shortVideo.getCreateTime();
        }
    }

    public ShortVideoInfoImp getShortInfoImp() {
        return shortVideo;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public boolean isDraft() {
        return draft;
    }

    /**
     * Whether the reversed copies of the media go with the template (else their names are dropped
     * and the editor makes them again).
     */
    public void enabledReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setReplaceList(ArrayList<ReplaceMedia> list) {
        replaceList.clear();
        if (list != null) {
            replaceList.addAll(list);
        }
    }

    /**
     * The media a user may put in place of the template's own. The counts of pictures, videos
     * and texts asked for go to the heading.
     *
     * @param all true for every slot, false for those a user may fill (not locked)
     */
    public ArrayList<ReplaceMedia> getReplace(boolean all) {
        ArrayList<ReplaceMedia> list = new ArrayList<>();
        int pictures = 0, videos = 0, texts = 0;
        for (ReplaceMedia media : replaceList) {
            if (!media.isLocking()) {
                if (media.getMediaType() == ReplaceType.TypeWord || media.getMediaType() == ReplaceType.TypeTitle) {
                    texts++;
                } else if (media.getLockingType() == LockingType.LockingVideo
                        || media.getLockingType() == LockingType.LockingNone_video) {
                    videos++;
                } else {
                    pictures++;
                }
            }
            if (all || !media.isLocking()) {
                list.add(media);
            }
        }
        base.mPictureNeed = pictures;
        base.mVideoNeed = videos;
        base.mTextNeed = texts;
        return list;
    }

    /**
     * @return the template folder
     */
    public String getPath() {
        return path;
    }

    public void setLocalPath(String path) {
        this.path = path;
    }

    /**
     * @return the template's length in seconds
     */
    public float getDuration() {
        return duration;
    }

    public int getWidth() {
        return base.mWidth;
    }

    public int getHeight() {
        return base.mHeight;
    }

    /**
     * Puts the template on another project: the given one, with the slots read from a config
     * (the json itself or a config file or folder; empty keeps the slots).
     */
    public void reset(String config, ShortVideoInfoImp info) {
        if (!TextUtils.isEmpty(config)) {
            String json = config;
            String folder = path;
            if (!config.trim().startsWith("{")) {
                File file = configFile(config);
                folder = file.getParent();
                json = FileUtils.readTxtFile(file);
            }
            try {
                readReplace(new JSONObject(json), folder);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setShortVideo(info);
    }

    /**
     * Reads the template in a folder (or from its config file).
     *
     * @return false when there is no config or it is not a template's
     */
    public boolean readInfo(String config) {
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        File file = configFile(config);
        String json = FileUtils.readTxtFile(file);
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (!base.readJson(object.optJSONObject(KEY_BASE))) {
                return false;
            }
            String folder = file.getParent();
            path = folder;
            ver = object.optInt(KEY_VER);
            draft = object.optBoolean(KEY_DRAFT);
            reverse = object.optBoolean(KEY_REVERSE);
            duration = (float) object.optDouble(KEY_DURATION, 0);
            JSONObject project = object.optJSONObject(KEY_SHORT_VIDEO);
            if (project != null) {
                shortVideo = ShortVideoInfoImp.toShortVideo(resolve(project, folder).toString());
            }
            readReplace(object, folder);
            readThemeLists(object, folder);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the template into its folder (a new one under the template folder when none is
     * set): the files the project names are copied in, then config.json and the project's cover.
     *
     * @return null when written, else what went wrong
     */
    public String writeInfo() {
        if (shortVideo == null) {
            return "no project";
        }
        if (TextUtils.isEmpty(path)) {
            path = StoragePaths.joinPath(StoragePaths.getTemplateDownloadDir(), String.valueOf(TimeUtils.uniqueId()));
        }
        File folder = new File(path);
        StoragePaths.ensureDir(new File(folder, MEDIA_DIR));
        if (!folder.isDirectory()) {
            return "cannot make " + path;
        }
        Map<String, String> copied = new HashMap<>();
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_VER, ver);
            object.put(KEY_DRAFT, draft);
            object.put(KEY_REVERSE, reverse);
            object.put(KEY_DURATION, duration);
            JSONObject project = new JSONObject(shortVideo.toGSONString());
            project.remove(KEY_BASE_PATH);
            object.put(KEY_SHORT_VIDEO, relocate(project, folder, copied));
            String replace = Gson.getInstance().getGson().toJson(replaceList);
            object.put(KEY_REPLACE, relocate(new JSONArray(replace), folder, copied));
            String cover = shortVideo.getCover();
            if (!TextUtils.isEmpty(cover) && new File(cover).isFile()) {
                String coverPath = base.getCoverPath(path);
                if (!new File(coverPath).equals(new File(cover))) {
                    FileUtils.syncCopyFile(new File(cover), new File(coverPath), null);
                }
            }
            object.put(KEY_BASE, base.toJson());
        } catch (JSONException e) {
            return "config error " + e.getMessage();
        }
        if (!FileUtils.writeText2File(object.toString(), new File(folder, CONFIG))) {
            return "cannot write " + CONFIG;
        }
        return null;
    }

    private interface BeanReader<T> {
        /** @return the item, or null when the json is not one */
        T read(JSONObject json);
    }

    private static <T> void readList(JSONObject object, String key, String folder, ArrayList<T> list,
                                     BeanReader<T> reader) throws JSONException {
        list.clear();
        JSONArray array = object.optJSONArray(key);
        if (array == null) {
            return;
        }
        resolve(array, folder);
        for (int i = 0; i < array.length(); i++) {
            T bean = reader.read(array.optJSONObject(i));
            if (bean != null) {
                list.add(bean);
            }
        }
    }

    private void readThemeLists(JSONObject o, String folder) throws JSONException {
        readList(o, "scenes", folder, scenesList, j -> { TemplateScenes b = new TemplateScenes(); return b.readJson(j) ? b : null; });
        readList(o, "overlays", folder, overlayList, j -> { TemplateOverlay b = new TemplateOverlay(); return b.readJson(j) ? b : null; });
        readList(o, "filters", folder, filterList, j -> { TemplateFilter b = new TemplateFilter(); return b.readJson(j) ? b : null; });
        readList(o, "effects", folder, effectList, j -> { TemplateEffect b = new TemplateEffect(); return b.readJson(j) ? b : null; });
        readList(o, "wordExts", folder, wordExtList, j -> { TemplateWordExt b = new TemplateWordExt(); return b.readJson(j) ? b : null; });
        readList(o, "stickers", folder, stickerList, j -> { TemplateSticker b = new TemplateSticker(); return b.readJson(j) ? b : null; });
        readList(o, "particles", folder, particleList, j -> { TemplateParticle b = new TemplateParticle(); return b.readJson(j) ? b : null; });
        readList(o, "doodles", folder, doodleList, j -> { TemplateDoodleInfo b = new TemplateDoodleInfo(); return b.readJson(j) ? b : null; });
        readList(o, "mosaics", folder, mosaicsList, j -> { TemplateMosaics b = new TemplateMosaics(); return b.readJson(j) ? b : null; });
        readList(o, "musics", folder, musicsList, j -> { TemplateMusics b = new TemplateMusics(); return b.readJson(j) ? b : null; });
    }

    public ArrayList<TemplateScenes> getScenesList() {
        return scenesList;
    }

    public ArrayList<TemplateOverlay> getOverlayList() {
        return overlayList;
    }

    public ArrayList<TemplateFilter> getFilterList() {
        return filterList;
    }

    public ArrayList<TemplateEffect> getEffectList() {
        return effectList;
    }

    public ArrayList<TemplateWordExt> getWordExtList() {
        return wordExtList;
    }

    public ArrayList<TemplateSticker> getStickerList() {
        return stickerList;
    }

    public ArrayList<TemplateParticle> getParticleList() {
        return particleList;
    }

    public ArrayList<TemplateDoodleInfo> getDoodleNewList() {
        return doodleList;
    }

    public ArrayList<TemplateMosaics> getMosaicsList() {
        return mosaicsList;
    }

    public ArrayList<TemplateMusics> getMusicsList() {
        return musicsList;
    }

    /**
     * @return copies of the effects the template's project holds (none without a project)
     */
    public ArrayList<ExtEffectInfo> recoverEffect() {
        ArrayList<ExtEffectInfo> list = new ArrayList<>();
        if (shortVideo != null && shortVideo.getEffectInfos() != null) {
            for (ExtEffectInfo info : shortVideo.getEffectInfos()) {
                list.add(new ExtEffectInfo(info));
            }
        }
        return list;
    }

    private void readReplace(JSONObject object, String folder) throws JSONException {
        JSONArray array = object.optJSONArray(KEY_REPLACE);
        replaceList.clear();
        if (array != null) {
            ArrayList<ReplaceMedia> list = Gson.getInstance().getGson().fromJson(resolve(array, folder).toString(),
                    new TypeToken<ArrayList<ReplaceMedia>>() {
                    }.getType());
            if (list != null) {
                replaceList.addAll(list);
            }
        }
    }

    private static File configFile(String config) {
        File file = new File(config);
        return file.isDirectory() ? new File(file, CONFIG) : file;
    }

    /**
     * Copies each file a value names into the template's media folder and names it there.
     */
    private Object relocate(Object value, File folder, Map<String, String> copied) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            ArrayList<String> names = new ArrayList<>();
            while (keys.hasNext()) {
                names.add(keys.next());
            }
            for (String key : names) {
                if (!reverse && key.toLowerCase().contains(KEY_REVERSE) && object.opt(key) instanceof String) {
                    object.put(key, "");
                } else {
                    object.put(key, relocate(object.get(key), folder, copied));
                }
            }
            return object;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, relocate(array.get(i), folder, copied));
            }
            return array;
        } else if (value instanceof String) {
            String text = (String) value;
            if (!text.startsWith("/")) {
                return text;
            }
            File file = new File(text);
            if (!file.isFile()) {
                return text;
            }
            String name = copied.get(text);
            if (name == null) {
                String canonical = StoragePaths.toCanonicalPath(file);
                String root = StoragePaths.toCanonicalPath(folder);
                if (canonical != null && root != null && canonical.startsWith(root + File.separator)) {
                    name = canonical.substring(root.length() + 1);
                } else {
                    name = MEDIA_DIR + File.separator + copied.size() + "_" + file.getName();
                    FileUtils.syncCopyFile(file, new File(folder, name), null);
                }
                copied.put(text, name);
            }
            return RELATIVE + name;
        }
        return value;
    }

    /**
     * Names the template's files by their place in the folder it was read from.
     */
    private static Object resolve(Object value, String folder) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            ArrayList<String> names = new ArrayList<>();
            while (keys.hasNext()) {
                names.add(keys.next());
            }
            for (String key : names) {
                object.put(key, resolve(object.get(key), folder));
            }
            return object;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, resolve(array.get(i), folder));
            }
            return array;
        } else if (value instanceof String && ((String) value).startsWith(RELATIVE)) {
            String joined = StoragePaths.joinPath(folder, ((String) value).substring(RELATIVE.length()));
            String canonical = joined == null ? null : StoragePaths.toCanonicalPath(new File(joined));
            String root = folder == null ? null : StoragePaths.toCanonicalPath(new File(folder));
            if (canonical == null || root == null || !canonical.startsWith(root + File.separator)) {
                return "";
            }
            return joined;
        }
        return value;
    }
}
