/*
 * Holds a theme template: a canvas size, an ordered list of template scenes and eight lists of
 * timed overlay items, and applies them to a project's scenes and to an EditDataHandler.
 * themeApply pairs template and project scenes by index and copies per-scene looks through
 * sceneResources. It also records each pair's duration ratio, and addResources then copies each
 * overlay, remaps its span through getTimeLine with those ratios and the cached template timeline
 * from getTimeList, shifts it by startTime, clips it to the project length and appends it to
 * editData. themeHeadOrFoot instead inserts the template scenes before or after the project scenes
 * and copies overlays without remapping. The pack round-trips through a Parcel with a version tag,
 * so data written without doodles, mosaics and particles can still be read.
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
import com.alvaza.models.BeautyValue;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.SimpleAnimation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * writeToParcel and readFromParcel must keep exactly the same field order for a pack to survive a
 * round trip between Android components.
 */
public class MaterialPack implements Parcelable {

    /**
     * Written first by writeToParcel; readFromParcel uses it as a marker to tell the tagged layout
     * from one that starts directly with width.
     */
    private static final String VER_TAG = "221202MaterialPack";
    /**
     * readFromParcel reads this value and discards it, so any tagged parcel is read as the layout
     * written here.
     */
    private static final int VER = 0;


    /**
     * Rebuilds a pack through the protected Parcel constructor, which delegates to readFromParcel.
     */
    public static final Creator<MaterialPack> CREATOR = new Creator<MaterialPack>() {
        @Override
        public MaterialPack createFromParcel(Parcel in) {
            return new MaterialPack(in);
        }

        @Override
        public MaterialPack[] newArray(int size) {
            return new MaterialPack[size];
        }
    };
    /**
     * Template canvas size; besides parceling, it is only used in sceneResources to turn a show
     * rectangle's relative size into an aspect ratio.
     */
    private float width;
    private float height;
    /**
     * Template scenes in play order; their indices are what themeApply and getBindScene pair with
     * the project's scenes.
     */
    private List<Scene> sceneList = new ArrayList<>();

    /**
     * Overlay items keep their times on the template's own timeline; addResources only ever adds
     * copies of them to the project.
     */
    private ArrayList<CollageInfo> collageList = new ArrayList<>();
    private ArrayList<FilterInfo> filterList = new ArrayList<>();
    private ArrayList<ExtEffectInfo> effectList = new ArrayList<>();
    private ArrayList<StickerInfo> stickerList = new ArrayList<>();
    private ArrayList<WordInfoExt> wordInfoList = new ArrayList<>();
    private ArrayList<DoodleInfo> doodleList = new ArrayList<>();
    private ArrayList<MOInfo> moList = new ArrayList<>();
    private ArrayList<ParticleInfo> particleList = new ArrayList<>();

    /**
     * Builds the start and end of each template scene laid back to back, e.g. durations 2 and 3
     * give [0,2] and [2,5]; later calls return the same list without recomputing.
     */
    public ArrayList<PackTimeLine> getTimeList() {
        if (timeLineList == null) {
            timeLineList = new ArrayList<>();
            float start = 0;

            for (Scene scene : sceneList) {
                timeLineList.add(new PackTimeLine(start, start + scene.getDuration()));
                start += scene.getDuration();
            }
        }
        return timeLineList;
    }

    /**
     * Lazily filled by getTimeList; null means not yet computed.
     */
    private ArrayList<PackTimeLine> timeLineList = null;

    /**
     * Counts template scenes only, not overlays.
     */
    public int getNum() {
        return sceneList.size();
    }

    /**
     * The getters hand out the live lists, so a caller filling them changes what themeApply,
     * addResources and writeToParcel see.
     */
    public List<Scene> getSceneList() {
        return sceneList;
    }

    public ArrayList<FilterInfo> getFilterList() {
        return filterList;
    }

    public ArrayList<CollageInfo> getCollageList() {
        return collageList;
    }

    public ArrayList<ExtEffectInfo> getEffectList() {
        return effectList;
    }

    public ArrayList<StickerInfo> getStickerList() {
        return stickerList;
    }

    public ArrayList<WordInfoExt> getWordInfoList() {
        return wordInfoList;
    }

    public ArrayList<DoodleInfo> getDoodleList() {
        return doodleList;
    }

    public ArrayList<MOInfo> getMoList() {
        return moList;
    }

    public ArrayList<ParticleInfo> getParticleList() {
        return particleList;
    }


    /**
     * Starts with empty lists; the pack is then filled through the getters or rebuilt by
     * readFromParcel.
     */
    public MaterialPack(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 套用主题
     *
     * @param list
     * @param themeId
     */
    public float themeApply(EditDataHandler editData, int themeId, List<Scene> list, float startTime) {
        // Only the first num scenes are paired; extra template scenes keep a ratio of 1 in ofs and
        // extra project scenes receive no template look.
        int num = Math.min(sceneList.size(), list.size());
        float durationTotal = 0;
        // One stretch ratio per template scene, project duration over template duration, so
        // getTimeLine can scale overlay times; a template scene of 4 on a project scene of 6 gives
        // 1.5.
        float[] ofs = new float[sceneList.size()];
        Arrays.fill(ofs, 1);
        for (int i = 0; i < num; i++) {
            Scene src = sceneList.get(i);
            Scene dst = list.get(i);
            // Only paired project scenes are summed, so the return value is the length of the
            // scenes that received the theme.
            durationTotal += dst.getDuration();
            sceneResources(src, dst, themeId);
            ofs[i] = dst.getDuration() / src.getDuration();
            // If the last paired project scene still has no transition after sceneResources, it
            // borrows a copy of the first template scene's transition, tagged with the theme id.
            if (i == num - 1 && dst.getTransition() == null) {    // 无转场
                Transition t = sceneList.get(0).getTransition();
                if (t != null) {
                    Transition copy = t.copy();
                    TransitionTagInfo tag;
                    if (!(copy.getTag() instanceof TransitionTagInfo)) {
                        tag = new TransitionTagInfo();
                        copy.setTag(tag);
                    } else {
                        tag = (TransitionTagInfo) copy.getTag();
                    }
                    tag.setThemeId(themeId);
                    dst.setTransition(copy);
                }
            }
        }
        // Overlays are clipped against the whole project duration taken from editData through
        // ms2s, and remapped with ofs.
        addResources(editData, list, TimeUtils.ms2s(editData.getDuration()), themeId, startTime, ofs);
        return durationTotal;
    }

    /**
     * 套用片头片尾主题
     *
     * @param editData
     * @param list     片头:头部, 片尾:尾部
     * @param themeId
     */
    public float themeHeadOrFoot(EditDataHandler editData, List<Scene> list, int themeId, float startTime) {
        // A scene with no tag gets a new ExtSceneParam; a tag of another type is left as is, so
        // that scene carries no theme id.
        float durationTotal = 0;
        if (sceneList.size() > 0) {
            for (int i = 0; i < sceneList.size(); i++) {
                Scene s = sceneList.get(i);
                Object obj = s.getTag();
                if (obj == null) {
                    ExtSceneParam param = new ExtSceneParam();
                    s.setTag(param);
                    param.setThemeId(themeId);
                } else if (obj instanceof ExtSceneParam) {
                    ExtSceneParam param = (ExtSceneParam) obj;
                    param.setThemeId(themeId);
                }
                // With startTime at or below zero the scenes go in at indices 0, 1, 2 and so on,
                // ahead of the project scenes in their own order; otherwise each is appended. The
                // template Scene objects themselves are inserted, not copies.
                if (startTime <= 0) {
                    list.add(i, s);
                } else
                    list.add(s);
                durationTotal += s.getDuration();
            }

        }
        // The clip limit adds the inserted length to editData's duration, and ofs is null, so
        // overlays keep template times shifted only by startTime.
        addResources(editData, list, durationTotal + TimeUtils.ms2s(editData.getDuration()), themeId, startTime, null);
        return durationTotal;
    }

    /**
     * 场景之间的资源迁移、
     *
     * @param src      主题
     * @param dst      工程场景
     * @param themeId
     */
    private void sceneResources(Scene src, Scene dst, int themeId) {

        // 背景
        MediaObject bg = src.getBackground();
        // 背景视频
        if (bg != null) {
            // The background is copied, and its VideoOb tag, reused or created from the media
            // path, gets the theme id before it replaces the project's background.
            MediaObject bg_dist = bg.copy();
            VideoOb tag;
            if (bg_dist.getTag() instanceof VideoOb) {
                tag = (VideoOb) (bg_dist.getTag());
            } else {
                tag = VideoOb.createVideoOb(bg_dist.getMediaPath());
                bg_dist.setTag(tag);
            }
            tag.setThemeId(themeId);
            dst.setBackground(bg_dist);
        } else {  // 背景颜色
            int color = src.getBackgroundColor();
            // Without a background media, only a color equal to Color.BLACK is carried over; any
            // other template color leaves the project background alone.
            if (Color.BLACK == color)
                dst.setBackground(color);
        }

        // 转场
        Transition transition = src.getTransition();
        // The copied transition replaces whatever the project scene had; when the template scene
        // has none, the project's transition stays.
        if (transition != null) {
            Transition copy = transition.copy();
            TransitionTagInfo tag;
            if (copy.getTag() instanceof TransitionTagInfo)
                tag = (TransitionTagInfo) copy.getTag();
            else {
                tag = new TransitionTagInfo();
                copy.setTag(tag);
            }
            tag.setThemeId(themeId);
            dst.setTransition(copy);
        }

        // 动画
        MediaObject oldObj = src.getAllMedia().get(0);
        // Only the first media of each scene is handled, and both must be non-null for any of the
        // per-media steps below to run.
        MediaObject obj = dst.getAllMedia().get(0);
        if (oldObj != null && obj != null) {
            VideoOb tag;
            if (obj.getTag() instanceof VideoOb) {
                tag = (VideoOb) (obj.getTag());
            } else {
                // A project media without a VideoOb tag gets one built from its own trim start and
                // end.
                tag = new VideoOb(obj.getTrimStart(), obj.getTrimEnd(), obj.getTrimStart(), obj.getTrimEnd(), obj.getTrimStart(), obj.getTrimEnd(), 0, null, 1);
                obj.setTag(tag);
            }
            VideoOb src_videoOb = null;
            if (oldObj.getTag() instanceof VideoOb) {
                src_videoOb = (VideoOb) oldObj.getTag();
            }
            // 场景动画处理 (1: 入场, 2: 出场)
            SimpleAnimation inSa = oldObj.getAnimation(1);
            // The theme id is set on the template's own AnimInfo before copying, so the template
            // object is changed as well as the project tag.
            if (inSa != null) {
                if (src_videoOb != null) {
                    AnimInfo ai = src_videoOb.getInAnimInfo();
                    if (ai != null) {
                        ai.setThemeId(themeId);
                        tag.setInAnimInfo(ai.copy());
                    }
                    ai = src_videoOb.getGroupAnimInfo();
                    if (ai != null) {
                        ai.setThemeId(themeId);
                        tag.setGroupAnimInfo(ai.copy());
                    }
                }
                // The template animation's id and duration are applied whether or not any AnimInfo
                // was found.
                obj.setAnimation(1, inSa.getAnimId(), inSa.getDuration());
            }
            // The exit animation is handled the same way, but has no group info to carry over.
            SimpleAnimation outSa = oldObj.getAnimation(2);
            if (outSa != null) {
                if (src_videoOb != null) {
                    AnimInfo ai = src_videoOb.getOutAnimInfo();
                    if (ai != null) {
                        ai.setThemeId(themeId);
                        tag.setOutAnimInfo(ai.copy());
                    }
                }
                obj.setAnimation(2, outSa.getAnimId(), outSa.getDuration());
            }

            // 美颜
            BeautyValue beautyValue = oldObj.getBeautyValue();
            if (beautyValue != null) {
                // The beauty value is handed over without copy(), unlike the mask, chroma key and
                // effects below.
                obj.setBeautyValue(beautyValue);
            }

            // 遮罩
            MaskObject maskObject = oldObj.getMaskObject();
            if (maskObject != null) {
                obj.setMaskObject(maskObject.copy());
            }

            // 绿幕
            VisualFilterConfig.ChromaKey chromaKey = oldObj.getChromaKey();
            if (chromaKey != null) {
                obj.setChromaKey(chromaKey.copy());
            }

            // 透明度
            obj.setAlpha(oldObj.getAlpha());

            // 特效
            ArrayList<EffectInfo> effectInfos = oldObj.getEffectInfos();
            // The project media's effects are replaced only when the template media has some; an
            // empty template list leaves them untouched.
            if (effectInfos.size() > 0) {
                ArrayList<EffectInfo> effectInfos1 = new ArrayList<>();
                for (EffectInfo ei : effectInfos) {
                    effectInfos1.add(ei.copy());
                }
                obj.setEffectInfos(effectInfos1);
            }

            // 处理画幅
            RectF r1 = oldObj.getShowRectF();
            // Aspect ratio of the template show rectangle on the canvas: relative width times
            // canvas width, over canvas height times relative height.
            float w = r1.width() * width / (height * r1.height());

            RectF crop = obj.getClipRectF();
            float w1;
            // Project media aspect, from its crop rectangle when one is set, else from its full
            // size; the 1.0f keeps the division in floating point.
            if (crop.isEmpty())
                w1 = obj.getWidth() * 1.0f / obj.getHeight();
            else
                w1 = crop.width() / crop.height();

            float w2, h2;
            // Keeps the template rectangle's center and enlarges one side so the media keeps its
            // aspect while covering the whole rectangle. Example: (0,0,1,1) on a 1080x1920 canvas
            // gives w 0.5625; 16:9 media gives w1 about 1.778, so width becomes about 3.16 and
            // height stays 1, spanning about -1.08 to 2.08.
            if (w1 > w) {
                w2 = w1 / w * r1.width();
                h2 = r1.height();
            } else {
                w2 = r1.width();
                h2 = w / w1 * r1.height();
            }
            // Halved to give distances from the center.
            w2 *= .5f;
            h2 *= .5f;
            RectF newR = new RectF(r1.centerX() - w2, r1.centerY() - h2, r1.centerX() + w2, r1.centerY() + h2);

            obj.setShowRectF(newR);
            obj.setShowAngle(oldObj.getShowAngle());
        }
    }

    /**
     * Each overlay list goes through the same steps: copy, stamp the theme id and a new id, remap
     * through getTimeLine when ofs has one entry per template scene, shift by startTime, drop
     * items starting at or after duration, clip the end to duration, drop items left too short,
     * and add to editData. Types with int times go through s2ms and ms2s for these checks.
     */
    private void addResources(EditDataHandler editData, List<Scene> sceneList_dst, float duration, int themeId, float startTime, float[] ofs) {

        // 特效, 只处理在影视之间的
        ArrayList effecList1 = new ArrayList<>();
        for (ExtEffectInfo ei : effectList) {
            EffectInfo effect = ei.copy();
            EffectsTag tag;
            // An effect without an EffectsTag gets a default one so it can carry the theme id.
            if (!(effect.getTag() instanceof EffectsTag)) {
                tag = new EffectsTag("", "无效果", null, TimeUtils.newId());
                effect.setTag(tag);
            } else {
                tag = (EffectsTag) (effect.getTag());
            }
            tag.setThemeId(themeId);
            tag.setId(TimeUtils.nextId());// 以主题为单元编辑

            if (ofs != null && ofs.length == sceneList.size()) {
                // ophan is false only for effects whose tag category equals this fixed value,
                // which makes getTimeLine keep their offsets unscaled.
                float[] timeline = getTimeLine(ofs, !"59827403".equals(tag.getCategory()), ei.getStartTime(), ei.getEndTime());
                effect.setTimelineRange(timeline[0], timeline[1]);
            }
            effect.offset(startTime);
            if (duration <= effect.getStartTime()) {
                continue;
            }
            if (effect.getEndTime() > duration) {
                effect.setTimelineRange(effect.getStartTime(), duration);
            }
            // An effect shorter than 0.01 after clipping is dropped.
            if (effect.getEndTime() - effect.getStartTime() < 0.01f) {
                continue;
            }
            effecList1.add(effect);
            ((ArrayList) editData.getEffects()).add(effect);
        }

        // 画中画, 只处理在影视之间的
        ArrayList<CollageInfo> list1 = new ArrayList<>();
        for (CollageInfo ci : collageList) {
            CollageInfo collage = ci.copy();
            collage.setThemeId(themeId);
            collage.setId(TimeUtils.newId());  // 以主题为单元编辑
            if (ofs != null && ofs.length == sceneList.size()) {
                MediaObject m = ci.getMediaObject();
                float[] timeline = getTimeLine(ofs, m.getTimelineFrom(), m.getTimelineTo());
                int i0 = 0;
                if (m.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    // 处理重复
                    float from = m.getTimelineFrom() - timeline[0];
                    // A video shorter than its mapped span is tiled: du whole copies are laid back
                    // to back from timeline[0], and collage below fills the remainder. Example: a
                    // span of 0..7 s with a 3 s clip gives copies at 0 and 3 and a 1 s remainder at
                    // 6..7.
                    int du = (int) ((timeline[1] - timeline[0]) / m.getDuration());
                    for (i0 = 0; i0 < du; i0++) {
                        CollageInfo repeat = ci.copy();
                        repeat.setThemeId(themeId);
                        repeat.setId(TimeUtils.newId());  // 以主题为单元编辑
                        // from is how far the original start lies past timeline[0], so this offset
                        // puts the copy's start at timeline[0] plus i0 clip lengths plus
                        // startTime.
                        repeat.offset(startTime + i0 * m.getDuration() - from);
                        if (repeat.getMediaObject().getTimelineTo() > duration) {
                            repeat.updateLineTime(repeat.getMediaObject().getTimelineFrom(), duration);
                        }
                        if (repeat.getMediaObject().getDuration() <= .01f) // 时长太短跳过
                            continue;
                        list1.add(repeat);
                        // Each tiled copy is bound to the project scene paired with its template
                        // scene and may claim one matching effect.
                        repeat.setBindScene(getBindScene(repeat.getBindSceneId(), sceneList_dst));
                        // 处理绑定关系
                        effectBindCollage(ci.getId(), repeat, effecList1);
                    }
                }
                // For images i0 is 0, so collage simply takes the whole mapped span.
                timeline[1] -= m.getDuration() * i0;
                // When the span is an exact multiple of the clip length the remainder is empty and
                // this collage is skipped.
                if (timeline[1] <= timeline[0]) {
                    continue;
                }
                collage.updateLineTime(timeline[0], timeline[1]);
                collage.offset(startTime + m.getDuration() * i0);
            } else {
                collage.offset(startTime);
            }
            // Clipping shared by every collage path, remapped or not.
            if (duration <= collage.getMediaObject().getTimelineFrom()) {
                continue;
            }
            if (collage.getMediaObject().getTimelineTo() > duration) {
                collage.updateLineTime(collage.getMediaObject().getTimelineFrom(), duration);
            }
            if (collage.getMediaObject().getDuration() <= .01f) // 时长太短跳过
                continue;
            // 处理绑定关系
            effectBindCollage(ci.getId(), collage, effecList1);
            list1.add(collage);
            collage.setBindScene(getBindScene(collage.getBindSceneId(), sceneList_dst));
        }

        // Theme collages come first in the combined list, followed by the items from
        // editData.getCollages().
        list1.addAll(editData.getCollages());
        editData.setCollages(list1);


        // 文字 只处理在影视之间的
        for (WordInfoExt w : wordInfoList) {
            WordInfoExt word = w.copy();
            word.setThemeId(themeId);
            word.setId(TimeUtils.nextId());// 以主题为单元编辑
            if (ofs != null && ofs.length == sceneList.size()) {
                int[] timeline = getTimeLine(ofs, w.getStart(), w.getEnd());
                word.setTimeline(timeline[0], timeline[1]);
            }
            word.offset(startTime);
            // Word times are compared after ms2s, and a word whose getDuration is below 10 is
            // dropped.
            if (duration <= TimeUtils.ms2s(word.getStart())) {
                continue;
            }
            if (TimeUtils.ms2s(word.getEnd()) > duration) {
                word.setTimeline(word.getStart(), TimeUtils.s2ms(duration));
            }
            if (word.getDuration() < 10) {
                continue;
            }
            editData.getWordExts().add(word);
        }

        // 贴图 只处理在影视之间的
        for (StickerInfo si : stickerList) {
            StickerInfo sticker = si.copy();
            sticker.setThemeId(themeId);
            sticker.setId(TimeUtils.nextId());// 以主题为单元编辑
            if (ofs != null && ofs.length == sceneList.size()) {
                int[] timeline = getTimeLine(ofs, si.getStart(), si.getEnd());
                sticker.setTimelineRange(timeline[0], timeline[1]);
            }
            // Sticker times are shifted by startTime converted with s2ms, then checked against
            // duration through ms2s.
            sticker.offset(TimeUtils.s2ms(startTime));
            if (duration <= TimeUtils.ms2s(sticker.getStart())) {
                continue;
            }
            if (TimeUtils.ms2s(sticker.getEnd()) > duration) {
                sticker.setTimelineRange(sticker.getStart(), TimeUtils.s2ms(duration));
            }
            if (sticker.getDuration() < 10) {
                continue;
            }
            editData.getStickers().add(sticker);
        }


        // 滤镜 只处理在影视之间的
        for (FilterInfo fi : filterList) {
            FilterInfo filter = fi.copy();
            filter.setThemeId(themeId);
            filter.setId(TimeUtils.nextId());
            if (ofs != null && ofs.length == sceneList.size()) {
                int[] timeline = getTimeLine(ofs, fi.getStartTime(), fi.getEndTime());
                filter.setLineTime(timeline[0], timeline[1]);
            }
            filter.offset(TimeUtils.s2ms(startTime));

            if (TimeUtils.ms2s(filter.getStartTime()) >= duration) {
                continue;
            }
            if (TimeUtils.ms2s(filter.getEndTime()) > duration) {
                filter.setLineTime(filter.getStartTime(), TimeUtils.s2ms(duration));
            }

            // Filters use a threshold of 0.01 on getDuration, unlike the threshold of 10 for
            // words, stickers and mosaics.
            if (filter.getDuration() < 0.01f) {
                continue;
            }
            editData.getFilters().add(filter);
        }

        // 涂鸦 只处理在影视之间的
        for (DoodleInfo si : doodleList) {
            DoodleInfo doodle = si.copy();
            doodle.setThemeId(themeId);
            // DoodleInfo assigns its own new id.
            doodle.setId();// 以主题为单元编辑
            if (ofs != null && ofs.length == sceneList.size()) {
                float[] timeline = getTimeLine(ofs, si.getTimeLineStart(), si.getTimeLineEnd());
                doodle.setTimeLine(timeline[0], timeline[1]);
            }
            doodle.offset(startTime);
            if (duration <= doodle.getTimeLineStart()) {
                continue;
            }
            if (doodle.getTimeLineEnd() > duration) {
                doodle.setTimeLine(doodle.getTimeLineStart(), duration);
            }
            if (doodle.getDuration() < .01f) {  // 时长过短
                continue;
            }
            editData.getDoodles().add(doodle);
        }

        // 马赛克 只处理在影视之间的
        for (MOInfo info : moList) {
            MOInfo mosaic = info.copy();
            mosaic.setThemeId(themeId);
            mosaic.setId(TimeUtils.newId());// 以主题为单元编辑
            if (ofs != null && ofs.length == sceneList.size()) {
                int[] timeline = getTimeLine(ofs, info.getTimeLineFrom(), info.getTimeLineTo());
                mosaic.setTimelineRange(timeline[0], timeline[1]);
            }
            mosaic.offset(TimeUtils.s2ms(startTime));
            if (duration <= TimeUtils.ms2s(mosaic.getTimeLineFrom())) {
                continue;
            }
            if (TimeUtils.ms2s(mosaic.getTimeLineTo()) > duration) {
                mosaic.setTimelineRange(mosaic.getTimeLineFrom(), TimeUtils.s2ms(duration));
            }
            // Mosaics under 10 by getDuration are dropped.
            if (mosaic.getDuration() < 10) {
                continue;
            }
            editData.getMosaics().add(mosaic);
        }

        // 粒子特效 只处理在影视之间的
        for (ParticleInfo info : particleList) {
            ParticleInfo particle = info.copy();
            particle.setThemeId(themeId);
            particle.setId(TimeUtils.newId());// 以主题为单元编辑
            if (ofs != null && ofs.length == sceneList.size()) {
                float[] timeline = getTimeLine(ofs, info.getTimelineStart(), info.getTimelineEnd());
                particle.setTimeline(timeline[0], timeline[1]);
            }
            particle.offset(TimeUtils.s2ms(startTime));
            // Particle start and end are compared with duration directly, without ms2s.
            if (duration <= particle.getTimelineStart()) {
                continue;
            }
            if (particle.getTimelineEnd() > duration) {
                particle.setTimeline(particle.getTimelineStart(), duration);
            }
            if (particle.getDuration() < .01f) {  // 时长过短
                continue;
            }
            editData.getParticles().add(particle);
        }
    }

    /**
     * Converts int times with ms2s, maps them through the float version with scaling on, and
     * converts both ends back with s2ms.
     */
    private int[] getTimeLine(float[] ofs, int start, int endTime) {
        float[] timeline = getTimeLine(ofs, TimeUtils.ms2s(start), TimeUtils.ms2s(endTime));
        return new int[]{TimeUtils.s2ms(timeline[0]), TimeUtils.s2ms(timeline[1])};
    }

    /**
     * Default mapping: offsets inside a scene are scaled by that scene's ratio.
     */
    private float[] getTimeLine(float[] ofs, float start, float endTime) {
        return getTimeLine(ofs, true, start, endTime);
    }

    /**
     * 根据片段之间的偏移量计算时位移后的时间值
     *
     * @param ofs 偏移量
     * @param s   起始时间 用于计算区间
     * @param e   结束时间 用于计算区间
     * @return 新的时间轴
     */
    private float[] getTimeLine(float[] ofs, boolean ophan, float s, float e) {
        // If the cached template timeline does not have one entry per ratio, the span is returned
        // unchanged.
        float[] timeline = new float[]{s, e};

        ArrayList<PackTimeLine> ttList = getTimeList();
        if (ttList.size() == ofs.length) {
            float s1 = -1, e1 = -1;
            float s0 = 0;
            // s0 tracks where template scene i starts on the stretched timeline, growing by each
            // scene's duration times its ratio.
            for (int i = 0; i < ttList.size(); i++) {
                PackTimeLine tt = ttList.get(i);
                float ofs1 = ofs[i];
                // The start lands in the first scene that ends after s. Scaled, it is s0 plus (s
                // minus scene start) times ratio; unscaled, it is the stretched scene end minus
                // the original distance to the scene end. With one scene 0..4 and ratio 1.5, s = 1
                // gives 1.5 scaled and 3 unscaled.
                if (s1 < 0 && tt.getLineTo() > s) {  // 起始点在区间[k.from,k.to]内
                    if (ophan)
                        s1 = ((s - tt.getLineFrom()) * ofs1) + s0;
                    else
                        s1 = s0 + s - tt.getLineFrom() + tt.getDuration() * (ofs1 - 1);
                }
                // The end uses the first scene ending after e: scaled, s0 plus ratio times (e
                // minus scene start), so e = 3 gives 4.5 in the same example; unscaled, it keeps
                // its distance from the scene start. The loop stops here, so s1 stays -1 if s lies
                // beyond this scene.
                if (tt.getLineTo() > e) {   // 结束点在区间[k.from,k.to]内
                    if (ophan)
                        e1 = s0 + ofs1 * (e - tt.getLineFrom());
                    else
                        e1 = s0 + e - tt.getLineFrom();
                    break;
                }
                s0 += tt.getDuration() * ofs1;
            }
            // An end past every scene maps to the total stretched length; a start past every scene
            // leaves s1 at -1.
            if (e1 < 0) {
                e1 = s0;  // 取总时长
            }
            timeline[0] = s1;
            timeline[1] = e1;
        }
        return timeline;
    }

    /**
     * Moves at most one effect per call: the first accepted effect with a picture-in-picture
     * media, an EffectsTag whose pip id equals the template collage id, and a start inside the new
     * collage's [start, end) after ms2s. Its pip id then changes to the new collage's, so tiled
     * copies sharing the template id each claim a different effect that starts in their own
     * window.
     */
    private void effectBindCollage(int collageId, CollageInfo newCollage, ArrayList<ExtEffectInfo> effectInfos) {
        for (EffectInfo e : effectInfos) {
            if (e.getPIPMediaobject() == null)
                continue;
            Object tag = e.getTag();
            if (tag instanceof EffectsTag) {
                EffectsTag et = (EffectsTag) tag;
                if (et.getPipId() == collageId) {
                    if (e.getStartTime() >= TimeUtils.ms2s(newCollage.getStart()) && e.getStartTime() < TimeUtils.ms2s(newCollage.getEnd())) {
                        e.setPIPMediaobject(newCollage.getMediaObject());
                        et.setPipId(newCollage.getId());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Finds the template scene whose identifier equals bindId and returns the project scene at the
     * same index; returns null for an empty id, no match, or a match past the end of the project
     * list.
     */
    private Scene getBindScene(String bindId, List<Scene> list) {
        if (!TextUtils.isEmpty(bindId) && list != null && sceneList != null) {
            for (int i = 0; i < sceneList.size() && i < list.size(); i++) {
                Scene s = sceneList.get(i);
                if (bindId.equals(s.identifier)) {
                    return list.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Sums template scene durations only, independent of any project; 0 for an empty pack.
     */
    public float getDuration() {
        float d = 0;
        if (sceneList.size() > 0) {
            for (int i = 0; i < sceneList.size(); i++) {
                Scene s = sceneList.get(i);
                d += s.getDuration();
            }
        }
        return d;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tag and version first, then the three newer lists, then the older layout; readFromParcel
        // depends on this exact order.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);

        dest.writeTypedList(doodleList);
        dest.writeTypedList(moList);
        dest.writeTypedList(particleList);

        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeTypedList(sceneList);
        dest.writeTypedList(collageList);
        dest.writeTypedList(filterList);
        dest.writeTypedList(effectList);
        dest.writeTypedList(stickerList);
        dest.writeTypedList(wordInfoList);
    }

    protected MaterialPack(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        int p = in.dataPosition();
        // Reads a string to test for the tag. Otherwise the position is restored so the same bytes
        // are read as width in the older layout, and the doodle, mosaic and particle lists keep
        // what they held, which is empty for a freshly constructed pack.
        if (VER_TAG.equals(in.readString())) {
            in.readInt();
            doodleList = in.createTypedArrayList(DoodleInfo.CREATOR);
            moList = in.createTypedArrayList(MOInfo.CREATOR);
            particleList = in.createTypedArrayList(ParticleInfo.CREATOR);
        } else {  //  老版本
            in.setDataPosition(p);
        }

        width = in.readFloat();
        height = in.readFloat();
        sceneList = in.createTypedArrayList(Scene.CREATOR);
        collageList = in.createTypedArrayList(CollageInfo.CREATOR);
        filterList = in.createTypedArrayList(FilterInfo.CREATOR);
        effectList = in.createTypedArrayList(ExtEffectInfo.CREATOR);
        stickerList = in.createTypedArrayList(StickerInfo.CREATOR);
        wordInfoList = in.createTypedArrayList(WordInfoExt.CREATOR);
    }

}
