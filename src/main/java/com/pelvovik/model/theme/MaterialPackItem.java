/*
 * Holds one theme pack's source scene, its timeline span and pixel size, plus lists of overlay
 * items (collages, filters, effects, stickers, text, doodles, mosaics, particles), and replays
 * them onto an edit session. themeHead, themeFoot and themeApply each pick a target scene, stamp
 * it with a theme id from getThemeId, and call addResources. addResources copies the pack scene's
 * look onto the target through sceneResources, then copies every overlay with a fresh id, scaled
 * by a speed factor, shifted by an offset and clipped to a target duration before handing it to
 * EditDataHandler. Effects are handled before collages so picture-in-picture effects can be
 * rebound to the new collage copies. The add methods only append to the lists, and the Parcel read
 * and write orders must stay in step.
 */
package com.pelvovik.model.theme;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.EditDataHandler;
import com.alvaza.base.http.MD5;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.SimpleAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * 片包
 */
public class MaterialPackItem implements Parcelable {

    public static final Creator<MaterialPackItem> CREATOR = new Creator<MaterialPackItem>() {
        @Override
        public MaterialPackItem createFromParcel(Parcel in) {
            return new MaterialPackItem(in);
        }

        @Override
        public MaterialPackItem[] newArray(int size) {
            return new MaterialPackItem[size];
        }
    };
    /**
     * Overlay templates filled through the add methods; addResources always works on copy()
     * results, so these items keep their original times and ids across repeated applications.
     */
    private ArrayList<CollageInfo> collageList;
    private ArrayList<FilterInfo> filterList;
    private ArrayList<ExtEffectInfo> effectList;
    private ArrayList<StickerInfo> stickerList;
    private ArrayList<WordInfoExt> wordInfoList;
    private ArrayList<DoodleInfo> doodleList;
    private ArrayList<MOInfo> moList;//马赛克
    private ArrayList<ParticleInfo> particleList;//粒子列表
    private Scene scene;
    private PackTimeLine timeLine;
    /**
     * Output pixel size; sceneResources multiplies the normalized show rect by these to compare
     * aspect ratios.
     */
    private float width, height;
    /**
     * Seed for getThemeId, fixed at construction and carried through the Parcel.
     */
    private String markId;

    public MaterialPackItem(Scene scene, PackTimeLine timeLine, float width, float height) {
        collageList = new ArrayList<>();
        filterList = new ArrayList<>();
        effectList = new ArrayList<>();
        stickerList = new ArrayList<>();
        wordInfoList = new ArrayList<>();
        doodleList = new ArrayList<>();
        moList = new ArrayList<>();
        particleList = new ArrayList<>();
        this.width = width;
        this.height = height;

        this.scene = scene;
        this.timeLine = timeLine;
        // The two hash codes are added as ints and the decimal string of that sum is hashed with
        // MD5, so scene and timeline objects with the same hash codes yield the same markId.
        markId = MD5.getMD5(String.valueOf(scene.hashCode() + timeLine.hashCode()));
    }


    /**
     * The speed factor scales each item's original start and end, and the offset then shifts them.
     * Items starting at or after targetDuration are dropped and ends past it are clipped. Example:
     * an effect at 2 to 4 s with speed 1.5, offset 1 and targetDuration 5 scales to 3 to 6, shifts
     * to 4 to 7, clips to 4 to 5, and is kept since 1 s exceeds the 0.01 s minimum.
     */
    private void addResources(EditDataHandler editDataHandler, Scene scene, float targetDuration, float offset, float speed) {
        // An empty identifier gets a unique one first, because the theme id is derived from it.
        if (TextUtils.isEmpty(scene.identifier)) {
            scene.identifier = "scene_" + TimeUtils.uniqueName();
        }
        int themeId = getThemeId(scene.identifier);
        // Pack scene values are copied onto the target scene before any overlay is added.
        sceneResources(this.scene, scene, themeId);
        // Collects the accepted effect copies so the collage loop below can rebind their
        // picture-in-picture media.
        ArrayList<ExtEffectInfo> exts = new ArrayList<>();
        for (ExtEffectInfo extEffect : effectList) {
            ExtEffectInfo ext = extEffect.copy();
            EffectsTag effectTag = null;
            if (ext.getTag() instanceof EffectsTag) {
                effectTag = (EffectsTag) ext.getTag();
            } else {
                effectTag = new EffectsTag("", "无效果", null, TimeUtils.newId());
                ext.setTag(effectTag);
            }
            effectTag.setThemeId(themeId);
            effectTag.setId(TimeUtils.newLongId());
            // Times are read from the original item, not the copy, so scaling never compounds.
            ext.setTimelineRange(extEffect.getStartTime() * speed, extEffect.getEndTime() * speed);
            ext.offset(offset);
            if (targetDuration <= ext.getStartTime()) {
                continue;
            }
            if (ext.getEndTime() > targetDuration) {
                ext.setTimelineRange(ext.getStartTime(), targetDuration);
            }
            // Clipping can leave a zero or tiny span; spans under 0.01 s are skipped.
            if (ext.getEndTime() - ext.getStartTime() < 0.01f) {
                continue;
            }
            exts.add(ext);
            editDataHandler.setEffect(ext);
        }

        for (CollageInfo collageInfo : collageList) {
            CollageInfo mc = collageInfo.copy();
            mc.setThemeId(themeId);
            mc.setId(TimeUtils.newId());
            MediaObject mediaObject = collageInfo.getMediaObject();
            // Collages take their span from the original media object's timeline range; there is
            // no clipping against targetDuration here, only the 0.01 s minimum duration check.
            mc.updateLineTime(mediaObject.getTimelineFrom() * speed, mediaObject.getTimelineTo() * speed);
            mc.offset(offset);
            if (mc.getMediaObject().getDuration() <= 0.01f) {
                continue;
            }
            // Runs after setId so a rebound effect tag receives the copy's new id.
            effectBindCollage(collageInfo.getId(), mc, exts);
            editDataHandler.addCollageWithUi(mc, false);
            // For a scene-bound collage whose length matches the target scene within 0.01 s, the
            // span is reset to exactly the scene's range starting at offset; this happens after
            // the collage was already passed to the handler.
            if (!TextUtils.isEmpty(collageInfo.getBindSceneId())) {
                if (Math.abs(mc.getMediaObject().getDuration() - scene.getDuration()) < 0.01f) {
                    mc.updateLineTime(offset, scene.getDuration() + offset);
                }
                mc.setBindScene(scene);
            }
        }

        for (WordInfoExt wordInfo : wordInfoList) {
            WordInfoExt w = wordInfo.copy();
            w.setThemeId(themeId);
            w.setId(TimeUtils.newLongId());
            // Text, sticker and mosaic times are in milliseconds: the casts truncate fractions,
            // the bounds checks convert to seconds, and the 10 ms minimum matches the 0.01 s used
            // for second-based items.
            w.setTimeline((int) (wordInfo.getStart() * speed), (int) (wordInfo.getEnd() * speed));
            w.offset(offset);
            if (targetDuration <= TimeUtils.toSeconds(w.getStart())) {
                continue;
            }
            if (TimeUtils.toSeconds(w.getEnd()) > targetDuration) {
                w.setTimeline(w.getStart(), TimeUtils.toMillis(targetDuration));
            }
            if (w.getDuration() < 10) {
                continue;
            }
            editDataHandler.addWordExt(w, Boolean.FALSE);
        }

        for (StickerInfo sticker : stickerList) {
            StickerInfo st = sticker.copy();
            st.setThemeId(themeId);
            st.setId(TimeUtils.newLongId());
            st.setTimelineRange((long) (sticker.getStart() * speed), (long) (sticker.getEnd() * speed));
            st.offset(TimeUtils.toMillis(offset));
            if (targetDuration <= TimeUtils.toSeconds(st.getStart())) {
                continue;
            }
            if (TimeUtils.toSeconds(st.getEnd()) > targetDuration) {
                st.setTimelineRange(st.getStart(), TimeUtils.toMillis(targetDuration));
            }
            if (st.getDuration() < 10) {
                continue;
            }
            editDataHandler.addSticker(st, false);
        }

        for (FilterInfo filterInfo : filterList) {
            FilterInfo fl = filterInfo.copy();
            fl.setThemeId(themeId);
            fl.setId(TimeUtils.newLongId());
            fl.setLineTime((int) (filterInfo.getStartTime() * speed), (int) (filterInfo.getEndTime() * speed));
            // Filter times are in milliseconds, hence toMillis for the offset and toSeconds in the
            // bounds checks.
            fl.offset(TimeUtils.toMillis(offset));

            if (targetDuration <= TimeUtils.toSeconds(fl.getStartTime())) {
                continue;
            }
            if (TimeUtils.toSeconds(fl.getEndTime()) > targetDuration) {
                fl.setLineTime(fl.getStartTime(), TimeUtils.toMillis(targetDuration));
            }
            if (fl.getDuration() < 0.01f) {
                continue;
            }
            editDataHandler.addFilter(fl);
        }

        for (DoodleInfo doodle : doodleList) {
            DoodleInfo info = doodle.copy();
            info.setThemeId(themeId);
            info.setId();
            // Doodle times are in seconds, so offset and targetDuration are used without
            // conversion.
            info.setTimeLine(doodle.getTimeLineStart() * speed, doodle.getTimeLineEnd() * speed);
            info.offset(offset);
            if (targetDuration <= info.getTimeLineStart()) {
                continue;
            }
            if (info.getTimeLineEnd() > targetDuration) {
                info.setTimeLine(info.getTimeLineStart(), targetDuration);
            }
            if (info.getDuration() < 0.01f) {
                continue;
            }
            editDataHandler.addDoodle(info, false);
        }

        for (MOInfo mo : moList) {
            MOInfo info = mo.copy();
            info.setThemeId(themeId);
            info.setId(TimeUtils.newId());
            info.setTimelineRange((long) (mo.getTimeLineFrom() * speed), (long) (mo.getTimeLineTo() * speed));
            info.offset(TimeUtils.toMillis(offset));
            if (targetDuration <= TimeUtils.toSeconds(info.getTimeLineFrom())) {
                continue;
            }
            if (TimeUtils.toSeconds(info.getTimeLineTo()) > targetDuration) {
                info.setTimelineRange(info.getTimeLineFrom(), TimeUtils.toMillis(targetDuration));
            }
            if (info.getDuration() < 10) {
                continue;
            }
            editDataHandler.addMosaic(info, false);
        }

        for (ParticleInfo p : particleList) {
            ParticleInfo info = p.copy();
            info.setThemeId(themeId);
            info.setId(TimeUtils.newId());
            info.setTimeline(p.getTimelineStart() * speed, p.getTimelineEnd() * speed);
            info.offset(TimeUtils.toMillis(offset));
            if (targetDuration <= info.getTimelineStart()) {
                continue;
            }
            if (info.getTimelineEnd() > targetDuration) {
                info.setTimeline(info.getTimelineStart(), targetDuration);
            }
            if (info.getDuration() < 0.01f) {
                continue;
            }
            editDataHandler.addParticle(info, false);
        }
    }

    /**
     * 查找对应的pip绑定
     *
     * @param pipMediaObject
     */
    private void effectBindCollage(int pipId, CollageInfo pipMediaObject, ArrayList<ExtEffectInfo> exts) {
        // Looks for a copied effect that belonged to the original collage (its tag's pipId equals
        // pipId) and whose start falls in the new collage's start-inclusive, end-exclusive span.
        // The first match gets the copy's media object and id and the loop stops, so at most one
        // effect is rebound per call.
        for (ExtEffectInfo effects : exts) {
            if (effects.getPIPMediaobject() == null) {
                continue;
            }
            Object tag = effects.getTag();
            if (!(tag instanceof EffectsTag)) {
                continue;
            }
            EffectsTag effectsTag = (EffectsTag) tag;
            if (effectsTag.getPipId() != pipId) {
                continue;
            }
            // Collage times are milliseconds and effect times seconds; a copy at 2000 to 5000 ms
            // accepts effect starts from 2.0 s up to but not including 5.0 s.
            if (effects.getStartTime() < TimeUtils.toSeconds(pipMediaObject.getStart()) || effects.getStartTime() >= TimeUtils.toSeconds(pipMediaObject.getEnd())) {
                continue;
            }
            effects.setPIPMediaobject(pipMediaObject.getMediaObject());
            effectsTag.setPipId(pipMediaObject.getId());
            break;
        }
    }

    /**
     * 设置scene属性
     *
     * @param inScene
     */
    private void sceneResources(Scene scene, Scene inScene, int themeId) {
        // The target scene's tag records the theme id; a tag of any other type is left untouched.
        Object sceneTag = inScene.getTag();
        if (sceneTag == null) {
            ExtSceneParam param = new ExtSceneParam();
            inScene.setTag(param);
            param.setThemeId(themeId);
        } else if (sceneTag instanceof ExtSceneParam) {
            ((ExtSceneParam) sceneTag).setThemeId(themeId);
        }

        // The pack background media is copied and tagged with a VideoOb carrying the theme id.
        // Without background media, only a black background color is carried over, and any other
        // color leaves the target's background as it is.
        MediaObject bgMediaObject = scene.getBackground();
        if (bgMediaObject != null) {
            MediaObject bgClone = bgMediaObject.copy();

            VideoOb ob = null;
            if (bgClone.getTag() instanceof VideoOb) {
                ob = (VideoOb) bgClone.getTag();
            } else {
                ob = VideoOb.createVideoOb(bgClone.getMediaPath());
                bgClone.setTag(ob);
            }
            ob.setThemeId(themeId);

            inScene.setBackground(bgClone);
        } else {
            int color = scene.getBackgroundColor();
            if (Color.BLACK == color) {
                inScene.setBackground(color);
            }
        }
        // A copied transition gets a TransitionTagInfo so the theme id can be stored on it.
        Transition transition = scene.getTransition();
        if (transition != null) {
            Transition t = transition.copy();
            TransitionTagInfo infoTag = null;
            if (t.getTag() instanceof TransitionTagInfo) {
                infoTag = (TransitionTagInfo) t.getTag();
            } else {
                infoTag = new TransitionTagInfo();
                t.setTag(infoTag);
            }
            infoTag.setThemeId(themeId);
            inScene.setTransition(t);
        }

        // Only the first media item of each scene is matched: the pack's first clip supplies
        // animation, beauty, mask, chroma key, alpha, effects, filters and placement for the
        // target's first clip.
        MediaObject lastVideo = (MediaObject) scene.getAllMedia().get(0);
        MediaObject videoMediaObject = (MediaObject) inScene.getAllMedia().get(0);
        if (lastVideo == null || videoMediaObject == null) {
            return;
        }
        VideoOb videoOb = null;
        if (videoMediaObject.getTag() instanceof VideoOb) {
            videoOb = (VideoOb) videoMediaObject.getTag();
        } else {
            // A target clip without a VideoOb gets one built from its trim range so animation info
            // can be attached.
            videoOb = new VideoOb(videoMediaObject.getTrimStart(), videoMediaObject.getTrimEnd(), videoMediaObject.getTrimStart(), videoMediaObject.getTrimEnd(), videoMediaObject.getTrimStart(), videoMediaObject.getTrimEnd(), 0, null, 1);
            videoMediaObject.setTag(videoOb);
        }
        VideoOb lastVideoOb = null;
        if (lastVideo.getTag() instanceof VideoOb) {
            lastVideoOb = (VideoOb) lastVideo.getTag();
        }

        // Animation slot 1 is paired with the in and group animation info, slot 2 with the out
        // info; the pack's own AnimInfo objects are stamped with the theme id before being copied.
        SimpleAnimation simpleAnimation = lastVideo.getAnimation(1);
        if (simpleAnimation != null) {
            if (lastVideoOb != null) {
                AnimInfo inAnimInfo = lastVideoOb.getInAnimInfo();
                if (inAnimInfo != null) {
                    inAnimInfo.setThemeId(themeId);
                    videoOb.setInAnimInfo(inAnimInfo.copy());
                }
                AnimInfo groupAnimInfo = lastVideoOb.getGroupAnimInfo();
                if (groupAnimInfo != null) {
                    groupAnimInfo.setThemeId(themeId);
                    videoOb.setGroupAnimInfo(groupAnimInfo.copy());
                }
            }
            videoMediaObject.setAnimation(1, simpleAnimation.getAnimId(), simpleAnimation.getDuration());
        }
        simpleAnimation = lastVideo.getAnimation(2);
        if (simpleAnimation != null) {
            if (lastVideoOb != null) {
                AnimInfo outAnimInfo = lastVideoOb.getOutAnimInfo();
                if (outAnimInfo != null) {
                    outAnimInfo.setThemeId(themeId);
                    videoOb.setOutAnimInfo(outAnimInfo.copy());
                }
            }
            videoMediaObject.setAnimation(2, simpleAnimation.getAnimId(), simpleAnimation.getDuration());
        }
        BeautyValue beautyValue = lastVideo.getBeautyValue();
        if (beautyValue != null) {
            // Unlike the mask, chroma key, effects and filters below, the beauty value is set
            // without calling copy.
            videoMediaObject.setBeautyValue(beautyValue);
        }
        MaskObject maskObject = lastVideo.getMaskObject();
        if (maskObject != null) {
            videoMediaObject.setMaskObject(maskObject.copy());
        }
        VisualFilterConfig.ChromaKey key = lastVideo.getChromaKey();
        if (key != null) {
            videoMediaObject.setChromaKey(key.copy());
        }
        videoMediaObject.setAlpha(lastVideo.getAlpha());
        ArrayList<EffectInfo> effectArray = lastVideo.getEffectInfos();
        // The target's effect list is replaced only when the pack clip has effects; otherwise the
        // target keeps its own.
        if (effectArray.size() > 0) {
            ArrayList<EffectInfo> ef = new ArrayList<>();
            for (EffectInfo effectInfo : effectArray) {
                ef.add(effectInfo.copy());
            }
            videoMediaObject.setEffectInfos(ef);
        }

        List<VisualFilterConfig> lastFilter = lastVideo.getFilterList();
        if (lastFilter.size() > 0) {
            for (VisualFilterConfig c : lastFilter) {
                // A filter rejected with InvalidArgumentException is skipped and the remaining
                // filters are still applied.
                try {
                    videoMediaObject.changeFilter(c.copy());
                } catch (InvalidArgumentException e) {

                }
            }
        }

        RectF old = lastVideo.getShowRectF();
        // oldScale is the pixel aspect of the pack clip's normalized show rect; this line reads
        // the width and height fields because the locals of the same names are declared below.
        float oldScale = old.width() * width / (old.height() * height);
        RectF rectF = videoMediaObject.getClipRectF();
        float curScale = 1.0f;
        // An empty clip rect falls back to the clip's own pixel size for the aspect ratio.
        if (rectF.isEmpty()) {
            curScale = videoMediaObject.getWidth() * 1.0f / videoMediaObject.getHeight();
        } else {
            curScale = rectF.width() / rectF.height();
        }
        float width = 0;
        float height = 0;
        // The new show rect keeps the old center and grows along one axis so its pixel aspect
        // equals the new clip's. Example: a 0.5 by 0.5 rect at 1080 by 1920 gives oldScale 0.5625;
        // a 1920 by 1080 clip has curScale about 1.778, so width becomes 1.778 / 0.5625 × 0.5 ≈
        // 1.58 while height stays 0.5.
        if (curScale > oldScale) {
            width = curScale / oldScale * old.width();
            height = old.height();
        } else {
            width = old.width();
            height = oldScale / curScale * old.height();
        }
        float dw = width / 2;
        float dh = height / 2;

        videoMediaObject.setShowRectF(new RectF(old.centerX() - dw, old.centerY() - dh, old.centerX() + dw, old.centerY() + dh));
        videoMediaObject.setShowAngle(lastVideo.getShowAngle());
    }

    public void addCollage(CollageInfo collage) {
        collageList.add(collage);
    }

    public void addDoodle(DoodleInfo doodleInfo) {
        doodleList.add(doodleInfo);
    }

    public void addEffect(ExtEffectInfo effectInfo) {
        effectList.add(effectInfo);
    }

    public void addFilter(FilterInfo filterInfo) {
        filterList.add(filterInfo);
    }

    public void addMoInfo(MOInfo moInfo) {
        moList.add(moInfo);
    }

    public void addParticle(ParticleInfo info) {
        particleList.add(info);
    }

    public void addSticker(StickerInfo stickerInfo) {
        stickerList.add(stickerInfo);
    }

    public void addWordInfo(WordInfoExt wordInfoExt) {
        wordInfoList.add(wordInfoExt);
    }

    /**
     * The same markId and mark always give the same id, so applying one pack to one scene
     * identifier repeatedly yields one theme id.
     */
    public int getThemeId(String mark) {
        return (markId + mark).hashCode();
    }

    public PackTimeLine getTimeLine() {
        return timeLine;
    }

    /**
     * Field order must mirror writeToParcel exactly; each list is replaced by a new one built from
     * the Parcel.
     */
    public void readFromParcel(Parcel in) {
        width = in.readFloat();
        height = in.readFloat();

        markId = in.readString();
        scene = in.readParcelable(Scene.class.getClassLoader());
        timeLine = in.readParcelable(PackTimeLine.class.getClassLoader());
        collageList = in.createTypedArrayList(CollageInfo.CREATOR);
        filterList = in.createTypedArrayList(FilterInfo.CREATOR);
        effectList = in.createTypedArrayList(ExtEffectInfo.CREATOR);
        stickerList = in.createTypedArrayList(StickerInfo.CREATOR);
        wordInfoList = in.createTypedArrayList(WordInfoExt.CREATOR);
        doodleList = in.createTypedArrayList(DoodleInfo.CREATOR);
        moList = in.createTypedArrayList(MOInfo.CREATOR);
        particleList = in.createTypedArrayList(ParticleInfo.CREATOR);
    }

    /**
     * 主题内部改变时长 应用某个scene
     *
     * @param editDataHandler
     * @param targetScene
     * @param targetDuration
     * @param offset
     */
    public void themeApply(EditDataHandler editDataHandler, Scene targetScene, float targetDuration, float offset) {
        // Does nothing if either scene is missing.
        if (scene == null || targetScene == null) {
            return;
        }
        if (TextUtils.isEmpty(targetScene.identifier)) {
            targetScene.identifier = "scene_" + TimeUtils.uniqueName();
        }
        int themeId = getThemeId(targetScene.identifier);
        sceneResources(scene, targetScene, themeId);
        // The speed factor stretches pack item times to the target scene's length; for example, a
        // 4 s pack scene applied to a 6 s target gives 1.5. addResources calls sceneResources
        // again with the same theme id.
        addResources(editDataHandler, targetScene, targetDuration, offset, targetScene.getDuration() / scene.getDuration());
    }

    /**
     * 片尾
     *
     * @param editDataHandler
     * @param targetDuration
     * @param offset
     * @return
     */
    public Scene themeFoot(EditDataHandler editDataHandler, float targetDuration, float offset) {
        // Works on a copy of the pack scene marked with theme type 2, places overlays from offset
        // with no time scaling, and returns the copy for the caller to insert.
        Scene targetScene = scene.copy();
        if (TextUtils.isEmpty(targetScene.identifier)) {
            targetScene.identifier = "scene_" + TimeUtils.uniqueName();
        }
        int themeId = getThemeId(targetScene.identifier);
        Object sceneTag = targetScene.getTag();
        if (sceneTag == null) {
            ExtSceneParam param = new ExtSceneParam();
            targetScene.setTag(param);
            param.setThemeId(themeId);
            param.setThemeType(2);
        } else if (sceneTag instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) sceneTag;
            param.setThemeId(themeId);
            param.setThemeType(2);
        }
        addResources(editDataHandler, targetScene, targetDuration, offset, 1);
        return targetScene;
    }

    /**
     * 片头
     *
     * @param editDataHandler
     * @param targetDuration
     * @return
     */
    public Scene themeHead(EditDataHandler editDataHandler, float targetDuration) {
        // Same as themeFoot but marks theme type 1 and places overlays from time 0.
        Scene targetScene = scene.copy();
        if (TextUtils.isEmpty(targetScene.identifier)) {
            targetScene.identifier = "scene_" + TimeUtils.uniqueName();
        }
        int themeId = getThemeId(targetScene.identifier);
        Object sceneTag = targetScene.getTag();
        if (sceneTag == null) {
            ExtSceneParam param = new ExtSceneParam();
            targetScene.setTag(param);
            param.setThemeId(themeId);
            param.setThemeType(1);
        } else if (sceneTag instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) sceneTag;
            param.setThemeId(themeId);
            param.setThemeType(1);
        }
        addResources(editDataHandler, targetScene, targetDuration, 0, 1);
        return targetScene;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order of fields is the one readFromParcel reads back.
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeString(markId);
        dest.writeParcelable(scene, flags);
        dest.writeParcelable(timeLine, flags);
        dest.writeTypedList(collageList);
        dest.writeTypedList(filterList);
        dest.writeTypedList(effectList);
        dest.writeTypedList(stickerList);
        dest.writeTypedList(wordInfoList);
        dest.writeTypedList(doodleList);
        dest.writeTypedList(moList);
        dest.writeTypedList(particleList);
    }

    /**
     * The lists are created first, then readFromParcel assigns every field.
     */
    protected MaterialPackItem(Parcel in) {
        collageList = new ArrayList<>();
        filterList = new ArrayList<>();
        effectList = new ArrayList<>();
        stickerList = new ArrayList<>();
        wordInfoList = new ArrayList<>();
        doodleList = new ArrayList<>();
        moList = new ArrayList<>();
        particleList = new ArrayList<>();
        readFromParcel(in);
    }
}
