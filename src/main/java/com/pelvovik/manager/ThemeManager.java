/*
 * Applies a template-based theme to an editor's scenes and strips it off again, through one lazily
 * created shared instance. setTheme and addSceneList do their work inside ThreadPoolUtils
 * runnables and report back through an OnThemeCallback, whose handler supplies the ThemeData and
 * whose onEnd is forwarded from each runnable's onEnd. Before theming, buildMaterial turns the
 * current TemplateInfo into a Material of head, general and foot packs, each holding the overlays,
 * stickers, filters and other items that fall in its time span. Edits are bracketed by startBatch
 * and endBatch, the latter saving the draft, while cancelTheme removes theme-tagged items from the
 * scenes and the handler's lists.
 */
package com.pelvovik.manager;

import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.TemplateInfo;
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
import com.pelvovik.model.theme.Material;
import com.pelvovik.model.theme.MaterialPackItem;
import com.pelvovik.model.theme.PackTimeLine;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.EditDataHandler;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no state beyond the shared instance; all theme data lives in the ThemeData and
 * EditDataHandler reached through the arguments and callbacks.
 */
public class ThemeManager{
    /**
     * volatile so that a thread seeing a non-null value in getInstance's unlocked first check also
     * sees the fully constructed object.
     */
    private volatile static ThemeManager instance;


    private ThemeManager(){
    }

    /**
     * Double-checked locking: the outer null test avoids taking the class lock once the instance
     * exists, and the inner test stops two threads that both passed the outer test from each
     * creating an instance.
     */
    public static ThemeManager getInstance() {
        if (instance == null){
            synchronized (ThemeManager.class) {
                if (instance ==null){
                    instance = new ThemeManager();
                }
            }
        }

        return instance;
    }

    /**
     * Lets a caller supply the EditDataHandler that holds the ThemeData and edit lists, the
     * current scenes, and onEnd, which the operations here call when they finish.
     */
    public interface OnThemeCallback{
        EditDataHandler getParamHandler();
        List<Scene> getSceneList();
        void onEnd();
    }

    /**
     * Runs the handler's convertMediaStepToTheme ahead of a material edit that endBatch later
     * closes by saving the draft; a null handler is skipped.
     */
    private void startBatch(EditDataHandler paramHandler) {
        if (paramHandler !=null)
            paramHandler.convertMediaStepToTheme();
    }

    /**
     * Saves the draft with saveDraft(1) once an edit is done; the scene operations below end with
     * it, and a null handler is skipped.
     */
    private void endBatch(EditDataHandler paramHandler) {
        if (paramHandler !=null)
            paramHandler.saveDraft(1);
    }

    /**
     * Its only step is endBatch, so calling it just saves the draft through the handler.
     */
    public void splitScene(@NonNull EditDataHandler paramHandler, Scene oldScenes, String path,
                           float sceneIndex){
        endBatch(paramHandler);
    }

    /**
     * Like splitScene, its only step is endBatch, saving the draft.
     */
    public void modifyScene(@NonNull EditDataHandler paramHandler, Scene oldScenes,
                            int[] oldModel, int[] newModel){
        endBatch(paramHandler);
    }

    /**
     * Saves the draft through the callback's handler and then calls onEnd directly on the calling
     * thread, unlike addSceneList and setTheme, which notify from a pool runnable's onEnd.
     */
    public void deleteScene(Scene oldScenes, @NonNull ThemeManager.OnThemeCallback paramCallback){
        endBatch(paramCallback.getParamHandler());
        paramCallback.onEnd();
    }

    /**
     * The ThemeData is read on the calling thread; without a theme the draft is saved and the
     * caller notified at once, with no background work.
     */
    public void addSceneList(final List<Scene> scenes, final float duration, @NonNull final ThemeManager.OnThemeCallback callback) {
        ThemeData themeData = callback.getParamHandler().getTheme();
        if (themeData != null) {
            // onBackground does the edit and the onEnd override forwards completion, so callers
            // must wait for callback.onEnd rather than for this method's return.
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                Material material=themeData.getMaterial();
                if(material!=null){
                    startBatch(callback.getParamHandler());
                    // addScene receives the current scene count from getSceneList().size(), e.g. 4
                    // when four scenes exist, along with the new scenes and their duration; the
                    // surrounding startBatch and endBatch put this edit between
                    // convertMediaStepToTheme and saveDraft(1). When the theme has no Material
                    // yet, nothing is added and no draft is saved here.
                    material.addScene(callback.getParamHandler(),scenes,callback.getSceneList().size(), duration);
                    endBatch(callback.getParamHandler());
                }
                }

                @Override
                public void onEnd() {
                    // super.onEnd() runs before the callback, keeping the base runnable's handling
                    // first.
                    super.onEnd();
                    callback.onEnd();
                }
            });
        } else {
            endBatch(callback.getParamHandler());
            callback.onEnd();
        }
    }

    /**
     * Builds the theme's Material if it does not exist yet and applies it to the caller's scenes,
     * all inside onBackground; completion reaches the caller only through callback.onEnd from the
     * runnable's onEnd override.
     */
    public void setTheme(final ThemeManager.OnThemeCallback callback){
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                ThemeData themeData = callback.getParamHandler().getTheme();
                // Without ThemeData nothing is built or applied.
                if (themeData == null) {
                    return;
                }
                // buildMaterial does nothing when the ThemeData already has a Material, so a later
                // setTheme reuses the first build instead of re-reading the template.
                buildMaterial(themeData);
                Material material = themeData.getMaterial();
                if (material != null) {
                    // material can still be null here when TemplateManager had no TemplateInfo,
                    // and then the scenes are left as they are.
                    material.theme(callback.getParamHandler(), callback.getSceneList());
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                callback.onEnd();
            }
        });
    }

    /**
     * Converts the current template from TemplateManager into a Material and stores it on
     * themeData. Template scenes become timed packs first, then each kind of item is either kept
     * on the whole material or routed by material.getIndex to the head, foot or general packs its
     * time span covers.
     */
    private void buildMaterial(ThemeData themeData){
        if(themeData==null)
            return ;
        if(themeData.getMaterial()==null){
            // The template comes from TemplateManager's shared state rather than from themeData,
            // so it has to be loaded before setTheme runs; without it no Material is set.
            TemplateInfo templateInfo=TemplateManager.getInstance().getTemplateInfo();
            if(templateInfo==null)
                return ;
            // recoverEffect supplies a second effect list, which the last loop below places
            // without the whole-length test that template effects get.
            ArrayList<ExtEffectInfo> effects = templateInfo.recoverEffect();
            String folder = templateInfo.getPath();
            ArrayList<TemplateOverlay> overlayList = templateInfo.getOverlayList();
            ArrayList<TemplateFilter> filterList = templateInfo.getFilterList();
            ArrayList<TemplateEffect> effectList = templateInfo.getEffectList();
            ArrayList<TemplateWordExt> wordExtList = templateInfo.getWordExtList();
            ArrayList<TemplateSticker> stickerList = templateInfo.getStickerList();
            ArrayList<TemplateParticle> particleList = templateInfo.getParticleList();
            ArrayList<TemplateDoodleInfo> templateDoodleInfoArrayList = templateInfo.getDoodleNewList();
            ArrayList<TemplateMosaics> templateMosaicsList = templateInfo.getMosaicsList();
            ArrayList<TemplateScenes> sceneList = templateInfo.getScenesList();
            ArrayList<TemplateMusics> musicsList = templateInfo.getMusicsList();
            // The Material spans the template's duration, which the whole-length tests below
            // compare item lengths against.
            Material material=new Material(templateInfo.getDuration(), themeData.getId());
            // headDuration sums the lengths of head packs and is later taken off video collages;
            // packDuration is the running end time, in scene.getDuration() units, where the next
            // pack starts.
            float headDuration = 0;
            float packDuration = 0;
            for (int i = 0; i < sceneList.size(); i++) {
                TemplateScenes templateScene = sceneList.get(i);
                // getReplace takes the template position i, so skipped scenes do not shift later
                // indices; a null replacement or null scene skips the entry without advancing
                // packDuration.
                ReplaceMedia replaceObject = templateScene.getReplace(i, folder);
                if (replaceObject == null)
                    continue;
                // 解析场景
                Scene scene = templateScene.getScene(folder);
                if (scene != null) {
                    // Packs are laid end to end: with scene durations 2, 5 and 3 the timelines are
                    // [0,2], [2,7] and [7,10], and packDuration ends at 10.
                    PackTimeLine packTimeLine = new PackTimeLine(packDuration, packDuration + scene.getDuration());
                    MaterialPackItem packItem = new MaterialPackItem(scene, packTimeLine, templateInfo.getWidth(), templateInfo.getHeight());

                    // A locked scene becomes a head pack while getPackList() is still empty and a
                    // foot pack once it reports a pack; so if the first scene of the 2, 5, 3
                    // example is locked, its 2 also goes into headDuration.
                    if (replaceObject.isLocking()) {// 素材头尾部
                        if (material.getPackList().size() > 0) {// 尾部素材包
                            material.addFootPack(packItem);
                        } else {// 头部素材包
                            material.addHeadPack(packItem);
                            headDuration += scene.getDuration();
                        }

                    } else {// 一般素材包
                        material.addPack(packItem);
                    }

                    packDuration += scene.getDuration();
                }
            }
            // Overlays with themeType 1 or 2 go straight to the material's head or foot collage
            // lists; any other value is placed by time.
            for (TemplateOverlay collage : overlayList) {
                CollageInfo collageInfo = collage.getCollage(folder);
                if (collageInfo == null)
                    continue;
                if (collage.themeType == 1) {
                    material.addHeadCollage(collageInfo);
                } else if (collage.themeType == 2) {
                    material.addFootCollage(collageInfo);
                } else {
                    // getIndex takes seconds, hence ms2s on the collage's start and end. Its
                    // result reads as a pair: -1 or -2 in the first slot means a head or foot pack
                    // whose index is in the second slot; otherwise the slots are the first and
                    // last general pack indices covered.
                    int indexs[] = material.getIndex(TimeUtils.ms2s(collageInfo.getStart()), TimeUtils.ms2s(collageInfo.getEnd()));
                    if (indexs[0] == -1) {//  素材头包
                        material.getHeadPackList().get(indexs[1]).addCollage(collageInfo);
                    } else if (indexs[0] == -2) {//  素材尾包
                        MaterialPackItem packItem = material.getFootPackList().get(indexs[1]);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        // Foot items are shifted back by their pack's start so their times count
                        // from that pack's beginning, whereas head items are added unshifted.
                        collageInfo.offset(-timeLine.getLineFrom());
                        packItem.addCollage(collageInfo);
                    } else if (collageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        collageInfo.offset(-headDuration);
                        material.addCollage(collageInfo);

                    } else {
                        ArrayList<MaterialPackItem> packList = material.getPackList();
                        for (int i = indexs[0];i<=indexs[1];i++){
                            MaterialPackItem packItem = packList.get(i);
                            PackTimeLine timeLine = packItem.getTimeLine();
                            CollageInfo copy = collageInfo.copy();
                            // Each covered pack gets its own copy clipped to the overlap of the
                            // pack and the media's timeline, then shifted to the pack's start, so
                            // one overlay spanning three packs becomes three pieces.
                            copy.updateLineTime(Math.max(timeLine.getLineFrom(),collageInfo.getMediaObject().getTimelineFrom()),Math.min(timeLine.getLineTo(),collageInfo.getMediaObject().getTimelineTo()));
                            copy.offset(-timeLine.getLineFrom());
                            packItem.addCollage(copy);
                        }
                    }
                }
            }

            for (TemplateMusics musics : musicsList) {
                SoundInfo sound = musics.getData(folder);
                if (sound == null)
                    continue;
                // A sound starting at or before 0 with no trim start is reset to play from 0 for
                // its full length: trimEnd becomes 0 and its line time runs from 0 to
                // s2ms(duration), e.g. 0 to 30000 for a 30-second sound.
                if (sound.getStart() <= 0 && sound.getTrimStart() <= 0) {
                    sound.getMusic();
                    sound.setTrimEnd(0);
                    sound.setLineTime(0,TimeUtils.s2ms(sound.getDuration()));
                }
                material.addSound(sound);
            }

            for (TemplateSticker sticker : stickerList) {
                StickerInfo stickerInfo = sticker.getData(folder);
                if (stickerInfo == null)
                    continue;
                // A sticker lasting the template's whole length, within 0.1 s, stays on the
                // material instead of a pack: with a 10 s template a 9950 ms sticker gives |9.95 -
                // 10| = 0.05 and is kept whole.
                if (Math.abs(TimeUtils.ms2s(stickerInfo.getDuration()) - templateInfo.getDuration()) < 0.1f) {
                    material.addSticker(stickerInfo);
                    continue;
                }
                int indexs[] = material.getIndex(TimeUtils.ms2s(stickerInfo.getTimeLineFrom()), TimeUtils.ms2s(stickerInfo.getTimeLineTo()));
                if (indexs[0] == -1) {//  头包
                    material.getHeadPackList().get(indexs[1]).addSticker(stickerInfo);
                } else if (indexs[0] == -2) {//  尾包
                    MaterialPackItem packItem = material.getFootPackList().get(indexs[1]);
                    PackTimeLine timeLine = packItem.getTimeLine();
                    stickerInfo.offset(-TimeUtils.s2ms(timeLine.getLineFrom()));
                    packItem.addSticker(stickerInfo);
                } else {
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int i = indexs[0];i<=indexs[1];i++){
                        MaterialPackItem packItem = packList.get(i);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        StickerInfo copy = stickerInfo.copy();
                        // Clipping is done in milliseconds: for packs [2,7] and [7,10] and a
                        // sticker at 5000 to 9000 ms, the first copy gets 5000 to 7000 and
                        // offset(-2000), the second 7000 to 9000 and offset(-7000).
                        copy.setTimelineRange(Math.max(TimeUtils.s2ms(timeLine.getLineFrom()),stickerInfo.getTimeLineFrom()),Math.min(TimeUtils.s2ms(timeLine.getLineTo()),stickerInfo.getTimeLineTo()));
                        copy.offset(-TimeUtils.s2ms(timeLine.getLineFrom()));
                        packItem.addSticker(copy);
                    }
                }
            }
            for (TemplateFilter filter : filterList) {
                FilterInfo filterInfo = filter.getData(folder);
                if (filterInfo == null)
                    continue;
                // Unlike stickers, the filter's getDuration is compared with the template duration
                // without ms2s.
                if (Math.abs(filterInfo.getDuration() - templateInfo.getDuration()) < 0.1f) {
                    material.addFilter(filterInfo);
                    continue;
                }
                int indexs[] = material.getIndex(TimeUtils.ms2s(filterInfo.getStartTime()), TimeUtils.ms2s(filterInfo.getEndTime()));
                if (indexs[0] == -1) {//  头包
                    material.getHeadPackList().get(indexs[1]).addFilter(filterInfo);
                } else if (indexs[0] == -2) {//  尾包
                    MaterialPackItem packItem = material.getFootPackList().get(indexs[1]);
                    PackTimeLine timeLine = packItem.getTimeLine();
                    filterInfo.offset(-TimeUtils.s2ms(timeLine.getLineFrom()));
                    packItem.addFilter(filterInfo);
                } else {
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for(int i= indexs[0];i<=indexs[1];i++){
                        MaterialPackItem packItem = packList.get(i);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        FilterInfo copy = filterInfo.copy();
                        // Same per-pack clipping as stickers, in milliseconds, using the filter's
                        // start and end times.
                        copy.setLineTime(Math.max(TimeUtils.s2ms(timeLine.getLineFrom()),filterInfo.getStartTime()),Math.min(TimeUtils.s2ms(timeLine.getLineTo()),filterInfo.getEndTime()));
                        copy.offset(-TimeUtils.s2ms(timeLine.getLineFrom()));
                        packItem.addFilter(copy);
                    }
                }
            }
            for (TemplateParticle filter : particleList) {
                ParticleInfo particle = filter.getData(folder);
                if (particle == null)
                    continue;
                // Particle times go to getIndex as they are, without ms2s, and the clip below sets
                // them against pack times directly while the shift uses s2ms of the pack start.
                float timelineStart = particle.getTimelineStart();
                float timelineEnd = particle.getTimelineEnd();
                int indexs[] = material.getIndex(timelineStart, timelineEnd);
                if (indexs[0] == -1) {//  头包
                    material.getHeadPackList().get(indexs[1]).addParticle(particle);
                } else if (indexs[0] == -2) {//  尾包
                    MaterialPackItem packItem = material.getFootPackList().get(indexs[1]);
                    PackTimeLine timeLine = packItem.getTimeLine();
                    particle.offset(-timeLine.getLineFrom());
                    packItem.addParticle(particle);
                } else {
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int i = indexs[0];i<=indexs[1];i++){
                        MaterialPackItem packItem = packList.get(i);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        ParticleInfo copy = particle.copy();
                        copy.setTimeline(Math.max(timeLine.getLineFrom(),timelineStart),Math.min(timeLine.getLineTo(),timelineEnd));
                        copy.offset(-TimeUtils.s2ms(timeLine.getLineFrom()));
                        packItem.addParticle(copy);
                    }
                }
            }
            for (TemplateMosaics filter : templateMosaicsList) {
                MOInfo moInfo = filter.getData(folder);
                if (moInfo == null)
                    continue;
                // getIndex receives seconds from ms2s of start and end, while the per-pack clip
                // below uses getTimeLineFrom and getTimeLineTo against s2ms pack times.
                int indexs[] = material.getIndex(TimeUtils.ms2s(moInfo.getStart()), TimeUtils.ms2s(moInfo.getEnd()));
                if (indexs[0] == -1) {//  头包
                    material.getHeadPackList().get(indexs[1]).addMoInfo(moInfo);
                } else if (indexs[0] == -2) {//  尾包
                    MaterialPackItem packItem = material.getFootPackList().get(indexs[1]);
                    PackTimeLine timeLine = packItem.getTimeLine();
                    moInfo.offset(-TimeUtils.s2ms(timeLine.getLineFrom()));
                    packItem.addMoInfo(moInfo);
                } else {
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int i = indexs[0];i<=indexs[1];i++){
                        MaterialPackItem packItem = packList.get(i);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        MOInfo copy = moInfo.copy();
                        copy.setTimelineRange(Math.max(TimeUtils.s2ms(timeLine.getLineFrom()),moInfo.getTimeLineFrom()),Math.min(TimeUtils.s2ms(timeLine.getLineTo()),moInfo.getTimeLineTo()));
                        copy.offset(-TimeUtils.s2ms(timeLine.getLineFrom()));
                        packItem.addMoInfo(copy);
                    }
                }
            }
            for (TemplateDoodleInfo doodle : templateDoodleInfoArrayList) {
                DoodleInfo doodleInfo = doodle.getData(folder);
                if (doodleInfo == null)
                    continue;
                // Doodle times go to getIndex without conversion, as particle times do.
                float timeLineFrom = doodleInfo.getTimeLineStart();
                float timeLineTo = doodleInfo.getTimeLineEnd();
                int indexs[] = material.getIndex(timeLineFrom,timeLineTo);
                if (indexs[0] == -1) {//  头包
                    material.getHeadPackList().get(indexs[1]).addDoodle(doodleInfo);
                } else if (indexs[0] == -2) {//  尾包
                    MaterialPackItem packItem = material.getFootPackList().get(indexs[1]);
                    PackTimeLine timeLine = packItem.getTimeLine();
                    doodleInfo.offset(-timeLine.getLineFrom());
                    packItem.addDoodle(doodleInfo);
                } else {
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int i = indexs[0];i<=indexs[1];i++){
                        MaterialPackItem packItem = packList.get(i);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        DoodleInfo copy = doodleInfo.copy();
                        copy.setTimeLine(Math.max(timeLine.getLineFrom(),timeLineFrom),Math.min(timeLine.getLineTo(),timeLineTo));
                        copy.offset(-TimeUtils.s2ms(timeLine.getLineFrom()));
                        packItem.addDoodle(copy);
                    }
                }
            }

            for (TemplateWordExt wordInfourceExt : wordExtList) {
                WordInfoExt wordInfo = wordInfourceExt.getData(folder);
                if (wordInfo == null)
                    continue;
                // Text lasting the whole template, within 0.1 s after ms2s, stays on the material
                // instead of a pack.
                if (Math.abs(TimeUtils.ms2s(wordInfo.getDuration()) - templateInfo.getDuration()) < 0.1f) {
                    material.addWordInfo(wordInfo);
                    continue;
                }
                int indexs[] = material.getIndex(TimeUtils.ms2s(wordInfo.getTimeLineFrom()), TimeUtils.ms2s(wordInfo.getTimeLineTo()));
                if (indexs[0] == -1) {//  头包
                    material.getHeadPackList().get(indexs[1]).addWordInfo(wordInfo);
                } else if (indexs[0] == -2) {//  尾包
                    MaterialPackItem packItem = material.getFootPackList().get(indexs[1]);
                    PackTimeLine timeLine = packItem.getTimeLine();
                    wordInfo.offset(-timeLine.getLineFrom());
                    packItem.addWordInfo(wordInfo);
                } else {
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int i = indexs[0];i<=indexs[1];i++){
                        MaterialPackItem packItem = packList.get(i);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        WordInfoExt copy = wordInfo.copy();
                        copy.setTimeline(Math.max(TimeUtils.s2ms(timeLine.getLineFrom()),wordInfo.getTimeLineFrom()),Math.min(TimeUtils.s2ms(timeLine.getLineTo()),wordInfo.getTimeLineTo()));
                        // The clip is in milliseconds while the shift passes the pack start
                        // unconverted, matching the foot case above.
                        copy.offset(-timeLine.getLineFrom());
                        packItem.addWordInfo(copy);
                    }
                }
            }

            for (TemplateEffect effectInfo : effectList) {
                ExtEffectInfo effect = effectInfo.getData(folder);
                if (effect == null)
                    continue;

                // The effect's length is end minus start; an effect from 0 to 10 against a
                // 10-second template differs by 0 and is kept on the material.
                if (Math.abs((effect.getEndTime() - effect.getStartTime()) - templateInfo.getDuration()) < 0.1f) {
                    material.addEffect(effect);
                    continue;
                }
                float startTime = effect.getStartTime();
                float endTime = effect.getEndTime();
                int indexs[] = material.getIndex(startTime, endTime);
                if (indexs[0] == -1) {//  头包
                    material.getHeadPackList().get(indexs[1]).addEffect(effect);
                } else if (indexs[0] == -2) {//  尾包
                    MaterialPackItem packItem = material.getFootPackList().get(indexs[1]);
                    PackTimeLine timeLine = packItem.getTimeLine();
                    effect.offset(-timeLine.getLineFrom());
                    packItem.addEffect(effect);
                } else {
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int i = indexs[0];i<=indexs[1];i++){
                        MaterialPackItem packItem = packList.get(i);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        // Copies come from the ExtEffectInfo copy constructor, since each covered
                        // pack needs its own clipped range.
                        ExtEffectInfo copy = new ExtEffectInfo(effect);
                        copy.setTimelineRange(Math.max(timeLine.getLineFrom(),startTime),Math.min(timeLine.getLineTo(),endTime));
                        copy.offset(-TimeUtils.s2ms(timeLine.getLineFrom()));
                        packItem.addEffect(copy);
                    }
                }
            }
            // These recovered effects have no whole-length test, so they are always routed into
            // head, foot or general packs; head and foot cases reuse the object itself, general
            // cases get copies.
            for (ExtEffectInfo effect : effects) {
                float startTime = effect.getStartTime();
                float endTime = effect.getEndTime();
                int indexs[] = material.getIndex(startTime, endTime);
                if (indexs[0] == -1) {//  头包
                    material.getHeadPackList().get(indexs[1]).addEffect(effect);
                } else if (indexs[0] == -2) {//  尾包
                    MaterialPackItem packItem = material.getFootPackList().get(indexs[1]);
                    PackTimeLine timeLine = packItem.getTimeLine();
                    effect.offset(-timeLine.getLineFrom());
                    packItem.addEffect(effect);
                } else {
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int i = indexs[0];i<=indexs[1];i++){
                        MaterialPackItem packItem = packList.get(i);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        ExtEffectInfo copy = new ExtEffectInfo(effect);
                        copy.setTimelineRange(Math.max(timeLine.getLineFrom(),startTime),Math.min(timeLine.getLineTo(),endTime));
                        copy.offset(-TimeUtils.s2ms(timeLine.getLineFrom()));
                        packItem.addEffect(copy);
                    }
                }
            }


            // Called once all template lists above have been read; the Material is then stored so
            // later setTheme calls skip this build.
            TemplateManager.getInstance().recycler();
            themeData.setMaterial(material);
        }
    }

    /**
     * Removes everything marked as theme from the scenes and from the handler's lists. Scenes
     * tagged head or foot are dropped, and their length is taken off the duration read from
     * getDuration() before it is passed to setDuration.
     */
    public void cancelTheme(EditDataHandler paramHandler, List<Scene> scenes) {
        // The scene pass and the duration update run only for a non-empty list; the handler list
        // cleanup below runs whenever paramHandler is not null.
        if ((scenes != null) && (scenes.size() > 0)) {
            // duration is the handler's total as an int, in the units produced by TimeUtils.s2ms,
            // and head and foot scene lengths are taken off it below.
            int duration = paramHandler.getDuration();
            for (Scene scene:scenes){
                Transition transition = scene.getTransition();
                if(transition!=null){
                    // Only a transition whose tag is a TransitionTagInfo flagged as theme is
                    // cleared; other transitions stay.
                    Object tag1 = transition.getTag();
                    if(tag1 instanceof TransitionTagInfo){
                        TransitionTagInfo transitionTagInfo=(TransitionTagInfo)tag1;
                        if(transitionTagInfo.isTheme()){
                            scene.setTransition(null);
                        }
                    }
                }
                // A background is dropped only when its tag is a VideoOb flagged as theme.
                MediaObject background = scene.getBackground();
                if(background!=null){
                    Object tag1 = background.getTag();
                    if(tag1 instanceof VideoOb){
                        VideoOb ob=(VideoOb)tag1;
                        if(ob!=null&&ob.isTheme()){
                            scene.setBackground(null);
                        }
                    }
                }

                Scene scene1=scene;
                List<MediaObject> allMedia = scene1.getAllMedia();
                // get(0) expects each scene to hold at least one media; only this first media's
                // animations, effects, filters and display settings are reset.
                MediaObject mediaObject = allMedia.get(0);
                Object tag = mediaObject.getTag();
                if(tag instanceof VideoOb){
                    VideoOb ob=(VideoOb)tag;
                    // Each theme animation is cleared both on the VideoOb tag and on the media
                    // through setAnimation, so the tag and the media agree.
                    AnimInfo animInfo = ob.getAnimInfo();
                    if(animInfo!=null){
                        if(animInfo.isTheme()){
                            ob.setInAnimInfo(null);
                            mediaObject.setAnimation(1,0,0);
                        }
                    }
                    AnimInfo outStr = ob.getOutAnimInfo();
                    if(outStr!=null){
                        if(outStr.isTheme()){
                            ob.setOutAnimInfo(null);
                            mediaObject.setAnimation(2,0,0);
                        }
                    }
                    AnimInfo groupStr = ob.getGroupAnimInfo();
                    if(groupStr!=null){
                        if(groupStr.isTheme()){
                            ob.setGroupAnimInfo(null);
                            mediaObject.setAnimation(1,0,0);
                        }
                    }
                }

                // These resets apply to the first media of each scene whether or not anything on
                // it was theme-tagged: effects and filters are cleared, the show rect becomes
                // 0,0,0,0 and the angle 0.
                mediaObject.setEffectInfos(null);
                // changeFilterList can throw InvalidArgumentException; it is only logged, so the
                // remaining resets and scenes still run.
                try {
                    mediaObject.changeFilterList(null);
                } catch (InvalidArgumentException e) {
                    Log.e("cancelTheme", "cancelTheme: "+e );
                }
                mediaObject.setShowRectF(new RectF(0,0,0,0));
                mediaObject.setShowAngle(0);
            }

            // An explicit Iterator lets head and foot scenes be removed while walking the list;
            // removing through the list itself inside a for-each would throw
            // ConcurrentModificationException.
            Iterator<Scene> iterator = scenes.iterator();
            while (iterator.hasNext()) {
                Scene item = iterator.next();
                Object tag = item.getTag();
                if(tag instanceof ExtSceneParam){
                    ExtSceneParam ext=(ExtSceneParam)tag;
                    if((ext!=null&&(ext.isHead()||ext.isFoot()))){
                        // 过滤头尾片段
                        iterator.remove();
                        // With getDuration() at 20000 and a 3 second head scene, s2ms(3) = 3000 is
                        // subtracted, leaving 17000.
                        duration -= TimeUtils.s2ms(item.getDuration());
                    }
                }

            }

            // The reduced total is written back once, after the head and foot scenes have been
            // removed.
            paramHandler.setDuration(duration);
        }
        if (paramHandler != null) {
            // Each theme item removed from a typed list below is also removed from this raw pip
            // list, which accepts items of any type; sounds are only removed from the music list.
            ArrayList picList = paramHandler.getPipList();
            List<CollageInfo> collages =paramHandler.getCollages();
            Iterator<CollageInfo> iterator = collages.iterator();
            while (iterator.hasNext()) {
                CollageInfo item = iterator.next();
                // Collages, filters, text, stickers, particles, mosaics, doodles and sounds carry
                // their own isTheme flag, whereas effects are judged by an EffectsTag held in
                // their tag.
                if(item.isTheme()){
                    picList.remove(item);
                    iterator.remove();
                }
            }
            List<ExtEffectInfo> effects = paramHandler.getEffects();
            Iterator<ExtEffectInfo> iterator1 = effects.iterator();
            while (iterator1.hasNext()) {
                ExtEffectInfo item = iterator1.next();
                // An effect whose tag is not an EffectsTag is kept.
                Object tag = item.getTag();
                if(tag instanceof EffectsTag){
                    EffectsTag effectsTag=(EffectsTag)tag;
                    if(effectsTag!=null&&effectsTag.isTheme()){
                        picList.remove(item);
                        iterator1.remove();
                    }
                }
            }


            List<FilterInfo> filters = paramHandler.getFilters();

            Iterator<FilterInfo> iterator2 = filters.iterator();
            while (iterator2.hasNext()) {
                FilterInfo item = iterator2.next();
                if(item.isTheme()){
                    picList.remove(item);
                    iterator2.remove();
                }
            }

            Iterator<WordInfoExt> iterator3 = paramHandler.getWordExts().iterator();
            while (iterator3.hasNext()) {
                WordInfoExt item = iterator3.next();
                if(item.isTheme()){
                    picList.remove(item);
                    iterator3.remove();
                }
            }

            Iterator<StickerInfo> iterator4 = paramHandler.getStickers().iterator();
            while (iterator4.hasNext()) {
                StickerInfo item = iterator4.next();
                if(item.isTheme()){
                    picList.remove(item);
                    iterator4.remove();
                }
            }
            Iterator<ParticleInfo> iterator5 = paramHandler.getParticles().iterator();
            while (iterator5.hasNext()) {
                ParticleInfo item = iterator5.next();
                if(item.isTheme()){
                    picList.remove(item);
                    iterator5.remove();
                }
            }
            Iterator<MOInfo> iterator6 = paramHandler.getMosaics().iterator();
            while (iterator6.hasNext()) {
                MOInfo item = iterator6.next();
                if(item.isTheme()){
                    picList.remove(item);
                    iterator6.remove();
                }
            }

            Iterator<DoodleInfo> iterator7 = paramHandler.getDoodles().iterator();
            while (iterator7.hasNext()) {
                DoodleInfo item = iterator7.next();
                if(item.isTheme()){
                    picList.remove(item);
                    iterator7.remove();
                }
            }

            Iterator<SoundInfo> iterator8 = paramHandler.getMusicInfoList().iterator();
            while (iterator8.hasNext()) {
                SoundInfo item = iterator8.next();
                if(item.isTheme()){
                    iterator8.remove();
                }
            }

        }
    }

}
