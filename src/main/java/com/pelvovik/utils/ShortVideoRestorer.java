/*
 * Reattaches engine-side resources to a loaded short-video project so it can be previewed and
 * edited again. restoreAll applies captions, then restoreScenesAndPips goes through each scene's
 * first media object and each overlay in the pip list, and finally bindScenesToPips links overlays
 * to scenes by identifier. restoreScenesAndPips registers animations through one shared
 * MediaAnimHelper and resolves transition, filter and mask ids. restorePipList builds that pip
 * list from the project's separate collections in a fixed layering order, so it has to run before
 * the pip pass. restoreTemplateData scales stored relative geometry of template edits to a preview
 * size and reattaches them to a given video and view.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovik.manager.EffectManager;
import com.pelvovik.manager.MaskManager;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfo;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.dalrivio.publik.model.ZOrderOnTopBase;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.pelvovik.model.subtitle.SubTemplateManager;
import com.pelvovik.model.template.TemplateUtils;
import com.tradplus.ads.EffectFilterDao;
import com.tradplus.ads.MediaAnimHelper;
import com.tradplus.ads.StickerExportHandler;
import com.tradplus.ads.EditDataHandler;
import com.tradplus.ads.StickerStyleManager;
import com.tradplus.ads.SubtitleStyleManager;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so one instance can be reused across projects; only restorePipList and
 * normalizeMediaParam are static.
 */
public class ShortVideoRestorer {
    /**
     * Calls apply(false) on the caption object once for every lite entry that has neither bytes
     * nor a path, so a caption with two such entries is applied twice. A null word returns at
     * once, but a word whose caption object is null is not guarded.
     */
    private void applyEmptyCaptions(WordInfo wordInfo) {
        if (wordInfo == null) {
            return;
        }
        CaptionObject captionObject = wordInfo.getCaptionObject();
        ArrayList<CaptionLiteObject> captionLiteObjects = captionObject.getList();
        if (captionLiteObjects != null && captionLiteObjects.size() > 0) {
            for (CaptionLiteObject captionLiteObject : captionLiteObjects) {
                if (captionLiteObject.getBytes() == null && TextUtils.isEmpty(captionLiteObject.getPath())) {
                    try {
                        captionObject.apply(false);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the first scene whose identifier is non-empty and equal to the one given, or null
     * when none matches. An empty identifier therefore never matches, even against scenes whose
     * own identifier is empty. The list itself must be non-null.
     */
    private Scene findSceneByIdentifier(String identifier, List<Scene> sceneList) {
        for (Scene scene : sceneList) {
            if (!TextUtils.isEmpty(scene.identifier)
                    && TextUtils.equals(scene.identifier, identifier)) {
                return scene;
            }
        }
        return null;
    }

    /**
     * The custom-paint animation's id takes precedence over the animation's own id. Both are
     * registered by the helper before the id is read.
     */
    private int resolveAnimId(AnimInfo animInfo, MediaAnimHelper helper) {
        helper.registerAnimation(animInfo);
        AnimInfo customAnim = animInfo.getCustomPaint();
        if (customAnim != null) {
            helper.registerAnimation(customAnim);
            return customAnim.getAnimId();
        }
        return animInfo.getAnimId();
    }

    /**
     * For collages, new-style words and word templates that carry a non-empty scene identifier,
     * looks the scene up and binds it. When no scene matches, null is handed to the setter. Other
     * pip types are left as they are, and both lists must be non-null.
     */
    private void bindScenesToPips(ShortVideoInfoImp shortVideoInfoImp) {
        List<Scene> sceneList = shortVideoInfoImp.getSceneList();
        List<IPip> pipList = shortVideoInfoImp.getPipList();
        for (int i = 0; i < pipList.size(); i++) {
            IPip pip = pipList.get(i);
            if (pip instanceof CollageInfo) {
                CollageInfo collageInfo = (CollageInfo) pip;
                if (!TextUtils.isEmpty(collageInfo.getBindSceneId())) {
                    collageInfo.setBindScene(findSceneByIdentifier(collageInfo.getBindSceneId(), sceneList));
                }
            } else if (pip instanceof WordInfoExt) {
                WordInfoExt wordInfoExt = (WordInfoExt) pip;
                if (!TextUtils.isEmpty(wordInfoExt.getIdentifierScene())) {
                    wordInfoExt.setApplyScene(findSceneByIdentifier(wordInfoExt.getIdentifierScene(), sceneList), true);
                }
            } else if (pip instanceof WordTemplateInfo) {
                WordTemplateInfo wordTemplateInfo = (WordTemplateInfo) pip;
                if (!TextUtils.isEmpty(wordTemplateInfo.getIdentifierScene())) {
                    wordTemplateInfo.setApplyScene(findSceneByIdentifier(wordTemplateInfo.getIdentifierScene(), sceneList), true);
                }
            }
        }
    }

    /**
     * Type 1 is passed for the in animation and type 2 for both the out and the group animation,
     * with the group one set last. The media object's tag must be a VideoOb or null, otherwise the
     * cast throws.
     */
    private void applyCollageAnimAndMask(CollageInfo collageInfo, MediaAnimHelper helper) {
        MediaObject mediaObject = collageInfo.getMediaObject();
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb != null) {
            AnimInfo inAnim = videoOb.getInAnimInfo();
            if (inAnim != null) {
                mediaObject.setAnimation(1, resolveAnimId(inAnim, helper), inAnim.getAnimDuration());
            }
            AnimInfo outAnim = videoOb.getOutAnimInfo();
            if (outAnim != null) {
                mediaObject.setAnimation(2, resolveAnimId(outAnim, helper), outAnim.getAnimDuration());
            }
            AnimInfo groupAnim = videoOb.getGroupAnimInfo();
            if (groupAnim != null) {
                mediaObject.setAnimation(2, resolveAnimId(groupAnim, helper), groupAnim.getAnimDuration());
            }
        }
        MaskObject maskObject = mediaObject.getMaskObject();
        if (maskObject != null) {
            // A positive id already registered under the mask name wins. Otherwise the mask is
            // registered from its media path, and if that yields 0, from the storage path built
            // from its name. The final value is stored even when it is still 0.
            int maskObjectId = MaskManager.getInstance().getRegistered(maskObject.getName());
            if (maskObjectId > 0) {
                maskObject.setMaskId(maskObjectId);
            } else {
                maskObjectId = TemplateUtils.registeredMask(maskObject.getMediaPath());
                if (maskObjectId == 0) {
                    maskObjectId = TemplateUtils.registeredMask(StoragePaths.getMaskPath(maskObject.getName()));
                }
                maskObject.setMaskId(maskObjectId);
            }
        }
    }

    /**
     * Appends to the existing pip list without clearing it, so a second call adds every item
     * again. Order: range-1 effects without a PIP media object, collages, filters, range-0
     * effects, then text, stickers, graffiti, doodles and particles through collectPips.
     */
    public static void restorePipList(ShortVideoInfoImp shortVideoInfo) {
        if (shortVideoInfo.mExtEffectInfos != null && shortVideoInfo.mExtEffectInfos.size() > 0) {
            for (ExtEffectInfo extEffectInfo : shortVideoInfo.mExtEffectInfos) {
                // Range-1 effects that already hold a PIP media object are not added here, and no
                // later step of this method adds them either.
                if (extEffectInfo.getApplyRange() == 1 && extEffectInfo.getPIPMediaobject() == null) {
                    shortVideoInfo.getPipList().add(extEffectInfo);
                }
            }
        }
        // getCollageInfos and getFilterInfos are read without a null check, so both must return
        // non-null lists.
        int collageInfoCount = shortVideoInfo.getCollageInfos().size();
        for (int step = 0; step < collageInfoCount; ++step) {
            shortVideoInfo.getPipList().add(shortVideoInfo.getCollageInfos().get(step));
        }
        int filterCount = shortVideoInfo.getFilterInfos().size();
        for (int step = 0; step < filterCount; ++step) {
            shortVideoInfo.getPipList().add(shortVideoInfo.getFilterInfos().get(step));
        }
        if (shortVideoInfo.mExtEffectInfos != null && shortVideoInfo.mExtEffectInfos.size() > 0) {
            for (ExtEffectInfo extEffectInfo : shortVideoInfo.mExtEffectInfos) {
                if (extEffectInfo.getApplyRange() == 0) {
                    shortVideoInfo.getPipList().add(extEffectInfo);
                }
            }
        }
        collectPips(shortVideoInfo.getWordTemplateList(),shortVideoInfo.getWordNewList(),shortVideoInfo.getStickerList(),
                shortVideoInfo.getGraffitiList(),shortVideoInfo.getMOInfos(),shortVideoInfo.getDoodleList(),shortVideoInfo.getParticleList(),shortVideoInfo.getPipList());
        // Logs each pip with its index and the total, e.g. "restoreData2PipList: 0/5 ...", after
        // the list is complete; it changes no state.
        int size = shortVideoInfo.getPipList().size();
        for (int i = 0; i < size; i++) {
            Log.e("RestoreShortVideoHelper", "restoreData2PipList: " + i + "/" + size + " " + shortVideoInfo.getPipList().get(i));
        }
    }

    /**
     * Gathers word templates, new-style words, stickers and graffiti into one list in that order,
     * appends them to pips, then appends doodles and particles. Null or empty source lists are
     * skipped.
     */
    private static void collectPips(ArrayList<WordTemplateInfo> wordTemplateList, ArrayList<WordInfoExt> wordNewList,
                                    ArrayList<StickerInfo> stickerList, ArrayList<GraffitiInfo> graffitiMarkList, List<MOInfo> moInfos,
                                    List<DoodleInfo> doodle, ArrayList<ParticleInfo> particleList, List<IPip> pips) {
        List<ZOrderOnTopBase> zOrderOns=new ArrayList<>();
        if (wordTemplateList != null && wordTemplateList.size() > 0) {
            for (WordTemplateInfo wordTemplateInfo : wordTemplateList) {
                zOrderOns.add(wordTemplateInfo);
            }
        }
        if (wordNewList != null && wordNewList.size() > 0) {
            for (WordInfoExt wordInfoExt : wordNewList) {
                zOrderOns.add(wordInfoExt);
            }
        }
        if (stickerList != null && stickerList.size() > 0) {
            for (StickerInfo stickerInfo : stickerList) {
                zOrderOns.add(stickerInfo);
            }
        }

        if (graffitiMarkList != null && graffitiMarkList.size() > 0) {
            for (GraffitiInfo graffitiInfo : graffitiMarkList) {
                zOrderOns.add(graffitiInfo);
            }
        }

        int size=zOrderOns.size();
        for (int step = 0; step < size; ++step) {
            ZOrderOnTopBase onTop=zOrderOns.get(step);
            Log.e("RestoreShortVideoHelper", "restoreData2PipList: " + step + ">" + zOrderOns.size() + " " + onTop);
            // Each collected element is cast to IPip, so every type added above must implement
            // IPip or a ClassCastException is thrown. Null elements are skipped instead of added.
            IPip iPip = (IPip) onTop;
            if(iPip==null)
                continue;
            pips.add(iPip);
        }
        if (doodle != null && doodle.size() > 0) {
            for (DoodleInfo doodleInfo:doodle){
                pips.add(doodleInfo);
            }
        }
        if (particleList != null && particleList.size() > 0) {
            for (ParticleInfo particleInfo:particleList){
                pips.add(particleInfo);
            }
        }
    }

    /**
     * Only EffectsTag tags are handled; effects with any other tag keep their current filter id. A
     * URL that is non-empty and not the literal text "null" is looked up among registered effects,
     * otherwise the effect is registered from the tag's local path.
     */
    private void resolveEffectFilter(EffectInfo effectInfo) {
        Object tag = effectInfo.getTag();
        if (tag instanceof EffectsTag) {
            EffectsTag effectsTag = (EffectsTag) tag;
            String url = effectsTag.getUrl();
            if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
                effectInfo.setFilterId(EffectManager.getInstance().getRegistered(url));
            } else {
                effectInfo.setFilterId(TemplateUtils.registeredEffect(effectsTag.getLocalPath()));
            }
        }
    }

    /**
     * Moves stored values into centred ranges: brightness and contrast from 0..2 to -1..1,
     * temperature from 0..1 to -0.75..0.75. NaN or out-of-range values are left unchanged. A value
     * that stays in range after one call is shifted again by a second, e.g. brightness 1.5 becomes
     * 0.5, then -0.5.
     */
    public static void normalizeMediaParam(IMediaParamImp mediaParam) {
        if (mediaParam != null) {
            // Worked values: brightness 0 gives -1, 1 gives 0, 2 gives 1; contrast below follows
            // the same rule.
            if (!Float.isNaN(mediaParam.getBrightness())
                    && 0 <= mediaParam.getBrightness()
                    && mediaParam.getBrightness() <= 2) {
                mediaParam.setBrightness(mediaParam.getBrightness() - 1);
            }
            if (!Float.isNaN(mediaParam.getContrast())
                    && 0 <= mediaParam.getContrast()
                    && mediaParam.getContrast() <= 2) {
                mediaParam.setContrast(mediaParam.getContrast() - 1);
            }
            if (!Float.isNaN(mediaParam.getSaturation())
                    && 0 <= mediaParam.getSaturation()
                    && mediaParam.getSaturation() <= 1) {
                mediaParam.setSaturation(mediaParam.getSaturation());
            }
            // A temperature mode of -1 leaves the temperature untouched whatever its value.
            if (-1 != mediaParam.getTemperatureMode()
                    && !Float.isNaN(mediaParam.getTemperature())
                    && 0 <= mediaParam.getTemperature()
                    && mediaParam.getTemperature() <= 1) {
                // Both 0 and the midpoint 0.5 become 0; other values map linearly around 0.5: 0.8
                // gives (0.3 / 0.5) × 0.75 = 0.45, 0.2 gives -0.45, and 1 gives 0.75.
                if (mediaParam.getTemperature() == 0.5F || mediaParam.getTemperature() == 0) {
                    mediaParam.setTemperature(0);
                } else {
                    mediaParam.setTemperature((mediaParam.getTemperature() - 0.5F) / 0.5F * 0.75F);
                }
            }
        }
    }

    /**
     * Applies the captions of every word and of the ending text first, then restores scenes and
     * pips, then sets scene bindings. The word list must be non-null; the ending text may be null.
     */
    public void restoreAll(Context context, ShortVideoInfoImp shortVideoInfoImp) {
        applyAllCaptions(shortVideoInfoImp.getWordInfoList());
        applyEmptyCaptions(shortVideoInfoImp.getEndingText());
        restoreScenesAndPips(context, shortVideoInfoImp);
        bindScenesToPips(shortVideoInfoImp);
    }

    public void restoreScenesAndPips(Context context, ShortVideoInfoImp shortVideoInfoImp) {
        // One helper per call, shared by every resolveAnimId below, so all animations of this
        // project are registered through the same instance.
        MediaAnimHelper helper = new MediaAnimHelper(context);

        List<Scene> sceneList = shortVideoInfoImp.getSceneList();
        if (sceneList != null && sceneList.size() > 0) {
            int size = sceneList.size();
            for (int i = 0; i < size; i++) {
                Scene scene = sceneList.get(i);
                // The transition is recovered before the media; each scene must hold at least one
                // media object, because get(0) is read unconditionally.
                TransitionManager.getInstance().recoverTransition(context, scene.getTransition());
                // Only the first media object of a scene is restored; any further media in that
                // scene keep their current state.
                MediaObject mediaObject = scene.getAllMedia().get(0);
                if (null != mediaObject) {
                    VideoOb videoOb = (VideoOb) mediaObject.getTag();
                    if (videoOb != null) {
                        // Same slots as for collages: type 1 for the in animation, type 2 for the
                        // out and then the group animation.
                        AnimInfo inAnim = videoOb.getInAnimInfo();
                        if (inAnim != null) {
                            mediaObject.setAnimation(1, resolveAnimId(inAnim, helper), inAnim.getAnimDuration());
                        }
                        AnimInfo outAnim = videoOb.getOutAnimInfo();
                        if (outAnim != null) {
                            mediaObject.setAnimation(2, resolveAnimId(outAnim, helper), outAnim.getAnimDuration());
                        }
                        AnimInfo groupAnim = videoOb.getGroupAnimInfo();
                        if (groupAnim != null) {
                            mediaObject.setAnimation(2, resolveAnimId(groupAnim, helper), groupAnim.getAnimDuration());
                        }
                    }
                    //滤镜id
                    ArrayList<EffectInfo> effectInfoArrayList = mediaObject.getEffectInfos();
                    if (effectInfoArrayList != null && effectInfoArrayList.size() > 0) {
                        for (EffectInfo effectInfo : effectInfoArrayList) {
                            Object o = effectInfo.getTag();
                            if (o instanceof EffectsTag) {
                                EffectsTag effectsTag = (EffectsTag) o;
                                // Effects whose type equals this literal are looked up in the
                                // downloads table by URL; a hit is initialised in EffectManager
                                // and its core filter id is used, while no hit falls back to
                                // registering the local path. Every other effect goes through
                                // resolveEffectFilter.
                                if ("定格".equals(effectsTag.getEffectType())) {
                                    EffectFilterInfo freezeInfo = EffectFilterDao.getDownloads().findByUrl(effectsTag.getUrl());
                                    if (freezeInfo != null) {
                                        EffectManager.getInstance().init(freezeInfo);
                                        effectInfo.setFilterId(freezeInfo.getCoreFilterId());
                                    } else {
                                        effectInfo.setFilterId(TemplateUtils.registeredEffect(effectsTag.getLocalPath()));
                                    }
                                } else {
                                    resolveEffectFilter(effectInfo);
                                }
                            } else {
                                resolveEffectFilter(effectInfo);
                            }
                        }
                    }
                    // Same fallback chain as for collage masks: registered name, then media path,
                    // then the storage path built from the name.
                    MaskObject maskObject = mediaObject.getMaskObject();
                    if (maskObject != null) {
                        int maskObjectId = MaskManager.getInstance().getRegistered(maskObject.getName());
                        if (maskObjectId > 0) {
                            maskObject.setMaskId(maskObjectId);
                        } else {
                            maskObjectId = TemplateUtils.registeredMask(maskObject.getMediaPath());
                            if (maskObjectId == 0) {
                                maskObjectId = TemplateUtils.registeredMask(StoragePaths.getMaskPath(maskObject.getName()));
                            }
                            maskObject.setMaskId(maskObjectId);
                        }
                    }
                }
            }
        }

        //动画
        List<IPip> pipList = shortVideoInfoImp.getPipList();
        // Only items already in the pip list are restored, so restorePipList has to run before
        // this loop for overlays to be covered.
        for (IPip pip : pipList) {
            if (pip instanceof CollageInfo) {
                applyCollageAnimAndMask((CollageInfo) pip, helper);
            } else if (pip instanceof WordInfoExt) {
                WordInfoExt wordInfoExt = (WordInfoExt) pip;
                // The ids returned by resolveAnimId are not kept here; only the registration is
                // used before setAnim receives the same objects, including null for an absent
                // slot.
                AnimInfo animIn = wordInfoExt.getAnimIn();
                if (animIn != null) {
                    resolveAnimId(animIn, helper);
                }
                AnimInfo animOut = wordInfoExt.getAnimOut();
                if (animOut != null) {
                    resolveAnimId(animOut, helper);
                }
                AnimInfo groupAnim = wordInfoExt.getAnimGroup();
                if (groupAnim != null) {
                    resolveAnimId(groupAnim, helper);
                }
                wordInfoExt.setAnim(animIn, animOut, groupAnim);
                // getAnimList must be non-null; each advanced animation is registered and then set
                // back under its own key.
                HashMap<Integer, AnimInfo> animInfoHashMap = wordInfoExt.getAnimList();
                if (animInfoHashMap.size() > 0) {
                    Iterator<Map.Entry<Integer, AnimInfo>> iterator = animInfoHashMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, AnimInfo> entry = iterator.next();
                        resolveAnimId(entry.getValue(), helper);
                        wordInfoExt.setAdvanceAnim(entry.getKey(), entry.getValue());
                    }
                }
                // A bound word must carry a non-null identifier, since equals is called on it; the
                // first scene with an equal identifier wins.
                if (wordInfoExt.isBindScene() && sceneList != null) {
                    String identifierScene = wordInfoExt.getIdentifierScene();
                    for (Scene scene : sceneList) {
                        if (identifierScene.equals(scene.identifier)) {
                            wordInfoExt.setApplyScene(scene, true);
                            break;
                        }
                    }
                }
            } else if (pip instanceof WordTemplateInfo) {
                WordTemplateInfo wordTemplateInfo = (WordTemplateInfo) pip;
                // The in, out and group maps are all registered before refreshAnim runs, and each
                // map must be non-null.
                HashMap<Integer, AnimInfo> animInfoHashMap = wordTemplateInfo.getAnimInList();
                if (animInfoHashMap.size() > 0) {
                    Iterator<Map.Entry<Integer, AnimInfo>> iterator = animInfoHashMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, AnimInfo> entry = iterator.next();
                        resolveAnimId(entry.getValue(), helper);
                    }
                }

                animInfoHashMap = wordTemplateInfo.getAnimOutList();
                if (animInfoHashMap.size() > 0) {
                    Iterator<Map.Entry<Integer, AnimInfo>> iterator = animInfoHashMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, AnimInfo> entry = iterator.next();
                        resolveAnimId(entry.getValue(), helper);
                    }
                }

                animInfoHashMap = wordTemplateInfo.getAnimGroupList();
                if (animInfoHashMap.size() > 0) {
                    Iterator<Map.Entry<Integer, AnimInfo>> iterator = animInfoHashMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, AnimInfo> entry = iterator.next();
                        resolveAnimId(entry.getValue(), helper);
                    }
                }
                wordTemplateInfo.refreshAnim();
                if (wordTemplateInfo.isBindScene() && sceneList != null) {
                    String identifierScene = wordTemplateInfo.getIdentifierScene();
                    for (Scene scene : sceneList) {
                        if (identifierScene.equals(scene.identifier)) {
                            wordTemplateInfo.setApplyScene(scene, true);
                            break;
                        }
                    }
                }
            } else if (pip instanceof StickerInfo) {
                StickerInfo stickerInfo = (StickerInfo) pip;
                AnimInfo inAnimInfo = stickerInfo.getInAnimInfo();
                if (inAnimInfo != null) {
                    resolveAnimId(inAnimInfo, helper);
                }
                AnimInfo outAnimInfo = stickerInfo.getOutAnimInfo();
                if (outAnimInfo != null) {
                    resolveAnimId(outAnimInfo, helper);
                }
                AnimInfo groupAnimInfo = stickerInfo.getGroupAnimInfo();
                if (groupAnimInfo != null) {
                    resolveAnimId(groupAnimInfo, helper);
                }
                // animInfoAll runs after the three sticker animations are registered, whether or
                // not any of them exists.
                stickerInfo.animInfoAll();
            } else if (pip instanceof ExtEffectInfo) {
                ExtEffectInfo extEffectInfo = (ExtEffectInfo) pip;
                // ExtEffectInfo is handled as an EffectInfo, so its filter id comes from its tag
                // like any media effect.
                resolveEffectFilter(extEffectInfo);
            }
        }
    }

    /**
     * Restores template edits for a preview of width × height. The preview size is set before the
     * null check on dataHandler, so it changes even when nothing else is restored.
     */
    public void restoreTemplateData(Context context, VirtualVideo virtualVideo, VirtualVideoView virtualVideoView, EditDataHandler dataHandler, List<Scene> sceneList, int width, int height) {
        CommonStyleUtils.setPreviewSize(width, height);
        if (dataHandler == null) {

            return;
        }
        if (sceneList != null && sceneList.size() > 0) {
            for (Scene scene : sceneList) {
                MediaObject mediaObject = scene.getAllMedia().get(0);
                MediaObject bgMediaObject = scene.getBackground();
                // Blur is applied only when the background uses the same path as the first media;
                // a scene without ExtSceneParam gets blur 1.0f. The scene tag must be
                // ExtSceneParam or null, and the background path must be non-null.
                if (bgMediaObject != null && bgMediaObject.getMediaPath().equals(mediaObject.getMediaPath())) {
                    ExtSceneParam sceneParam = (ExtSceneParam) scene.getTag();
                    TimeUtils.applyBlurBackground(mediaObject, bgMediaObject, sceneParam != null ? sceneParam.getBgBlur() : 1.0f, width, height);
                }
            }
        }
        //贴纸
        ArrayList<StickerInfo> stickerInfoList = dataHandler.getStickers();
        if (stickerInfoList != null && stickerInfoList.size() > 0) {
            //贴纸特殊处理
            for (StickerInfo stickerInfo : stickerInfoList) {
                // Only stickers flagged as templates are reworked; others are skipped with a log
                // line.
                if (!stickerInfo.isTemplate()) {
                    Log.e("RestoreShortVideoHelper", "restoreTemplate: is template");
                    continue;
                }
                // The style's config.json in its local directory is parsed and the sticker's style
                // id replaced by the style's pid; when no style is found the geometry is still
                // converted.
                StyleInfo styleInfo = StickerStyleManager.getInstance().getStyle(stickerInfo.getStyleId(), stickerInfo.getResourceId());
                if (styleInfo != null) {
                    File configFile = new File(styleInfo.mlocalpath, "config.json");
                    CommonStyleUtils.parseConfig(configFile, styleInfo);
                    stickerInfo.setStyleId(styleInfo.pid);
                } else {
                    LogUtil.w("RestoreShortVideoHelper", "restoreTemplate: style is null");
                }
                // The stored rectangle is taken as fractions of the frame and scaled to pixels:
                // (0.1, 0.2, 0.5, 0.6) at 1080×1920 becomes (108, 384, 540, 1152).
                RectF rectF = stickerInfo.getRectOriginal();
                stickerInfo.setRectOriginal(new RectF(rectF.left * width, rectF.top * height,
                        rectF.right * width, rectF.bottom * height));
                // Multiplying by 1.0f forces float division: 1080 / 1920 gives 0.5625 instead of
                // integer 0.
                stickerInfo.setPreviewAsp(width * 1.0f / height);
                stickerInfo.setParent(width, height);
                // Clearing the template flag means a later call skips this sticker, so its
                // rectangle is not multiplied by the size a second time.
                stickerInfo.setTemplate(false);
            }
            // All stickers in the list are exported together after the loop, not only the
            // converted ones.
            new StickerExportHandler(context, stickerInfoList, width, height).export(null);

        }
        ArrayList<MOInfo> moInfoList = dataHandler.getMosaics();
        if (moInfoList != null && moInfoList.size() > 0) {
            // Each mosaic gets the video, view and parent size; an InvalidArgumentException on one
            // is printed and the loop continues with the next.
            for (MOInfo moInfo : moInfoList) {
                try {
                    moInfo.getObject().setVirtualVideo(virtualVideo, virtualVideoView);
                    moInfo.getObject().setParentSize(width, height);
                    moInfo.getObject().quitEditCaptionMode(true);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        ArrayList<WordInfoExt> wordInfoExtArrayList = dataHandler.getWordExts();
        if (wordInfoExtArrayList != null && wordInfoExtArrayList.size() > 0) {
            for (WordInfoExt wordInfoExt : wordInfoExtArrayList) {
                // Every text item is attached to the video and view, but only template items get
                // the preview aspect, the scale correction and the scene binding.
                wordInfoExt.setVirtualVideo(virtualVideo, virtualVideoView);
                if (!wordInfoExt.isTemplate()) {
                    continue;
                }
                wordInfoExt.setPreviewAsp(width * 1.0f / height);
                wordInfoExt.correctScale(virtualVideoView.getPreviewWidth(), virtualVideoView.getPreviewHeight());
                if (wordInfoExt.isBindScene() && sceneList != null) {
                    String identifierScene = wordInfoExt.getIdentifierScene();
                    for (Scene scene : sceneList) {
                        if (identifierScene.equals(scene.identifier)) {
                            wordInfoExt.setApplyScene(scene, true);
                            break;
                        }
                    }
                }
            }
        }
        ArrayList<WordTemplateInfo> wordTemplateInfoArrayList = dataHandler.getWordTemplates();
        if (wordTemplateInfoArrayList != null && wordTemplateInfoArrayList.size() > 0) {
            // An explicit iterator lets items be removed inside the loop without
            // ConcurrentModificationException. A template with an empty local path or an unparsed
            // config is removed; the others are rebuilt from the parsed config.
            for (Iterator<WordTemplateInfo> iterator = wordTemplateInfoArrayList.iterator(); iterator.hasNext(); ) {
                WordTemplateInfo wordTemplateInfo = iterator.next();
                wordTemplateInfo.setVirtualVideo(virtualVideo, virtualVideoView);
                wordTemplateInfo.setPreviewAsp(width * 1.0f / height);
                SubTemplateInfo subTemplateInfo = null;
                if (!TextUtils.isEmpty(wordTemplateInfo.getLocalPath())) {
                    subTemplateInfo = SubTemplateManager.getInstance().parsingConfig(wordTemplateInfo.getLocalPath());
                }
                if (subTemplateInfo == null) {
                    iterator.remove();
                } else {
                    wordTemplateInfo.recoverTemplate(subTemplateInfo);
                }
                if (wordTemplateInfo.isBindScene() && sceneList != null) {
                    String identifierScene = wordTemplateInfo.getIdentifierScene();
                    for (Scene scene : sceneList) {
                        if (identifierScene.equals(scene.identifier)) {
                            wordTemplateInfo.setApplyScene(scene, true);
                            break;
                        }
                    }
                }
            }
        }
        WordInfo mCurrentWord = dataHandler.getSelectedWord();
        if (mCurrentWord != null) {
            try {
                // The rectangle is read before the caption is reattached; the scale factor is
                // height × rect height / source height, e.g. 1920 × 0.1 / 384 = 0.5.
                RectF rectF = mCurrentWord.getCaptionObject().getShowRectF();
                mCurrentWord.getCaptionObject().setVirtualVideo(virtualVideo, virtualVideoView);
                StyleInfo mWStyleInfo = SubtitleStyleManager.getInstance().getStyle(mCurrentWord.getStyleId());
                if (mWStyleInfo != null) {
                    File configFile = new File(mWStyleInfo.mlocalpath, "config.json");
                    CommonStyleUtils.parseConfig(configFile, mWStyleInfo);
                    double srcTemplateH = mWStyleInfo.srcHeight;
                    if (srcTemplateH == 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, decodeFile fills only the size fields of
                        // options, so the first frame's height is read without allocating pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(mWStyleInfo.frameArray.valueAt(0).pic, options);//原素材宽高
                        srcTemplateH = options.outHeight;
                    }
                    mCurrentWord.setDisf((float) ((height * rectF.height()) / srcTemplateH));
                    TimeUtils.applyStyle(mWStyleInfo, mCurrentWord);
                }
                // The center comes from the rectangle read earlier, whether or not a style was
                // found; an InvalidArgumentException stops the remaining steps for this word and
                // is printed.
                mCurrentWord.getCaptionObject().setCenter(new PointF(rectF.centerX(), rectF.centerY()));
                mCurrentWord.getCaptionObject().apply();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // getCollages is used without a null check when scenes exist. Only collages with a scene
        // id that are not yet bound are linked, to the first scene with that identifier.
        ArrayList<CollageInfo> collageInfoArrayList = dataHandler.getCollages();
        if (sceneList != null && sceneList.size() > 0) {
            if (collageInfoArrayList.size() > 0) {
                for (CollageInfo collageInfo : collageInfoArrayList) {
                    String sceneId = collageInfo.getBindSceneId();
                    if (!TextUtils.isEmpty(sceneId) && !collageInfo.isBindScene()) {
                        for (Scene scene : sceneList) {
                            if (sceneId.equals(scene.identifier)) {
                                collageInfo.setBindScene(scene);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs applyEmptyCaptions for each word; the list must be non-null, while null entries return
     * without effect.
     */
    public void applyAllCaptions(List<WordInfo> wordInfoList) {
        for (WordInfo wordInfo : wordInfoList) {
            applyEmptyCaptions(wordInfo);
        }
    }
}
