/*
 * Holds one editor project as a draft: its scenes, sound lists, overlay lists, layer order,
 * settings and cloud-backup marks, and keeps it in a folder as config.json. Gson turns the whole
 * object into json (toGSONString) and back (toShortVideo). Every read path ends in fixAfterRead,
 * which puts an empty list in place of any list the json set to null and turns clip tags that come
 * back as text into VideoOb objects. Parcelling rides on the same json, with the id written after
 * it, so both sides must keep that order. The folder is made on demand, written, rewritten from
 * the json the draft was read from, measured and deleted here. restoreData hands the engine what
 * the items need, once per object.
 */
package com.pelvovik.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.gson.Gson;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.utils.ParcelableUtils2;
import com.pelvovik.utils.ShortVideoRestorer;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A draft of the editor: everything of the project (scenes, tracks, overlays, settings) and
 * where it is kept. A draft is a folder holding "config.json" (this object as json) and the
 * files the project uses.
 */
public class ShortVideoInfoImp implements IShortVideoInfo, Parcelable {
    /** Version of the draft files: drafts of this version are their folder's config.json. */
    public static final int DRAFT_VER = 2;
    /** Version of the json. */
    public static final int JSON_VER = 16;
    /**
     * The one file name inside basePath that saveToGSONConfig writes the draft to and
     * reset2Snapshot writes the kept json back to.
     */
    private static final String CONFIG = "config.json";

    private int id;
    /**
     * Starts at DRAFT_VER for a new draft; a read draft keeps whatever its json carried.
     */
    private int ver = DRAFT_VER;
    /**
     * Set to JSON_VER on every toGSONString, so a draft read with a lower value reports isUpgrade
     * true until it is written again.
     */
    private int jsonVer = JSON_VER;
    private String name;
    private long createTime;
    private long updateTime;
    /** Seconds. */
    private float duration;
    private String cover;
    /**
     * The draft folder; empty until saveToGSONConfig(true), moveToDraft or readDraftJson sets one.
     */
    private String basePath;
    /**
     * The folder's size as measured at the last calculateDraftSize or setDraftSize call; writing
     * config.json does not update it.
     */
    private long draftSize;
    private UIConfiguration uiConfiguration;
    private ExportConfiguration exportConfiguration;

    /**
     * The lists start empty so a new draft's getters never hand back null; json may still set one
     * to null, which fixAfterRead undoes.
     */
    private ArrayList<Scene> sceneList = new ArrayList<>();
    private ArrayList<SoundInfo> musicInfos = new ArrayList<>();
    private ArrayList<SoundInfo> soundInfos = new ArrayList<>();
    private ArrayList<SoundInfo> audioInfoList = new ArrayList<>();
    private ArrayList<SoundInfo> fictitiousCvInfos = new ArrayList<>();
    private ArrayList<WordInfoExt> wordInfoList = new ArrayList<>();
    private ArrayList<WordInfo> wordList = new ArrayList<>();
    private ArrayList<WordTemplateInfo> wordTemplateList = new ArrayList<>();
    private ArrayList<StickerInfo> stickerList = new ArrayList<>();
    private ArrayList<GraffitiInfo> graffitiList = new ArrayList<>();
    private ArrayList<MOInfo> moInfos = new ArrayList<>();
    private ArrayList<DoodleInfo> doodleList = new ArrayList<>();
    private ArrayList<ParticleInfo> particleList = new ArrayList<>();
    private ArrayList<FilterInfo> filterInfos = new ArrayList<>();
    /**
     * Public, and also reached through getEffectInfos and setEffectInfos, which work on this same
     * field.
     */
    public ArrayList<ExtEffectInfo> mExtEffectInfos = new ArrayList<>();
    private ArrayList<CollageInfo> collageInfos = new ArrayList<>();
    /**
     * The layer order over the video, bottom first, kept by PipSortList's rules for tracks and
     * moves.
     */
    private PipSortList pipList = new PipSortList();
    private CollageInfo watermark;
    private WordInfo endingText;
    private CaptionLiteObject coverCaption;
    private MediaCoverInfo coverInfo;
    private ThemeData themeInfo;
    private RulerInfo rulerInfo;

    private int bgColor;
    private float proportion;
    private float previousAsp;
    /**
     * The clips' own volume, 0..500 per getFactor; readDraftJson keeps this 100 when the old json
     * has no "factor".
     */
    private int factor = 100;
    private boolean mute;
    private boolean mediaMute;
    private float musicPitch = 0.5f;
    private int soundEffectId;
    private int previewWidth;
    private int previewHeight;
    private int extDraftType;
    private boolean template;
    private boolean ending;

    private boolean backup;
    private String backupPath;
    private String backupTitle;
    private String ubid;
    private String backupFile;
    private boolean upload;
    private boolean backupRecover;
    private boolean afreshApply;

    /**
     * Both are transient, so Gson leaves them out of the json and thus of the parcel: a draft read
     * back or unparcelled starts unrestored and with no snapshot.
     */
    private transient boolean restored;
    private transient String snapshot;

    public ShortVideoInfoImp() {
        // A new draft starts with equal create and update times, in milliseconds since 1970.
        createTime = System.currentTimeMillis();
        updateTime = createTime;
    }

    /**
     * @param createTime when the project was made (milliseconds since 1970)
     * @param duration   its length in seconds
     */
    public ShortVideoInfoImp(long createTime, float duration) {
        this.createTime = createTime;
        this.updateTime = createTime;
        this.duration = duration;
    }

    // ---- json and parcel

    /**
     * @return the draft as json
     */
    public String toGSONString() {
        // Stamped before writing so the json always carries the current version, and whatever is
        // read from it reports isUpgrade false.
        jsonVer = JSON_VER;
        return Gson.getInstance().getGson().toJson(this);
    }

    /**
     * @return the draft read from its json
     */
    public static ShortVideoInfoImp toShortVideo(String json) {
        // Gson gives null for an empty json; that case is turned into an exception below, so
        // callers never get a null draft.
        ShortVideoInfoImp info = Gson.getInstance().getGson().fromJson(json, ShortVideoInfoImp.class);
        if (info == null) {
            throw new IllegalArgumentException("no draft in the json");
        }
        // Runs before the draft is handed out, so no list of the result is null.
        info.fixAfterRead();
        return info;
    }

    /**
     * Reads a draft whose json the current reader does not take (a config written by an older
     * version): what it names is taken over field by field, and it is kept in the folder.
     */
    public static void readDraftJson(ShortVideoInfoImp info, String folder, String json) {
        // Set before parsing, so even a json that fails to parse leaves the draft pointing at its
        // folder.
        info.basePath = folder;
        try {
            JSONObject object = new JSONObject(json);
            // Each opt call keeps the field's current value when the key is missing: from
            // {"name":"A"} only the name changes and createTime stays as it was.
            info.name = object.optString("name", info.name);
            info.createTime = object.optLong("createTime", info.createTime);
            info.updateTime = object.optLong("updateTime", info.updateTime);
            info.duration = (float) object.optDouble("duration", info.duration);
            info.cover = object.optString("cover", info.cover);
            info.proportion = (float) object.optDouble("proportion", info.proportion);
            info.bgColor = object.optInt("bgColor", info.bgColor);
            info.factor = object.optInt("factor", info.factor);
            info.mute = object.optBoolean("mute", info.mute);
            if (object.has("sceneList")) {
                // The scene array is wrapped as {"sceneList":[...]} and read as a whole draft, so
                // the same Gson setup that reads config.json reads the scenes; only its sceneList
                // is taken.
                ShortVideoInfoImp scenes = Gson.getInstance().getGson().fromJson(
                        "{\"sceneList\":" + object.getJSONArray("sceneList") + "}", ShortVideoInfoImp.class);
                if (scenes != null && scenes.sceneList != null) {
                    info.sceneList = scenes.sceneList;
                }
            }
        } catch (Exception e) {
            // On any parse failure the scenes are dropped, while the fields already copied above
            // keep their new values.
            info.sceneList = new ArrayList<>();
        }
        info.fixAfterRead();
    }

    /**
     * Each list the json set to null is replaced by an empty one, so callers iterate them without
     * checks; then clip tags read back as text are turned back into objects.
     */
    private void fixAfterRead() {
        if (sceneList == null) {
            sceneList = new ArrayList<>();
        }
        if (musicInfos == null) {
            musicInfos = new ArrayList<>();
        }
        if (soundInfos == null) {
            soundInfos = new ArrayList<>();
        }
        if (audioInfoList == null) {
            audioInfoList = new ArrayList<>();
        }
        if (fictitiousCvInfos == null) {
            fictitiousCvInfos = new ArrayList<>();
        }
        if (wordInfoList == null) {
            wordInfoList = new ArrayList<>();
        }
        if (wordList == null) {
            wordList = new ArrayList<>();
        }
        if (wordTemplateList == null) {
            wordTemplateList = new ArrayList<>();
        }
        if (stickerList == null) {
            stickerList = new ArrayList<>();
        }
        if (graffitiList == null) {
            graffitiList = new ArrayList<>();
        }
        if (moInfos == null) {
            moInfos = new ArrayList<>();
        }
        if (doodleList == null) {
            doodleList = new ArrayList<>();
        }
        if (particleList == null) {
            particleList = new ArrayList<>();
        }
        if (filterInfos == null) {
            filterInfos = new ArrayList<>();
        }
        if (mExtEffectInfos == null) {
            mExtEffectInfos = new ArrayList<>();
        }
        if (collageInfos == null) {
            collageInfos = new ArrayList<>();
        }
        if (pipList == null) {
            pipList = new PipSortList();
        }
        // Gson's VideoOb adapter writes a clip's tag (an Object field) as its parcel's text, which
        // reads back as text.
        for (Scene scene : sceneList) {
            for (MediaObject media : scene.getAllMedia()) {
                // Tags of any other type are left as they are, so only text tags are unmarshalled
                // with VideoOb.CREATOR.
                if (media.getTag() instanceof String) {
                    media.setTag(ParcelableUtils2.unmarshall((String) media.getTag(), VideoOb.CREATOR));
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The draft goes over the parcel as its json; createFromParcel reads the text first and
        // then the int, so the two writes must stay in this order.
        dest.writeString(toGSONString());
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShortVideoInfoImp> CREATOR = new Creator<ShortVideoInfoImp>() {
        @Override
        public ShortVideoInfoImp createFromParcel(Parcel in) {
            // toShortVideo throws on an empty json, so a parcel without a draft fails here instead
            // of giving null.
            ShortVideoInfoImp info = toShortVideo(in.readString());
            // The id read after the json replaces the id the json carried.
            info.id = in.readInt();
            return info;
        }

        @Override
        public ShortVideoInfoImp[] newArray(int size) {
            return new ShortVideoInfoImp[size];
        }
    };

    // ---- the draft folder

    /**
     * Keeps the json the draft was read from, so that leaving without saving can put it back.
     */
    public void snapshot(String json) {
        // Kept in a transient field, so it lives only in memory on this object and is gone after
        // parcelling.
        snapshot = json;
    }

    /**
     * Writes the json the draft was read from back to its folder.
     *
     * @return false when there is none or it cannot be written
     */
    public boolean reset2Snapshot() {
        // Without a kept json or a folder nothing is written and false comes back; otherwise the
        // result is that of the write.
        if (TextUtils.isEmpty(snapshot) || TextUtils.isEmpty(basePath)) {
            return false;
        }
        // Writes over config.json, replacing whatever was saved since the draft was read.
        return writeText(new File(basePath, CONFIG), snapshot);
    }

    /**
     * Writes the draft's json to its folder, making the folder first when asked.
     */
    public void saveToGSONConfig(boolean makeFolder) {
        // Without a folder nothing is written unless makeFolder is true; onUpgrade passes false,
        // so upgrading never makes a folder.
        if (TextUtils.isEmpty(basePath)) {
            if (!makeFolder) {
                return;
            }
            // A new folder name under the draft directory; the folder itself is made just below.
            basePath = newDraftFolder();
        }
        File folder = new File(basePath);
        // When the folder is missing and cannot be made, the save is dropped without a sign; the
        // write's own result is not looked at either.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        writeText(new File(folder, CONFIG), toGSONString());
    }

    private static boolean writeText(File file, String text) {
        // try-with-resources closes the stream on both paths; an IOException from opening, writing
        // or closing gives false.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String newDraftFolder() {
        // The name is TimeUtils.uniqueId() under StoragePaths.getDraftDir(); this only builds the
        // path.
        return StoragePaths.joinPath(StoragePaths.getDraftDir(), String.valueOf(TimeUtils.uniqueId()));
    }

    public void moveToDraft() {
        // Uses the app context that TimeUtils holds.
        moveToDraft(TimeUtils.getAppContext());
    }

    /**
     * Makes the draft folder the project's files and cover go to, if it has none yet.
     */
    public void moveToDraft(Context context) {
        if (TextUtils.isEmpty(basePath)) {
            basePath = newDraftFolder();
        }
        File folder = new File(basePath);
        if (!folder.exists()) {
            // The result of mkdirs is not looked at; the size is measured either way.
            folder.mkdirs();
        }
        // Measures the folder as it is now, so each call refreshes draftSize.
        calculateDraftSize(context);
    }

    public void calculateDraftSize(Context context) {
        // The context is not used; the size comes from basePath alone.
        draftSize = TimeUtils.getDirSize(basePath);
    }

    /**
     * Deletes the draft folder.
     */
    public void deleteData() {
        if (!TextUtils.isEmpty(basePath)) {
            deleteAll(new File(basePath));
        }
    }

    private static void deleteAll(File file) {
        // listFiles gives null for a plain file, so a file is deleted at once; a folder has its
        // children deleted first, depth first, before it is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        // The result of delete is not looked at, so a part that cannot be removed stays and the
        // rest goes on.
        file.delete();
    }

    /**
     * Gives the engine back what the draft's items need (fonts, animations, filters ...).
     */
    public void restoreData(Context context) {
        // The flag makes later calls do nothing; setRestored(false) lets the next call run the
        // restorer again.
        if (!restored) {
            new ShortVideoRestorer().restoreAll(context, this);
            restored = true;
        }
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    // ---- IShortVideoInfo

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    public void setDuration(float seconds) {
        duration = seconds;
    }

    public void setDuration(int ms) {
        // Takes milliseconds, while setDuration(float) takes seconds: setDuration(1500) goes here,
        // setDuration(1.5f) goes to the float one.
        duration = TimeUtils.ms2s(ms);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setTime(long createTime, long updateTime) {
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public int getVer() {
        return ver;
    }

    public int getJsonVer() {
        return jsonVer;
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    @Override
    public long getDraftSize() {
        return draftSize;
    }

    public void setDraftSize(long draftSize) {
        this.draftSize = draftSize;
    }

    public UIConfiguration getUIConfiguration() {
        return uiConfiguration;
    }

    public void setUIConfiguration(UIConfiguration uiConfiguration) {
        this.uiConfiguration = uiConfiguration;
    }

    public ExportConfiguration getExportConfiguration() {
        return exportConfiguration;
    }

    public void setExportConfiguration(ExportConfiguration exportConfiguration) {
        this.exportConfiguration = exportConfiguration;
    }

    // ---- content

    public ArrayList<Scene> getSceneList() {
        return sceneList;
    }

    public void setSceneList(List<Scene> sceneList) {
        // The scenes are copied into a new list, so later changes to the caller's list do not
        // reach the draft; the other list setters keep the caller's list itself.
        this.sceneList = sceneList == null ? new ArrayList<>() : new ArrayList<>(sceneList);
    }

    public ArrayList<SoundInfo> getMusicInfos() {
        return musicInfos;
    }

    public void setMusicInfos(ArrayList<SoundInfo> musicInfos) {
        // Null becomes an empty list, keeping every list field non-null; the same holds for the
        // setters below.
        this.musicInfos = musicInfos == null ? new ArrayList<>() : musicInfos;
    }

    /**
     * The sound effects.
     */
    public ArrayList<SoundInfo> getSoundInfos() {
        return soundInfos;
    }

    public void setSoundInfos(ArrayList<SoundInfo> soundInfos) {
        this.soundInfos = soundInfos == null ? new ArrayList<>() : soundInfos;
    }

    /**
     * The recorded voices.
     */
    public ArrayList<SoundInfo> getAudioInfoList() {
        return audioInfoList;
    }

    public void setAudioInfoList(ArrayList<SoundInfo> audioInfoList) {
        this.audioInfoList = audioInfoList == null ? new ArrayList<>() : audioInfoList;
    }

    public ArrayList<SoundInfo> getAudioInfos() {
        // Gives the same list as getAudioInfoList.
        return audioInfoList;
    }

    /**
     * The speech made from texts.
     */
    public ArrayList<SoundInfo> getFictitiousCvInfos() {
        return fictitiousCvInfos;
    }

    public void setFictitiousCvInfos(ArrayList<SoundInfo> fictitiousCvInfos) {
        this.fictitiousCvInfos = fictitiousCvInfos == null ? new ArrayList<>() : fictitiousCvInfos;
    }

    /**
     * @return the first music, or null
     */
    public SoundInfo getMusic() {
        // Only the first entry counts as the music; an empty list gives null.
        return musicInfos.isEmpty() ? null : musicInfos.get(0);
    }

    /**
     * @return the captions of drafts written before the texts became sub-templates (the same as
     * {@link #getWordList()})
     */
    public ArrayList<WordInfo> getWordInfoList() {
        // Returns wordList (WordInfo items), not the field wordInfoList; that WordInfoExt list is
        // reached through getWordNewList and setWordInfoList.
        return wordList;
    }

    public ArrayList<WordInfoExt> getWordNewList() {
        return wordInfoList;
    }

    public void setWordInfoList(ArrayList<WordInfoExt> wordInfoList) {
        this.wordInfoList = wordInfoList == null ? new ArrayList<>() : wordInfoList;
    }

    /**
     * @return the captions of drafts written before the texts became sub-templates
     */
    public ArrayList<WordInfo> getWordList() {
        return wordList;
    }

    public ArrayList<WordTemplateInfo> getWordTemplateList() {
        return wordTemplateList;
    }

    public ArrayList<StickerInfo> getStickerList() {
        return stickerList;
    }

    public void setStickerList(ArrayList<StickerInfo> stickerList) {
        this.stickerList = stickerList == null ? new ArrayList<>() : stickerList;
    }

    public ArrayList<GraffitiInfo> getGraffitiList() {
        return graffitiList;
    }

    public ArrayList<MOInfo> getMOInfos() {
        return moInfos;
    }

    public void setMOInfos(ArrayList<MOInfo> moInfos) {
        this.moInfos = moInfos == null ? new ArrayList<>() : moInfos;
    }

    public ArrayList<DoodleInfo> getDoodleList() {
        return doodleList;
    }

    public ArrayList<ParticleInfo> getParticleList() {
        return particleList;
    }

    public void setParticleList(ArrayList<ParticleInfo> particleList) {
        this.particleList = particleList == null ? new ArrayList<>() : particleList;
    }

    public ArrayList<FilterInfo> getFilterInfos() {
        return filterInfos;
    }

    public void setFilterInfos(ArrayList<FilterInfo> filterInfos) {
        this.filterInfos = filterInfos == null ? new ArrayList<>() : filterInfos;
    }

    public ArrayList<ExtEffectInfo> getEffectInfos() {
        return mExtEffectInfos;
    }

    public void setEffectInfos(ArrayList<ExtEffectInfo> effectInfos) {
        this.mExtEffectInfos = effectInfos == null ? new ArrayList<>() : effectInfos;
    }

    public ArrayList<CollageInfo> getCollageInfos() {
        return collageInfos;
    }

    public void setCollageInfos(ArrayList<CollageInfo> collageInfos) {
        this.collageInfos = collageInfos == null ? new ArrayList<>() : collageInfos;
    }

    /**
     * @return the layers over the video, bottom first
     */
    public PipSortList getPipList() {
        return pipList;
    }

    public void setPipList(PipSortList pipList) {
        this.pipList = pipList == null ? new PipSortList() : pipList;
    }

    public CollageInfo getWatermark() {
        return watermark;
    }

    public void setWatermark(CollageInfo watermark) {
        this.watermark = watermark;
    }

    public WordInfo getEndingText() {
        return endingText;
    }

    /**
     * @param text     the ending's text
     * @param isEnding whether the project ends with the ending clip
     */
    public void setEnding(WordInfo text, boolean isEnding) {
        // The text is copied, so later edits to the caller's WordInfo do not change the draft.
        endingText = text == null ? null : text.copy();
        ending = isEnding;
    }

    /**
     * @return whether the project ends with the ending clip
     */
    public boolean isEnding() {
        return ending;
    }

    public CaptionLiteObject getCoverCaption() {
        return coverCaption;
    }

    public CaptionLiteObject getCoverCapation() {
        // Gives the same field as getCoverCaption.
        return coverCaption;
    }

    public void setCoverCaption(CaptionLiteObject coverCaption) {
        this.coverCaption = coverCaption;
    }

    public MediaCoverInfo getCoverInfo() {
        return coverInfo;
    }

    public void setCoverInfo(MediaCoverInfo coverInfo) {
        this.coverInfo = coverInfo;
    }

    public ThemeData getThemeInfo() {
        return themeInfo;
    }

    public void setThemeInfo(ThemeData themeInfo) {
        this.themeInfo = themeInfo;
    }

    public RulerInfo getRulerInfo() {
        return rulerInfo;
    }

    public void setRulerInfo(RulerInfo rulerInfo) {
        this.rulerInfo = rulerInfo;
    }

    // ---- settings

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * @return the width to height of the project, 0 for the first clip's
     */
    public float getProportionAsp() {
        return proportion;
    }

    public float getCurProportion() {
        // Gives the same value as getProportionAsp.
        return proportion;
    }

    public void setProportion(float proportion) {
        this.proportion = proportion;
    }

    public float getPreviousAsp() {
        return previousAsp;
    }

    public void setPreviousAsp(float previousAsp) {
        this.previousAsp = previousAsp;
    }

    /**
     * @return the volume of the clips' own sound, 0..500
     */
    public int getFactor() {
        return factor;
    }

    public void setMusic(int factor, boolean mute) {
        this.factor = factor;
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMediaMute() {
        // The clips count as muted when either flag is set, so setMute(true) mutes them even with
        // mediaMute false.
        return mediaMute || mute;
    }

    public float getMusicPitch() {
        return musicPitch;
    }

    public void setMusicPitch(float musicPitch) {
        this.musicPitch = musicPitch;
    }

    public int getSoundEffectId() {
        return soundEffectId;
    }

    public void setSoundEffectId(int soundEffectId) {
        this.soundEffectId = soundEffectId;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    @Override
    public int getExtDraftType() {
        return extDraftType;
    }

    public void setExtDraftType(int extDraftType) {
        this.extDraftType = extDraftType;
    }

    @Override
    public int getSceneNum() {
        // Counts the scenes, not the clips within them.
        return sceneList.size();
    }

    @Override
    public int getMusicNum() {
        return musicInfos.size();
    }

    @Override
    public boolean isUpgrade() {
        // A draft read with jsonVer 15 reports true here; the next save stamps 16 and it reports
        // false from then on.
        return jsonVer < JSON_VER;
    }

    @Override
    public void onUpgrade() {
        // Rewrites config.json in the current version only when the draft already has a folder.
        saveToGSONConfig(false);
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    // ---- cloud backup

    /**
     * Marks the draft as one kept in the cloud too.
     *
     * @param path  the folder of the backup
     * @param title its title
     * @param ubid  its id in the cloud
     * @param file  the backup's file
     * @param cover its cover
     */
    public void setBackup(String path, String title, String ubid, String file, String cover) {
        // Setting a backup always marks the draft as backed up; the cover is replaced only when a
        // non-empty one is given.
        backup = true;
        backupPath = path;
        backupTitle = title;
        this.ubid = ubid;
        backupFile = file;
        if (!TextUtils.isEmpty(cover)) {
            this.cover = cover;
        }
    }

    @Override
    public boolean isBackup() {
        return backup;
    }

    @Override
    public String getBackupFile() {
        return backupFile;
    }

    @Override
    public boolean isBackupDownload() {
        // Checked on every call: true only when the draft is marked as a backup and its file
        // exists on the device at that moment.
        return backup && !TextUtils.isEmpty(backupFile) && new File(backupFile).exists();
    }

    @Override
    public String getUBid() {
        return ubid;
    }

    public void setUBid(String ubid) {
        this.ubid = ubid;
        // Clearing the cloud id also clears the backup and upload marks; a non-null id leaves both
        // as they are.
        if (ubid == null) {
            backup = false;
            upload = false;
        }
    }

    @Override
    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public boolean isBackupRecover() {
        return backupRecover;
    }

    public void setBackupRecover(boolean backupRecover) {
        this.backupRecover = backupRecover;
    }

    /**
     * @return whether the editor builds the project anew from the draft
     */
    public boolean isAfreshApply() {
        return afreshApply;
    }

    public void setAfreshApply(boolean afreshApply) {
        this.afreshApply = afreshApply;
    }
}
