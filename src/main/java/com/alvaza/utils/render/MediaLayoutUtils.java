/*
 * Static helpers that turn model objects (media, scenes, transitions, captions, music filters,
 * watermarks and trailers) into editor render objects and attach them to their owners or to an
 * editor. applyMediaLayout maps normalized rectangles onto a canvas rect through transformRect and
 * fitAspect. It then sets crop, timing, filters, rotation and alpha on one ImageObject and binds
 * that object back to its MediaObject. buildTransitions walks scenes together with a parallel list
 * of visual items and shifts each item earlier by the overlap used so far. totalDuration subtracts
 * the same kind of overlap, and applyWatermark clamps the watermark timeline to that total.
 */
package com.alvaza.utils.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.DrawHook;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.TransitionM;
import com.alvaza.internal.editor.modal.VideoEncodeParams;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.transition.TCustomShader;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectType;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.EffectItem;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.render.caption.CaptionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MediaLayoutUtils {

    /**
     * Configures one ImageObject for a MediaObject between two keyframes, start and end, inside
     * canvas rect. start, end and rect are all read without null checks, so all three must be
     * non-null. The order is: show rects, crop rects, rotation, timing, flip, filters, commit,
     * then keyframe rotations, binding, alpha, freeze and mask.
     */
    public static void applyMediaLayout(boolean ignoreRect, ImageObject imageObject, MediaObject media, AnimationObject start, AnimationObject end, Rect rect) {
        RectF endFf = null;
        // With ignoreRect true the media's stored display rect is left as it was, but rect is
        // still used below to map the normalized rectangles to canvas pixels.
        if (!ignoreRect) {
            media.getInternalObj().setDisplayRect(rect);
        }
        // Only image media honour the clear-default-animation flag.
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            if (media.isClearImageDefaultAnimation()) {
                imageObject.setAnimationType(VisualM.AnimationType.STATIC);
            }
        }


        boolean hasLayout = false;
        // A non-empty end keyframe position takes priority over the media's own show rect; an
        // empty rect counts as absent.
        if (end != null && null != end.getRectPosition() && !end.getRectPosition().isEmpty()) {
            endFf = end.getRectPosition();
        } else {
            endFf = media.getShowRectF();
        }
        RectF canvasEnd = null;
        // hasLayout is true only when a non-empty normalized rect exists. Example: endFf (0.25,
        // 0.25, 0.75, 0.75) in rect (0, 0, 1280, 720) gives canvasEnd (320, 180, 960, 540).
        if (endFf != null && !endFf.isEmpty()) {
            hasLayout = true;
            canvasEnd = transformRect(endFf, rect);
        }

        // Both KEEP_ASPECTRATIO and IGNORE_ASPECTRATIO select fit mode 0; every other fit mode
        // selects 2.
        if (hasLayout) {
            if (media.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                imageObject.setFitMode(0);
            } else if (media.getAspectRatioFitMode() == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
                imageObject.setFitMode(0);
            } else {
                imageObject.setFitMode(2);
            }
        }
        Rect mediaEndClip = null;
        // When the end keyframe has its own non-empty clip rect, mediaEndClip stays null; the end
        // crop is then taken from the keyframe through clipIsValid further down.
        if (!(null == end.getClipRect() || end.getClipRect().isEmpty())) {
            mediaEndClip = null;
        } else {
            // The media clip rect is used as the crop. Without a target position the fit mode is
            // set to 1 instead.
            if (null != media.getClipRectF() && !media.getClipRectF().isEmpty()) {
                if (!hasLayout) {//无位置信息
                    imageObject.setFitMode(1);
                }
                mediaEndClip = toRect(media.getClipRectF());
            } else {
                // No clip rect and no position: no fallback crop is built.
                if (!hasLayout) {
                    mediaEndClip = null;
                } else {
                    int mediaWidth = media.getWidthInternal();
                    int mediaHeight = media.getHeightInternal();
                    // For the expanding mode the crop is derived from the media's internal size
                    // and the width/height ratio of the canvas target.
                    if (media.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                        mediaEndClip = new Rect();
                        M.fitRectByRatio(mediaWidth,
                                mediaHeight, canvasEnd.width() / canvasEnd.height(), mediaEndClip);
                    } else if (media.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                        // Letterboxes the media inside canvasEnd and shifts the result by
                        // canvasEnd's origin. Example: canvasEnd 640x360 at (320, 180), media
                        // 1080x1920: fitAspect gives (218.5, 0, 421.5, 360), so the shifted target
                        // is (538.5, 180, 741.5, 540) and the crop is the full 1080x1920.
                        RectF dstCanvasRect = new RectF();
                        MediaLayoutUtils.fitAspect(canvasEnd.width(), canvasEnd.height(), ((float) mediaWidth) / mediaHeight, dstCanvasRect);

                        canvasEnd = new RectF(canvasEnd.left + dstCanvasRect.left, canvasEnd.top + dstCanvasRect.top, canvasEnd.left + dstCanvasRect
                                .right, canvasEnd.top + dstCanvasRect.bottom);

                        mediaEndClip = new Rect(0, 0, mediaWidth, mediaHeight);
                    } else {
                        // Unlike the branches above, this one sizes the crop with
                        // getWidth/getHeight instead of the internal sizes.
                        mediaEndClip = new Rect(0, 0, media.getWidth(), media.getHeight());
                    }
                }
            }
        }
        RectF canvasStart = null;
        // transformRect returns null for an empty or null rect, which lets the media show rect act
        // as the fallback.
        if (start.getRectPosition() != null) {
            canvasStart = transformRect(start.getRectPosition(), rect);
        }
        if (canvasStart == null) {
            canvasStart = transformRect(media.getShowRectF(), rect);
        }
        // canvasEnd can still be null here when no end position was found.
        if (canvasStart != null) {
            imageObject.setShowRect(canvasStart, canvasEnd);
        } else {
            RectF nullableStart = null;

            if (media.getShowRectF() != null && media.getShowRectF().isEmpty()) {
                nullableStart = transformRect(media.getShowRectF(), rect);
            }

            if (nullableStart != null && !nullableStart.isEmpty()) {
                imageObject.setShowRect(nullableStart, canvasEnd);
            } else {
                // When no start rect can be derived, the end rect is used for both ends, so the
                // item does not move.
                imageObject.setShowRect(canvasEnd, canvasEnd);
            }

        }
        // Each end gets its own Rect, so the two crops never share a mutable instance. toRect also
        // makes the keyframe crop sizes a multiple of 2.
        final Rect start_ = start.clipIsValid() ? toRect(new RectF(start.getClipRect())) : new Rect(mediaEndClip);

        final Rect end_ = end.clipIsValid() ? toRect(new RectF(end.getClipRect())) : new Rect(mediaEndClip);

        imageObject.setCropRect(start_, end_);
        imageObject.setRotation(media.getAngleInternal());
        imageObject.setPivotCenter(media.getShowAngle());

        // The fit mode is set to 0 here whatever branch ran above, before commit.
        imageObject.setFitMode(0);

        // The interpolator is matched by ordinal, so the keyframe interpolation enum and
        // VisualM.Interpolator2 must list their values in the same order.
        if (end.getAnimationInterpolation() != null) {
            imageObject.setAnimationType(VisualM.AnimationType.MOVE,
                    VisualM.Interpolator2.valueOf(end.getAnimationInterpolation().ordinal()));
        } else {
            imageObject.setAnimationType(VisualM.AnimationType.MOVE);
        }

        // Seconds become milliseconds by truncation; a zero or negative intrinsic duration leaves
        // the object's duration untouched.
        if (media.getIntrinsicDuration() > 0) {
            imageObject.setDuration((int) (media.getIntrinsicDuration() * 1000));
        }
        // Keyframe times are scaled by playback speed to give source offsets. Example: atTime 2 at
        // speed 1.5 with trimStart 4 passes 7 seconds to s2ms for the clip start.
        float startAtTime = start.getAtTime() * media.getSpeed();
        float endAtTime = 0;
        if (null != end) {
            endAtTime = end.getAtTime() * media.getSpeed();
        }
        imageObject.setClipRange(MiscUtils.s2ms(media.getTrimStart()
                        + startAtTime),
                MiscUtils.s2ms(media.getTrimStart() + endAtTime));
        // An empty range with a positive start is widened by moving the start back one unit. An
        // empty range at zero is left as it is.
        if (imageObject.getClipEnd() == imageObject.getClipStart() && imageObject.getClipStart() > 0) {
            imageObject.setClipRange(imageObject.getClipStart() - 1, imageObject.getClipEnd());
        }

        // Horizontal flip maps to 1, vertical to 2 and anything else to 0.
        if (media.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL) {
            imageObject.setFlip(1);
        } else if (media.getFlipType() == FlipType.FLIP_TYPE_VERTICAL) {
            imageObject.setFlip(2);
        } else {
            imageObject.setFlip(0);
        }

        // sdk time line
        if (media.getTimelineTo() != 0) {
            // The timeline uses timelineFrom plus the same speed-scaled offsets as the clip range.
            imageObject.setTimeline(MiscUtils.s2ms(media.getTimelineFrom()
                            + startAtTime),
                    MiscUtils.s2ms(media.getTimelineFrom() + endAtTime));
        } else {
            imageObject.setTimeline(MiscUtils.s2ms(media.getTimelineFrom()
                            + startAtTime),
                    MiscUtils.s2ms(media.getTimelineFrom() + endAtTime));
        }

        // Filters on the end keyframe replace the media's filter list entirely; in both loops only
        // the first filter gets true as the third argument.
        List<VisualFilterConfig> anim_filters = end.getVisualFilterConfigList();
        if (anim_filters != null && anim_filters.size() > 0) {
            final int count = anim_filters.size();
            for (int i = 0; i < count; i++) {
                final VisualFilterConfig filter = anim_filters.get(i);
                imageObject.addFilter(filter.getId(), filter.build(), i == 0);
            }
        } else {
            List<VisualFilterConfig> mFilters = media.getFilterList();
            for (int i = 0; mFilters != null && i < mFilters.size(); i++) {
                imageObject.addFilter(mFilters.get(i).getId(),
                        mFilters.get(i).build(), i == 0);
            }
        }
        imageObject.commit();

        // With an anchor point the rotation from start to end is applied around that point;
        // otherwise the plain start and end rotations are used.
        if (end.getAnchorPoint() == null) {
            imageObject.setRotations(start.getRotate(), end.getRotate());
        } else {
            imageObject.setRotationAround(start.getRotate(),
                    end.getRotate(), end.getAnchorPoint());
        }

        // Adding 0.0f forces float division, so a 1280x720 canvas passes about 1.778 rather than
        // 1.
        media.addBindedImageObjectInternal(imageObject, rect.width() / (rect.height() + 0.0f));
        // Alpha is stored inverted as a percentage and truncated: alpha 1.0 gives 0 and alpha 0.25
        // gives 75.
        final int alphaStart = (int) (100 - (start.getAlpha() * 100));
        final int alphaEnd = (int) (100 - (end.getAlpha() * 100));
        imageObject.setAlphas(alphaStart, alphaEnd, alphaEnd);
        // When alpha changes between keyframes, the offset is set to the timeline length and the
        // item is centered. When it does not change, centering follows the media's blend flag.
        if (alphaStart != alphaEnd) {
            imageObject.setOffset(imageObject.getTimelineEnd() - imageObject.getTimelineStart(), 0);
            imageObject.setCentered(true);
        } else {
            imageObject.setCentered(media.isBlendEnabled());
        }
        imageObject.setFrozen(media.getBlendSrcFactor() == MediaObject.BlendFactorType.BLEND_GL_ONE);
        if (null != media.getMaskObject()) {
            // The mask is applied only when its file exists; the values 1 and 255 are passed
            // through unchanged.
            if (MiscUtils.existsFile(null, media.getMaskObject().getMediaPath())) {
                imageObject.setMask(media.getMaskObject().getMediaPath(), 1, 255, null);
            }

        }
    }

    /**
     * 转换成Rect,并保证宽高为2的倍数
     */
    static Rect toRect(final RectF rectf) {
        // left and top are truncated toward zero. right and bottom are rebuilt from those edges
        // plus the aligned truncated size rather than taken from rectf, so the far edges can move.
        // Example: left 10.7 and width 100.5 give left 10 and a size of alignValue(100, 2).
        final Rect rect = new Rect();
        rect.left = (int) rectf.left;
        rect.top = (int) rectf.top;
        rect.right = rect.left + MiscUtils.alignValue((int) rectf.width(), 2);
        rect.bottom = rect.top + MiscUtils.alignValue((int) rectf.height(), 2);
        return rect;
    }

    /**
     * 基于view 尺寸 width height 内部填充cap w/h比例的尺寸。
     *
     * @param ratio  mCap.w()/mCap.h()
     * @param dst    结果
     */
    public synchronized static void fitAspect(float width, float height, float ratio, RectF dst) {
        // height_ is the width a box of the given ratio would have at the full height, rounded. If
        // that fits, the box is pillarboxed horizontally. Otherwise it spans the full width with a
        // truncated height of width / ratio, centered vertically. Example: 100x100 with ratio 2
        // gives height_ 200, so dst is (0, 25, 100, 75).
        final float height_ = Math.round(height * ratio);
        if (width >= height_) {
            dst.left = (width - height_) / 2;
            dst.right = dst.left + height_;
            dst.top = 0;
            dst.bottom = height;
        } else {
            dst.left = 0;
            dst.right = width;
            final float rw = (int) (width / ratio);
            dst.top = (height - rw) / 2;
            dst.bottom = dst.top + rw;
        }
    }

    /**
     * Returns null for a null or empty input. With a null rect the normalized coordinates are
     * kept, and only the minimum size is enforced. Example: (0.5, 0.5, 1, 1) in rect (0, 0, 1280,
     * 720) gives (640, 360, 1280, 720).
     */
    public static RectF transformRect(RectF original, Rect rect) {
        RectF canvasRect = null;
        if (original != null && !original.isEmpty()) {
            // original is  Scale Ratio(0 ~ 1.0)
            canvasRect = new RectF(original);
            if (rect != null) {
                final int width = rect.width();
                final int height = rect.height();
                canvasRect.set(rect.left + canvasRect.left * width,
                        rect.top + canvasRect.top * height,
                        rect.left + canvasRect.right * width,
                        rect.top + canvasRect.bottom * height
                );
            }
            //保证宽高最小为1.6像素
            final float size_width = canvasRect.width();
            final float size_height = canvasRect.height();
            // Undersized sides are grown to 1.6 from the left and top edges, which stay fixed; a
            // side that is already large enough keeps its size.
            if (size_width < 1.6f || size_height < 1.6f) {
                canvasRect.set(canvasRect.left, canvasRect.top, canvasRect.left + Math.max(1.6f, size_width), canvasRect.top + Math.max(1.6f, size_height));
            }
        }
        return canvasRect;
    }

    /**
     * Returns an empty list for null or empty input. Items with a real filter id (not -1) are
     * always kept. Items with filter id -1 are kept only when their type lies between TREMBLE and
     * SPOTLIGHT inclusive, which depends on the declaration order of EffectType. Items with a null
     * type and no filter id are dropped.
     */
    public static List<AnimationEffects> buildEffects(List<EffectItem> list) {
        final List<AnimationEffects> effectsList = new ArrayList<>();
        if (null != list && list.size() > 0) {
            List<EffectItem> effectItems = new ArrayList<>();
            for (EffectItem item : list) {
                final EffectType type = item.getEffectType();
                if (type != null && -1 == item.getFilterId()) {
                    if (type.ordinal() >= EffectType.TREMBLE.ordinal() && type.ordinal() <= EffectType.SPOTLIGHT.ordinal()) {
                        effectItems.add(item);
                    }
                } else if (item.getFilterId() != -1) {
                    effectItems.add(item);
                }
            }

            for (EffectItem effectItem : effectItems) {
                // A single item may expand to several effects; a null result contributes nothing.
                List<AnimationEffects> effects = AnimationEffectUtils.parseAnimation(effectItem);
                if (null != effects) {
                    effectsList.addAll(effects);
                }
            }
        }
        return effectsList;
    }

    /**
     * 读取转场
     */
    public static List<TransitionM> buildTransitions(List<Scene> seoList, List<VisualM> play) {
        // Each scene's stored transition is cleared first, so a scene ends up holding a transition
        // only if one is built in this pass. The loop stops when play has fewer items than
        // seoList.
        final List<TransitionM> transitions = new ArrayList<>();
        final boolean isOverlap = AlvaZa.isOverlap();
        int toff = 0;
        for (int i = 0; i < seoList.size(); i++) {
            try {
                final Scene seo = seoList.get(i);
                seo.getExtScene().setTransition(null);

                if (i >= play.size()) {
                    break;
                }

                final VisualM curTo = play.get(i);
                // Each item is moved earlier by the overlap of all transitions before it. Example:
                // with overlap on and two 1 s fades, item 1 moves back by s2ms(1) and item 2 by
                // twice that. Item i is shifted before its transition is built, while item i + 1
                // is shifted on the next pass.
                curTo.setTimeline(curTo.getTimelineStart() - toff, curTo.getTimelineEnd() - toff);
                curTo.setMasked(true);
                Transition trans = seo.getTransition();
                // A transition needs a following scene and a following visual item; the last
                // scene's transition is never built.
                if (null != trans && i + 1 < seoList.size() && i + 1 < play.size()) {
                    TransitionM item = buildTransition(seo, curTo, play.get(i + 1), trans, isOverlap);

                    if (null != item) {
                        if (trans.getType() == TransitionType.TRANSITION_BLINK_BLACK
                                || trans.getType() == TransitionType.TRANSITION_BLINK_WHITE) {
                            //闪白，黑色渐变入场转场，特殊处理.不要减去overlap

                        } else {
                            // Blink transitions are built but add no overlap, which matches their
                            // exclusion in totalDuration.
                            toff += isOverlap ? MiscUtils.s2ms(trans.getDuration()) : 0;
                        }
                        transitions.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return transitions;
    }

    public static TransitionM buildTransition(Scene scene, VisualM curTo,
                                    VisualM nextForm, Transition trans, boolean isOverlap) {
        // Returns null, leaving the scene without a transition, if any input is null or if either
        // neighbour is shorter than BuildHelper.MIN_DURATION.
        if (null == curTo || null == nextForm || null == trans) {
            return null;
        }
        if (curTo.getDuration() < BuildHelper.MIN_DURATION || nextForm.getDuration() < BuildHelper.MIN_DURATION) {
            return null;
        }
        TransitionM item = createTransition(curTo, nextForm, trans, isOverlap);
        if (null != item) {
            scene.getExtScene().setTransition(item);
            return item;
        }
        return null;
    }

    private static TransitionM createTransition(VisualM curTo,
                                      VisualM nextForm, Transition trans, boolean hasOverlap) {

        // The duration is converted from seconds to milliseconds by truncation. Both visual items
        // are cast to MGroup, which throws if they are some other VisualM.
        final int duration = (int) (trans.getDuration() * 1000);
        TCustomShader shader = null;
        // A filter id other than -1 selects a custom shader transition; otherwise TransitionUtils
        // builds the transition by type.
        if ((trans
                .getFilterId() != -1)) {
            VisualM.FilterParams parameter = TransitionUtils.createFilterParams(
                    trans.getParameter());
            shader = new TCustomShader(
                    (MGroup) curTo, (MGroup) nextForm,
                    trans.getFilterId(), parameter,
                    duration);
            shader.resolveToClip(hasOverlap);
        } else {
            TransitionM item = TransitionUtils.createTransition(
                    trans, (MGroup) curTo,
                    (MGroup) nextForm,
                    duration, hasOverlap);
            if (null != item) {
                return item;
            }
        }
        // When TransitionUtils returns null, shader is still null here, so null is returned.
        return shader;
    }

    /**
     * 解析字幕对象
     *
     * @param captionLiteObjects 字幕贴纸对象
     */
    public static List<SEO> buildCaptions(List<CaptionLiteObject> captionLiteObjects, VirtualVideo.Size size, CaptionRenderer captionRenderer, List<CaptionObject> captionObjects) {
        // Caption lite objects with an empty path are skipped; the others are bound to their own
        // objects and added to sources.
        final List<SEO> sources = new ArrayList<>();
        for (CaptionLiteObject captionLiteObject : captionLiteObjects) {
            if (!TextUtils.isEmpty(captionLiteObject.getPath())) {
                final List<SEO> imageObjects = CaptionSeoUtils.createSeoList(captionLiteObject, size);
                captionLiteObject.bindInternalObject(imageObjects);

                sources.addAll(imageObjects);
            }
        }

        // The canvas size is set before any overlays are built so the renderer lays them out for
        // this size.
        captionRenderer.setCanvasSize(size);
        for (int i = 0; i < captionObjects.size(); i++) {
            final CaptionObject captionObject = captionObjects.get(i);
            HashMap<String, List<SEO>> groupSeos = new HashMap<>();
            for (CaptionLiteObject clip : captionObject.getList()) {
                final List<SEO> seos;
                // Clips animated through an animation list go through CaptionSeoUtils like the
                // lite objects; other clips are rendered as overlays.
                if (clip.isAnimTypeByAnimationList()) {
                    seos = CaptionSeoUtils.createSeoList(clip, size);
                } else {
                    seos = captionRenderer.buildOverlays(clip);
                }
                sources.addAll(seos);
                // Objects are grouped by CaptionHandler.keyOf. Clips with the same key share one
                // list, so removing the caption releases all of them.
                List<SEO> shared = groupSeos.get(CaptionHandler.keyOf(clip));
                if (shared != null) {
                    shared.addAll(seos);
                } else {
                    // A copy is stored, so adding later clips to the group never changes the list
                    // returned for this clip.
                    groupSeos.put(CaptionHandler.keyOf(clip), new ArrayList<>(seos));
                }
            }
            captionObject.bindInternalObject(groupSeos);
            captionObjects.set(i, captionObject);
        }

        return sources;
    }

    /**
     * Returns at most one blend. Only captions with a non-empty filter list contribute objects,
     * and the first filter of the last such caption configures the blend; the 4 is passed through
     * unchanged.
     */
    public static List<BlendVisualM> buildCaptionBlends(List<CaptionLiteObject> captions, VirtualVideo.Size size) {
        final List<BlendVisualM> blends = new ArrayList<>();
        if (captions.size() > 0) {
            final MGroup group = new MGroup().setRecalculated(false);
            VisualFilterConfig firstFilterConfig = null;
            for (CaptionLiteObject caption : captions) {
                if (null != caption.getFilterList() && caption.getFilterList().size() > 0) {
                    firstFilterConfig = caption.getFilterList().get(0);
                    for (SEO seo : CaptionSeoUtils.createSeoList(caption, size)) {
                        group.addChild(seo);
                    }
                }
            }
            if (null != firstFilterConfig && group.childCount() > 0) {
                final BlendVisualM blendPlay = new BlendVisualM(4, group);
                blendPlay.setPictureParams(firstFilterConfig.getId(), firstFilterConfig.build());
                blends.add(blendPlay);
            }
        }
        return blends;
    }

    public static void applyMusicFilter(List<VideoObject> videos, List<AudioObject> audios
            , String musicFilterTag, MusicFilterType musicFilterType, float intensity
            , MusicFilterType.MusicReverbOption[] reverbGroup, MusicFilterType.MusicReverbOption[] effectFilters) {
        // A null or empty tag does nothing. A null type falls back to MUSIC_FILTER_NORMAL.
        if (TextUtils.isEmpty(musicFilterTag)) return;

        if (musicFilterType == null) {
            musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        // A custom curve is built only for the custom type with an intensity that is a number;
        // otherwise null is passed. The type is passed by ordinal.
        final boolean custom = musicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM
                && !Float.isNaN(intensity);
        for (int i = 0; i < videos.size(); i++) {
            VideoObject videoObject = videos.get(i);
            // Items are matched by exact media path equality, and each match gets its own newly
            // built curve.
            if (musicFilterTag.equals(videoObject.getMediaPath())) {
                videoObject.setCurve(musicFilterType.ordinal(), custom
                        ? MusicFilterUtils.createCurve(intensity, reverbGroup, effectFilters) : null);
            }
        }

        for (int i = 0; i < audios.size(); i++) {
            AudioObject audioObject = audios.get(i);
            if (musicFilterTag.equals(audioObject.getMediaPath())) {
                audioObject.setCurve(musicFilterType.ordinal(), custom
                        ? MusicFilterUtils.createCurve(intensity, reverbGroup, effectFilters) : null);
            }
        }
    }

    /**
     * Sums scene durations minus the overlap of each transition that is actually played. Example:
     * with overlap on, three 5 s scenes and 1 s fades after the first two give 4 + 4 + 5 = 13 s.
     */
    public static float totalDuration(final List<Scene> seoList) {
        float total = 0;
        for (int i = 0; i < seoList.size(); i++) {
            Scene seo = seoList.get(i);
            float off = 0;
            if (AlvaZa.isOverlap() && i < seoList.size() - 1) {
                Transition t = seo.getTransition();
                Scene nextSeo = seoList.get(i + 1);
                // A transition touching a scene shorter than 0.05 s is ignored, so it subtracts no
                // overlap.
                if (seo.getDuration() < 0.05f || nextSeo.getDuration() < 0.05f) {
                    t = null;
                }
                // Blink and null transitions do not overlap the scenes. The last scene's
                // transition is never counted.
                if (null != t && t.getType() != TransitionType.TRANSITION_BLINK_WHITE
                        && t.getType() != TransitionType.TRANSITION_BLINK_BLACK
                        && t.getType() != TransitionType.TRANSITION_NULL) {

                    off = t.getDuration();
                }
            }
            total += seo.getDuration() - off;
        }
        return total;
    }


    /**
     * 保存视频指定时间的帧
     */
    public static boolean saveFrame(String videoPath, String saveFilePath, float timeSecond, int width, int height) {
        // Returns false at once for a null or empty path.
        if (videoPath == null || videoPath.isEmpty() ||
                saveFilePath == null || saveFilePath.isEmpty()
        ) {
            return false;
        }
        // A non-positive width or height makes the snapshot use the video's own size from
        // queryMediaInfo.
        if (width <= 0 || height <= 0) {
            VideoEncodeParams params = new VideoEncodeParams();
            EnhanceVideoEditor.queryMediaInfo(videoPath, params, null);
            width = params.getWidth();
            height = params.getHeight();
        }
        // A negative time is replaced by 0.1 s; the time is then truncated to milliseconds for the
        // snapshot.
        if (timeSecond < 0) {
            timeSecond = 0.1f;
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        boolean ret = EnhanceVideoEditor.getSnapshot(videoPath, bitmap, (int) (timeSecond * 1000), false);
        if (ret) {
            final String extension = getExtension(saveFilePath);
            try {
                // The check for ".png" is case-sensitive, so ".PNG" is saved with false as the
                // format flag. The quality argument is 80.
                BitmapUtils.saveBitmapToFile(bitmap, ".png".equals(extension), 80, saveFilePath);
                ret = true;
            } catch (IOException e) {
                ret = false;
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }

    private static String getExtension(String value) {
        // Returns the text from the last dot, including the dot, or "" without one;
        // "/out/frame.png" gives ".png". A dot in a directory name also counts.
        final int dot = value.lastIndexOf(".");
        return dot >= 0 ? value.substring(dot) : "";
    }

    public static void applyWatermark(Watermark watermark, EnhanceVideoEditor editor, VirtualVideo.Size size, List<Scene> seoList) {
        // Nothing is added if the watermark path is missing or the file does not exist.
        if (watermark.getPath() == null || TextUtils.isEmpty(watermark.getPath())
                || !FileUtils.isExist(EnhanceVideoEditor.getContext(), watermark.getPath())) {
            return;
        }

        String markPath = watermark.getPath();
        VideoEncodeParams params = new VideoEncodeParams();
        int outWidth = 0;
        int outHeight = 0;
        if (markPath.startsWith("asset")) {
            final String path = markPath.replaceFirst("assets://", "")
                    .replaceFirst("asset://", "");
            try (InputStream in = EnhanceVideoEditor.getContext().getAssets().open(path)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (null != bitmap) {
                    outWidth = bitmap.getWidth();
                    outHeight = bitmap.getHeight();
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {// 文件
            EnhanceVideoEditor.queryMediaInfoCached(watermark.getPath(), params, null, true);
            outWidth = params.getWidth();
            outHeight = params.getHeight();
        }

        final SEO seo = new SEO(watermark.getPath(), outWidth, outHeight);
        configureWatermark(watermark, size, outWidth, outHeight, seo);

        float start = watermark.getStartTime();
        float end = watermark.getEndTime();
        final float total = totalDuration(seoList);
        // The timeline is start to min(end, total) when start is non-negative, below total and
        // before end; otherwise the watermark covers the whole video. Example: total 13 s, start
        // 2, end 20 gives 2000 to 13000 ms, while start 15 gives 0 to 13000 ms.
        if (total > start && end > start && start >= 0) {
            seo.setTimeline((int) (start * 1000), (int) (Math.min(end, total) * 1000));
        } else {
            seo.setTimeline(0, (int) (total * 1000));
        }

        editor.addDataSource(seo);
    }

    /**
     * 根据自定义的配置显示水印
     *
     * @param source        水印配置
     * @param canvas        画布大小
     * @param width         水印宽度
     * @param height        水印高度
     * @param imageTypeSeek 可调整大小数据
     */
    public static void configureWatermark(Watermark source, VirtualVideo.Size canvas, int width, int height, ImageObject imageTypeSeek) {
        // All modes set the same show rect at both ends with a STATIC animation. Only a path
        // ending in .gif, in any case, leaves the image unfrozen.
        final RectF rectf = source.getShowRect();
        imageTypeSeek.setCentered(true);
        imageTypeSeek.setFrozen(!source.getPath().toLowerCase(Locale.US).endsWith(".gif"));
        imageTypeSeek.setKeepRatio(true);
        Rect dst = new Rect();
        // In gravity mode the width x height box is placed inside the canvas by Gravity.apply,
        // using the x and y adjustments.
        if (source.isGravityMode()) {
            final Rect screen = new Rect(0, 0, canvas.width, canvas.height);
            Gravity.apply(source.getGravity(), width, height, screen, source.getXAdj(), source.getYAdj(), dst);
            imageTypeSeek.setFitMode(0);
        } else if (source.isUseLayoutRect()) {
            int w = width;
            int h = height;
            int l = 0, t = 0;
            final float keepV = (float) w / h;
            // Without a show rect, the watermark keeps its own size at the top-left corner.
            if (null != rectf) {
                //允许其中一项为像素
                l = (int) (canvas.width * rectf.left);
                t = (int) (canvas.height * rectf.top);
                // A zero width means the height fraction sets the size and the width follows the
                // image ratio; left then becomes a fraction of the free space. Example: canvas
                // 1280x720, image 200x100, rect (0.5, 0.1, 0.5, 0.3) gives h 144, w 288, l 496 and
                // t 72. A zero height works the same way with the roles of width and height
                // swapped.
                if (rectf.width() == 0) {
                    h = (int) (canvas.height * rectf.height());
                    //同比例
                    w = (int) (h * keepV);
                    l = (int) ((canvas.width - w) * rectf.left);

                } else if (rectf.height() == 0) {
                    w = (int) (canvas.width * rectf.width());
                    //同比例
                    h = (int) (w / keepV);
                    t = (int) ((canvas.height - h) * rectf.top);
                } else {
                    w = (int) (canvas.width * rectf.width());
                    h = (int) (canvas.height * rectf.height());
                }

            }
            dst.set(l, t, l + w, t + h);
            imageTypeSeek.setFitMode(0);
        } else if (source.getShowMode() == Watermark.MODE_DEFAULT) {
            int l = 0;
            int t = 0;
            int w = width;
            int h = height;
            if (null != rectf) {
                // In the default mode right and bottom scale the image size, and left and top
                // position it within the free space. Example: canvas 1280x720, image 200x100, rect
                // (1, 1, 0.5, 0.5) gives a 100x50 box at (1180, 670).
                if (rectf.right > 0) {//宽度有效
                    w = (int) (w * rectf.right);
                }
                if (rectf.bottom > 0) {//高度有效
                    h = (int) (h * rectf.bottom);
                }
                l = (int) ((canvas.width - w) * rectf.left);
                t = (int) ((canvas.height - h) * rectf.top);
            }
            dst.set(l, t, l + w, t + h);
            imageTypeSeek.setFitMode(0);
        } else {
            // In the custom modes the rect edges are fractions of the canvas. A null rect leaves
            // dst as (0, 0, 0, 0).
            if (null != rectf) {
                dst.set((int) (canvas.width * rectf.left),
                        (int) (canvas.height * rectf.top),
                        (int) (canvas.width * rectf.right),
                        (int) (canvas.height * rectf.bottom));
            }
            if (source.getShowMode() == Watermark.MODE_CUSTOM_RECT_NONE) {
                imageTypeSeek.setFitMode(0);
            } else if (source.getShowMode() == Watermark.MODE_CUSTOM_RECT_EXPANDING) {
                imageTypeSeek.setFitMode(2);
            } else {
                imageTypeSeek.setFitMode(1);
            }
        }

        imageTypeSeek.setShowRect(dst, dst);
        imageTypeSeek.setAnimationType(VisualM.AnimationType.STATIC);

    }

    public static void applyTrailer(DrawHook hook, Trailer trailer) {
        final String markPath = trailer.getPath();
        // An empty path adds nothing, and so does a path that loadMediaItem cannot load.
        if (TextUtils.isEmpty(trailer.getPath())) return;

        ImageObject seo = (ImageObject) EnhanceVideoEditor.loadMediaItem(markPath);
        final int fadeMs = (int) (trailer.getFadeDuration() * 1000);
        final int offMs = (int) (trailer.getTrailerDuration() * 1000);
        //片尾相关
        if (null != seo) {
            try {
                // Times are negative and end at 0. Example: fade 0.5 s and trailer 2 s give an
                // effect from -2500 to 0 ms and an image from -2000 to 0 ms.
                final AnimationEffects animationEffects = new AnimationEffects(
                        -(fadeMs + offMs), 0);
                // The first parameter set ramps default from 0 to 0.2 and brightness from 1 to
                // 0.45 over the first fadeMs. The second holds those end values for the remaining
                // offMs. Filter 65548 is used for both.
                final VisualM.FilterParams fadeFrom = new VisualM.FilterParams()
                        .putFloat("default", 0f, 0.2f).putFloat("brightness", 1f, 0.45f).setScale(0, fadeMs);
                animationEffects.addFilter(65548, fadeFrom);
                final VisualM.FilterParams fadeTo = new VisualM.FilterParams()
                        .putFloat("default", 0.2f).putFloat("brightness", 0.45f).setScale(fadeMs, fadeMs + offMs);
                animationEffects.addFilter(65548, fadeTo);
                animationEffects.commit();
                hook.addDataSource(animationEffects);
                // A new image object is built from the loaded item's size. The loaded item is
                // released only after that size has been read.
                final SEO imageObject2 = new SEO(markPath, seo.getWidth(), seo.getHeight());
                imageObject2.setTimeline(-offMs, 0);
                imageObject2.setFrozen(true);
                imageObject2.setFitMode(1);
                imageObject2.setOffset(fadeMs, 0);
                hook.addDataSource(imageObject2);

                seo.release();
            } catch (Exception e) {

            }

        }
    }


}
