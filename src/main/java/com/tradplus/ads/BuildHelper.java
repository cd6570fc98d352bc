/*
 * Turns the scenes of a SceneSource into a list of visual nodes laid out on a canvas and placed on
 * a timeline. buildAllVisuals walks the scenes in order and calls layoutScene for each.
 * layoutScene takes its rect from sceneRect and calls layoutMedia for each media object.
 * layoutMedia builds the node through buildMediaNode, then applies transform, mask and time
 * effects. Unmuted audio videos are collected into videoObjects. At the end, the first time effect
 * in the effects list is applied once to the whole result.
 */
package com.tradplus.ads;

import android.graphics.Rect;
import android.util.Log;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.ExtMediaObject;
import com.alvaza.models.internal.case_;
import com.alvaza.models.internal.do_;
import com.alvaza.models.internal.for_;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按场景构建可视对象
 */
public class BuildHelper {



    private final String tag = "BuildHelper";
    private for_ sceneConfig;

    private OptionsHolder options;

    private List<Scene> scenes;

    private List<VideoObject> videoObjects;

    private List<case_> effects;

    private EnhanceVideoEditor.const_ canvas;

    /**
     * When set together with an aspectRatio other than -1, this asks fixClipRect for its fixed
     * mode.
     */
    private boolean fixRatio;

    /**
     * Compared against each scene's display ratio in applyAspectRatio.
     */
    private float aspectRatio;

    /**
     * Compared with the elapsed display time before each scene, and 0 means no limit. With a limit
     * of 5000 and scenes of 3000 each, scenes one and two are laid out (elapsed 6000) and scene
     * three is skipped. The scene that crosses the limit is therefore still laid out in full.
     */
    private int maxDuration;

    public BuildHelper(
            EnhanceVideoEditor.const_ canvas,
            float aspectRatio,
            boolean fixRatio,
            int maxDuration,
            OptionsHolder options,
            List<case_> effects,
            SceneSource holder) {
        this.canvas = canvas;
        this.aspectRatio = aspectRatio;
        this.fixRatio = fixRatio;
        this.maxDuration = maxDuration;
        // videoObjects receives every unmuted audio video built in buildMediaNode and is passed on
        // to background creation in layoutScene.
        this.videoObjects = holder.getVideoObjects();
        this.sceneConfig = holder.getConfig();
        this.scenes = holder.getScenes();
        this.options = options;
        this.effects = effects;

        // Calls E on each media's internal object in every scene whose media list is not null,
        // before any layout happens.
        if (scenes != null) {
            for (Scene scene : scenes
                    ) {
                List<MediaObject> mediaObjectList = scene.getAllMedia();
                if (mediaObjectList != null) {
                    for (MediaObject mediaObject : mediaObjectList
                            ) {
                        ExtMediaObject extMediaObject = mediaObject.getInternalObj();
                        extMediaObject.E();
                    }
                }

            }

        }


    }

    /**
     * 0.05 seconds converted to milliseconds by s2ms.
     */
    public final static int MIN_DURATION_MS = MiscUtils.s2ms(0.05f);

    /**
     * layout one media object
     *
     * @param show         内容显示
     * @param mo           媒体
     * @param clip         裁剪
     * @param dest         布局
     * @param videoObjects 收集有声音的视频对象
     * @return 布局结果
     */
    private LayoutResult buildMediaNode(boolean show,
                                        final MediaObject mo,
                                        final Rect clip,
                                        final Rect dest,
                                        final List<VideoObject> videoObjects) {
        ImageObject obj = TransformCalculator.createImageObject(show, mo, clip, dest, 0, false);

        // The child group is turned on when the media has animation groups. N returning true turns
        // it off again, so the order of these two checks decides the flag.
        List<AnimationGroup> groups = mo.getAnimGroupList();
        if (groups != null && groups.size() > 0) {
            mo.enableChildGroup(true);
        }

        if (obj.N()) {
            mo.enableChildGroup(false);
        }
        final boolean groupEnabled = mo.isChildGroupEnabled();

        // With a group, layout targets the new MGroup and the image object is added to it
        // afterwards. Without one, layout targets the image object itself.
        LayoutResult retVal = null;
        MGroup bindGroup = null;
        if (groupEnabled) {
            bindGroup = new MGroup();
            retVal = TransformCalculator.applyLayout(show, mo, obj, clip, dest, bindGroup);
        } else {
            retVal = TransformCalculator.applyLayout(show, mo, obj, clip, dest, obj);
        }
        if (obj.N()) {
            FlipAngleUtil.applyFlip(retVal.getTransform().d(), obj);
        }
        if (bindGroup != null) {
            ExtMediaObject extMediaObject = mo.getInternalObj();
            if (extMediaObject.C()) {
                obj.o(0);
            } else {
                bindGroup.o(mo.getShowAngle());
            }
            bindGroup.a(obj);
            // Timeline bounds in seconds are converted to milliseconds. When from is not below to,
            // for example both 0, the range 0 to the media duration is passed instead.
            if (mo.getTimelineFrom() < mo.getTimelineTo())
                bindGroup.c(MiscUtils.s2ms(mo.getTimelineFrom()), MiscUtils.s2ms(mo.getTimelineTo()));
            else
                bindGroup.c(0, MiscUtils.s2ms(mo.getDuration()));
        } else {
            if (mo.getTimelineFrom() < mo.getTimelineTo())
                obj.c(MiscUtils.s2ms(mo.getTimelineFrom()), MiscUtils.s2ms(mo.getTimelineTo()));
            else
                obj.c(0, MiscUtils.s2ms(mo.getDuration()));
        }
        mo.setChildGroup(bindGroup);
        // Every video with audio has its mute flag passed to s. Only unmuted ones get the audio
        // config and are added to the caller's list.
        if (mo.isHasAudio() && obj instanceof VideoObject) {
            final VideoObject videoObject = (VideoObject) obj;
            videoObject.s(mo.isAudioMute());
            if (!mo.isAudioMute()) {
                KeyframeUtils.applyAudioConfig(videoObject, mo, sceneConfig);
                videoObjects.add(videoObject);
            }
        }
        return retVal;
    }

    private void applyAspectRatio(float sceneAspectRatio, Rect show) {
        // Ratios within 0.001 of the target leave the rect as it is. Any other ratio has the rect
        // adjusted by fixClipRect against the canvas size.
        if (Math.abs(sceneAspectRatio - aspectRatio) <= 0.001) {
            return;
        }
        final boolean b = fixRatio && aspectRatio != -1;
        MiscUtils.fixClipRect(sceneAspectRatio, canvas.width, canvas.height, show, b);
    }


    /**
     * True only for two or more items whose first is a VideoObject and which all return the same
     * f() string. A single item, an empty list or a non-video first item gives false.
     */
    private boolean allSameSource(List<? extends VisualM> objects) {
        int sz = objects.size();
        if (sz > 1) {
            M o = objects.get(0);
            if (o instanceof VideoObject) {
                String path = o.f();
                for (int i = 1; i < sz; i++) {
                    if (!path.equals(objects.get(i).f())) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Largest o() value in the list, or 0 when the list is empty. layoutScene uses it as the scene
     * length when there are no wallpaper items.
     */
    private int maxEndTime(List<? extends VisualM> objects) {
        int maxEnd = 0;
        for (int i = 0, sz = objects.size(); i < sz; i++) {
            maxEnd = Math.max(maxEnd, objects.get(i).o());
        }
        return maxEnd;
    }


    /**
     * layout one media
     *
     * @param absolute abs
     * @return 媒体节点时长
     */
    public int layoutMedia(final MediaObject mo,
                           final int absolute,
                           final PermutationMode mode,
                           final boolean show,
                           final Rect drawRect,
                           final List<VisualM> s,
                           final int offsetIndex,
                           final List<VisualM> as,
                           final boolean isFirstMedia) {
        // n becomes the o() value of the group or of the bound image object, and is the return
        // value.
        int n = 0;
        final ExtMediaObject moc = mo.getInternalObj();
        moc.b(0);
        /*
         * 含有时间特效。
         */
        boolean hasTimeEffect = false;
        List<VisualM> tempOnes = null;
        final ArrayList<EffectInfo> effects = mo.getEffectInfos();
        // Only checks whether any effect type lies in the ordinal range SLOW to REVERSE, so it
        // depends on the enum order. tempOnes is created only in that case.
        if (effects != null && effects.size() > 0) {
            final int count = effects.size();
            for (int i = 0; i < count; i++) {
                final EffectInfo effect = effects.get(i);
                final EffectType type = effect.getEffectType();
                if (type != null && type.ordinal() >= EffectType.SLOW.ordinal() &&
                        type.ordinal() <= EffectType.REVERSE.ordinal()) {
                    hasTimeEffect = true;
                    tempOnes = new ArrayList<VisualM>();
                    break;
                }
            }
        }
        final LayoutResult lret = buildMediaNode(show, mo, drawRect,
                new Rect(0, 0, canvas.width, canvas.height), videoObjects);
        // When p() gives a group, transform and mask go to the group, and the mask is applied only
        // if layout did not clip. Otherwise they go to the bound image object, whose mask is
        // always applied.
        final MGroup mGroup = mo.getInternalObj().p();
        if (mGroup != null) {
            if (isFirstMedia) {
                mGroup.f(true);
            }
            n = mGroup.o();
            FlipAngleUtil.applyTransform(mo, n, mGroup, lret.getTransform(), !moc.C());

            if (!lret.isClipped()) {
                MaskImageHelper.applyGroupMask(mo, mGroup);
            }
        } else {
            final ImageObject imageObject = mo.getBindedImageObject();
            if (isFirstMedia) {
                imageObject.f(true);
            }
            n = imageObject.o();
            FlipAngleUtil.applyTransform(mo, n, imageObject, lret.getTransform(), true);
            MaskImageHelper.applyImageMask(mo, imageObject);
        }

        // In LINEAR_MODE the end is the start plus this media's length, so absolute 2000 with n
        // 3000 gives 5000. In other modes the end equals the start.
        int size = mode == PermutationMode.LINEAR_MODE ? absolute + n : absolute;

        // When showing, the child group is cleared from the media. Otherwise the clip state is
        // recorded and, if a group exists, true is passed to its i.
        if (show) {
            mo.setChildGroup(null);
        } else {
            moc.c(lret.isClipped());
            if (mGroup != null) {
                mGroup.i(true);
            }
        }
        // Groups go to s and ungrouped image objects go to as. layoutScene passes its wallpaper
        // list as as.
        if (mGroup != null) {
            s.add(mGroup);
        } else {
            as.add(mo.getBindedImageObject());
        }

        ExtMediaObject extMediaObject = mo.getInternalObj();

        // Start and end are converted from milliseconds back to seconds before being passed to a.
        extMediaObject.a(MiscUtils.ms2s(absolute), MiscUtils.ms2s(size));


        /*
         * 若存在时间特效，则按显示比例逐段处理。
         */
        if (hasTimeEffect) {
            final List<case_> ats = mo.getInternalObj().t();
            if (ats != null) {
                final int count = ats.size();
                if (count > 0) {
                    // Display ratio of the drawing rect: 1920 by 1080 gives about 1.78. Adding
                    // 0.0f forces float division.
                    final float aodRatio = drawRect.width() / (drawRect.height() + 0.0f);
                    for (int i = 0; i < count; ++i) {
                        final case_ at = ats.get(i);
                        final EffectType type = at.d();
                        if (type.ordinal() >= EffectType.SLOW.ordinal() &&
                                type.ordinal() <= EffectType.REVERSE.ordinal()) {
                            TimeEffectUtils.applyTimeEffect(mo, aodRatio, at, tempOnes,
                                    at.e());
                        }
                    }
                }
            }
            // Items built by the time effects are added to as after the media's own object.
            as.addAll(tempOnes);
        }
        return n;
    }

    /**
     * Returns elapsed plus the scene length. That length is the largest media length in
     * COMBINATION_MODE and the sum of lengths otherwise when wallpaper items exist, or the latest
     * o() of the grouped nodes when they do not. For example, lengths 3000 and 5000 give 5000 in
     * COMBINATION_MODE and 8000 otherwise. Every media is laid out from the same absolute start,
     * and j == 0 marks the first one.
     */
    public int layoutScene(final Scene scene, final int absolute, final boolean show,
                           final boolean canWallPaper, final int elapsed, final List<VisualM> s) {
        final PermutationMode mode = scene.getPermutationMode();
        final Rect dest = sceneRect(scene);
        scene.getExtScene().setSceneRect(dest);
        int eachTime = 0, maxEach = 0;

        List<VisualM> all = new ArrayList<>();
        List<VisualM> a_mWallPaper = new ArrayList<VisualM>();
        List<MediaObject> objs = scene.getAllMedia();
        for (int j = 0, sz = objs.size(); j < sz; j++) {
            MediaObject obj = objs.get(j);
            eachTime = layoutMedia(obj, absolute, mode, show, dest, all, 0, a_mWallPaper, j == 0);
            obj.getInternalObj().F();
            if (mode == PermutationMode.COMBINATION_MODE) {
                maxEach = Math.max(maxEach, eachTime);
            } else {
                maxEach += eachTime;
            }
        }


        int startTime = elapsed;
        int endTime;
        // Wallpaper items take priority. They are wrapped, with an optional background image
        // placed in front, into one group spanning elapsed to elapsed plus maxEach.
        if (a_mWallPaper.size() > 0) {
            ImageObject bgColorObj = scene.getExtScene().createBGColorImageObject(
                    scene,
                    show,
                    canWallPaper,
                    0,
                    maxEach,
                    dest,
                    mode,
                    videoObjects,
                    sceneConfig
            );

            if (bgColorObj != null) {
                a_mWallPaper.add(0, bgColorObj);
            }
            MGroup bg = new MGroup(a_mWallPaper);
            final boolean sameSource = allSameSource(a_mWallPaper);
            // Passes the allSameSource result for the wallpaper items.
            bg.r(sameSource);
            final int d = maxEach;
            endTime = d + startTime;
            bg.c(startTime, endTime);
            scene.getExtScene().setMGroup(bg);
            s.add(bg);
        } else if (all.size() > 0) {
            ImageObject bgColorObj = scene.getExtScene().createBGColorImageObject(
                    scene,
                    show,
                    canWallPaper,
                    0,
                    maxEach,
                    dest,
                    mode,
                    videoObjects,
                    sceneConfig
            );

            if (bgColorObj != null) {
                all.add(0, bgColorObj);
            }

            MGroup bg = new MGroup(all);
            // The length includes the background object's o(), since it was added to the list
            // first.
            final int d = maxEndTime(all);
            endTime = startTime + d;
            bg.c(startTime, endTime);
            //设置相关的group
            ExtMediaObject extMediaObject = objs.get(0).getInternalObj();
            extMediaObject.b(bg);

            scene.getExtScene().setMGroup(bg);
            s.add(bg);
        } else {
            //任何都没有
            Log.e(tag, "doScene: >> " + a_mWallPaper.size());
            // With no nodes at all, the scene takes no time and elapsed is returned unchanged.
            endTime = startTime;
        }


        return endTime;
    }

    /**
     * 媒体显示矩形
     *
     * @param scene 场景(非空)
     * @return 矩形。直接作为参数传递到{@link BuildHelper#layoutMedia(MediaObject, int, PermutationMode, boolean, Rect, List, int, List, boolean)}
     */
    public Rect sceneRect(final Scene scene) {

        final PermutationMode mode = scene.getPermutationMode();
        final Rect dest = new Rect(0, 0, canvas.width, canvas.height);
        // Only COMBINATION_MODE scenes with a positive display ratio get the rect adjusted. All
        // others use the full canvas.
        if (mode == PermutationMode.COMBINATION_MODE) {
            if (scene.getDisAspectRatio() > 0) {
                applyAspectRatio(scene.getDisAspectRatio(), dest);
            }
        }

        return dest;
    }

    /**
     * 主要对每个场景进行布局
     * 时间标尺计算
     * 画面Layout
     * 背景
     *
     * @param show is show
     */
    public List<VisualM> buildAllVisuals(boolean show, boolean canWallPaper) {
        final ArrayList<VisualM> result = new ArrayList<>();
        // timelineEnd is the end on the scene timeline and is passed to layoutScene as elapsed.
        // displayElapsed sums scene lengths and is passed as the absolute start.
        int timelineEnd = 0, displayElapsed = 0;
        int scenes = this.scenes.size();
        for (int i = 0; i < scenes; i++) {
            final Scene scene = this.scenes.get(i);
            if (maxDuration != 0 && maxDuration <= displayElapsed) {
                break;
            }
            List<MediaObject> mediaObjectList = scene.getAllMedia();

            if (i == 0) { //第一个场景
                // A first scene with no media adds only the length of its first AE fragment to
                // both counters, and is then skipped. options decides whether that length comes
                // from g() or from the fragment's end time.
                if (mediaObjectList == null || mediaObjectList.size() == 0) { //判断是否有媒体
                    List<do_> aeFragments = scene.getAllAEFragmentList();
                    if (aeFragments != null && aeFragments.size() > 0) {
                        do_ aeFragmentObject = aeFragments.get(0);
                        if (options.useFragmentDuration()) {
                            timelineEnd = MiscUtils.s2ms(aeFragmentObject.g());
                        } else {
                            timelineEnd = MiscUtils.s2ms(aeFragmentObject.getEndTime());
                        }
                        displayElapsed += timelineEnd;
                    }
                    continue;
                } else {
                    // With media present, the first fragment's length only offsets timelineEnd.
                    // The scene's group then starts after the fragment, while displayElapsed still
                    // starts at 0.
                    List<do_> aeFragments = scene.getAllAEFragmentList();
                    if (aeFragments != null && aeFragments.size() > 0) {
                        do_ aeFragmentObject = aeFragments.get(0);
                        if (aeFragmentObject != null) {
                            if (options.useFragmentDuration()) {
                                timelineEnd = MiscUtils.s2ms(aeFragmentObject.g());
                            } else {
                                timelineEnd = MiscUtils.s2ms(aeFragmentObject.getEndTime());
                            }
                        }
                    }

                }
            } else { //非第一个场景
                // Later scenes without media are skipped and add no time.
                if (mediaObjectList == null || mediaObjectList.size() == 0) {
                    continue;
                }
            }


            final int sceneStart = timelineEnd;
            timelineEnd = layoutScene(scene, displayElapsed, show, canWallPaper, timelineEnd, result);
            // Only the scene's own length is added: timelineEnd 1000 with layoutScene returning
            // 4000 adds 3000.
            displayElapsed += timelineEnd - sceneStart;
        }

        // Only the first effect whose type is in the SLOW to REVERSE range is applied, to the
        // whole result, with no media and ratio 0.
        for (case_ effectObj : effects) {
            final EffectType type = effectObj.d();
            if (type.ordinal() >= EffectType.SLOW.ordinal() && type.ordinal() <= EffectType.REVERSE.ordinal()) {
                TimeEffectUtils.applyTimeEffect(null, 0, effectObj,
                        result, effectObj.e());
                break;
            }
        }

        return result;
    }

}
