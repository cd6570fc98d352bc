/*
 * Keeps the whole editing state of one video project and turns changes to it into undo steps,
 * saved drafts and timeline rows. The state is a set of overlay item lists (stickers, texts, word
 * templates, collages, filters, effects, mosaics, graffiti, doodles, particles), one PipSortList
 * holding the overlay items together, four sound lists, and the cover, ending, watermark, volume,
 * pitch and proportion settings. Most mutators first call saveStep, which hands EditUndoManager a
 * copied snapshot under a numeric step code, then change the lists and call notifyChange, which
 * refreshes the editor and saves a draft. On undo or redo the manager calls onUndoReduction or
 * getUndoReduction with a stored snapshot; each copies the current state into the returned inverse
 * entry before restoring the stored one. The build…TimeData methods wrap items in TimeDataInfo
 * rows whose listeners route add and delete back into this handler, and setEditor must be called
 * before any method that reaches the editor.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.TimeDataListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.AudioInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.UndoInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.model.timedata.TimeDataAudio;
import com.pelvovik.model.timedata.TimeDataCollage;
import com.pelvovik.model.timedata.TimeDataDoodle;
import com.pelvovik.model.timedata.TimeDataEffect;
import com.pelvovik.model.timedata.TimeDataExtWord;
import com.pelvovik.model.timedata.TimeDataFilter;
import com.pelvovik.model.timedata.TimeDataGraffiti;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataMOInfo;
import com.pelvovik.model.timedata.TimeDataParticle;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.pelvovik.model.timedata.TimeDataWordTemplate;
import com.pelvovik.utils.CollageThumbnailManager;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.face.FaceStickerManager;
import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements EditUndoManager.Callback, so the undo manager stores the lists saveStep gives it and
 * later hands each one back to onUndoReduction or getUndoReduction. Those methods must read the
 * list in the same layout that saveStep wrote for that step code.
 */
public class EditDataHandler implements EditUndoManager.Callback {
    /**
     * Supplied through setEditor. The timeline builders, the undo paths, removeEffectAt,
     * setCoverPath and several others call it directly, so it has to be set before any of them
     * run.
     */
    private EditorCallback editor;
    /**
     * Static, so the prompts are shared by every handler; each constructor call overwrites all
     * three with strings from its own context.
     */
    private static String deletePrompt;
    private static String addPrompt;
    private static String adjustPrompt;
    /**
     * Total length in milliseconds. It is set by setDuration and by applyShortVideoInfo, which
     * converts seconds with TimeUtils.sToMs. It clips stickers, graffiti and mosaics and sets the
     * watermark's span.
     */
    private int totalDuration;

    /**
     * Only stored and returned here; applyShortVideoInfo loads it from the saved project.
     */
    private float previousAspect = 0;
    /**
     * Saved in undo steps 2 and 18. Undo restores it through editor.setEditorProportion rather
     * than by assigning this field, so the field follows whatever the editor later passes to
     * setProportion.
     */
    private float proportion = 0;
    private int bgColor = Color.BLACK;

    /**
     * Final, and the cover is only ever changed through setData, setCover and setCoverVideo.
     * Anyone holding the object from getCoverInfo therefore always sees the current cover.
     */
    private final MediaCoverInfo coverInfo = new MediaCoverInfo();// 封面编辑信息
    /**
     * Only assigned by applyShortVideoInfo, as a copy. Undo of step 15 writes its input text in
     * place.
     */
    private WordInfo endingText;// 片尾字幕
    /**
     * When set, it is the media of the last scene. Undo of step 14 drops the last scene if this is
     * non-null before appending the restored ending.
     */
    private MediaObject endingMedia = null;

    /**
     * Step code of the panel currently open. buildTimeData and applyCurrentStep switch on it.
     */
    private int step = 0;
    /**
     * Written only by setMode, which leaves it unchanged when it is asked to store 4. isPipMode
     * reads it.
     */
    private int editMode = 0;

    private final ArrayList<DoodleInfo> doodles = new ArrayList<>();
    private final ArrayList<ParticleInfo> particles = new ArrayList<>();
    private final ArrayList<ExtEffectInfo> effects = new ArrayList<>();
    private final ArrayList<FilterInfo> filters = new ArrayList<>();
    private final ArrayList<CollageInfo> collages = new ArrayList<>();

    /**
     * Holds the overlay items of all kinds in one list. Most undo snapshots copy this list, and
     * setPipList rebuilds every per-kind overlay list from it.
     */
    private final PipSortList pipList = new PipSortList();

    private final ArrayList<GraffitiInfo> graffitis = new ArrayList<>();

    @Deprecated
    private final ArrayList<WordInfo> words = new ArrayList<>();
    // 字幕模板
    private final ArrayList<WordTemplateInfo> wordTemplates = new ArrayList<>();
    /**
     * Texts on the timeline. Items flagged getIsExtractWord are the recognised subtitles that
     * getExtractWords and removeAutoSubtitles work on.
     */
    private final ArrayList<WordInfoExt> wordExts = new ArrayList<>();

    private final ArrayList<StickerInfo> stickers = new ArrayList<>();
    private final ArrayList<MOInfo> mosaics = new ArrayList<>();

    private ThemeData theme;
    // 音乐列表
    private final ArrayList<SoundInfo> musicList = new ArrayList<>();
    // 音效列表
    private final ArrayList<SoundInfo> effectSounds = new ArrayList<>();
    //CV
    private final ArrayList<SoundInfo> speechSounds = new ArrayList<>();
    // 普通音频列表
    private final ArrayList<SoundInfo> audioList = new ArrayList<>();

    /**
     * Saved and restored as step 62. Undo falls back to 0 when the stored list is empty.
     */
    private int soundEffectId = 0;
    /**
     * Saved as step 61. Undo falls back to 0.5 when the stored list is empty.
     */
    private float voicePitch = 0.5f;

    /**
     * Clamped to 0..500 by setOriginalVolume and defaults to 100, which undo also uses for an
     * empty list. It is applied to the video through setOriginalMixFactor.
     */
    private int originalVolume = 100;
    /**
     * When true, getEffectiveVolume reports 0 whatever originalVolume holds.
     */
    private boolean mute = false;

    /**
     * The last time passed to offsetAllTimeline. The next call shifts items by the difference from
     * this value, not by its own argument.
     */
    private int timeOffset = 0;
    private CollageInfo watermark;

    private final Context context;
    /**
     * Null when the handler is built without both views, as copy() does. Then saveStep and
     * saveDraft return at once, so no undo steps or drafts are recorded, and hasUndo is false.
     */
    private EditUndoManager editorBridge;

    /**
     * Passing null for either view gives a handler with no undo manager. The views are used only
     * to build that manager.
     */
    public EditDataHandler(Context context, View view, View editContainer) {
        this.context = context;
        // Overwrites the shared static prompts with this context's strings. The last handler
        // constructed therefore decides the text for all handlers.
        deletePrompt = context.getString(R.string.prompt_delete);
        addPrompt = context.getString(R.string.prompt_add);
        adjustPrompt = context.getString(R.string.prompt_adjust);
        if (view != null && editContainer != null) {
            editorBridge = new EditUndoManager(context, view, editContainer, this);
        }
    }

    /**
     * Wraps a copy of the cover in a one-element list. The restore code for step 13 reads element
     * 0.
     */
    private ArrayList copyCover() {
        ArrayList data = new ArrayList();
        data.add(coverInfo.copy());
        return data;
    }

    /**
     * Builds a new SoundInfo from each speech sound, so the snapshot list is separate from the
     * live list. The step 300 snapshot then appends a pip list after these entries.
     */
    private ArrayList copySpeechSounds() {
        ArrayList<SoundInfo> list = new ArrayList<>();
        for (int i = 0; i < speechSounds.size(); i++)
            list.add(new SoundInfo(speechSounds.get(i)));
        return list;
    }

    /**
     * Returns an empty list when there is no ending media. The step 14 restore treats an empty
     * list as "no ending".
     */
    private ArrayList copyEndingMedia() {
        ArrayList data = new ArrayList();
        if (endingMedia != null) {
            data.add(endingMedia.copy());
        }
        return data;
    }

    /**
     * Returns the pip that the PipSortList creates. An apply range of 1 goes through
     * addEffectMain, and any other value goes through addEffectGlobal. A null info adds nothing
     * and returns null.
     */
    private IPip addEffectPip(ExtEffectInfo info) {
        IPip pip = null;
        if (info != null) {
            if (info.getApplyRange() == 1) {
                pip = pipList.addEffectMain(info);
            } else {
                pip = pipList.addEffectGlobal(info);
            }
        }
        return pip;
    }

    /**
     * Returns an empty list when there is no ending text. The step 15 restore then sets the input
     * text to null.
     */
    private ArrayList copyEndingText() {
        ArrayList data = new ArrayList();
        if (endingText != null)
            data.add(endingText.copy());
        return data;
    }

    /**
     * Same contents as copySpeechSounds. The undo and redo paths use it to build the inverse entry
     * for step 300.
     */
    private ArrayList copySpeechSoundsList() {
        ArrayList<SoundInfo> list = new ArrayList<>();
        for (int i = 0; i < speechSounds.size(); i++)
            list.add(new SoundInfo(speechSounds.get(i)));
        return list;
    }

    /**
     * Copies each mosaic with MOInfo.copy. This is the whole snapshot for steps 9 and 999.
     */
    private ArrayList copyMosaics() {
        ArrayList<MOInfo> array = new ArrayList();
        for (int i = 0; i < mosaics.size(); i++) {
            array.add(mosaics.get(i).copy());
        }
        return array;
    }

    /**
     * Builds a new SoundInfo from each music entry. This is the snapshot for step 32.
     */
    private ArrayList copyMusic() {
        ArrayList<SoundInfo> list = new ArrayList<>();
        for (int i = 0; i < musicList.size(); i++) {
            list.add(new SoundInfo(musicList.get(i)));
        }
        return list;
    }

    /**
     * Replaces the contents in place, because the field is final and other code may hold the list.
     * A waveform load starts for each entry that has none. A null or empty argument just clears
     * the list.
     */
    private void setAudioList(ArrayList<SoundInfo> list) {
        audioList.clear();
        if (list != null && list.size() > 0) {
            SoundInfo info;
            for (int i = 0, size = list.size(); i < size; i++) {
                info = list.get(i);
                audioList.add(info);
                loadWaveform(info);
            }
        }
    }

    /**
     * Copies every pip into a new PipSortList. For effects it also copies the EffectsTag onto the
     * copy, so the snapshot carries its own tag object. This copy is the snapshot that most
     * overlay step codes store.
     */
    private PipSortList copyPips() {
        PipSortList data = new PipSortList();
        IPip pip;
        IPip copy;
        EffectsTag tag;
        for (int i = 0, size = pipList.size(); i < size; i++) {
            pip = pipList.get(i);
            copy = pip.copy();
            data.add(copy);
            if (pip instanceof ExtEffectInfo) {
                // Any non-null effect tag is cast to EffectsTag, so tags of another type would
                // throw here.
                tag = (EffectsTag) ((ExtEffectInfo) pip).getTag();
                if (tag != null) {
                    ((ExtEffectInfo) copy).setTag(tag.copy());
                }
            }
        }
        return data;
    }

    /**
     * Needs editor. Each scene is copied, and its tag is copied too when it is an ExtSceneParam;
     * other tags stay as the scene copy holds them.
     */
    private ArrayList copyScenes() {
        List<Scene> sceneList = editor.getSceneList();
        ArrayList data = new ArrayList();
        Scene scene;
        Object sceneTag;
        for (int i = 0; i < sceneList.size(); i++) {
            scene = sceneList.get(i).copy();
            sceneTag = scene.getTag();
            if (sceneTag instanceof ExtSceneParam) {
                scene.setTag(((ExtSceneParam) sceneTag).copy());
            }
            data.add(scene);
        }

        return data;
    }

    private ArrayList copyEffectSounds() {
        ArrayList<SoundInfo> list = new ArrayList<>();
        for (int i = 0; i < effectSounds.size(); i++)
            list.add(new SoundInfo(effectSounds.get(i)));
        return list;
    }

    /**
     * Adds to pipList only, leaving the per-kind lists untouched. copy() uses it to fill a new
     * handler.
     */
    private void addPip(IPip pip) {
        pipList.add(pip);
    }

    /**
     * Reads the field once into a local, so the null check and the copy see the same object.
     */
    private ArrayList copyWatermark() {
        ArrayList data = new ArrayList();
        CollageInfo watermarkCopy = watermark;
        if (watermarkCopy != null) {
            data.add(watermarkCopy.copy());
        }
        return data;
    }

    /**
     * Replaces the contents in place without touching pipList. setPipList calls it after pipList
     * already holds these items.
     */
    private void setDoodles(ArrayList<DoodleInfo> list) {
        doodles.clear();
        if (list != null && list.size() > 0) {
            doodles.addAll(list);
        }
    }

    private void setEffects(ArrayList<ExtEffectInfo> list) {
        effects.clear();
        if (list != null && list.size() > 0) {
            effects.addAll(list);
        }
    }

    private void setFilters(ArrayList<FilterInfo> list) {
        filters.clear();
        if (list != null && list.size() > 0) {
            filters.addAll(list);
        }
    }

    private void setGraffitis(ArrayList<GraffitiInfo> list) {
        graffitis.clear();
        if (list != null && list.size() > 0) {
            graffitis.addAll(list);
        }
    }

    /**
     * An index out of range returns null and records nothing. The snapshot is taken before
     * removal, so undoing restores the list with the sound still in it.
     */
    private SoundInfo removeAudio(int index) {
        SoundInfo info = null;
        if (index >= 0 && index < audioList.size()) {
            saveStep(deletePrompt, 34);
            info = audioList.remove(index);
            notifyChange(34, true);
        }
        return info;
    }

    /**
     * recordStep chooses whether an undo step is recorded. The draft is saved either way. The
     * collage is removed from both lists.
     */
    private void removeCollageAt(int index, boolean recordStep) {
        if (index >= 0 && index < collages.size()) {
            if (recordStep) {
                saveStep(deletePrompt, 5);
            }
            // Removes the same object from both lists, which keeps pipList and collages in step.
            pipList.remove(collages.remove(index));
            notifyChange(5, true);
        }
    }

    /**
     * Fills only the mosaic list. Compare setMosaicsAndAdd, which also appends to pipList.
     */
    private void setMosaics(ArrayList<MOInfo> list) {
        mosaics.clear();
        if (list != null && list.size() > 0) {
            mosaics.addAll(list);
        }
    }

    /**
     * Appends each mosaic to pipList as well. The undo path for step 9 first takes the current
     * mosaics out of pipList, so pipList does not hold old and restored mosaics together.
     */
    private void setMosaicsAndAdd(ArrayList<MOInfo> list) {
        mosaics.clear();
        if (list != null && list.size() > 0) {
            for (int i = 0, size = list.size(); i < size; i++) {
                mosaics.add(list.get(i));
                pipList.add(list.get(i));
            }
        }
    }

    /**
     * Records step 6 before removal, then takes the effect out of both lists and deletes its pip
     * from the video engine. An index out of range does nothing.
     */
    private void removeEffectAt(int index) {
        if (index >= 0 && index < effects.size()) {
            saveStep(deletePrompt, 6);
            ExtEffectInfo info = effects.remove(index);
            if (info != null) {
                pipList.remove(info);
                editor.getEditorVideo().deletePIP(info.getPip(), true);
            }
            notifyChange(6, true);
        }
    }

    /**
     * Records step 300 with the current pips, then clears the CV flag on the first text and the
     * first word template whose id equals the removed sound's id. For example, removing the speech
     * sound with id 7 calls setCV(false) on the text with id 7.
     */
    private SoundInfo removeSpeechSound(int index) {
        SoundInfo info = null;
        if (index >= 0 && index < speechSounds.size()) {
            saveStep(deletePrompt, 300);
            info = speechSounds.remove(index);
            WordInfoExt wordInfoExt;
            for (int i = 0; i < wordExts.size(); i++) {
                wordInfoExt = wordExts.get(i);
                if (wordInfoExt.getId() == info.getId()) {
                    wordInfoExt.setCV(false);
                    break;
                }
            }
            WordTemplateInfo wordTemplateInfo;
            for (int i = 0; i < wordTemplates.size(); i++) {
                wordTemplateInfo = wordTemplates.get(i);
                if (wordTemplateInfo.getId() == info.getId()) {
                    wordTemplateInfo.setCv(false);
                    break;
                }
            }
            notifyChange(300, true);
        }
        return info;
    }

    private void setParticles(ArrayList<ParticleInfo> list) {
        particles.clear();
        if (list != null && list.size() > 0) {
            particles.addAll(list);
        }
    }

    /**
     * Plain filters record step 7, and filters with a media parameter record step 35. Both
     * snapshots are pip copies, and the draft is saved with mode 7 either way.
     */
    private void removeFilter(int index) {
        if (index >= 0 && index < filters.size()) {
            FilterInfo filterInfo = filters.get(index);
            if (filterInfo.getMediaParamImp() == null) {
                saveStep(deletePrompt, 7);
            } else {
                saveStep(deletePrompt, 35);
            }
            IPip pip = filters.remove(index);
            if (pip != null) {
                pipList.remove(pip);
                editor.getEditorVideo().deletePIP(pip.getPip(), true);
            }
            notifyChange(7, true);
        }
    }

    /**
     * Rebuilds pipList from all, skipping nulls, then sorts its items into the per-kind lists by
     * type. The first matching instanceof wins, so the order of checks decides where an item
     * lands. Items of no listed type are logged and stay only in pipList. Sound lists, cover and
     * ending are untouched. The argument must not be pipList itself, because pipList is cleared
     * before it is read.
     */
    private void setPipList(List<IPip> all) {
        pipList.clear();
        if (all != null && all.size() > 0) {
            for (int i = 0; i < all.size(); i++) {
                IPip pip = all.get(i);
                if (pip != null) {
                    pipList.add(pip);
                }
            }
        }
        ArrayList<WordInfoExt> wordExtList = new ArrayList<>();
        ArrayList<StickerInfo> stickerList = new ArrayList<>();
        ArrayList<WordTemplateInfo> wordTemplateList = new ArrayList<>();
        ArrayList<GraffitiInfo> graffitiList = new ArrayList<>();
        ArrayList<CollageInfo> collageList = new ArrayList<>();
        ArrayList<MOInfo> mosaicList = new ArrayList<>();
        ArrayList<DoodleInfo> doodleList = new ArrayList<>();
        ArrayList<ParticleInfo> particleList = new ArrayList<>();
        ArrayList<FilterInfo> filterList = new ArrayList<>();
        ArrayList<ExtEffectInfo> effectList = new ArrayList<>();
        for (int i = 0; i < pipList.size(); i++) {
            IPip pip = pipList.get(i);
            if (pip instanceof WordInfoExt) {
                wordExtList.add((WordInfoExt) pip);
            } else if (pip instanceof StickerInfo) {
                stickerList.add((StickerInfo) pip);
            } else if (pip instanceof WordTemplateInfo) {
                wordTemplateList.add((WordTemplateInfo) pip);
            } else if (pip instanceof GraffitiInfo) {
                graffitiList.add((GraffitiInfo) pip);
            } else if (pip instanceof CollageInfo) {
                collageList.add((CollageInfo) pip);
            } else if (pip instanceof MOInfo) {
                mosaicList.add((MOInfo) pip);
            } else if (pip instanceof DoodleInfo) {
                doodleList.add((DoodleInfo) pip);
            } else if (pip instanceof ParticleInfo) {
                particleList.add((ParticleInfo) pip);
            } else if (pip instanceof FilterInfo) {
                filterList.add((FilterInfo) pip);
            } else if (pip instanceof ExtEffectInfo) {
                effectList.add((ExtEffectInfo) pip);
            } else {
                Log.e("EditDataHandler", "setPipList: " + pip);
            }
        }
        this.setWordExts(wordExtList);
        this.setWordTemplates(wordTemplateList);
        this.setStickers(stickerList);
        this.setGraffitis(graffitiList);
        // setCollages also starts thumbnail loading and refreshes the editor, so restoring pips
        // has that side effect for collages.
        this.setCollages(collageList);
        this.setDoodles(doodleList);
        this.setMosaics(mosaicList);
        this.setParticles(particleList);
        this.setFilters(filterList);
        this.setEffects(effectList);
    }

    /**
     * Records step 12 with the current pips before removal, then takes the graffiti out of both
     * lists.
     */
    private void removeGraffiti(int index) {
        if (index >= 0 && index < graffitis.size()) {
            saveStep(deletePrompt, 12);
            pipList.remove(graffitis.remove(index));
            notifyChange(12, true);
        }
    }

    /**
     * The step 9 snapshot copies the mosaics only. The mosaic's pip is also deleted from the video
     * engine.
     */
    private void removeMosaic(int index) {
        if (index >= 0 && index < mosaics.size()) {
            saveStep(deletePrompt, 9);
            MOInfo info = mosaics.remove(index);
            if (info != null) {
                pipList.remove(info);
                editor.getEditorVideo().deletePIP(info.getPip(), true);
            }
            notifyChange(9, true);
        }
    }

    private void setEffectSounds(ArrayList<SoundInfo> list) {
        effectSounds.clear();
        if (list != null && list.size() > 0) {
            effectSounds.addAll(list);
        }
    }

    /**
     * Shifts stickers, audio and effect sounds by the change since the last call. For example, if
     * timeOffset is 0 and time is 2000, everything moves by 2000 and timeOffset becomes 2000. A
     * later call with 0 then moves everything by -2000. Music, speech and the other overlays are
     * not shifted.
     */
    private void offsetAllTimeline(int time) {
        int offset = time - timeOffset;
        StickerInfo sticker;
        for (int i = 0, size = stickers.size(); i < size; i++) {
            sticker = stickers.get(i);
            sticker.offTimeLine(offset);
        }
        for (SoundInfo info : audioList)
            info.offset(offset);
        for (SoundInfo info : effectSounds)
            info.offset(offset);

        timeOffset = time;
    }

    /**
     * Pushes the state for one step code into the video engine and tells the caller how to seek
     * afterwards. It returns 1 (re-enable playback and seek), 2 (disable playback and seek
     * slightly ahead) or 0 (refresh only); see applyStepAndSeek. Step codes not listed return 1.
     */
    private int applyEditStep(int step) {
        VirtualVideo editorVideo = editor.getEditorVideo();
        VirtualVideoView editView = editor.getEditor();
        switch (step) {
            case 1:
                return 1;
            case 30:
            case 13:
                break;
            case 3:
            case 31:
            case 3001:
            case 3002:
            case 5:
            case 12:
            case 16:
            case 6:
            case 7:
                // Every overlay step code routes to one full pip update from the current pipList.
                PipListHelper.updatePips(context, editorVideo, editView, pipList, editor);
                break;
            case 4:
            case 300:
                // Sound steps change nothing in the engine here and only ask for the "disable
                // playback and seek" handling.
                return 2;
            case 9:
            case 999:
                // Re-binds each mosaic to the current video and view. A failed bind is printed and
                // the loop moves on to the next mosaic.
                for (MOInfo info : getMosaics()) {
                    try {
                        info.getObject().setVirtualVideo(editorVideo, editView);
                        //更新界面
                        info.getObject().quitEditCaptionMode(true);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 10:
                CollageInfo watermarkCopy = watermark;
                if (watermarkCopy != null) {
                    // Stretches the watermark from 0 to the project length, converted with
                    // TimeUtils.msToS, before inserting it, so it covers the whole video.
                    watermarkCopy.fixMediaLine(0, TimeUtils.msToS(totalDuration));
                    DataManager.insertWatermark(editor.getEditorVideo(), watermark);
                }
                break;
            case 60:
                editorVideo.setOriginalMixFactor(originalVolume);
                break;
            default:
                return 1;
        }
        return 0;
    }

    /**
     * Records step 33 before removal. An index out of range returns null and changes nothing.
     */
    private SoundInfo removeEffectSound(int index) {
        SoundInfo info = null;
        if (index >= 0 && index < effectSounds.size()) {
            saveStep(deletePrompt, 33);
            info = effectSounds.remove(index);
            notifyChange(33, true);
        }
        return info;
    }

    /**
     * Refreshes only the timeline, and only when an editor is set.
     */
    public void refreshEditor() {
        if (editor != null) {
            editor.refreshTimeline();
        }
    }

    /**
     * Records step 31 with the current pips, then takes the sticker out of both lists. Callers
     * that need the engine object gone delete its pip first.
     */
    private void removeSticker(int index) {
        if (index >= 0 && index < stickers.size()) {
            saveStep(deletePrompt, 31);
            pipList.remove(stickers.remove(index));
            notifyChange(31, true);
        }
    }

    /**
     * Builds display heights for a sound's waveform on a background thread, once: sounds that
     * already have points are skipped. Each point averages the left and right channel maxima at
     * 0.05 s steps. The values are cubed and scaled so the loudest point reaches three quarters of
     * 40 dp. When the work finishes, the editor is refreshed without a full refresh.
     */
    private void loadWaveform(SoundInfo info) {
        if (info != null && (info.getWavePoints() == null || info.getWavePoints().size() <= 0)) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    ArrayList<Float> list = new ArrayList<>();
                    //以0.05秒的间隔取值
                    float step = 1f / 20;
                    Music music = info.getMusic();
                    if (music == null) {
                        return;
                    }
                    // One sample every 0.05 s, so a 10 s sound gives 200 points.
                    int count = (int) (music.getIntrinsicDuration() / step);
                    AudioWavePointInfo audioWavePointInfo = VirtualAudio.getWavePointInfo(info.getPath(), 0, step, count);
                    if (audioWavePointInfo == null)
                        return;
                    List<AudioWavePointInfo.AudioWavePoint> wavePoints = audioWavePointInfo.getWavePoints();
                    float max = 0;
                    AudioWavePointInfo.AudioWavePoint audioPoint;
                    for (int i = 0; i < wavePoints.size(); i++) {
                        audioPoint = wavePoints.get(i);
                        float amplitude = (audioPoint.getLeftCHMaximum() + audioPoint.getRightCHMaximum()) / 2;
                        list.add(amplitude);
                        if (amplitude > max) {
                            max = amplitude;
                        }
                    }
                    // Scale factor = (40 dp in px × 0.75) / max³. Example: with max 0.8 and 40 dp
                    // = 120 px, the factor is 90 / 0.512 ≈ 175.8, so 0.8 maps to 90 px and 0.4
                    // maps to 0.064 × 175.8 ≈ 11.3 px. A silent sound (max 0) gives all zeros.
                    float value = max > 0 ? (float) (CoreUtils.dip2px(context, 40.0F) * 3.0F / 4.0F / Math.pow(max, 3)) : 0;
                    for (int i = 0; i < list.size(); i++) {
                        float amplitude = list.get(i);
                        list.set(i, (float) (Math.pow(amplitude, 3) * value));
                    }
                    // Replaces the list on the sound from the background thread.
                    info.setWavePoints(list);
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    if (editor != null) {
                        editor.refreshEditor(false);
                    }
                }
            });
        }
    }

    //更新Icon
    private void updateTimeData(String path, TimeDataInfo info) {
        loadIntoTimeData(context, path, info, editor);
    }

    /**
     * Callback for collage thumbnails loaded by addCollages.
     */
    private void refreshEditorAgain() {
        if (editor != null) {
            editor.refreshTimeline();
        }
    }

    /**
     * Records step 3002 with the current pips before removing the text from both lists.
     */
    private void removeWordExt(int index) {
        if (index >= 0 && index < wordExts.size()) {
            saveStep(deletePrompt, 3002);
            pipList.remove(wordExts.remove(index));
            notifyChange(3002, true);
        }
    }

    /**
     * Callback for collage thumbnails loaded by setCollages.
     */
    private void refreshEditorOnce() {
        if (editor != null) {
            editor.refreshTimeline();
        }
    }

    /**
     * Builds one timeline row per sound across music, effect sounds, audio and speech, in that
     * order. Each row gets its step code and its index within its own list, so each row's onDelete
     * index refers to that list.
     */
    private ArrayList<TimeDataInfo> buildMusicTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        TimeDataInfo<SoundInfo> timeData;
        SoundInfo soundInfo;
        for (int i = 0; i < musicList.size(); i++) {
            soundInfo = musicList.get(i);
            timeData = new TimeDataAudio(context, soundInfo, 32, i);
            timeData.setListener(new TimeDataListener<SoundInfo>() {
                @Override
                public VirtualVideoView getEditor() {
                    return editor.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return editor.getEditorVideo();
                }

                @Override
                public void onAdd(SoundInfo soundInfo, boolean change) {
                    addMusic(soundInfo, change);
                    // Step 4 makes applyEditStep return 2, so playback is disabled and the player
                    // seeks 50 ms past the current position.
                    applyStepAndSeek(4, editor.getPlayerPosition());
                    editor.selectItem(soundInfo.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return editor.getPlayerPosition();
                }

                @Override
                public void onDelete(int index) {
                    removeMusic(index);
                    // Playback stays disabled after a removal, because removeMusic only refreshes
                    // the editor.
                    editor.setPlaybackEnabled(false);
                }
            });
            list.add(timeData);
        }
        for (int i = 0; i < effectSounds.size(); i++) {
            soundInfo = effectSounds.get(i);
            timeData = new TimeDataAudio(context, soundInfo, 33, i);
            timeData.setListener(new TimeDataListener<SoundInfo>() {
                @Override
                public VirtualVideoView getEditor() {
                    return editor.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return editor.getEditorVideo();
                }

                @Override
                public void onAdd(SoundInfo soundInfo, boolean change) {
                    addEffectSound(soundInfo, change);
                    applyStepAndSeek(4, editor.getPlayerPosition());
                    editor.selectItem(soundInfo.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return editor.getPlayerPosition();
                }

                @Override
                public void onDelete(int index) {
                    removeEffectSound(index);
                    editor.setPlaybackEnabled(false);
                }
            });
            list.add(timeData);
        }

        for (int i = 0; i < audioList.size(); i++) {
            soundInfo = audioList.get(i);
            // Logs every audio row as it is built.
            Log.e("EditDataHandler", "getMusicTimeData: " + i + "/" + audioList.size() + " " + soundInfo);
            timeData = new TimeDataAudio(context, soundInfo, 34, i);
            timeData.setListener(new TimeDataListener<SoundInfo>() {
                @Override
                public VirtualVideoView getEditor() {
                    return editor.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return editor.getEditorVideo();
                }

                @Override
                public void onAdd(SoundInfo soundInfo, boolean change) {
                    addAudioSound(soundInfo, change);
                    applyStepAndSeek(4, editor.getPlayerPosition());
                    editor.selectItem(soundInfo.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return editor.getPlayerPosition();
                }

                @Override
                public void onDelete(int index) {
                    removeAudio(index);
                    editor.setPlaybackEnabled(false);
                }
            });
            list.add(timeData);
        }

        for (int i = 0; i < speechSounds.size(); i++) {
            soundInfo = speechSounds.get(i);
            timeData = new TimeDataAudio(context, soundInfo, 300, i);
            timeData.setListener(new TimeDataListener<SoundInfo>() {
                @Override
                public VirtualVideoView getEditor() {
                    return editor.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return editor.getEditorVideo();
                }

                @Override
                public void onAdd(SoundInfo soundInfo, boolean change) {
                    addSpeechSound(soundInfo, change);
                    // Step 300 gives the same handling as step 4: playback off and a seek 50 ms
                    // ahead.
                    applyStepAndSeek(300, editor.getPlayerPosition());
                    editor.selectItem(soundInfo.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return editor.getPlayerPosition();
                }

                @Override
                public void onDelete(int index) {
                    // The position is read before removal and reused for the seek after it.
                    int nPosition = editor.getPlayerPosition();
                    removeSpeechSound(index);
                    applyStepAndSeek(300, nPosition);
                    editor.setPlaybackEnabled(false);
                }
            });
            list.add(timeData);
        }
        return list;
    }

    /**
     * The order matters. The old pips are removed from the engine while pipList still holds them,
     * then the lists are replaced, then the new pips are added and the view refreshed.
     */
    private void applyPipList(VirtualVideo editorVideo, List<IPip> pips) {
        PipListHelper.removePips(editorVideo, pipList);
        setPipList(pips);
        PipListHelper.addPips(context, editorVideo, pipList, editor);
        editor.getEditor().refresh();
    }

    /**
     * Resolves the label from a string resource and delegates to undoWithMessage.
     */
    private void undoWithMessageId(VirtualVideo editorVideo, StringBuilder undoPrompt, @StringRes int msgId, ArrayList objects, UndoInfo info) {
        undoWithMessage(editorVideo, undoPrompt, context.getString(msgId), objects, info);
    }

    /**
     * Adds a tab and the label to the toast text, stores a copy of the current pips as the inverse
     * entry, and applies the stored pip list. It expects info.getList() to be a pip snapshot as
     * saveStep writes for overlay step codes.
     */
    private void undoWithMessage(VirtualVideo editorVideo, StringBuilder messageBuilder, String message, ArrayList objects, UndoInfo info) {
        messageBuilder.append("\t");
        messageBuilder.append(message);
        objects.addAll(copyPips());
        applyPipList(editorVideo, info.getList());
    }

    /**
     * Copies the audio list (step 34), despite its name.
     */
    private ArrayList copySoundEffectsList() {
        ArrayList<SoundInfo> array = new ArrayList<>();
        for (int i = 0; i < audioList.size(); i++) {
            array.add(new SoundInfo(audioList.get(i)));
        }
        return array;
    }

    /**
     * The change flag controls both the snapshot and the refresh. With false, nothing is refreshed
     * and no draft is saved. Mode 300 lets replaceSoundInfo find the sound later.
     */
    public void addSpeechSound(SoundInfo info, boolean change) {
        if (info == null)
            return;
        if (change) {
            saveStep(addPrompt, 300);
        }
        info.setMode(300);
        speechSounds.add(info);
        if (change) {
            notifyChange(300, true);
        }
    }

    /**
     * 获取时间线片段内的开始和结果点都要在时间线内
     */
    public ArrayList<StickerInfo> getClippedStickers() {
        ArrayList<StickerInfo> clippedList = new ArrayList<>();
        StickerInfo info;
        for (int i = 0, size = stickers.size(); i < size; i++) {
            info = stickers.get(i);
            if (info.getStart() < totalDuration && info.getStickerType() == 1) {
                if (info.getEnd() > totalDuration) {
                    info.setEnd(totalDuration);
                }
                clippedList.add(info);
            }
        }
        return clippedList;
    }

    /**
     * Stores a copy of the part of the state that a step code can change. The layout for each code
     * must match what onUndoReduction and getUndoReduction read back. Without an undo manager
     * nothing is recorded, and unknown codes are only logged.
     */
    public void saveStep(String prompt, int step) {
        if (editorBridge == null) {
            return;
        }
        ArrayList data;

        // Layout: proportion, scenes, effect sounds, music, pips, and a theme copy or null. The
        // restore code reads these as indexes 0 to 5.
        if (step == 18) {
            data = new ArrayList();
            data.add(proportion);
            data.add(copyScenes());
            data.add(copyEffectSounds());
            data.add(copyMusic());
            data.add(copyPips());
            ThemeData themeCopy = theme;
            if (themeCopy == null)
                data.add(null);
            else data.add(themeCopy.copy());
            editorBridge.addUndo(step, prompt, data);
        } else if (step == 38 || step == 39) {
            data = new ArrayList();
            data.add(copyScenes());
            data.add(copyPips());
            editorBridge.addUndo(step, prompt, data);
        } else if (step == 37) {
            data = new ArrayList();
            data.add(copyScenes());
            editorBridge.addUndo(step, prompt, data);
        } else if (step == 36) {
            data = new ArrayList();
            data.add(copyScenes());
            data.add(copyPips());
            editorBridge.addUndo(step, prompt, data);
        } else if (step == 1) {
            data = new ArrayList();
            data.addAll(copyScenes());
            PipSortList list = copyPips();
            for (int i = 0, size = list.size(); i < size; i++) {
                data.add(list.get(i));
            }
            editorBridge.addUndo(step, prompt, data);
        } else if (step == 6) {
            // The snapshot is the PipSortList itself, not a list wrapping it.
            editorBridge.addUndo(step, prompt, copyPips());
        } else if (step == 9 || step == 999) {
            // Mosaic step codes store only mosaic copies. Their restore puts the mosaics back into
            // pipList one by one.
            editorBridge.addUndo(step, prompt, copyMosaics());
        } else if (step == 12 || step == 16 || step == 30 || step == 3001 || step == 3002
                || step == 3 || step == 31 || step == 5 || step == 19) {
            editorBridge.addUndo(step, prompt, copyPips());
        } else if (step == 33) {
            editorBridge.addUndo(step, prompt, copyEffectSounds());
        } else if (step == 34) {
            editorBridge.addUndo(step, prompt, copySoundEffectsList());
        } else if (step == 32) {
            editorBridge.addUndo(step, prompt, copyMusic());
        } else if (step == 300) {
            // Layout: the speech sound copies, then one PipSortList as the last element. The
            // restore code removes that last element first.
            data = copySpeechSounds();
            data.add(copyPips());
            editorBridge.addUndo(step, prompt, data);
        } else if (step == 7 || step == 35) {
            editorBridge.addUndo(step, prompt, copyPips());
        } else if (step == 60) {
            data = new ArrayList();
            data.add(originalVolume);
            editorBridge.addUndo(step, prompt, data);
        } else if (step == 2) {
            data = new ArrayList();
            data.add(proportion);
            editorBridge.addUndo(step, prompt, data);
        } else if (step == 61) {
            data = new ArrayList();
            data.add(voicePitch);
            editorBridge.addUndo(step, prompt, data);
        } else if (step == 62) {
            data = new ArrayList();
            data.add(soundEffectId);
            editorBridge.addUndo(step, prompt, data);
        } else if (step == 13) {
            editorBridge.addUndo(step, prompt, copyCover());
        } else if (step == 14) {
            data = new ArrayList();
            data.add(copyEndingMedia());
            data.add(copyMosaics());
            data.add(copyEffectSounds());
            data.add(copySoundEffectsList());
            data.add(copyMusic());
            data.add(copyPips());
            editorBridge.addUndo(step, prompt, data);
        } else if (step == 10) {
            editorBridge.addUndo(step, prompt, copyWatermark());
        } else if (step == 15) {
            editorBridge.addUndo(step, prompt, copyEndingText());
        } else {
            Log.e("EditDataHandler", "onSaveStep: unknown:" + prompt + " " + step);
        }
    }

    /**
     * Adds the filter without recording an undo step, refreshing or saving a draft. It is used
     * while loading.
     */
    public void addFilter(FilterInfo info) {
        if (info != null) {
            filters.add(info);
            pipList.add(info);
        }
    }

    /**
     * Builds rows only for stickers of type 1; buildStickerTimeDataNonSticker covers the other
     * types. The row gets the container's current size, so the container needs to be laid out.
     */
    public ArrayList<TimeDataInfo> buildStickerTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        StickerInfo s;
        for (int i = 0; i < stickers.size(); i++) {
            s = stickers.get(i);
            if (s.getStickerType() != 1)
                continue;
            TimeDataSticker info = new TimeDataSticker(context, s, i);
            FrameLayout frameLayout = editor.getContainer();
            info.setVirtualVideo(frameLayout.getWidth(), frameLayout.getHeight());
            info.setListener(new TimeDataListener<StickerInfo>() {
                @Override
                public VirtualVideoView getEditor() {
                    return editor.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return editor.getEditorVideo();
                }

                @Override
                public void onAdd(StickerInfo stickerInfo, boolean change) {
                    addSticker(stickerInfo, change);
                    editor.selectItem(stickerInfo.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return editor.getPlayerPosition();
                }

                @Override
                public void onDelete(int index) {
                    // The engine objects and the face sticker registration are removed before
                    // removeSticker, which then records step 31 and drops the sticker from the
                    // lists.
                    StickerInfo stickerInfo = getSticker(index);
                    if (stickerInfo != null) {
                        stickerInfo.removeListLiteObject(editor.getEditorVideo());
                    }
                    //人脸贴纸
                    FaceStickerManager.getInstance().removeSticker(stickerInfo);
                    editor.getEditorVideo().deletePIP(stickerInfo.getPip(), true);
                    editor.getEditor().refresh();
                    removeSticker(index);
                }
            });
            //更新
            updateIconAsync(s.getIcon(), info);
            list.add(info);
        }
        return list;
    }

    /**
     * Turns a just-recorded step 36 entry into a step 18 entry. It keeps that entry's scene
     * snapshot and adds the current proportion, sounds, pips and theme, so a single undo restores
     * both. It does nothing unless the last entry is step 36, and it needs the undo manager.
     */
    public void convertMediaStepToTheme() {
        UndoInfo info = editorBridge.getLast();
        if (info != null && info.getMode() == 36) {
            editorBridge.removeLast();
            ArrayList scenes = (ArrayList) info.getList().get(0);
            ArrayList data = new ArrayList();
            data.add(proportion);
            data.add(scenes);
            data.add(copyEffectSounds());
            data.add(copyMusic());
            data.add(copyPips());
            ThemeData themeCopy = theme;
            if (themeCopy == null) {
                data.add(null);
            } else {
                data.add(themeCopy.copy());
            }
            editorBridge.addUndo(18, adjustPrompt, data);
        }
    }

    /**
     * The snapshot is always recorded, as step 7 or 35 as in removeFilter. The change flag only
     * controls the editor refresh, and notifyChange saves the draft either way.
     */
    public void addFilterWithStep(FilterInfo filterInfo, boolean change) {
        if (filterInfo != null) {
            if (filterInfo.getMediaParamImp() == null) {
                saveStep(addPrompt, 7);
            } else {
                saveStep(addPrompt, 35);
            }
            filters.add(filterInfo);
            pipList.add(filterInfo);
            notifyChange(7, change);
        }
    }

    public int getSoundEffectId() {
        return soundEffectId;
    }

    /**
     * Like addFilterWithStep, but inserts through pipList.addFilter and returns the pip it
     * creates.
     */
    public IPip addFilterPip(FilterInfo filterInfo, boolean change) {
        IPip pip = null;
        if (filterInfo != null) {
            if (filterInfo.getMediaParamImp() == null) {
                saveStep(addPrompt, 7);
            } else {
                saveStep(addPrompt, 35);
            }
            pip = pipList.addFilter(filterInfo);
            filters.add(filterInfo);
            notifyChange(7, change);
        }
        return pip;
    }

    public ArrayList<SoundInfo> getEffectSounds() {
        return effectSounds;
    }

    /**
     * Empties the overlay lists, the audio list and the effect sounds. Music, speech sounds,
     * cover, ending and settings stay, and no undo step or draft is recorded.
     */
    public void clearAll() {
        effects.clear();
        audioList.clear();
        collages.clear();
        stickers.clear();
        effectSounds.clear();
        filters.clear();
        graffitis.clear();
        doodles.clear();
        particles.clear();
        mosaics.clear();
        wordTemplates.clear();
        wordExts.clear();
        pipList.clear();
    }

    /**
     * The change flag controls only the snapshot; the refresh and draft happen either way.
     */
    public void addGraffiti(GraffitiInfo info, boolean change) {
        if (info == null) {
            return;
        }
        if (change) {
            saveStep(addPrompt, 12);
        }
        graffitis.add(info);
        pipList.add(info);
        notifyChange(12, true);
    }

    /**
     * Returns a new list holding the same sound objects, in the order music, effect sounds, audio,
     * speech.
     */
    public ArrayList<SoundInfo> getAllSounds() {
        ArrayList<SoundInfo> allList = new ArrayList<>();
        for (int i = 0; i < musicList.size(); i++) {
            allList.add(musicList.get(i));
        }
        for (int i = 0; i < effectSounds.size(); i++) {
            allList.add(effectSounds.get(i));
        }
        for (int i = 0; i < audioList.size(); i++) {
            allList.add(audioList.get(i));
        }
        for (int i = 0; i < speechSounds.size(); i++) {
            allList.add(speechSounds.get(i));
        }
        return allList;
    }

    /**
     * Replaces every speech sound whose id matches; the loop does not stop at the first match. If
     * no id matches, nothing is replaced but the draft is still saved and the editor refreshed.
     */
    public void replaceSpeechSound(SoundInfo soundInfo, boolean refresh) {
        if (soundInfo == null)
            return;
        if (refresh) {
            saveStep(addPrompt, 300);
        }
        soundInfo.setMode(300);
        for (int i = 0; i < speechSounds.size(); i++) {
            if (speechSounds.get(i).getId() == soundInfo.getId()) {
                speechSounds.set(i, soundInfo);
            }
        }
        notifyChange(300, true);
    }

    /**
     * The mosaic's own type is used as the step code for both the snapshot and the draft. saveStep
     * records mosaics for codes 9 and 999 and only logs any other code.
     */
    public void addMosaic(MOInfo moInfo, boolean ui) {
        if (moInfo == null) {
            return;
        }
        if (ui) {
            saveStep(addPrompt, moInfo.getType());
        }
        mosaics.add(moInfo);
        pipList.add(moInfo);
        notifyChange(moInfo.getType(), true);
    }

    /**
     * Returns -1 when no sticker has the id.
     */
    public int findStickerIndex(int id) {
        int index = -1;
        for (int i = 0, size = stickers.size(); i < size; i++) {
            if (stickers.get(i).getId() == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setProportion(float proportion) {
        this.proportion = proportion;
    }

    /**
     * The add flag controls only the snapshot. Mode 32 lets replaceSoundInfo find the sound, and a
     * waveform load starts for it.
     */
    public void addMusic(SoundInfo info, boolean add) {
        if (info == null)
            return;
        if (add) {
            saveStep(addPrompt, 32);
        }
        info.setMode(32);
        musicList.add(info);
        loadWaveform(info);
        notifyChange(32, true);
    }

    public StickerInfo getSticker(int index) {
        StickerInfo info = null;
        if (index >= 0 && index < stickers.size()) {
            info = stickers.get(index);
        }
        return info;
    }

    /**
     * Passes transition as applyEffect's start and duration as its end, with zero trims and zero
     * duration.
     */
    public void applyTransition(int index, int transition, int duration) {
        applyEffect(index, transition, duration, 0,
                0, 0);
    }

    public ArrayList<StickerInfo> getStickers() {
        return stickers;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    /**
     * The change flag controls only the snapshot; the refresh and draft always happen.
     */
    public void addParticle(ParticleInfo info, boolean change) {
        if (info == null) {
            return;
        }
        if (change) {
            saveStep(addPrompt, 16);
        }
        particles.add(info);
        pipList.add(info);
        notifyChange(16, true);
    }

    /**
     * Same clipping as getClippedStickers, including the in-place end change, but for stickers of
     * every type.
     */
    public ArrayList<StickerInfo> getClippedStickerList() {
        ArrayList<StickerInfo> list = new ArrayList<>();
        StickerInfo info;
        for (int i = 0, size = stickers.size(); i < size; i++) {
            info = stickers.get(i);
            if (info.getStart() < totalDuration) {
                if (info.getEnd() > totalDuration) {
                    info.setEnd(totalDuration);
                }
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Records one step 5 snapshot for the whole batch and skips null entries. Thumbnails load
     * afterwards and refresh the timeline when done.
     */
    public void addCollages(ArrayList<CollageInfo> list) {
        if (list != null && list.size() > 0) {
            saveStep(context.getString(R.string.add), 5);
            CollageInfo info;
            for (int i = 0; i < list.size(); i++) {
                info = list.get(i);
                if (info != null) {
                    pipList.add(info);
                    collages.add(info);
                }
            }
            CollageThumbnailManager.getInstance().loadCollage(context, collages, -2, () -> refreshEditorAgain());
            if (editor != null) {
                editor.refreshEditor(true);
            }
            notifyChange(5, true);
        }
    }

    /**
     * The ui flag controls only the snapshot. Null entries are added as they are.
     */
    public void addParticles(List<ParticleInfo> list, boolean ui) {
        if (list != null && list.size() != 0) {
            if (ui) {
                saveStep(addPrompt, 16);
            }
            for (ParticleInfo info : list) {
                particles.add(info);
                pipList.add(info);
            }
            notifyChange(16, true);
        }
    }

    /**
     * The complement of buildStickerTimeData: it builds rows for stickers whose type is not 1, and
     * its onDelete skips the face sticker removal.
     */
    public ArrayList<TimeDataInfo> buildStickerTimeDataNonSticker() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        StickerInfo s;
        for (int i = 0; i < stickers.size(); i++) {
            s = stickers.get(i);
            if (s.getStickerType() == 1)
                continue;
            TimeDataSticker info = new TimeDataSticker(context, s, i);
            FrameLayout frameLayout = editor.getContainer();
            info.setVirtualVideo(frameLayout.getWidth(), frameLayout.getHeight());
            info.setListener(new TimeDataListener<StickerInfo>() {
                @Override
                public VirtualVideoView getEditor() {
                    return editor.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return editor.getEditorVideo();
                }

                @Override
                public void onAdd(StickerInfo stickerInfo, boolean change) {
                    addSticker(stickerInfo, change);
                    editor.selectItem(stickerInfo.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return editor.getPlayerPosition();
                }

                @Override
                public void onDelete(int index) {
                    StickerInfo stickerInfo = getSticker(index);
                    if (stickerInfo != null) {
                        stickerInfo.removeListLiteObject(editor.getEditorVideo());
                    }
                    editor.getEditorVideo().deletePIP(stickerInfo.getPip(), true);
                    editor.getEditor().refresh();
                    removeSticker(index);
                }
            });
            //更新
            updateIconAsync(s.getIcon(), info);
            list.add(info);
        }
        return list;
    }

    /**
     * Fills only the collage list; pipList is not touched. It then starts thumbnail loading and
     * refreshes the editor.
     */
    public void setCollages(ArrayList<CollageInfo> list) {
        collages.clear();
        if (list != null && list.size() > 0) {
            CollageInfo info;
            for (int i = 0; i < list.size(); i++) {
                info = list.get(i);
                if (info != null) {
                    collages.add(info);
                }
            }
            CollageThumbnailManager.getInstance().loadCollage(context, collages, -2, () -> refreshEditorOnce());
            if (editor != null) {
                editor.refreshEditor(true);
            }
        }
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    /**
     * Copies into the existing cover object, so a null argument leaves the cover unchanged.
     */
    public void setCoverInfo(MediaCoverInfo info) {
        if (info != null) {
            coverInfo.setData(info);
        }
    }

    /**
     * The change flag controls only the snapshot. Mode 33 lets replaceSoundInfo find the sound.
     */
    public void addEffectSound(SoundInfo info, boolean change) {
        if (info == null) {
            return;
        }
        if (change) {
            saveStep(addPrompt, 33);
        }
        info.setMode(33);
        effectSounds.add(info);
        notifyChange(33, true);
    }

    public CollageInfo getCollage(int index) {
        CollageInfo info = null;
        if (index >= 0 && index < collages.size()) {
            info = collages.get(index);
        }
        return info;
    }

    public ThemeData getTheme() {
        return theme;
    }

    /**
     * An empty or missing path clears the cover image. Otherwise the image becomes a full-frame
     * caption from 0 to UiSizeConfig.minRatio. The timeline offset goes back to 0. A non-negative
     * end time marks a cover video ending at that time, and a negative one clears it. No undo step
     * is recorded.
     */
    public void setCoverPath(String path, float coverEndTime) {
        if (TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
            coverInfo.setCover(null);
        } else {
            CaptionLiteObject watermarkObject = new CaptionLiteObject(null, path);
            watermarkObject.setShowRectF(new RectF(0, 0, 1, 1));
            watermarkObject.setTimelineRange(0, UiSizeConfig.minRatio);
            coverInfo.setCover(watermarkObject);
        }
        offsetAllTimeline(0);
        if (coverEndTime >= 0) {
            coverInfo.setCoverVideo(true, coverEndTime);
        } else {
            coverInfo.setCoverVideo(false, 0);
        }
        // Saves the draft as step 13 without a full refresh; the cover view is refreshed
        // separately right after.
        notifyChange(13, false);
        editor.refreshCover();
    }

    /**
     * Returns the new sticker's index, which is always the last one, or -1 for null.
     */
    public int addSticker(StickerInfo info, boolean change) {
        int index = -1;
        if (info != null) {
            if (change) {
                saveStep(addPrompt, 31);
            }
            stickers.add(info);
            pipList.add(info);
            notifyChange(31, true);
            index = stickers.size() - 1;
        }
        return index;
    }

    public int findCollageIndex(int id) {
        int index = -1;
        for (int i = 0; i < collages.size(); i++) {
            if (collages.get(i).getId() == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The Boolean is unboxed, so change must not be null.
     */
    public int addWordExt(WordInfoExt info, Boolean change) {
        int index = -1;
        if (info != null) {
            if (change) {
                saveStep(addPrompt, 3002);
            }
            wordExts.add(info);
            pipList.add(info);
            notifyChange(3002, true);
            index = wordExts.size() - 1;
        }
        return index;
    }

    /**
     * Returns null when no collage has the id.
     */
    public CollageInfo findCollage(int id) {
        CollageInfo info = null;
        CollageInfo collageInfo;
        for (int i = 0; i < collages.size(); i++) {
            collageInfo = collages.get(i);
            if (collageInfo.getId() == id) {
                info = collages.get(i);
                break;
            }
        }
        return info;
    }

    /**
     * Chooses which rows the timeline shows for the current step. Steps 6 and 16 build the same
     * effect rows (with particles and type 1 stickers). Steps 3 and 12 combine non-type-1
     * stickers, templates, texts, graffiti and doodles. Any other step returns null.
     */
    public ArrayList<TimeDataInfo> buildTimeData() {
        if (step == 6) {
            return buildEffectTimeData(true);
        }
        if (step == 16) {
            return buildEffectTimeData(true);
        }
        if (step == 9) {
            return buildMosaicTimeData();
        }
        if (step == 3 || step == 12) {
            ArrayList<TimeDataInfo> list = new ArrayList<>();
            list.addAll(buildEmptyTimeData());
            list.addAll(buildStickerTimeDataNonSticker());
            list.addAll(buildWordTemplateTimeData());
            list.addAll(buildWordTimeData());
            list.addAll(buildGraffitiTimeData());
            return list;
        }
        if (step == 5) {
            return buildCollageTimeData();
        }
        if (step == 4) {
            return buildMusicTimeData();
        }
        if (step == 7) {
            return buildFilterTimeData();
        }
        return null;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * Adds to pipList and then to the text list, with no undo step, and refreshes and saves a
     * draft once for the whole batch.
     */
    public void addWordExts(List<WordInfoExt> al) {
        if (al != null && al.size() > 0) {
            for (WordInfoExt wordInfoExt : al) {
                pipList.add(wordInfoExt);
            }
            wordExts.addAll(al);
            notifyChange(3002, true);
        }
    }

    public ArrayList<CollageInfo> getCollages() {
        return collages;
    }

    /**
     * Counts the filters that carry a media parameter, the kind saved as step 35.
     */
    public int countFiltersWithParam() {
        int count = 0;
        FilterInfo info;
        for (int i = 0; i < filters.size(); i++) {
            info = filters.get(i);
            if (info.getMediaParamImp() != null) {
                count++;
            }
        }
        return count;
    }

    public void setDuration(int duration) {
        this.totalDuration = duration;
    }

    /**
     * Like addWordExts, but with no refresh and no draft.
     */
    public void addWordExtsSilently(List<WordInfoExt> al) {
        if (al != null && al.size() > 0) {
            for (WordInfoExt wordInfoExt : al) {
                pipList.add(wordInfoExt);
                wordExts.add(wordInfoExt);
            }
        }
    }

    /**
     * Each row's onAdd always records a snapshot, whatever change flag the row passes in.
     */
    public ArrayList<TimeDataInfo> buildCollageTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        CollageInfo info;
        TimeDataInfo<CollageInfo> timeData;
        for (int i = 0; i < collages.size(); i++) {
            info = collages.get(i);
            timeData = new TimeDataCollage(context, info, i);
            timeData.setListener(new TimeDataListener<CollageInfo>() {
                @Override
                public VirtualVideoView getEditor() {
                    return editor.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return editor.getEditorVideo();
                }

                @Override
                public void onAdd(CollageInfo collageInfo, boolean change) {
                    addCollageWithUi(collageInfo, true);
                    editor.selectItem(collageInfo.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return editor.getPlayerPosition();
                }

                @Override
                public void onDelete(int index) {
                    removeCollageAt(index, true);
                }
            });
            list.add(timeData);
        }
        return list;
    }

    public CollageInfo getWatermark() {
        return watermark;
    }

    /**
     * Returns the new template's index, which is always the last one, or -1 for null. The Boolean
     * must not be null.
     */
    public int addWordTemplate(WordTemplateInfo info, Boolean change) {
        int index = -1;
        if (info != null) {
            if (change) {
                saveStep(addPrompt, 3001);
            }
            wordTemplates.add(info);
            pipList.add(info);
            notifyChange(3001, true);
            index = wordTemplates.size() - 1;
        }
        return index;
    }

    public CaptionLiteObject getCover() {
        return coverInfo.getCover();
    }

    public void setEndingMedia(MediaObject media) {
        if (media != null) {
            if (endingText != null && endingText.getCaptionObject().getList() != null) {
                endingText.getCaptionObject().getList().size();
            }
        }
        // The prompt depends on the old and new media: with an old one, null gives delete and
        // anything else gives adjust; with none, a new one gives add and null gives adjust.
        String prompt;
        if (endingMedia != null) {
            if (media == null) {
                prompt = deletePrompt;
            } else {
                prompt = adjustPrompt;
            }
        } else {
            if (media != null) {
                prompt = addPrompt;
            } else {
                prompt = adjustPrompt;
            }
        }
        // The snapshot is taken before the assignment, so undo restores the previous ending.
        saveStep(prompt, 14);
        endingMedia = media;
        notifyChange(14, false);
    }

    /**
     * The new handler has no undo manager and receives copies of the pips only in its pipList. Its
     * per-kind lists, sounds and settings stay empty.
     */
    public EditDataHandler copy(Context context) {
        EditDataHandler newHandler = new EditDataHandler(context, null, null);
        for (IPip pip : pipList) {
            newHandler.addPip(pip.copy());
        }
        return newHandler;
    }

    public MediaCoverInfo getCoverInfo() {
        return coverInfo;
    }

    public ArrayList<WordInfo> getWords() {
        return words;
    }

    /**
     * Clamps to 0..500, so 650 becomes 500 and -3 becomes 0.
     */
    public void setOriginalVolume(int originalVolume) {
        this.originalVolume = Math.min(Math.max(originalVolume, 0), 500);
    }

    /**
     * No undo step. It sums every collage's duration after TimeUtils.sToMs conversion and shows a
     * tip when there are five or more collages, or more than one whose sum exceeds the project
     * length. For example, 4000 plus 7000 against a length of 10000 shows the tip.
     */
    public void addCollage(CollageInfo info) {
        if (info != null) {
            collages.add(info);
            pipList.addCollage(info);
            float totalDuration = 0;
            for (CollageInfo collage : collages) {
                totalDuration += TimeUtils.sToMs(collage.getMediaObject().getDuration());
            }
            if (collages.size() >= 5 || (collages.size() > 1 && totalDuration > this.totalDuration)) {
                //tip
                Toast.makeText(context, context.getString(R.string.prompt_pip_more), Toast.LENGTH_SHORT).show();
            }
            notifyChange(5, true);
        }
    }

    /**
     * Matches the timeline start exactly against the clipped type 1 stickers, so the clipping also
     * cuts their ends.
     */
    public ArrayList<StickerInfo> getStickersAtTimeline(int time) {
        ArrayList<StickerInfo> list = new ArrayList<>();
        StickerInfo info;
        ArrayList<StickerInfo> stickers = getClippedStickers();
        for (int i = 0; i < stickers.size(); i++) {
            info = stickers.get(i);
            if (info.getTimeLineFrom() == time) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Returns -1 when no text has the id.
     */
    public int findWordExtIndex(int id) {
        int index = -1;
        for (int i = 0, size = wordExts.size(); i < size; i++) {
            if (wordExts.get(i).getId() == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The undo paths for step 300 call this after the pip list has been removed from the stored
     * list.
     */
    public void setSpeechSounds(ArrayList<SoundInfo> list) {
        speechSounds.clear();
        if (list != null && list.size() > 0) {
            speechSounds.addAll(list);
        }
    }

    /**
     * Shifts every item's timing by offsetTime. Word templates, texts, effects, collages,
     * particles and doodles take the value as given. Stickers, filters, mosaics and all four sound
     * lists take it after TimeUtils.sToMs conversion. Graffiti are not shifted.
     */
    public void offsetAll(float offsetTime) {
        for (WordTemplateInfo wordTemplateInfo : wordTemplates)
            wordTemplateInfo.offset(offsetTime);
        for (WordInfoExt wordInfoExt : wordExts)
            wordInfoExt.offset(offsetTime);
        for (StickerInfo stickerInfo : stickers) {
            stickerInfo.offset(TimeUtils.sToMs(offsetTime));
        }
        for (EffectInfo extEffectInfo : effects) {
            extEffectInfo.offset(offsetTime);
        }
        for (FilterInfo filterInfo : filters) {
            filterInfo.offset(TimeUtils.sToMs(offsetTime));
        }
        for (CollageInfo collage : collages)
            collage.offset(offsetTime);
        for (MOInfo info : mosaics) {
            info.offset(TimeUtils.sToMs(offsetTime));
        }
        for (ParticleInfo particleInfo : particles)
            particleInfo.offset(offsetTime);
        for (DoodleInfo doodleInfo : doodles)
            doodleInfo.offset(offsetTime);
        for (SoundInfo audio : audioList)
            audio.offset(TimeUtils.sToMs(offsetTime));
        for (SoundInfo audio : effectSounds)
            audio.offset(TimeUtils.sToMs(offsetTime));
        for (SoundInfo audio : speechSounds)
            audio.offset(TimeUtils.sToMs(offsetTime));
        for (SoundInfo audio : musicList)
            audio.offset(TimeUtils.sToMs(offsetTime));
    }

    /**
     * times needs at least two entries. A sticker matches when it starts exactly at times[0] and
     * ends at or before times[1].
     */
    public ArrayList<StickerInfo> getStickersInRange(int[] times) {
        ArrayList<StickerInfo> list = new ArrayList<>();
        ArrayList<StickerInfo> clipped = getClippedStickers();
        for (int i = 0; i < clipped.size(); i++) {
            StickerInfo info = clipped.get(i);
            if (info.getTimeLineFrom() == times[0] && info.getTimeLineTo() <= times[1]) {
                list.add(info);
            }
        }
        return list;
    }

    public WordInfoExt getWordExt(int index) {
        WordInfoExt word = null;
        if (index >= 0 && index < wordExts.size()) {
            word = wordExts.get(index);
        }
        return word;
    }

    /**
     * Removes the last audio and drops the newest undo entry. audioList must not be empty, because
     * remove(-1) throws. No draft is saved.
     */
    public SoundInfo popAudio() {
        SoundInfo info = audioList.remove(audioList.size() - 1);
        commitEditor();
        return info;
    }

    public DoodleInfo getDoodle(int index) {
        DoodleInfo doodle = null;
        if (index >= 0 && index < doodles.size()) {
            doodle = doodles.get(index);
        }
        return doodle;
    }

    public ArrayList<WordInfoExt> getWordExts() {
        return wordExts;
    }

    public ArrayList<DoodleInfo> getDoodles() {
        return doodles;
    }

    /**
     * Each row takes the container's current size.
     */
    public ArrayList<TimeDataInfo> buildWordTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        WordInfoExt info;
        TimeDataExtWord timeData;
        for (int i = 0; i < wordExts.size(); i++) {
            info = wordExts.get(i);
            timeData = new TimeDataExtWord(context, info, i);
            FrameLayout frameLayout = editor.getContainer();
            timeData.setWidthHeight(frameLayout.getWidth(), frameLayout.getHeight());
            timeData.setListener(new TimeDataListener<WordInfoExt>() {
                @Override
                public VirtualVideoView getEditor() {
                    return editor.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return editor.getEditorVideo();
                }

                @Override
                public void onAdd(WordInfoExt wordInfoExt, boolean change) {
                    addWordExt(wordInfoExt, change);
                    //选中当前选项
                    editor.selectItem(wordInfoExt.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return editor.getPlayerPosition();
                }

                @Override
                public void onDelete(int index) {
                    // The caption's engine objects are removed and the view refreshed before
                    // removeWordExt records step 3002 and drops the text.
                    getWordExt(index).getCaption().removeListLiteObject();
                    editor.getEditor().refresh();
                    removeWordExt(index);
                }
            });
            list.add(timeData);
        }
        return list;
    }

    public void setEditor(EditorCallback editor) {
        this.editor = editor;
    }

    public int getStep() {
        return step;
    }

    public WordTemplateInfo getWordTemplate(int index) {
        WordTemplateInfo word = null;
        if (index >= 0 && index < wordTemplates.size()) {
            word = wordTemplates.get(index);
        }
        return word;
    }

    /**
     * Matches by id and removes only the first match. info must not be null.
     */
    public void removeCollage(CollageInfo info, boolean change) {
        for (int i = 0; i < collages.size(); i++) {
            if (collages.get(i).getId() == info.getId()) {
                removeCollageAt(i, change);
                break;
            }
        }
    }

    public int getDuration() {
        return totalDuration;
    }

    public int findWordTemplateIndex(int id) {
        int index = -1;
        for (int i = 0, size = wordTemplates.size(); i < size; i++) {
            if (wordTemplates.get(i).getId() == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Removes from both lists with no step, refresh or draft; the doodle row's onDelete does those
     * itself.
     */
    public void removeDoodle(DoodleInfo info) {
        doodles.remove(info);
        pipList.remove(info);
    }

    public ArrayList<ExtEffectInfo> getEffects() {
        return effects;
    }

    public ArrayList<WordTemplateInfo> getWordTemplates() {
        return wordTemplates;
    }

    /**
     * Replaces the contents in place and starts a waveform load for each entry that has none.
     */
    public void setMusic(ArrayList<SoundInfo> list) {
        musicList.clear();
        if (list != null && list.size() > 0) {
            SoundInfo info;
            for (int i = 0, size = list.size(); i < size; i++) {
                info = list.get(i);
                musicList.add(info);
                loadWaveform(info);
            }
        }
    }

    /**
     * Builds effect rows, then particle rows when filter is true, then the type 1 sticker rows.
     */
    public ArrayList<TimeDataInfo> buildEffectTimeData(boolean filter) {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        TimeDataInfo<ExtEffectInfo> info;
        ExtEffectInfo effectInfo;
        for (int i = 0; i < effects.size(); i++) {
            effectInfo = effects.get(i);
            info = new TimeDataEffect(context, effectInfo, i);
            info.setListener(new TimeDataListener<ExtEffectInfo>() {
                @Override
                public VirtualVideoView getEditor() {
                    return editor.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return editor.getEditorVideo();
                }

                @Override
                public void onAdd(ExtEffectInfo extEffectInfo, boolean change) {
                    // The effect is added and recorded, registered with the engine, and then
                    // applyEditStep refreshes the pips. The item is selected through its tag's id.
                    IPip pip = addEffectWithSave(extEffectInfo, change);
                    editor.getEditorVideo().addPip(extEffectInfo, pip != null ? pip.getPip() : null);
                    applyStepAndSeek(6, editor.getPlayerPosition());
                    EffectsTag effectsTag = (EffectsTag) extEffectInfo.getTag();
                    if (effectsTag != null) {
                        editor.selectItem(effectsTag.getNId());
                    }
                }

                @Override
                public int getCurrentPosition() {
                    return editor.getPlayerPosition();
                }

                @Override
                public void onDelete(int index) {
                    removeEffectAt(index);
                    // Refreshes the engine's pips without any seek or playback change.
                    applyEditStep(6);
                }
            });
            list.add(info);
        }
        if (filter) {
            ArrayList<TimeDataInfo> particlesList = buildParticleTimeData();
            if (particlesList.size() > 0) {
                list.addAll(particlesList);
            }
        }
        list.addAll(buildStickerTimeData());
        return list;
    }

    /**
     * Each row takes the container's current size.
     */
    public ArrayList<TimeDataInfo> buildWordTemplateTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        WordTemplateInfo info;
        TimeDataWordTemplate timeData;
        for (int i = 0; i < wordTemplates.size(); i++) {
            info = wordTemplates.get(i);
            timeData = new TimeDataWordTemplate(context, info, i);
            FrameLayout frameLayout = editor.getContainer();
            timeData.setWidthHeight(frameLayout.getWidth(), frameLayout.getHeight());
            timeData.setListener(new TimeDataListener<WordTemplateInfo>() {
                @Override
                public VirtualVideoView getEditor() {
                    return editor.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return editor.getEditorVideo();
                }

                @Override
                public void onAdd(WordTemplateInfo info, boolean change) {
                    addWordTemplate(info, change);
                    //选中当前选项
                    editor.selectItem(info.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return editor.getPlayerPosition();
                }

                @Override
                public void onDelete(int index) {
                    WordTemplateInfo wordTemplateInfo = getWordTemplate(index);
                    // The pip is deleted from the engine before removeWordTemplate records step
                    // 3001 and drops the template by id.
                    editor.getEditorVideo().deletePIP(wordTemplateInfo.getPip(), true);
                    editor.getEditor().refresh();
                    removeWordTemplate(wordTemplateInfo);
                }
            });
            list.add(timeData);
        }
        return list;
    }

    public void setMusicPitch(float voicePitch) {
        this.voicePitch = voicePitch;
    }

    /**
     * Restores a stored step into the data only, without the engine changes, prompt, seek or draft
     * that onUndoReduction performs, and returns the inverse entry. Each case copies the current
     * state into the inverse list before overwriting it; doing this in the other order would lose
     * the state being undone.
     */
    @Override
    public UndoInfo getUndoReduction(UndoInfo undoInfo) {
        UndoInfo undo = null;
        if (undoInfo != null && editor != null) {
            ArrayList list = new ArrayList();
            int mode = undoInfo.getMode();
            switch (mode) {
                case 18: {
                    list.add(proportion);
                    list.add(copyScenes());
                    list.add(copyEffectSounds());
                    list.add(copyMusic());
                    list.add(copyPips());
                    if (theme == null) {
                        list.add(null);
                    } else {
                        list.add(theme.copy());
                    }
                    ArrayList undoList = undoInfo.getList();
                    float proportionValue = (Float) undoList.get(0);
                    ArrayList<Scene> sceneList = (ArrayList<Scene>) undoList.get(1);
                    ArrayList<SoundInfo> effectSoundList = (ArrayList<SoundInfo>) undoList.get(2);
                    ArrayList<SoundInfo> music = (ArrayList<SoundInfo>) undoList.get(3);
                    ArrayList<IPip> pips = (ArrayList<IPip>) undoList.get(4);
                    ThemeData themeData = (ThemeData) undoList.get(5);
                    // A stored proportion of 0 or less is not applied.
                    if (proportionValue > 0) {
                        editor.setEditorProportion(proportionValue);
                    }
                    editor.setScenes(sceneList);
                    setEffectSounds(effectSoundList);
                    setMusic(music);
                    setPipList(pips);
                    theme = themeData;
                    break;
                }
                case 38:
                case 39: {
                    list.add(copyScenes());
                    list.add(copyPips());
                    ArrayList undoList = undoInfo.getList();
                    editor.setScenes((ArrayList<Scene>) undoList.get(0));
                    setPipList((ArrayList<IPip>) undoList.get(1));
                    break;
                }
                case 37:
                    list.add(copyScenes());
                    editor.setScenes((ArrayList<Scene>) undoInfo.getList().get(0));
                    break;
                case 36: {
                    list.add(copyScenes());
                    list.add(copyPips());
                    ArrayList undoList = undoInfo.getList();
                    editor.setScenes((ArrayList<Scene>) undoList.get(0));
                    setPipList((ArrayList<IPip>) undoList.get(1));
                    break;
                }
                case 1: {
                    list.addAll(copyScenes());
                    list.addAll(copyPips());
                    ArrayList<Scene> sceneList = new ArrayList<>();
                    ArrayList<IPip> pips = new ArrayList<>();
                    // Step 1 stores scenes and pips in one flat list, so items are sorted back by
                    // type. Pips are only restored when there are any.
                    for (Object item : undoInfo.getList()) {
                        if (item instanceof Scene) {
                            sceneList.add((Scene) item);
                        } else {
                            pips.add((IPip) item);
                        }
                    }
                    if (pips.size() > 0) {
                        setPipList(pips);
                    }
                    editor.setScenes(sceneList);
                    break;
                }
                case 30:
                    break;
                case 3001:
                case 3002:
                case 31:
                case 3:
                case 5:
                case 12:
                case 16:
                case 6:
                case 35:
                case 7:
                    list.add(copyPips());
                    setPipList(undoInfo.getList());
                    break;
                case 32:
                    list.addAll(copyMusic());
                    setMusic(undoInfo.getList());
                    break;
                case 33:
                    list.addAll(copyEffectSounds());
                    setEffectSounds(undoInfo.getList());
                    break;
                case 300: {
                    list.addAll(copySpeechSoundsList());
                    list.add(copyPips());
                    ArrayList undoList = undoInfo.getList();
                    // Takes the trailing PipSortList out of the stored list, so only speech sounds
                    // remain for setSpeechSounds.
                    PipSortList pips = (PipSortList) undoList.remove(undoList.size() - 1);
                    setSpeechSounds(undoList);
                    setPipList(pips);
                    break;
                }
                case 34:
                    list.addAll(copySoundEffectsList());
                    setAudioList(undoInfo.getList());
                    break;
                case 9:
                    list.addAll(copyMosaics());
                    // The current mosaics leave pipList before the restored ones are appended, so
                    // pipList does not hold both.
                    for (MOInfo info : mosaics) {
                        pipList.remove(info);
                    }
                    setMosaicsAndAdd(undoInfo.getList());
                    break;
                case 13: {
                    list.addAll(copyCover());
                    ArrayList coverList = undoInfo.getList();
                    if (coverList != null && coverList.size() > 0) {
                        this.coverInfo.setData((MediaCoverInfo) coverList.get(0));
                    }
                    break;
                }
                case 14: {
                    list.add(copyEndingMedia());
                    list.add(copyMosaics());
                    list.add(copyEffectSounds());
                    list.add(copySoundEffectsList());
                    list.add(copyMusic());
                    list.add(copyPips());
                    ArrayList undoList = undoInfo.getList();
                    // Applied only when all six entries are present. When an ending is currently
                    // set, its scene (the last one) is dropped; a restored ending gets a new scene
                    // at the end. For example, four scenes with an ending and a stored ending
                    // still make four scenes.
                    if (undoList.size() >= 6) {
                        ArrayList<MediaObject> endingMediaList = (ArrayList<MediaObject>) undoList.get(0);
                        ArrayList<MOInfo> mosaicList = (ArrayList<MOInfo>) undoList.get(1);
                        ArrayList<SoundInfo> soundEffectList = (ArrayList<SoundInfo>) undoList.get(2);
                        ArrayList<SoundInfo> sounds = (ArrayList<SoundInfo>) undoList.get(3);
                        ArrayList<SoundInfo> music = (ArrayList<SoundInfo>) undoList.get(4);
                        ArrayList<IPip> pips = (ArrayList<IPip>) undoList.get(5);
                        setMosaicsAndAdd(mosaicList);
                        setEffectSounds(soundEffectList);
                        setAudioList(sounds);
                        setMusic(music);
                        setPipList(pips);
                        List<Scene> scenes = editor.getSceneList();
                        if (this.endingMedia != null) {
                            scenes.remove(scenes.size() - 1);
                        }
                        if (endingMediaList != null && endingMediaList.size() > 0) {
                            this.endingMedia = endingMediaList.get(0);
                            scenes.add(VirtualVideo.createScene().addMedia(this.endingMedia));
                        } else {
                            this.endingMedia = null;
                        }
                        // Passes a new list holding the adjusted scenes.
                        editor.setScenes(new ArrayList<>(scenes));
                    }
                    break;
                }
                case 15: {
                    list.addAll(copyEndingText());
                    ArrayList word = undoInfo.getList();
                    // Writes the stored text into the existing ending text.
                    if (word.size() > 0) {
                        endingText.setInputText(((WordInfo) word.get(0)).getInputText());
                    } else endingText.setInputText(null);
                    break;
                }
                case 10: {
                    list.addAll(copyWatermark());
                    ArrayList water = undoInfo.getList();
                    if (water != null && water.size() > 0) {
                        watermark = (CollageInfo) water.get(0);
                    } else watermark = null;
                    break;
                }
                case 60: {
                    // The inverse holds the current volume, and an empty stored list resets the
                    // volume to 100.
                    ArrayList<Integer> volume = new ArrayList<>();
                    volume.add(originalVolume);
                    list.addAll(volume);
                    ArrayList volumeData = undoInfo.getList();
                    if (volumeData != null && volumeData.size() > 0) {
                        originalVolume = (Integer) volumeData.get(0);
                    } else {
                        originalVolume = 100;
                    }
                    break;
                }
                case 2: {
                    ArrayList<Float> proportionList = new ArrayList<>();
                    proportionList.add(proportion);
                    list.addAll(proportionList);
                    ArrayList proportionData = undoInfo.getList();
                    if (proportionData != null && proportionData.size() > 0) {
                        editor.setEditorProportion((Float) proportionData.get(0));
                    } else {
                        editor.setEditorProportion(0.0f);
                    }
                    break;
                }
                case 61: {
                    ArrayList<Float> pitch = new ArrayList<>();
                    pitch.add(voicePitch);
                    list.addAll(pitch);
                    ArrayList pitchData = undoInfo.getList();
                    if (pitchData != null && pitchData.size() > 0) {
                        voicePitch = (Float) pitchData.get(0);
                    } else {
                        voicePitch = 0.5f;
                    }
                    break;
                }
                case 62: {
                    ArrayList<Integer> voiceChangerId = new ArrayList<>();
                    voiceChangerId.add(soundEffectId);
                    list.addAll(voiceChangerId);
                    ArrayList voiceData = undoInfo.getList();
                    if (voiceData != null && voiceData.size() > 0) {
                        soundEffectId = (Integer) voiceData.get(0);
                    } else {
                        soundEffectId = 0;
                    }
                    break;
                }
                default:
                    Log.e("EditDataHandler", "getUndoReduction: unknown: " + mode + "," + undoInfo.getName());
                    break;
            }
            undo = new UndoInfo(mode, undoInfo.getName(), list);
        }
        return undo;
    }

    /**
     * Removes by the object itself. The change flag controls only the snapshot, and the pip is
     * deleted from the engine and the pips re-applied before the refresh.
     */
    public void removeEffect(ExtEffectInfo effectInfo, boolean change) {
        if (effectInfo == null) {
            return;
        }
        if (change) {
            saveStep(deletePrompt, 6);
        }
        effects.remove(effectInfo);
        pipList.remove(effectInfo);
        editor.getEditorVideo().deletePIP(effectInfo.getPip(), true);
        applyEditStep(6);
        notifyChange(6, true);
    }

    public MediaObject getEndingMedia() {
        return endingMedia;
    }

    /**
     * Returns a new empty list each time.
     */
    public ArrayList<TimeDataInfo> buildEmptyTimeData() {
        return new ArrayList<>();
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * Applies one stored step on undo (isUndo) or redo, updating both the data and the engine, and
     * returns the inverse entry for the opposite stack. The code first stops the timeline with
     * removeTimelineAt(0, true). Each case adds its label to the toast text and picks seekAll: 1
     * by default, 0 for overlay, cover, watermark and volume steps, 2 for sound steps. That value
     * goes to removeTimelineAt at the end.
     */
    @Override
    public UndoInfo onUndoReduction(boolean isUndo, UndoInfo undoInfo, boolean thumbnail) {
        if (undoInfo != null && editor != null) {
            StringBuilder redoPrompt = new StringBuilder();
            if (isUndo) {
                redoPrompt.append(context.getString(R.string.edit_undo));
            } else {
                redoPrompt.append(context.getString(R.string.edit_reduction));
            }
            editor.removeTimelineAt(0, true);
            VirtualVideo editorVideo = editor.getEditorVideo();
            VirtualVideoView editView = editor.getEditor();
            ArrayList list = new ArrayList();
            int mode = undoInfo.getMode();
            // Passed to removeTimelineAt at the end; when thumbnail is true, 1 is passed instead.
            int seekAll = 1;
            switch (mode) {
                case 18: {
                    list.add(proportion);
                    list.add(copyScenes());
                    list.add(copyEffectSounds());
                    list.add(copyMusic());
                    list.add(copyPips());
                    if (theme == null) {
                        list.add(null);
                    } else {
                        list.add(theme.copy());
                    }
                    ArrayList undoList = undoInfo.getList();
                    float proportionValue = (Float) undoList.get(0);
                    ArrayList<Scene> sceneList = (ArrayList<Scene>) undoList.get(1);
                    ArrayList<SoundInfo> effectSoundList = (ArrayList<SoundInfo>) undoList.get(2);
                    ArrayList<SoundInfo> music = (ArrayList<SoundInfo>) undoList.get(3);
                    ArrayList<IPip> pips = (ArrayList<IPip>) undoList.get(4);
                    ThemeData themeData = (ThemeData) undoList.get(5);
                    if (proportionValue > 0) {
                        editor.setEditorProportion(proportionValue);
                    }
                    editor.setScenes(sceneList);
                    setPipList(pips);
                    setEffectSounds(effectSoundList);
                    setMusic(music);
                    this.theme = themeData;
                    break;
                }
                case 38:
                case 39: {
                    redoPrompt.append("\t");
                    if (mode == 39) {
                        redoPrompt.append(context.getString(R.string.media));
                    } else {
                        redoPrompt.append(context.getString(R.string.edit_menu_pip));
                    }
                    list.add(copyScenes());
                    list.add(copyPips());
                    ArrayList undoList = undoInfo.getList();
                    editor.setScenes((ArrayList<Scene>) undoList.get(0));
                    setPipList((ArrayList<IPip>) undoList.get(1));
                    break;
                }
                case 37:
                    redoPrompt.append("\t").append(context.getString(R.string.media));
                    list.add(copyScenes());
                    editor.setScenes((ArrayList<Scene>) undoInfo.getList().get(0));
                    break;
                case 36: {
                    redoPrompt.append("\t").append(context.getString(R.string.media));
                    list.add(copyScenes());
                    list.add(copyPips());
                    ArrayList undoList = undoInfo.getList();
                    editor.setScenes((ArrayList<Scene>) undoList.get(0));
                    setPipList((ArrayList<IPip>) undoList.get(1));
                    break;
                }
                case 1: {
                    redoPrompt.append("\t").append(context.getString(R.string.media));
                    list.addAll(copyScenes());
                    list.addAll(copyPips());
                    int count = undoInfo.getList().size();
                    ArrayList<Scene> sceneList = new ArrayList<>();
                    ArrayList<IPip> pips = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        if (undoInfo.getList().get(i) instanceof Scene) {
                            sceneList.add((Scene) undoInfo.getList().get(i));
                        } else {
                            pips.add((IPip) undoInfo.getList().get(i));
                        }
                    }
                    // Stored pips are applied through applyPipList, which swaps them in the
                    // engine, and only when the flat list held any.
                    if (pips.size() > 0) {
                        applyPipList(editorVideo, pips);
                    }
                    editor.setScenes(sceneList);
                    break;
                }
                case 30:
                    break;
                case 3002:
                    undoWithMessageId(editorVideo, redoPrompt, R.string.edit_menu_text, list, undoInfo);
                    seekAll = 0;
                    break;
                case 3001:
                    undoWithMessageId(editorVideo, redoPrompt, R.string.edit_menu_subtitle_template, list, undoInfo);
                    seekAll = 0;
                    break;
                case 31:
                    undoWithMessageId(editorVideo, redoPrompt, R.string.edit_menu_sticker, list, undoInfo);
                    seekAll = 0;
                    break;
                case 3:
                    undoWithMessage(editorVideo, redoPrompt, "", list, undoInfo);
                    seekAll = 0;
                    break;
                case 32:
                    redoPrompt.append("\t").append(context.getString(R.string.edit_menu_music));
                    list.addAll(copyMusic());
                    setMusic(undoInfo.getList());
                    seekAll = 2;
                    break;
                case 33:
                    redoPrompt.append("\t").append(context.getString(R.string.edit_menu_sound_effects));
                    list.addAll(copyEffectSounds());
                    setEffectSounds(undoInfo.getList());
                    seekAll = 2;
                    break;
                case 300: {
                    redoPrompt.append("\t").append(context.getString(R.string.sub_menu_text_to_speech));
                    list.addAll(copySpeechSoundsList());
                    list.add(copyPips());
                    ArrayList undoList = undoInfo.getList();
                    // Takes the trailing pip list out, leaving only speech sounds for
                    // setSpeechSounds.
                    PipSortList pips = (PipSortList) undoList.remove(undoList.size() - 1);
                    setSpeechSounds(undoList);
                    applyPipList(editorVideo, pips);
                    seekAll = 2;
                    break;
                }
                case 34:
                    redoPrompt.append("\t").append(context.getString(R.string.edit_menu_audio));
                    list.addAll(copySoundEffectsList());
                    setAudioList(undoInfo.getList());
                    seekAll = 2;
                    break;
                case 5:
                    undoWithMessageId(editorVideo, redoPrompt, R.string.edit_menu_pip, list, undoInfo);
                    seekAll = 0;
                    break;
                case 12:
                    undoWithMessageId(editorVideo, redoPrompt, R.string.edit_menu_doodle, list, undoInfo);
                    seekAll = 0;
                    break;
                case 16:
                    undoWithMessageId(editorVideo, redoPrompt, R.string.edit_menu_particle, list, undoInfo);
                    seekAll = 0;
                    break;
                case 9:
                case 999:
                    if (mode == 999) {
                        redoPrompt.append("\t").append(context.getString(R.string.edit_menu_watermark_delete));
                    } else {
                        redoPrompt.append("\t").append(context.getString(R.string.edit_menu_mosaic));
                    }
                    list.addAll(copyMosaics());
                    // Each current mosaic's engine object is removed and the mosaic taken out of
                    // pipList before the restored mosaics are added and re-bound to the video and
                    // view.
                    for (MOInfo info : mosaics) {
                        info.getObject().remove();
                        pipList.remove(info);
                    }
                    setMosaicsAndAdd(undoInfo.getList());
                    for (MOInfo info : mosaics) {
                        try {
                            info.getObject().setVirtualVideo(editorVideo, editView);
                            //更新界面
                            info.getObject().quitEditCaptionMode(true);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    seekAll = 0;
                    break;
                case 6:
                    undoWithMessageId(editorVideo, redoPrompt, R.string.edit_menu_effect, list, undoInfo);
                    seekAll = 0;
                    break;
                case 35:
                case 7:
                    undoWithMessageId(editorVideo, redoPrompt, mode == 35 ? R.string.edit_menu_adjust : R.string.edit_menu_filter, list, undoInfo);
                    seekAll = 0;
                    break;
                case 19:
                    undoWithMessageId(editorVideo, redoPrompt, R.string.edit_menu_level, list, undoInfo);
                    seekAll = 0;
                    break;
                case 13: {
                    redoPrompt.append("\t").append(context.getString(R.string.edit_menu_cover));
                    list.addAll(copyCover());
                    ArrayList coverList = undoInfo.getList();
                    if (coverList != null && coverList.size() > 0) {
                        this.coverInfo.setData((MediaCoverInfo) coverList.get(0));
                    }
                    editor.refreshCover();
                    seekAll = 0;
                    break;
                }
                case 14: {
                    redoPrompt.append("\t").append(context.getString(R.string.edit_menu_ending));
                    list.add(copyEndingMedia());
                    list.add(copyMosaics());
                    list.add(copyEffectSounds());
                    list.add(copySoundEffectsList());
                    list.add(copyMusic());
                    list.add(copyPips());
                    ArrayList undoList = undoInfo.getList();
                    if (undoList.size() >= 6) {
                        ArrayList<MediaObject> endingMediaList = (ArrayList<MediaObject>) undoList.get(0);
                        ArrayList<MOInfo> mosaicList = (ArrayList<MOInfo>) undoList.get(1);
                        ArrayList<SoundInfo> soundEffectList = (ArrayList<SoundInfo>) undoList.get(2);
                        ArrayList<SoundInfo> sounds = (ArrayList<SoundInfo>) undoList.get(3);
                        ArrayList<SoundInfo> music = (ArrayList<SoundInfo>) undoList.get(4);
                        ArrayList<IPip> pips = (ArrayList<IPip>) undoList.get(5);
                        setMosaicsAndAdd(mosaicList);
                        setEffectSounds(soundEffectList);
                        setAudioList(sounds);
                        setMusic(music);
                        setPipList(pips);
                        List<Scene> scenes = editor.getSceneList();
                        if (this.endingMedia != null) {
                            scenes.remove(scenes.size() - 1);
                        }
                        if (endingMediaList != null && endingMediaList.size() > 0) {
                            this.endingMedia = endingMediaList.get(0);
                            scenes.add(VirtualVideo.createScene().addMedia(this.endingMedia));
                        } else {
                            this.endingMedia = null;
                        }
                        editor.setScenes(new ArrayList<>(scenes));
                    }
                    break;
                }
                case 15: {
                    redoPrompt.append("\t").append(context.getString(R.string.edit_menu_ending));
                    list.addAll(copyEndingText());
                    ArrayList word = undoInfo.getList();
                    if (word.size() > 0) {
                        endingText.setInputText(((WordInfo) word.get(0)).getInputText());
                    } else endingText.setInputText(null);
                    break;
                }
                case 10: {
                    redoPrompt.append("\t").append(context.getString(R.string.edit_menu_watermark_add));
                    list.addAll(copyWatermark());
                    // The current watermark leaves the engine before the stored one is restored,
                    // stretched over the whole length and inserted.
                    DataManager.removeWatermark(editor.getEditorVideo(), watermark);
                    ArrayList water = undoInfo.getList();
                    if (water != null && water.size() > 0) {
                        watermark = (CollageInfo) water.get(0);
                    } else watermark = null;
                    CollageInfo watermarkCopy = watermark;
                    if (watermarkCopy != null) {
                        watermarkCopy.fixMediaLine(0, TimeUtils.msToS(totalDuration));
                        DataManager.insertWatermark(editor.getEditorVideo(), watermark);
                    }
                    seekAll = 0;
                    break;
                }
                case 2: {
                    redoPrompt.append("\t").append(context.getString(R.string.edit_menu_proportion));
                    ArrayList<Float> proportionList = new ArrayList<>();
                    proportionList.add(proportion);
                    list.addAll(proportionList);
                    ArrayList proportionData = undoInfo.getList();
                    if (proportionData != null && proportionData.size() > 0) {
                        editor.setEditorProportion((Float) proportionData.get(0));
                    } else {
                        editor.setEditorProportion(0.0f);
                    }
                    break;
                }
                case 61: {
                    redoPrompt.append("\t").append(context.getString(R.string.edit_menu_voice_changer));
                    ArrayList<Float> pitch = new ArrayList<>();
                    pitch.add(voicePitch);
                    list.addAll(pitch);
                    ArrayList pitchData = undoInfo.getList();
                    if (pitchData != null && pitchData.size() > 0) {
                        voicePitch = (Float) pitchData.get(0);
                    } else {
                        voicePitch = 0.5f;
                    }
                    seekAll = 2;
                    break;
                }
                case 62: {
                    redoPrompt.append("\t").append(context.getString(R.string.edit_menu_voice_changer));
                    ArrayList<Integer> voiceChangerId = new ArrayList<>();
                    voiceChangerId.add(soundEffectId);
                    list.addAll(voiceChangerId);
                    ArrayList voiceData = undoInfo.getList();
                    if (voiceData != null && voiceData.size() > 0) {
                        soundEffectId = (Integer) voiceData.get(0);
                    } else {
                        soundEffectId = 0;
                    }
                    seekAll = 2;
                    break;
                }
                case 60: {
                    redoPrompt.append("\t").append(context.getString(R.string.volume));
                    ArrayList<Integer> volume = new ArrayList<>();
                    volume.add(originalVolume);
                    list.addAll(volume);
                    ArrayList volumeData = undoInfo.getList();
                    if (volumeData != null && volumeData.size() > 0) {
                        originalVolume = (Integer) volumeData.get(0);
                    } else {
                        originalVolume = 100;
                    }
                    // Unlike getUndoReduction, the restored volume is applied to the video at
                    // once.
                    editorVideo.setOriginalMixFactor(originalVolume);
                    seekAll = 0;
                    break;
                }
                default:
                    Log.e("EditDataHandler", "onUndoReduction: unknown: " + mode + "," + undoInfo.getName());
                    break;
            }
            // The toast reads the undo or redo label, the step label and the entry name, separated
            // by tabs.
            redoPrompt.append("\t").append(undoInfo.getName());
            DialogToastUtils.showToast(context, null, redoPrompt.toString(), 0);
            // The final removeTimelineAt is skipped for step 2 unless a thumbnail is requested.
            if (mode != 2 || thumbnail) {
                editor.removeTimelineAt(thumbnail ? 1 : seekAll, false);
            }
            // Particle steps seek to the current position again.
            if (mode == 16) {
                editor.onSeekTo(editor.getPlayerPosition(), true);
            }
            saveDraft(mode);
            return new UndoInfo(mode, undoInfo.getName(), list);
        }
        return null;
    }

    /**
     * False when there is no undo manager.
     */
    public boolean hasUndo() {
        if (editorBridge != null) {
            return editorBridge.canUndo();
        }
        return false;
    }

    /**
     * True only when an editor is set and it is playing.
     */
    @Override
    public boolean isEditorReady() {
        return editor != null && editor.isPlaying();
    }

    /**
     * Returns a new list with the texts flagged as extracted, in list order.
     */
    public ArrayList<WordInfoExt> getExtractWords() {
        ArrayList<WordInfoExt> list = new ArrayList<>();
        for (int i = 0, size = wordExts.size(); i < size; i++) {
            if (wordExts.get(i).getIsExtractWord()) {
                list.add(wordExts.get(i));
            }
        }
        return list;
    }

    /**
     * Sets the ending with no undo step, refresh or draft.
     */
    public void setEndingMediaSilently(MediaObject media) {
        this.endingMedia = media;
    }

    /**
     * Removes the first filter whose id matches and returns at once. Returning right after the
     * remove is what keeps the for-each loop over filters from continuing over a changed list. No
     * undo step is recorded.
     */
    public void removeFilterPip(FilterInfo info) {
        for (FilterInfo info1 : filters) {
            if (info1.getId() == info.getId()) {
                filters.remove(info1);
                pipList.remove(info1);
                notifyChange(7, true);
                return;
            }
        }
    }

    /**
     * Reports 0 while muted and otherwise the stored volume.
     */
    public int getEffectiveVolume() {
        return mute ? 0 : originalVolume;
    }

    /**
     * True as soon as any filter has a lookup config.
     */
    public boolean hasLookupFilter() {
        for (FilterInfo filter : filters) {
            if (filter.getLookupConfig() != null) {
                return true;
            }
        }
        return false;
    }

    public void setPreviousAspect(float previousAspect) {
        this.previousAspect = previousAspect;
    }

    public ArrayList<SoundInfo> getSpeechSounds() {
        return speechSounds;
    }

    /**
     * True when the stored edit mode is 1, 4 or 5.
     */
    public boolean isPipMode() {
        return editMode == 1 || editMode == 4 || editMode == 5;
    }

    /**
     * Loads a saved project into this handler. The pips go first, because setPipList fills all the
     * overlay lists. When the project has no cover info, the cover is rebuilt from its cover
     * caption. Ending text and watermark are copied only when present, so an absent one keeps the
     * current value. The later of the two setMute calls decides mute.
     */
    public void applyShortVideoInfo(ShortVideoInfoImp info) {
        setPipList(info.getPipList());
        this.setTheme(info.getThemeInfo());
        this.setPreviousAspect(info.getPreviousAsp());
        this.setBgColor(info.getBgColor());
        MediaCoverInfo coverInfo = info.getCoverInfo();
        if (coverInfo == null) {
            this.coverInfo.setCoverVideo(false, 0);
            this.coverInfo.setCover(info.getCoverCaption());
            if (info.getCoverCaption() != null) {
                this.coverInfo.setPhotoPath(info.getCoverCaption().getPath());
            }
        } else {
            this.coverInfo.setData(coverInfo);
        }

        if (info.getEndingText() != null) {
            this.endingText = info.getEndingText().copy();
        }
        if (info.getWatermark() != null) {
            watermark = info.getWatermark().copy();
        }
        this.setMusicPitch(info.getMusicPitch());
        this.setOriginalVolume(info.getFactor());
        this.setMute(info.isMediaMute());
        this.setSoundEffectId(info.getSoundEffectId());
        this.setMusic(info.getMusicInfos());
        this.setEffectSounds(info.getSoundInfos());
        this.setSpeechSounds(info.getFictitiousCvInfos());
        this.setAudioList(info.getAudioInfoList());
        this.proportion = info.getCurProportion();
        // The project length is stored in seconds and converted to milliseconds here.
        this.totalDuration = TimeUtils.sToMs(info.getDuration());
        this.setMute(info.isMute());
    }

    /**
     * No undo step; it refreshes and saves a draft with step 12.
     */
    public void removeGraffitiInfo(GraffitiInfo info) {
        graffitis.remove(info);
        pipList.remove(info);
        notifyChange(12, true);
    }

    /**
     * No bounds check, so the index must be in range.
     */
    public FilterInfo getFilter(int index) {
        return filters.get(index);
    }

    public boolean isMute() {
        return mute;
    }

    /**
     * A request for mode 4 leaves the mode unchanged.
     */
    public void setMode(int mode) {
        if (mode != 4) {
            editMode = mode;
        }
    }

    public ArrayList<FilterInfo> getFilters() {
        return filters;
    }

    /**
     * True when any of the four sound lists is non-empty.
     */
    public boolean hasAudio() {
        return musicList.size() > 0 || effectSounds.size() > 0 || audioList.size() > 0 || speechSounds.size() > 0;
    }

    public void setSoundEffectId(int soundEffectId) {
        this.soundEffectId = soundEffectId;
    }

    /**
     * Records step 32 before removal. An index out of range returns null and changes nothing.
     */
    public SoundInfo removeMusic(int index) {
        SoundInfo music = null;
        if (index >= 0 && index < musicList.size()) {
            saveStep(deletePrompt, 32);
            music = musicList.remove(index);
            notifyChange(32, true);
        }
        return music;
    }

    /**
     * Filters without a lookup config appear as adjust rows (adjustColor, step 35), and the others
     * as filter rows (filtersColor, step 7). Both use the same add and delete handling.
     */
    public ArrayList<TimeDataInfo> buildFilterTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        FilterInfo info;
        TimeDataInfo<FilterInfo> timeData;
        for (int i = 0; i < filters.size(); i++) {
            info = filters.get(i);
            if (info.getLookupConfig() == null) {
                timeData = new TimeDataFilter(context, info, UiSizeConfig.adjustColor, info.getName(), info.getToningName(), i, 35);
                timeData.setListener(new TimeDataListener<FilterInfo>() {
                    @Override
                    public VirtualVideoView getEditor() {
                        return editor.getEditor();
                    }

                    @Override
                    public VirtualVideo getEditorVideo() {
                        return editor.getEditorVideo();
                    }

                    @Override
                    public void onAdd(FilterInfo filterInfo, boolean change) {
                        addFilterWithStep(filterInfo, change);
                        editor.selectItem(filterInfo.getId());
                    }

                    @Override
                    public int getCurrentPosition() {
                        return editor.getPlayerPosition();
                    }

                    @Override
                    public void onDelete(int index) {
                        removeFilter(index);
                        applyEditStep(7);
                    }
                });
            } else {
                timeData = new TimeDataFilter(context, info, UiSizeConfig.filtersColor, info.getName(), info.getToningName(), i, 7);
                timeData.setListener(new TimeDataListener<FilterInfo>() {
                    @Override
                    public VirtualVideoView getEditor() {
                        return editor.getEditor();
                    }

                    @Override
                    public VirtualVideo getEditorVideo() {
                        return editor.getEditorVideo();
                    }

                    @Override
                    public void onAdd(FilterInfo filterInfo, boolean change) {
                        addFilterWithStep(filterInfo, change);
                        editor.selectItem(filterInfo.getId());
                    }

                    @Override
                    public int getCurrentPosition() {
                        return editor.getPlayerPosition();
                    }

                    @Override
                    public void onDelete(int index) {
                        removeFilter(index);
                        applyEditStep(7);
                    }
                });
            }
            list.add(timeData);
        }
        return list;
    }

    /**
     * True when not in a pip mode and at least one music track exists.
     */
    public boolean canShowEditor() {
        return isNotEditMode() && getMusicInfoList().size() > 0;
    }

    /**
     * Applies a two-range timeline change in milliseconds to the overlays. Items starting in
     * [removeStartTime1, removeEndTime1) are removed, and items starting in [removeStartTime2,
     * removeEndTime2) move by offset. For example, with the ranges [5000, 8000) and [8000, 12000)
     * and an offset of -3000, a sticker at 6000 is removed and one at 9000 moves to 6000.
     */
    public void offsetAllTimelines(int removeStartTime1, int removeEndTime1,
                                   int removeStartTime2, int removeEndTime2, int offset) {
        WordTemplateInfo wordTemplateInfo;
        long start;
        for (int i = 0; i < wordTemplates.size(); i++) {
            wordTemplateInfo = wordTemplates.get(i);
            start = wordTemplateInfo.getStart();
            // Templates bound to a scene (non-empty identifier scene) are never removed here, but
            // they can still be shifted.
            if (TextUtils.isEmpty(wordTemplateInfo.getIdentifierScene()) && start >= removeStartTime1 && start < removeEndTime1) {
                removeWordTemplate(wordTemplateInfo);
                // The step back keeps the loop on the item that slid into this index after the
                // removal.
                i--;
            } else if (start >= removeStartTime2 && start < removeEndTime2) {
                wordTemplateInfo.offset(TimeUtils.msToS(offset));
            }
        }
        WordInfoExt wordInfoExt;
        for (int i = 0; i < wordExts.size(); i++) {
            wordInfoExt = wordExts.get(i);
            boolean empty = TextUtils.isEmpty(wordInfoExt.getIdentifierScene());
            start = wordInfoExt.getStart();
            if (empty && start >= removeStartTime1 && start < removeEndTime1) {
                removeWordExtById(wordInfoExt);
                i--;
            } else if (start >= removeStartTime2 && start < removeEndTime2) {
                wordInfoExt.offset(TimeUtils.msToS(offset));
            }
        }
        StickerInfo stickerInfo;
        for (int i = 0; i < stickers.size(); i++) {
            stickerInfo = stickers.get(i);
            start = stickerInfo.getStart();
            if (start >= removeStartTime1 && start < removeEndTime1) {
                removeStickerInfo(stickerInfo);
                i--;
            } else if (start >= removeStartTime2 && start < removeEndTime2) {
                stickerInfo.offset(offset);
            }
        }

        ExtEffectInfo extEffectInfo;
        for (int i = 0; i < effects.size(); i++) {
            extEffectInfo = effects.get(i);
            // Effect start times are held in seconds and converted to compare against the
            // millisecond ranges.
            int effectStart = TimeUtils.sToMs(extEffectInfo.getStartTime());
            if (effectStart >= removeStartTime1 && effectStart < removeEndTime1) {
                // Removing by index also records a step 6 snapshot for each removed effect.
                removeEffectAt(i);
                i--;
            } else if (effectStart >= removeStartTime2 && effectStart < removeEndTime2) {
                extEffectInfo.offset(TimeUtils.msToS(offset));
            }
        }

        FilterInfo filterInfo;
        for (int i = 0; i < filters.size(); i++) {
            filterInfo = filters.get(i);
            int filterStart = filterInfo.getStartTime();
            if (filterStart >= removeStartTime1 && filterStart < removeEndTime1) {
                removeFilterPip(filterInfo);
                i--;
            } else if (filterStart >= removeStartTime2 && filterStart < removeEndTime2) {
                filterInfo.offset(offset);
            }
        }
        CollageInfo collage;
        for (int i = 0; i < collages.size(); i++) {
            collage = collages.get(i);
            // Only theme collages, and collages bound to no scene, are removed or shifted here.
            if (collage.isTheme() || TextUtils.isEmpty(collage.getBindSceneId())) {
                int collageStart = collage.getStart();
                if (collageStart >= removeStartTime1 && collageStart < removeEndTime1) {
                    removeCollage(collage, false);
                    i--;
                } else if (collageStart >= removeStartTime2 && collageStart < removeEndTime2) {
                    collage.offset(TimeUtils.msToS(offset));
                }
            }
        }
    }

    /**
     * A scene dragged to another place takes its items along. An item starting in [start, end)
     * (the scene before the move) moves by shift; an item of the scenes it passed over, which lie
     * in [insertEnd, insertStart) after the move, moves by -offset (offset is the moved scene's
     * length, negative when it moved earlier). Times in milliseconds; the same items as
     * offsetAllTimelines (collages only when of the theme or bound to no scene), the rest stays.
     */
    public void sortTimeData(int start, int end, int shift, int insertStart, int insertEnd, int offset) {
        // Items still hold their positions from before the move, so the passed-over range is moved
        // back by offset. Example: start 10000, end 14000, shift -6000, insertEnd 8000,
        // insertStart 14000, offset -4000 give passedFrom 4000 and passedTo 10000. An item at
        // 12000 then moves to 6000, one at 5000 to 9000, and one at 2000 stays.
        int passedFrom = insertEnd + offset;
        int passedTo = insertStart + offset;
        int move;
        for (WordTemplateInfo info : wordTemplates) {
            move = sortShift(info.getStart(), start, end, shift, passedFrom, passedTo, offset);
            if (move != 0) {
                info.offset(TimeUtils.msToS(move));
            }
        }
        for (WordInfoExt info : wordExts) {
            move = sortShift(info.getStart(), start, end, shift, passedFrom, passedTo, offset);
            if (move != 0) {
                info.offset(TimeUtils.msToS(move));
            }
        }
        for (StickerInfo info : stickers) {
            move = sortShift(info.getStart(), start, end, shift, passedFrom, passedTo, offset);
            if (move != 0) {
                info.offset(move);
            }
        }
        for (ExtEffectInfo info : effects) {
            move = sortShift(TimeUtils.sToMs(info.getStartTime()), start, end, shift, passedFrom, passedTo, offset);
            if (move != 0) {
                info.offset(TimeUtils.msToS(move));
            }
        }
        for (FilterInfo info : filters) {
            move = sortShift(info.getStartTime(), start, end, shift, passedFrom, passedTo, offset);
            if (move != 0) {
                info.offset(move);
            }
        }
        for (CollageInfo info : collages) {
            if (info.isTheme() || TextUtils.isEmpty(info.getBindSceneId())) {
                move = sortShift(info.getStart(), start, end, shift, passedFrom, passedTo, offset);
                if (move != 0) {
                    info.offset(TimeUtils.msToS(move));
                }
            }
        }
    }

    /**
     * The moved-scene range is tested first, so an item inside both ranges takes shift.
     */
    private static int sortShift(long itemStart, int start, int end, int shift, int passedFrom, int passedTo, int offset) {
        if (itemStart >= start && itemStart < end) {
            return shift;
        }
        if (itemStart >= passedFrom && itemStart < passedTo) {
            return -offset;
        }
        return 0;
    }

    /**
     * Returns null for an index out of range.
     */
    public GraffitiInfo getGraffiti(int index) {
        GraffitiInfo info = null;
        if (index >= 0 && index < graffitis.size()) {
            info = graffitis.get(index);
        }
        return info;
    }

    public boolean isNotEditMode() {
        return !isPipMode();
    }

    /**
     * Replaces the contents in place without touching pipList.
     */
    public void setStickers(List<StickerInfo> list) {
        stickers.clear();
        if (list != null && list.size() > 0) {
            stickers.addAll(list);
        }
    }

    /**
     * No undo step, refresh or draft.
     */
    public void removeParticle(ParticleInfo info) {
        particles.remove(info);
        pipList.remove(info);
    }

    /**
     * Keeps graffiti starting at or before the project end (inclusive, unlike the sticker
     * clipping) and cuts their timeline end in place.
     */
    public ArrayList<GraffitiInfo> getGraffitisInRange() {
        ArrayList<GraffitiInfo> list = new ArrayList<>();
        GraffitiInfo info;
        for (int i = 0, size = graffitis.size(); i < size; i++) {
            info = graffitis.get(i);
            if (info.getStart() <= totalDuration) {
                if (info.getEnd() > totalDuration) {
                    info.setTimelineTo(totalDuration);
                }
                list.add(info);
            }
        }
        return list;
    }

    /**
     * True as soon as any filter has toning set.
     */
    public boolean hasToning() {
        for (FilterInfo info : filters) {
            if (info.getToning() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the sticker by id but removes the passed object from pipList. No undo step, refresh or
     * draft.
     */
    public void removeStickerById(StickerInfo info) {
        if (info == null) {
            return;
        }
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i).getId() == info.getId()) {
                stickers.remove(i);
                pipList.remove(info);
                break;
            }
        }
    }

    /**
     * Builds graffiti rows, then doodle rows. Each graffiti picture is decoded from its file on
     * the calling thread, while doodle icons load asynchronously.
     */
    public ArrayList<TimeDataInfo> buildGraffitiTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        TimeDataInfo<GraffitiInfo> info;
        GraffitiInfo graffitiInfo;
        for (int i = 0; i < graffitis.size(); i++) {
            graffitiInfo = graffitis.get(i);
            Bitmap bitmap = BitmapFactory.decodeFile(graffitiInfo.getPath());
            info = new TimeDataGraffiti(context, graffitiInfo, bitmap, i);
            info.setListener(new TimeDataListener<GraffitiInfo>() {
                @Override
                public VirtualVideoView getEditor() {
                    return editor.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return editor.getEditorVideo();
                }

                @Override
                public void onAdd(GraffitiInfo info, boolean change) {
                    addGraffiti(info, change);
                    editor.selectItem(info.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return editor.getPlayerPosition();
                }

                @Override
                public void onDelete(int position) {
                    GraffitiInfo info = getGraffiti(position);
                    // The subtitle object leaves the engine and the view refreshes before
                    // removeGraffiti records step 12.
                    editor.getEditorVideo().deleteSubtitleObject(info.getLiteObject());
                    editor.getEditor().refresh();
                    removeGraffiti(position);
                }
            });
            list.add(info);
        }

        DoodleInfo doodleInfo;
        for (int i = 0; i < doodles.size(); i++) {
            doodleInfo = doodles.get(i);
            TimeDataInfo<DoodleInfo> doodle = new TimeDataDoodle(context, doodleInfo, i);
            doodle.setListener(new TimeDataListener<DoodleInfo>() {
                @Override
                public VirtualVideoView getEditor() {
                    return editor.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return editor.getEditorVideo();
                }

                @Override
                public void onAdd(DoodleInfo doodleInfo, boolean change) {
                    addDoodle(doodleInfo, change);
                    editor.selectItem(doodleInfo.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return editor.getPlayerPosition();
                }

                @Override
                public void onDelete(int index) {
                    // Guarded by the index range. Step 12 is recorded before the doodle leaves the
                    // lists and the engine.
                    if (index >= 0 && index < doodles.size()) {
                        saveStep(deletePrompt, 12);
                        DoodleInfo info = doodles.get(index);
                        removeDoodle(info);
                        editor.getEditorVideo().deleteDoodle(info.getDoodle());
                        applyEditStep(12);
                        notifyChange(12, true);
                    }
                }
            });
            updateIconAsync(doodleInfo.getIcon(), doodle);
            list.add(doodle);
        }

        return list;
    }

    public void setTheme(ThemeData theme) {
        this.theme = theme;
    }

    /**
     * Returns null for an index out of range.
     */
    public MOInfo getMosaic(int index) {
        MOInfo info = null;
        if (index >= 0 && index < mosaics.size()) {
            info = mosaics.get(index);
        }
        return info;
    }

    /**
     * The prompt follows the same old/new rule as setEndingMedia. The change flag controls only
     * the snapshot. A draft is saved with step 10, but the engine only receives the watermark when
     * applyEditStep(10) runs.
     */
    public void setWatermark(CollageInfo watermark, boolean change) {
        if (change) {
            String prompt;
            if (this.watermark != null) {
                if (watermark == null) {
                    prompt = deletePrompt;
                } else {
                    prompt = adjustPrompt;
                }
            } else {
                if (watermark != null) {
                    prompt = addPrompt;
                } else {
                    prompt = adjustPrompt;
                }
            }
            saveStep(prompt, 10);
        }
        this.watermark = watermark;
        saveDraft(10);
    }

    /**
     * Keeps mosaics starting before the project end, cuts their end in place, and returns their
     * engine objects.
     */
    public ArrayList<DewatermarkObject> getMosaicDewatermarkObjects() {
        ArrayList<DewatermarkObject> list = new ArrayList<>();
        for (MOInfo info : mosaics) {
            if (info.getStart() < totalDuration) {
                if (info.getEnd() > totalDuration) {
                    info.setEnd(totalDuration);
                }
                list.add(info.getObject());
            }
        }
        return list;
    }

    /**
     * Returns true when a sticker with that id was removed; it then refreshes and saves a draft
     * without an undo step.
     */
    public boolean removeStickerInfo(StickerInfo stickerInfo) {
        if (stickerInfo == null) {
            return false;
        }
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i).getId() == stickerInfo.getId()) {
                stickers.remove(i);
                pipList.remove(stickerInfo);
                notifyChange(31, true);
                return true;
            }
        }
        return false;
    }

    public ArrayList<MOInfo> getMosaics() {
        return mosaics;
    }

    /**
     * Replaces the contents in place without touching pipList.
     */
    public void setWordExts(ArrayList<WordInfoExt> list) {
        wordExts.clear();
        if (list != null && list.size() > 0) {
            wordExts.addAll(list);
        }
    }

    /**
     * Removes the recognized texts (the automatic subtitles, getExtractWords) with their captions,
     * before a new recognition's texts are added. Records no undo step and saves no draft.
     */
    public void removeAutoSubtitles() {
        // Iterates the separate list from getExtractWords, so removing from wordExts inside the
        // loop is allowed.
        for (WordInfoExt ext : getExtractWords()) {
            ext.getCaption().removeListLiteObject();
            pipList.remove(ext);
            wordExts.remove(ext);
        }
    }

    /**
     * The loop only changes pipList while iterating wordExts; wordExts is cleared after the loop.
     * No undo step or draft.
     */
    public void removeAllWordExts() {
        for (WordInfoExt ext : wordExts) {
            ext.getCaption().removeListLiteObject();
            pipList.remove(ext);
        }
        wordExts.clear();
    }

    /**
     * Titles each row with the mosaic's name, or the default label when it has none, followed by
     * its 1-based position; the third unnamed mosaic gets the label with 3 appended. The mosaic
     * type goes to the row as its step code.
     */
    public ArrayList<TimeDataInfo> buildMosaicTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        MOInfo info;
        TimeDataInfo<MOInfo> timeData;
        String title;
        int order;
        for (int i = 0; i < mosaics.size(); i++) {
            info = mosaics.get(i);
            order = i + 1;
            title = TextUtils.isEmpty(info.getName()) ? context.getString(R.string.edit_menu_mosaic) : info.getName();
            timeData = new TimeDataMOInfo(context, info, title + order, i, info.getType());
            timeData.setListener(new TimeDataListener<MOInfo>() {
                @Override
                public VirtualVideoView getEditor() {
                    return editor.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return editor.getEditorVideo();
                }

                @Override
                public void onAdd(MOInfo moInfo, boolean change) {
                    addMosaic(moInfo, change);
                    editor.selectItem(moInfo.getId());
                }

                @Override
                public int getCurrentPosition() {
                    return editor.getPlayerPosition();
                }

                @Override
                public void onDelete(int index) {
                    // The engine object is removed first, while the index still points at the
                    // mosaic.
                    getMosaic(index).getObject().remove();
                    removeMosaic(index);
                    editor.getEditor().refresh();
                }
            });
            list.add(timeData);
        }
        return list;
    }

    public void setWordTemplates(ArrayList<WordTemplateInfo> list) {
        wordTemplates.clear();
        if (list != null && list.size() > 0) {
            wordTemplates.addAll(list);
        }
    }

    /**
     * Returns the removed index, or -1 when no text has the id. No undo step or draft.
     */
    public int removeWordExtById(WordInfoExt ext) {
        for (int i = 0; i < wordExts.size(); i++) {
            if (wordExts.get(i).getId() == ext.getId()) {
                pipList.remove(wordExts.remove(i));
                return i;
            }
        }
        return -1;
    }

    public ArrayList<SoundInfo> getMusicInfoList() {
        return musicList;
    }

    /**
     * The graffiti's id must be present in pipList, because getIndexById's result is used directly
     * as an index.
     */
    public void replaceGraffiti(GraffitiInfo graffitiInfo) {
        if (graffitiInfo != null) {
            for (int i = 0; i < graffitis.size(); i++) {
                if (graffitis.get(i).getId() == graffitiInfo.getId()) {
                    graffitis.set(i, graffitiInfo);
                    pipList.set(pipList.getIndexById(graffitiInfo.getId()), graffitiInfo);
                    editor.refreshEditor(true);
                    return;
                }
            }
        }
    }

    /**
     * Skips sounds that have no Music object.
     */
    public ArrayList<Music> getMusicList() {
        ArrayList<Music> list = new ArrayList<>();
        Music music;
        for (SoundInfo info : musicList) {
            music = info.getMusic();
            if (music != null)
                list.add(music);
        }
        return list;
    }

    /**
     * Swaps in the new mosaic at the same place in both lists. The editor refreshes even when no
     * id matched.
     */
    public void replaceMosaic(MOInfo moInfo) {
        if (moInfo != null) {
            MOInfo info;
            for (int i = 0; i < mosaics.size(); i++) {
                info = mosaics.get(i);
                if (moInfo.getId() == info.getId()) {
                    mosaics.set(i, moInfo);
                    int index = pipList.indexOf(info);
                    if (index >= 0) {
                        pipList.set(index, moInfo);
                    }
                    break;
                }
            }
        }
        editor.refreshEditor(true);
    }

    /**
     * 删除字幕
     */
    public int removeWordTemplate(WordTemplateInfo wordTemplate) {
        for (int i = 0; i < wordTemplates.size(); i++) {
            if (wordTemplates.get(i).getId() == wordTemplate.getId()) {
                saveStep(deletePrompt, 3001);
                pipList.remove(wordTemplates.remove(i));
                notifyChange(3001, true);
                return i;
            }
        }
        return -1;
    }

    public float getMusicPitch() {
        return voicePitch;
    }

    /**
     * Replaces the sound with the same id in the list picked by its mode (32, 33, 34 or 300);
     * other modes do nothing. The refresh flag controls only the snapshot, and the draft is saved
     * without a full refresh.
     */
    public void replaceSoundInfo(SoundInfo soundInfo, boolean refresh) {
        if (soundInfo == null)
            return;
        int mode = soundInfo.getMode();
        int soundInfoId = soundInfo.getId();
        switch (mode) {
            case 32:
                if (refresh)
                    saveStep(context.getString(R.string.prompt_adjust), 32);
                for (int i = 0; i < musicList.size(); i++) {
                    if (musicList.get(i).getId() == soundInfoId) {
                        musicList.set(i, soundInfo);
                        break;
                    }
                }
                notifyChange(32, false);
                break;
            case 33:
                if (refresh)
                    saveStep(context.getString(R.string.prompt_adjust), 33);
                for (int i = 0; i < effectSounds.size(); i++) {
                    if (effectSounds.get(i).getId() == soundInfoId) {
                        effectSounds.set(i, soundInfo);
                        break;
                    }
                }
                notifyChange(33, false);
                break;
            case 34:
                if (refresh)
                    saveStep(context.getString(R.string.prompt_adjust), 34);
                for (int i = 0; i < audioList.size(); i++) {
                    if (audioList.get(i).getId() == soundInfoId) {
                        audioList.set(i, soundInfo);
                        break;
                    }
                }
                notifyChange(34, false);
                break;
            case 300:
                if (refresh)
                    saveStep(context.getString(R.string.prompt_adjust), 300);
                for (int i = 0; i < speechSounds.size(); i++) {
                    if (speechSounds.get(i).getId() == soundInfoId) {
                        speechSounds.set(i, soundInfo);
                        break;
                    }
                }
                notifyChange(300, false);
                break;
        }
    }

    /**
     * Applies the current panel's step code.
     */
    public void applyCurrentStep(int nPosition) {
        applyStepAndSeek(step, nPosition);
    }

    /**
     * Status 1 re-enables playback and seeks to the position, and status 2 disables it and seeks
     * 50 past. For example, step 4 at 1000 seeks to 1050. Status 0 only refreshes the view.
     */
    public void applyStepAndSeek(int step, int nPosition) {
        int status = applyEditStep(step);
        if (status == 1) {
            editor.setPlaybackEnabled(true);
            editor.onSeekTo(nPosition, true);
        } else if (status == 2) {
            editor.setPlaybackEnabled(false);
            editor.onSeekTo(nPosition + 50, true);
        } else {
            editor.getEditor().refresh();
        }
    }

    @Deprecated
    public ArrayList<ParticleInfo> getParticles() {
        return particles;
    }

    /**
     * Lets PipListHelper move or trim the pips for the scene at index.
     */
    public void applyEffect(int index, int start, int end, int trimin, int trimout, int duration) {
        PipListHelper.offsetPips(index, start, end, trimin, trimout, duration, pipList);
    }

    /**
     * Records step 34, then gives the new audio a serial one past the larger of the list size and
     * the highest serial. For example, serials 1, 2 and 5 give a start of 4, which becomes 6, and
     * the name "Audio 6". An empty list gives 1.
     */
    public void addAudio(AudioInfo audio) {
        if (audio != null) {
            saveStep(addPrompt, 34);
            SoundInfo info = new SoundInfo(audio);
            if (audioList.size() > 0) {
                int serial = audioList.size() + 1;//默认排在后面
                for (SoundInfo music : audioList) {
                    if (music.getSerialNumber() >= serial) {
                        serial = music.getSerialNumber() + 1;
                    }
                }
                info.setSerialNumber(serial);
            } else {
                info.setSerialNumber(1);
            }
            info.setMode(34);
            info.setName("Audio " + info.getSerialNumber());
            loadWaveform(info);
            audioList.add(info);
            notifyChange(34, true);
        }
    }

    /**
     * Builds rows for every kind in a fixed order. buildEffectTimeData(false) still includes the
     * type 1 sticker rows, while particles come from their own call.
     */
    public ArrayList<TimeDataInfo> buildAllTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        list.addAll(buildStickerTimeDataNonSticker());
        list.addAll(buildEmptyTimeData());
        list.addAll(buildWordTemplateTimeData());
        list.addAll(buildWordTimeData());
        list.addAll(buildFilterTimeData());
        list.addAll(buildEffectTimeData(false));
        list.addAll(buildParticleTimeData());
        list.addAll(buildCollageTimeData());
        list.addAll(buildMosaicTimeData());
        list.addAll(buildMusicTimeData());
        list.addAll(buildGraffitiTimeData());
        return list;
    }

    public ArrayList<TimeDataInfo> buildParticleTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        ParticleInfo particleInfo;
        TimeDataInfo<ParticleInfo> timeData;
        for (int i = 0; i < particles.size(); i++) {
            particleInfo = particles.get(i);
            timeData = new TimeDataParticle(context, particleInfo, i);
            timeData.setListener(new TimeDataListener<ParticleInfo>() {
                @Override
                public VirtualVideoView getEditor() {
                    return editor.getEditor();
                }

                @Override
                public VirtualVideo getEditorVideo() {
                    return editor.getEditorVideo();
                }

                @Override
                public int getCurrentPosition() {
                    return editor.getPlayerPosition();
                }

                // Guarded by the index range. Step 16 is recorded before the particle leaves the
                // lists and the engine and the pips are re-applied.
                @Override
                public void onDelete(int index) {
                    if (index >= 0 && index < particles.size()) {
                        saveStep(deletePrompt, 16);
                        ParticleInfo info = particles.get(index);
                        pipList.remove(info);
                        removeParticle(info);
                        editor.getEditorVideo().deleteParticle(info.getParticle());
                        applyEditStep(16);
                        notifyChange(16, true);
                    }
                }

                @Override
                public void onAdd(ParticleInfo info, boolean change) {
                }
            });
            list.add(timeData);
        }
        return list;
    }

    /**
     * Needs editor.
     */
    public void setRefreshing(boolean refresh) {
        editor.refreshEditor(refresh);
    }

    /**
     * Unlike addAudio, it keeps the sound's own mode and serial. The refresh flag controls only
     * the snapshot.
     */
    public void addAudioSound(SoundInfo info, boolean refresh) {
        if (info == null) {
            return;
        }
        if (refresh) {
            saveStep(addPrompt, 34);
        }
        loadWaveform(info);
        audioList.add(info);
        notifyChange(34, true);
    }

    public float getProportion() {
        return proportion;
    }

    /**
     * A new list holding the same item objects.
     */
    public PipSortList getPipListCopy() {
        PipSortList list = new PipSortList();
        list.addAll(pipList);
        return list;
    }

    /**
     * Drops the newest undo entry, if there is an undo manager.
     */
    public void commitEditor() {
        if (editorBridge != null) {
            editorBridge.removeLast();
        }
    }

    /**
     * Records step 31, then swaps the sticker with the same id. The new sticker goes to the end of
     * stickers but keeps the old one's position in pipList. When no id matches, it is appended to
     * both lists.
     */
    public void replaceSticker(StickerInfo info) {
        if (info == null) {
            return;
        }
        saveStep(adjustPrompt, 31);
        int index = -1;
        StickerInfo si;
        for (int i = 0; i < stickers.size(); i++) {
            si = stickers.get(i);
            if (si.getId() == info.getId()) {
                si = stickers.remove(i);
                if (si != null) {
                    index = pipList.indexOf(si);
                    pipList.remove(si);
                }
                break;
            }
        }
        stickers.add(info);
        if (index >= 0) {
            pipList.add(index, info);
        } else {
            pipList.add(info);
        }
        notifyChange(31, true);
    }

    /**
     * The tip uses the same rule as addCollage but only appears when change is set and the layout
     * is not a pad. Thumbnail loading starts for the newly added last collage.
     */
    public IPip addCollageWithUi(CollageInfo info, boolean change) {
        IPip pip = null;
        if (info != null) {
            if (change) {
                saveStep(context.getString(R.string.add), 5);
            }
            pip = pipList.addCollage(info);
            collages.add(info);
            CollageThumbnailManager.getInstance().loadCollage(context, collages, collages.size() - 1, () -> refreshEditor());
            float totalDuration = 0;
            for (CollageInfo collage : collages) {
                totalDuration += TimeUtils.sToMs(collage.getMediaObject().getDuration());
            }
            if (change && !SdkEntry.getSdkService().getUIConfig().isPad()
                    && (collages.size() >= 5 || (collages.size() > 1 && totalDuration > this.totalDuration))) {
                //tip
                Toast.makeText(context, context.getString(R.string.prompt_pip_more), Toast.LENGTH_SHORT).show();
            }
            notifyChange(5, true);
        }
        return pip;
    }

    public ArrayList<SoundInfo> getAudioList() {
        return audioList;
    }

    public PipSortList getPipList() {
        return pipList;
    }

    /**
     * 只保存Step
     */
    public void saveStepWithType(int step) {
        // No change is made here; any step code is recorded with the adjust prompt.
        saveStep(adjustPrompt, step);
    }

    /**
     * The change flag controls only the snapshot.
     */
    public void addDoodle(DoodleInfo info, boolean change) {
        if (info == null) {
            return;
        }
        if (change) {
            saveStep(addPrompt, 12);
        }
        pipList.add(info);
        doodles.add(info);
        notifyChange(12, true);
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * Returns the texts found in pipList by type, in pipList order.
     */
    public ArrayList<WordInfoExt> getWordExtsInPips() {
        ArrayList<WordInfoExt> list = new ArrayList<>();
        if (pipList.size() > 0) {
            for (IPip pip : pipList) {
                if (pip instanceof WordInfoExt) {
                    list.add((WordInfoExt) pip);
                }
            }
        }
        return list;
    }

    /**
     * Skipped when there is no undo manager, so handlers made by copy() never save drafts.
     */
    public void saveDraft(int mode) {
        if (editorBridge == null) {
            return;
        }
        DraftManager.getInstance().onSaveDraft(mode);
    }

    /**
     * Adds with a plain pipList.add rather than through addEffectPip, with no undo step.
     */
    public void setEffect(ExtEffectInfo effectInfo) {
        if (effectInfo != null) {
            effects.add(effectInfo);
            pipList.add(effectInfo);
        }
    }

    /**
     * A null row is ignored. A null path ends in the loader's catch block, because contains is
     * called on it.
     */
    public void updateIconAsync(String path, TimeDataInfo info) {
        if (info == null) {
            return;
        }
        ThreadPoolUtils.executeEx(() -> {
            //更新
            updateTimeData(path, info);
        });
    }

    public float getPreviousAspect() {
        return previousAspect;
    }

    /**
     * refresh only decides the editor refresh; the draft is saved on every call.
     */
    public void notifyChange(int mode, boolean refresh) {
        if (refresh) {
            if (editor != null) {
                editor.refreshEditor(true);
            }
        }
        saveDraft(mode);
    }

    /**
     * The save flag controls only the snapshot. The pip comes from addEffectPip, so it is null for
     * a null info.
     */
    public IPip addEffectWithSave(ExtEffectInfo info, boolean save) {
        IPip pip = null;
        if (info != null) {
            if (save) {
                saveStep(addPrompt, 6);
            }
            effects.add(info);
            pip = addEffectPip(info);
            notifyChange(6, true);
        }
        return pip;
    }

    /**
     * The name of the last undo entry, or null without an undo manager.
     */
    public String getEditorId() {
        String id = null;
        if (editorBridge != null) {
            id = editorBridge.getLastUndoName();
        }
        return id;
    }

    /**
     * Step 1 records scenes and pips flat in one list.
     */
    public void saveStepText(String prompt) {
        saveStep(prompt, 1);
    }

    public int getNoneIndex() {
        return 0;
    }

    @Deprecated
    public WordInfo findWordAt(int pos) {
        return null;
    }

    public WordInfo getSelectedWord() {
        return null;
    }

    /**
     * Loads a timeline row's picture (from GlideImageLoader, where only this class called it).
     * Must run off the main thread, because the non-GIF branch blocks on submit().get(). The GIF
     * branch delivers its result later through the target. Both branches set the bitmap, then call
     * updateTimeData(null, -1). Any exception thrown while the load is started is printed and
     * swallowed, leaving timeData unchanged and the callback uncalled.
     */
    @WorkerThread
    public static void loadIntoTimeData(Context context, String path, final TimeDataInfo timeData, final EditorCallback callback) {
        try {
            // Any path containing "gif" anywhere takes this branch, for example "/gifs/a.png".
            if (path.contains("gif")) {
                // Decoded at 200 by 200 with neither memory nor disk caching.
                Glide.with(context)
                        .asGif()
                        .load(path)
                        .apply(new RequestOptions().override(200, 200))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                        Bitmap bitmap = null;
                        try {
                            // Reach the GIF decoder through reflection and take a frame a few steps in
                            Class cl = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState");
                            Field field = cl.getDeclaredField("frameLoader");
                            field.setAccessible(true);
                            Object mBitmapLoader = field.get(resource.getConstantState());
                            cl = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader");
                            field = cl.getDeclaredField("gifDecoder");
                            field.setAccessible(true);
                            GifDecoder gifDecoder = (GifDecoder) field.get(mBitmapLoader);
                            // Resets the decoder and decodes the frame reached after five advances
                            // from that point.
                            gifDecoder.resetFrameIndex();
                            gifDecoder.advance();
                            gifDecoder.advance();
                            gifDecoder.advance();
                            gifDecoder.advance();
                            gifDecoder.advance();
                            bitmap = gifDecoder.getNextFrame();
                            if (bitmap != null) {
                                // Copied into a new mutable ARGB_8888 bitmap, so the row holds its
                                // own bitmap instead of the decoder's frame.
                                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
                            e.printStackTrace();
                            bitmap = resource.getFirstFrame();
                        }
                        timeData.setBitmap(bitmap);
                        if (callback != null) callback.updateTimeData(null, -1);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable resource) {
                        Log.e("GlideUtils", "onLoadCleared: " + resource);
                    }
                });
            } else {
                // Blocks until the bitmap is decoded at 360 by 480; a failure is thrown and caught
                // below.
                timeData.setBitmap(Glide.with(context).asBitmap().load(path).submit(360, 480).get());
                if (callback != null)
                    callback.updateTimeData(null, -1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Implemented by the host screen. The handler uses it to reach the player, view, scenes and
     * timeline, and to report refreshes and selection.
     */
    public interface EditorCallback {
        void setPlaybackEnabled(boolean enabled);

        void setEditorProportion(float proportion);

        void setScenes(ArrayList<Scene> list);

        void refreshTimeline();

        boolean isPlaying();

        /**
         * Called as (0, true) before an undo is applied and with the chosen index and false
         * afterwards.
         */
        void removeTimelineAt(int index, boolean isStop);

        /**
         * Called with (null, -1) after a row icon finishes loading.
         */
        void updateTimeData(TimeDataInfo info, int index);

        void refreshCover();

        int getPlayerPosition();

        /**
         * Receives true after data changes through notifyChange and false after a waveform load.
         */
        void refreshEditor(boolean refreshAll);

        FrameLayout getContainer();

        VirtualVideoView getEditor();

        VirtualVideo getEditorVideo();

        /**
         * The step 14 undo changes the returned list in place, then passes a copy of it to
         * setScenes.
         */
        List<Scene> getSceneList();

        void onSeekTo(int time, boolean fromUser);

        /**
         * Called with the item's id after a row's onAdd.
         */
        void selectItem(int id);
    }
}
