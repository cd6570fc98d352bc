/*
 * Turns one MediaObject into render items (ImageObject or VideoObject) and appends them to a
 * caller-supplied VisualM list, returning how much timeline time they take. Static images and
 * videos go through fillImageObject, which lays out the item with computeShowRect and then copies
 * timing, filters, blend and mask settings. Key-framed media takes one of two routes. One builds
 * one object per pair of adjacent key frames, timed by clipAnimRange in combination mode. The
 * other builds a single object whose quads are filled in by applyAnimation. Several methods write
 * shared state on the media's internal object (frame rect, group flag, visibility, normalized show
 * rect), and videos with unmuted audio are also added to the caller's audio list.
 */
package com.alvaza.utils.render;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.PointQuad;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.AudioMixCallback;
import com.alvaza.models.internal.ExtMediaObject;
import com.alvaza.models.internal.common.SegmentResult;
import com.alvaza.utils.MiscUtils;

import java.util.Collections;
import java.util.List;

/**
 * Stateless holder of static builders; every method reads the MediaObject and writes only into the
 * passed render objects, the caller's lists and the media's internal object.
 */
public class ImageObjectBuilder {
    /**
     * Works out where the media appears inside frameRect, in frame pixels, and writes the result
     * into imageObject along with the source crop, rotation, pivot and flip. Media placed by a
     * normalized rect (isShowByRectF) is sized by fit mode and by whether a clip is set. Otherwise
     * it is placed by four corner points and the returned rect is their bounding box.
     */
    private static RectF computeShowRect(boolean isArrangedScene, final MediaObject mo, ImageObject imageObject, boolean mIsGroup, Rect frameRect, Rect backVisibleSize, boolean isMosaic) {
        // Width and height are the frame's own size; showRect starts as the whole frame, so any
        // branch that does not touch it shows the media over the full frame.
        int width = frameRect.width();
        int height = frameRect.height();
        RectF showRect = new RectF(frameRect);
        RectF clip = mo.getClipRectF();
        Rect clipRect;
        boolean isClipRectF;
        // With no usable clip the crop is the whole source, and isClipRectF false routes the work
        // to the no-clip branch, which may replace this crop later.
        if (clip == null || clip.isEmpty()) {
            isClipRectF = false;
            clipRect = new Rect(0, 0, mo.getWidth(), mo.getHeight());
        } else {
            clipRect = MediaLayoutUtils.toRect(clip);
            isClipRectF = true;
        }

        PointQuad pointQuad = null;
        AspectRatioFitMode fitMode = mo.getAspectRatioFitMode();
        // Rect placement: rectF is a copy of the normalized show rect, and hasChanged marks
        // branches that have already put absolute pixels into showRect so the generic conversion
        // further down does not apply twice.
        if (mo.isShowByRectF()) {
            RectF rectF = new RectF(mo.getShowRectF());
            boolean hasChanged = false;
//            clip false
            if (!isClipRectF) {
                // An empty show rect is replaced by the unit rect 0..1 so the expanding layout
                // always has a rect to convert.
                if (fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    if (rectF.isEmpty()) {
                        rectF = new RectF(0, 0, 1, 1);
                    }
//                       视窗的大小
                    float frame_asp = frameRect.width() / (frameRect.height() + 0.0f);
                    // With no display rotation the rect is built from the frame aspect, or its
                    // reciprocal (0.5625 in the example) when the source is turned a quarter or
                    // checkIsLandRotate holds, then divided by the frame size so it stays
                    // normalized for the conversion at the end.
                    if (mo.getShowAngle() == 0) {
//                    为0 度旋转，分横屏和竖屏
                        float angle = frame_asp;
                        if (mo.checkIsLandRotate() || mo.getAngle() == 90 || mo.getAngle() == 270) {
//                        横屏
                            float asp = 1.0f / frame_asp;//分辨比
                            angle = asp;
                        }

                        RectF showNew = new RectF(GroupLinker.buildRect(angle, frameRect));
                        rectF.set(showNew.left / frameRect.width(), showNew.top / frameRect.height(), showNew.right / frameRect.width(), showNew.bottom / frameRect.height());

                    } else if (mo.getShowAngle() == 90 || mo.getShowAngle() == 270) {
//                    旋转后
                        float asp = frame_asp;//视窗的宽高比
                        // Quarter-turn display: the rect is built in absolute pixels and scaled by
                        // the larger of frame height over rect width and frame width over rect
                        // height. For a 1920x1080 rect in a 1920x1080 frame that is max(0.5625,
                        // 1.778) = 1.778, so the turned rect covers the frame.
                        showRect.set(new RectF(GroupLinker.buildRect(asp, frameRect)));
                        float scaleX = frameRect.height() / showRect.width();
                        float scaleY = frameRect.width() / showRect.height();
                        float scale = Math.max(scaleY, scaleX);//取最大值
                        showRect = MiscUtils.zoomRectF(showRect, scale, scale);//缩放
                        hasChanged = true;
                    } else {
                        // Any other display angle: the rect is built from the frame aspect,
                        // normalized, then turned back to absolute pixels at once, and hasChanged
                        // stops the later conversion from scaling it again.
                        float asp = frame_asp;

                        RectF showNew = new RectF(GroupLinker.buildRect(asp, frameRect));
                        rectF.set(showNew.left / frameRect.width(),
                                showNew.top / frameRect.height(),
                                showNew.right / frameRect.width(),
                                showNew.bottom / frameRect.height());
                        GroupLinker.toAbsoluteRect(rectF, frameRect);
                        showRect.set(rectF);
                        hasChanged = true;

                    }
                } else if (fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO && mIsGroup) {
                    // Grouped KEEP_ASPECTRATIO media only gets the unit-rect default here; the
                    // generic conversion below then maps it to the whole frame.
                    if (rectF.isEmpty()) {
                        rectF = new RectF(0, 0, 1, 1);
                    }
                } else if (fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO && rectF.isEmpty()) {

                    // KEEP_ASPECTRATIO with no preset rect uses the media's own show aspect, so
                    // frame_asp here holds mo.getShowAsp(), not the frame's aspect.
                    float asp = mo.getShowAsp();
                    float frame_asp = asp;
                    if (mo.getShowAngle() == 0) {

                        float frame_asp2 = frame_asp;
                        // As in the expanding case, a quarter-turned or land-rotated source uses
                        // the reciprocal aspect, for example 1.5 becomes about 0.667.
                        if (mo.checkIsLandRotate() || mo.getAngle() == 90 || mo.getAngle() == 270) {
//                        横屏
                            float asp2 = 1.0f / frame_asp2;
                            frame_asp2 = asp2;
                        }

                        RectF showNew = new RectF(GroupLinker.buildRect(frame_asp2, frameRect));
                        rectF.set(showNew.left / frameRect.width(), showNew.top / frameRect.height(), showNew.right / frameRect.width(), showNew.bottom / frameRect.height());

                    } else if (mo.getShowAngle() == 90 || mo.getShowAngle() == 270) {
//                    旋转后
                        showRect.set(new RectF(GroupLinker.buildRect(mo.getSrcAsp(), new Rect(frameRect))));
                        // For a quarter-turn display the source-aspect rect is scaled by the
                        // smaller ratio, so the turned rect fits inside the frame. A 1000x500 rect
                        // in 1920x1080 gives min(1080/1000, 1920/500) = min(1.08, 3.84) = 1.08.
                        float scaleX = frameRect.height() / showRect.width();
                        float scaleY = frameRect.width() / showRect.height();

                        float scale = Math.min(scaleY, scaleX);//取最小值
                        showRect = MiscUtils.zoomRectF(showRect, scale, scale);//缩放
                        hasChanged = true;
                    } else {

                        // Other display angles: same build-normalize-convert steps as the
                        // expanding case, but sized from the media aspect.
                        float frame_asp2 = frame_asp;
                        RectF showNew = new RectF(GroupLinker.buildRect(frame_asp2, frameRect));
                        rectF.set(showNew.left / frameRect.width(),
                                showNew.top / frameRect.height(),
                                showNew.right / frameRect.width(),
                                showNew.bottom / frameRect.height());
                        GroupLinker.toAbsoluteRect(rectF, frameRect);
                        showRect.set(rectF);
                        hasChanged = true;
                    }


                }

                // Generic step for rects still in normalized form: map them onto frameRect and use
                // the result as the show rect.
                if (!rectF.isEmpty() && !hasChanged) {
                    GroupLinker.toAbsoluteRect(rectF, frameRect);
                    showRect.set(rectF);
                }


                // Once the show rect is known, the crop is recomputed as a region of the source
                // whose aspect matches it. Width and height are swapped for 90 and 270 degree
                // sources so the crop is worked out in display orientation.
                if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    clipRect = new Rect();

                    float showAsp = showRect.width() / (showRect.height() + 0.0f);
                    int codecW = mo.getWidth();
                    int codecH = mo.getHeight();
                    if (mo.getAngle() == 90 || mo.getAngle() == 270) {//特殊情况。
                        MiscUtils.fixClipRect(showAsp, codecH, codecW, clipRect);
                    } else {
                        MiscUtils.fixClipRect(showAsp, codecW, codecH, clipRect);
                    }
                } else if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    // KEEP_ASPECTRATIO swaps width and height only for unrotated displays whose
                    // source angle is not a multiple of 180; with any display rotation the crop is
                    // the whole source. Other fit modes keep the whole-source crop set earlier.
                    clipRect = new Rect();

                    float showAsp = showRect.width() / (showRect.height() + 0.0f);
                    int codecW = mo.getWidth();
                    int codecH = mo.getHeight();
                    if (mo.getShowAngle() == 0) {
                        if (mo.getAngle() % 180 == 0) {
                            MiscUtils.fixClipRect(showAsp, codecW, codecH, clipRect);
                        } else {
                            MiscUtils.fixClipRect(showAsp, codecH, codecW, clipRect);
                        }
                    } else {
                        clipRect.set(0,0,codecW,codecH);
                    }
                }
            } else {
//                有剪切
                RectF tempShow = new RectF();
                // Clip present: the layout follows the clip's aspect, for example an 800x600 clip
                // gives 1.333.
                float clipAsp = clipRect.width() / (clipRect.height() + 0.0f);
                if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    // A preset rect is used unless its width and height are both 1, which is how
                    // the default unit rect is told apart. It is mapped onto the frame bounds cut
                    // down to integers.
                    if (!rectF.isEmpty() && (rectF.width() != rectF.height() || rectF.height() != 1)) {
                        GroupLinker.toAbsoluteRect(rectF, new Rect((int) showRect.left, (int) showRect.top, (int) showRect.right, (int) showRect.bottom));
                        showRect.set(rectF);
                    } else {
                        // With no usable preset, MiscUtils sizes an expanding rect for the clip
                        // aspect relative to the frame origin, and it is shifted by the frame's
                        // left and top.
                        MiscUtils.fixShowRectByExpanding(clipAsp, width, height, tempShow);
                        showRect.set(showRect.left + tempShow.left, showRect.top + tempShow.top, showRect.left + tempShow.right, showRect.top + tempShow.bottom);
                    }
                } else if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    if (!rectF.isEmpty() && (rectF.width() != rectF.height() || rectF.height() != 1)) {//有初始值，并且不是默认1:1
                        GroupLinker.toAbsoluteRect(rectF, new Rect((int) showRect.left, (int) showRect.top, (int) showRect.right, (int) showRect.bottom));
                        showRect.set(rectF);
                    } else {
                        // MiscUtils sizes an integer rect for the clip aspect; it is zoomed by the
                        // smaller frame-to-rect ratio only when the media is land-rotated, then
                        // offset by the frame origin like the expanding case.
                        Rect showRect_ = new Rect();
                        MiscUtils.fixShowRect(clipAsp, width, height, showRect_);
                        float scaleX = frameRect.height() / (float) (showRect_.width());
                        float scaleY = frameRect.width() / (float) (showRect_.height());
                        float sc = Math.min(scaleY, scaleX);//取最小值
                        RectF showNew = new RectF(showRect_);
                        if (mo.checkIsLandRotate()) {//旋转后
                            showNew = MiscUtils.zoomRectF(showNew, sc, sc);//缩放
                        }
                        tempShow.set(showNew);
                        showRect.set(showRect.left + tempShow.left,
                                showRect.top + tempShow.top,
                                showRect.left + tempShow.right,
                                showRect.top + tempShow.bottom);
                    }
                } else {
                    // Other fit modes get a normalized rect that is scaled by frame width and
                    // height and then offset, for example left 0.25 in a 1920-wide frame becomes
                    // 480 plus frame left.
                    MiscUtils.fixShowRectF(clipAsp, width, height, tempShow);
                    tempShow.set(tempShow.left * width, tempShow.top * height, tempShow.right * width, tempShow.bottom * height);
                    showRect.set(showRect.left + tempShow.left, showRect.top + tempShow.top, showRect.left + tempShow.right, showRect.top + tempShow.bottom);
                }
            }


        } else {
            // Point placement: the four normalized corners come back in order left-top, right-top,
            // left-bottom, right-bottom and are mapped to frame pixels.
            PointF[] pf = new PointF[4];
            for (int i = 0; i < 4; i++) {
                pf[i] = new PointF();
            }
            mo.getShowPointFs(pf[0],
                    pf[1],
                    pf[2],
                    pf[3]);
            PointF ltCoord = GroupLinker.toAbsolutePoint(pf[0], frameRect);
            PointF rtCoord = GroupLinker.toAbsolutePoint(pf[1], frameRect);
            PointF lbCoord = GroupLinker.toAbsolutePoint(pf[2], frameRect);
            PointF rbCoord = GroupLinker.toAbsolutePoint(pf[3], frameRect);
            pointQuad = new PointQuad(ltCoord, rtCoord, lbCoord, rbCoord);
            // The show rect is the axis-aligned box around the quad, for example corner x values
            // 100, 500, 80 and 520 give left 80 and right 520.
            float left = Math.min(Math.min(ltCoord.x, rtCoord.x), Math.min(lbCoord.x, rbCoord.x));
            float right = Math.max(Math.max(ltCoord.x, rtCoord.x), Math.max(lbCoord.x, rbCoord.x));
            float top = Math.min(Math.min(ltCoord.y, rtCoord.y), Math.min(lbCoord.y, rbCoord.y));
            float bottom = Math.max(Math.max(ltCoord.y, rtCoord.y), Math.max(lbCoord.y, rbCoord.y));
            showRect.set(left, top, right, bottom);
        }


        if (mo.isShowByRectF()) {
            // Mosaic items fill the back visible area and ignore the computed rect. Videos and
            // images with the default animation cleared stay still. Other images animate with MOVE
            // from showRect to the same rect scaled by 1.05.
            if (isMosaic) {
                imageObject.setShowRect(new Rect(backVisibleSize));
            } else {
                if (imageObject instanceof VideoObject || mo.isClearImageDefaultAnimation()) {
                    imageObject.setShowRect(showRect);
                } else {
                    imageObject.setAnimationType(VisualM.AnimationType.MOVE);
                    imageObject.setShowRect(showRect, MiscUtils.zoomRectF(showRect, 1.05f, 1.05f));
                }
            }

//            记录scene坐标位置。
            if (!isArrangedScene) {
                // Only the first, non-arranged build records the show rect, normalized by frame
                // width and height; a 480-pixel left edge in a 1920 frame is stored as 0.25.
                ExtMediaObject mInte = mo.getInternalObj();
                mInte.setCoreShowRect(new RectF(showRect.left / width, showRect.top / height, showRect.right / width, showRect.bottom / height));
            }
        } else {
            // Quad placement clears the rect and hands the corner quad to the object instead.
            imageObject.setShowRect((Rect) null);
            imageObject.setQuad(pointQuad);
        }

        // Mode, crop and rotation are set on both paths; pivot and flip are skipped for mosaic
        // items.
        imageObject.setMode(0);
        imageObject.setDisplayRect(clipRect);
        imageObject.setRotation(mo.getAngleInternal());

        if (!isMosaic) {
            imageObject.setPivotCenter(mo.getShowAngle());
            VisualTransformUtils.applyFlip(imageObject, mo);
        }

        return showRect;
    }

    /**
     * Sets up one render object for a media item and returns the show rect from computeShowRect.
     * On the first, non-arranged build the frame rect is stored on the media's internal object,
     * and the group flag is always set before layout. After layout it copies visibility, duration,
     * trim, speed, timeline, filters, blend flags, repeat and mask.
     */
    public static RectF fillImageObject(Context context, ImageObject imageObject, final MediaObject mo, boolean isArrangedScene, Rect frameRect, Rect backVisibleSize, boolean mIsGroup, boolean isMosaic) {
        if (!isArrangedScene) {//首次
            mo.getInternalObj().setFrameRect(frameRect);
        }
        mo.getInternalObj().setMediaGroup(mIsGroup);
        RectF showRect = computeShowRect(isArrangedScene, mo, imageObject, mIsGroup, frameRect, backVisibleSize, isMosaic);
        mo.getInternalObj().setVisible(!isMosaic);
        // Duration is set only when the intrinsic duration is positive, and the timeline only when
        // timelineTo is non-zero; callers may replace both afterwards.
        if (mo.getIntrinsicDuration() > 0) {
            imageObject.setDuration(MiscUtils.s2ms(mo.getIntrinsicDuration()));
        }
        imageObject.setClipRange(MiscUtils.s2ms(mo.getTrimStart()), MiscUtils.s2ms(mo.getTrimEnd()));
        imageObject.setSpeed(mo.getSpeed());
        if (mo.getTimelineTo() != 0)
            imageObject.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom()), MiscUtils.s2ms(mo.getTimelineTo()));

        // The frame aspect defaults to 1 when frameRect is null or empty, and is then handed to
        // the filter code.
        float frame_asp = 1.f;
        if (frameRect != null && !frameRect.isEmpty()) {
            frame_asp = frameRect.width() / (float) (frameRect.height());
        }

        // Arranged scenes get filters through GroupLinker on a one-element list; first builds bind
        // the object to the media, which also takes the aspect.
        if (isArrangedScene) {
            GroupLinker.applyFilters(mo, frame_asp, Collections.<ImageObject>singletonList(imageObject));
        } else {
            mo.bindImageObjectInternal(imageObject, frame_asp);
        }
        GroupLinker.applyMask(mo, imageObject);
        imageObject.setCentered(mo.isBlendEnabled());
        // The object is frozen only when the blend source factor is BLEND_GL_ONE, and centered
        // when blending is enabled.
        imageObject.setFrozen(mo.getBlendSrcFactor() == MediaObject.BlendFactorType.BLEND_GL_ONE);
        applyRepeat(imageObject, mo);
        MaskObject mask = mo.getMaskObject();
        // The mask is attached only when its file exists at the given path.
        if (mask != null && MiscUtils.existsFile(context, mask.getMediaPath())) {
            imageObject.setMask(mask.getMediaPath(), 1, 255, null);
        }
        return showRect;

    }

    /**
     * Builds the ImageObject for a still image and returns a SegmentResult holding the time it
     * adds and the show rect. In combination mode segmentTime stays 0. In linear mode it is the
     * line or display duration less offsetTime.
     */
    static SegmentResult createImageSegment(Context context, List<VisualM> visualMList, PermutationMode permutationMode, final MediaObject mo, int currentDuration, int limitDur, int offsetTime, boolean isMosaic, boolean isArrangedScene, final Rect frameRect, final Rect backVisibleSize, int movebegin) {
        int duration = MiscUtils.s2ms(mo.getIntrinsicDuration());
        // Duration comes from the intrinsic duration, while width and height come from the
        // internal getters rather than getWidth/getHeight.
        ImageObject imageObject = new ImageObject(mo.getMediaPath(), duration, mo.getWidthInternal(), mo.getHeightInternal());
        imageObject.setKeepRatio(mo.isBackgroundVisiable());
        if (mo.isBackgroundVisiable()) {
            imageObject.setBackgroundFilter(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
        }
        RectF rectF = fillImageObject(context, imageObject, mo, isArrangedScene, frameRect, backVisibleSize, permutationMode == PermutationMode.COMBINATION_MODE, isMosaic);
        int segmentTime = 0;
        // Combination mode forces mode 0 and a STATIC animation, replacing the MOVE animation that
        // fill may have set. The timeline is 0..duration for mosaic, the media's own timeline when
        // it is a valid forward range, or 0..full duration otherwise.
        if (permutationMode == PermutationMode.COMBINATION_MODE) {
            imageObject.setMode(0);
            imageObject.setAnimationType(VisualM.AnimationType.STATIC);
            if (isMosaic) {
                imageObject.setTimeline(0, duration);
            } else {
                if (mo.getTimelineFrom() >= 0 && mo.getTimelineTo() > mo.getTimelineFrom()) {
                    imageObject.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom()), MiscUtils.s2ms(mo.getTimelineTo()));
                } else {
                    imageObject.setTimeline(0, MiscUtils.s2ms(mo.getDuration()));
                }
            }
        } else {
            // In linear mode a non-zero limit caps the clip to what is left of the budget, for
            // example limit 10000, current 7000 and duration 5000 give a clip of 0..3000.
            if (limitDur != 0) {
                if (duration > (limitDur - currentDuration)) {
                    imageObject.setClipRange(0, limitDur - currentDuration);
                }


            }
            if (isMosaic) {
                imageObject.setTimeline(0, duration);
            } else {
                if (mo.getTimelineFrom() >= 0 && mo.getTimelineTo() > mo.getTimelineFrom()) {
                    imageObject.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom()), MiscUtils.s2ms(mo.getTimelineTo()));
                } else {
                    // With no valid explicit timeline the image starts at movebegin and runs for
                    // its intrinsic duration.
                    imageObject.setTimeline(movebegin, movebegin + (duration - 0));
                }
            }

            float lineDuration = mo.getLineDuration();
            // Time added is the converted line duration when positive, otherwise the object's
            // display duration, less offsetTime; for example display 3000 and offset 500 give
            // 2500.
            segmentTime = (lineDuration > 0 ? MiscUtils.s2ms(lineDuration) : imageObject.getDisplayDuration()) - offsetTime;
        }
        visualMList.add(imageObject);
        return new SegmentResult(segmentTime, rectF);

    }

    /**
     * Builds the VideoObject for one video item and returns a SegmentResult with the time it adds
     * and the show rect. After the shared fill it sets speed, speed curve, mix and decoder
     * options, then the timeline and a limit-based clip. Unmuted audio puts the object in
     * audioList as well as visualMList.
     */
    static SegmentResult createVideoSegment(Context context, List<VisualM> visualMList, List<VideoObject> audioList, PermutationMode permutationMode, final MediaObject mo, int currentDuration, int limitDur, int offsetTime, boolean isMosaic, boolean isArrangedScene, int movebegin, final Rect frameRect, final Rect backVisibleSize, AudioMixCallback audioCallback) {

        int duration = MiscUtils.s2ms(mo.getIntrinsicDuration());
        VideoObject videoObject = new VideoObject(mo.getMediaPath(), duration, mo.getWidthInternal(), mo.getHeightInternal(), mo.isHasAudio());


        //fill
        RectF rectF = fillImageObject(context, videoObject, mo, isArrangedScene, frameRect, backVisibleSize, (permutationMode == PermutationMode.COMBINATION_MODE), isMosaic);

        mo.getInternalObj().setVisible(!isMosaic);

        // The two-argument speed call also passes the pitch-hold flag, so it replaces the plain
        // speed set inside fillImageObject.
        videoObject.setSpeed(mo.getSpeed(), mo.getSpeedHoldPitch());
        videoObject.setSpeedCurve(mo.getSpeedCurvePoints());

        videoObject.setKeepRatio(mo.isBackgroundVisiable());
        if (mo.isBackgroundVisiable()) {
            videoObject.setBackgroundFilter(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
        }
        videoObject.setFactor(mo.getMixFactor());
        videoObject.setForceSWDecoder(mo.isForceSWDecoder());
        // The int passed here depends on the independent mix flag; it is overwritten with 2 below
        // when the audio is unmuted.
        videoObject.intToBytes(mo.isIndependentMixFactor() ? 2 : 0);


        // Combination mode: a positive line duration sets the explicit timeline and a clip
        // starting at trimStart that lasts that long, for example trimStart 2 and line duration 3
        // clip 2..5 before MiscUtils.s2ms. Otherwise the video runs from 0 for its full duration.
        if (permutationMode == PermutationMode.COMBINATION_MODE) {
            videoObject.setMode(0);
            videoObject.setAnimationType(VisualM.AnimationType.STATIC);
            if (isMosaic) {
                videoObject.setTimeline(0, duration);
            } else {
                float tlDuration = mo.getLineDuration();//得到真实时长。
                if (tlDuration > 0) {
                    videoObject.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom()), MiscUtils.s2ms(mo.getTimelineTo()));
                    videoObject.setClipRange(MiscUtils.s2ms(mo.getTrimStart()), MiscUtils.s2ms(mo.getTrimStart() + tlDuration));
                } else {
                    videoObject.setTimeline(0, MiscUtils.s2ms(mo.getDuration()));
                }
            }

        } else {
            // Linear mode sets mode 0 only when a show rect is given; mosaic runs 0..duration, and
            // with no line duration the video starts at movebegin.
            if (!mo.getShowRectF().isEmpty()) {
                videoObject.setMode(0);
            }
            if (isMosaic) {
                videoObject.setTimeline(0, MiscUtils.s2ms(mo.getDuration()));
            } else {
                float tlDuration = mo.getLineDuration();
                if (tlDuration > 0) {
                    videoObject.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom()), MiscUtils.s2ms(mo.getTimelineTo()));
                    videoObject.setClipRange(MiscUtils.s2ms(mo.getTrimStart()), MiscUtils.s2ms(mo.getTrimStart() + tlDuration));
                } else {
                    videoObject.setTimeline(movebegin, MiscUtils.s2ms(mo.getDuration()) + movebegin);
                }
            }
        }

        // The clip end is pulled in when the video would overrun the limit, for example current
        // 8000, duration 4000 and limit 10000 keep 2000 past clipStart.
        if (limitDur != 0 && (currentDuration + videoObject.getDuration()) > limitDur) {
            videoObject.setClipRange(videoObject.getClipStart(), videoObject.getClipStart() + limitDur - currentDuration);
        }
        // The mute flag is copied whenever the media has audio; only unmuted audio gets the audio
        // filter, the mix factor again and a place in audioList.
        if (mo.isHasAudio()) {
            videoObject.setAudioMuted(mo.isAudioMute());
            if (!mo.isAudioMute()) {
                videoObject.intToBytes(2);
                MusicFilterUtils.applyFilter(videoObject, mo, audioCallback);
                videoObject.setFactor(mo.getMixFactor());
                audioList.add(videoObject);
            }
        }

        // Linear mode reports duration less offsetTime; combination mode reports the timeline end,
        // which is an absolute position rather than a length.
        int segmentTimeCount = permutationMode == PermutationMode.LINEAR_MODE ? videoObject.getDuration() - offsetTime : videoObject.getTimelineEnd();

        // Repeat runs after the timeline is final because for videos it tests that timeline start
        // is before timeline end.
        applyRepeat(videoObject, mo);

        visualMList.add(videoObject);

        return new SegmentResult(segmentTimeCount, rectF);


    }

    /**
     * Carries the repeat setting through setKeepRatio. Videos are switched to true only when
     * repeat is on and their timeline is non-empty, and never switched back to false. Images are
     * always set to the repeat flag.
     */
    private static void applyRepeat(ImageObject imageObject, MediaObject mo) {
        if (imageObject instanceof VideoObject) {
            if (imageObject.getTimelineStart() < imageObject.getTimelineEnd() && mo.isEnableRepeat()) {
                imageObject.setKeepRatio(true);
            }
        } else {
            imageObject.setKeepRatio(mo.isEnableRepeat());
        }
    }

    /**
     * Builds one ImageObject per pair of adjacent key frames and appends each to visualMList. It
     * returns the timeline end of the last object added, or 0 if none was. The key-frame list must
     * be non-empty. A tail segment from the last accepted key frame to the group or line duration
     * is added when the final key frame ends early.
     */
    static int createImageAnimSegments(boolean isArrangedScene, List<VisualM> visualMList, PermutationMode permutationMode, final MediaObject mo, AnimationGroup group, boolean isGroup, int currentDuration, final Rect frameRect) {
        if (!isArrangedScene) {//首次
            mo.getInternalObj().setFrameRect(frameRect);
        }
        boolean curEnd = false;
        int timeCount = 0;
        List<AnimationObject> objectList = group.getAnimationObjectList();
        int moSize = objectList.size();


        // If the first key frame is at 0 it becomes the first start; otherwise a synthetic key
        // frame at 0 is used. Keys at 0, 2 and 5 give segments 0-2 and 2-5, while keys at 1 and 3
        // give 0-1 and 1-3.
        boolean hasBegin = objectList.get(0).getAtTime() == 0;
        int index = hasBegin ? 1 : 0;
        AnimationObject pre = index == 1 ? objectList.get(0) : new AnimationObject(0f);
        for (; index < moSize; index++) {
            AnimationObject atNext = objectList.get(index);
            float endAtTime = mo.getLineDuration();//得到真实时长。
            // The loop stops at the first key frame at or before 0, or one after a positive line
            // duration; later key frames are not used.
            if (atNext.getAtTime() <= 0 || (endAtTime > 0 && atNext.getAtTime() > endAtTime)) {
                // stop at the first key frame outside (0, lineDuration]
                Log.e("ImageObjectUtils", "createRectFImage: please check Image AnimationObject.setAtTime(float)！" + atNext + "  " + mo.getTimelineFrom() + "<>" + mo.getTimelineTo() + "   moLineDu:" + endAtTime);
                break;
            }


            ImageObject animationOb = new ImageObject(mo.getMediaPath(), (int) (mo.getIntrinsicDuration() * 1000), mo.getWidthInternal(), mo.getHeightInternal());
            MediaLayoutUtils.applyMediaLayout(isArrangedScene, animationOb, mo, pre, atNext, frameRect);

            animationOb.setKeepRatio(mo.isBackgroundVisiable());
            if (mo.isBackgroundVisiable()) {
                animationOb.setBackgroundFilter(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
            }

            // In combination mode clipAnimRange sets the timeline or reports that this segment
            // starts past the allowed end. That ends the loop, and curEnd also suppresses the
            // tail.
            if (permutationMode == PermutationMode.COMBINATION_MODE) {
                curEnd = clipAnimRange(animationOb, mo, group, pre, atNext, isGroup);
                if (curEnd) {
                    break;
                }

            } else {
                // Linear timing: grouped media uses the raw key times. Media with a line duration
                // is shifted by timelineFrom, so from 4 with keys 1..3 gives 5..7 before
                // MiscUtils.s2ms. Otherwise currentDuration is added after conversion.
                if (isGroup) {
                    animationOb.setTimeline(MiscUtils.s2ms(pre.getAtTime()), MiscUtils.s2ms(atNext.getAtTime()));
                } else {
                    if (mo.getLineDuration() > 0) {
                        animationOb.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom() + pre.getAtTime()), MiscUtils.s2ms(mo.getTimelineFrom() + atNext.getAtTime()));
                    } else {
                        animationOb.setTimeline(currentDuration + MiscUtils.s2ms(pre.getAtTime()), currentDuration + MiscUtils.s2ms(atNext.getAtTime()));
                    }
                }

            }
            visualMList.add(animationOb);
            // timeCount follows the end of the most recent object added, not a sum.
            timeCount = animationOb.getTimelineEnd();
            pre = atNext;
        }

        //last
        AnimationObject atNext = objectList.get(moSize - 1);// 最后一个
        float realGDuration = group.getLineDuration();//得到group真实时长。
        float realIntrinDu = mo.getLineDuration();//得到真实时长。
        // The tail end falls back from the group line duration to the media line duration to the
        // intrinsic duration; for example 0, 0 and 6 with a last key at 5 give a tail 5..6.
        realIntrinDu = realIntrinDu > 0 ? realIntrinDu : mo.getIntrinsicDuration();
        realGDuration = realGDuration > 0 ? realGDuration : realIntrinDu;
        // The tail is built only when the loop did not end, and only when the last key time lies
        // strictly inside (0, realGDuration).
        if (!curEnd && atNext.getAtTime() > 0 && atNext.getAtTime() < realGDuration) {
            atNext = new AnimationObject(realGDuration);
            ImageObject animationOb = new ImageObject(mo.getMediaPath(), MiscUtils.s2ms(mo.getIntrinsicDuration()), mo.getWidthInternal(), mo.getHeightInternal());
            MediaLayoutUtils.applyMediaLayout(isArrangedScene, animationOb, mo, pre, atNext, frameRect);
            animationOb.setKeepRatio(mo.isBackgroundVisiable());
            if (mo.isBackgroundVisiable()) {
                animationOb.setBackgroundFilter(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
            }
            if (permutationMode == PermutationMode.COMBINATION_MODE) {
                curEnd = clipAnimRange(animationOb, mo, group, pre, atNext, isGroup);

            } else {
                if (isGroup) {
                    animationOb.setTimeline(MiscUtils.s2ms(pre.getAtTime()), MiscUtils.s2ms(atNext.getAtTime()));
                } else {
                    if (mo.getLineDuration() > 0) {
                        animationOb.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom() + pre.getAtTime()), MiscUtils.s2ms(mo.getTimelineFrom() + atNext.getAtTime()));
                    } else {
                        animationOb.setTimeline(currentDuration + MiscUtils.s2ms(pre.getAtTime()), currentDuration + MiscUtils.s2ms(atNext.getAtTime()));

                    }
                }
            }
            // A tail that clipAnimRange reports as ended is dropped and does not change timeCount.
            if (!curEnd) {
                visualMList.add(animationOb);
                timeCount = animationOb.getTimelineEnd();
            }
        } else {
            Log.e("ImageObjectUtils", "createRectFImage: last failed ... " + curEnd + " " + atNext.getAtTime() + " " + realGDuration);
        }
        return timeCount;

    }

    /**
     * Sets a key-frame segment's timeline in combination mode and returns true, leaving the
     * timeline unset, when the segment would begin at or after the allowed end. When the group's
     * line window is valid and fits in the media's timeline length, positions are measured from
     * the window start, and the end is cut to the window end, or the clip length for groups.
     */
    private static boolean clipAnimRange(ImageObject animationOb, MediaObject mo, AnimationGroup group, AnimationObject pre, AnimationObject atNext, boolean isGroup) {
        boolean curEnd = false;
        float mClipDuration = mo.getTimelineTo() - mo.getTimelineFrom();
        float gouStPoi = group.getLineFrom();
        float gouEndPoi = group.getLineTo();
        // Example, not grouped: timeline 10..20, window 2..6, keys 1..3. trimEnd is min(20, 16) =
        // 16, begin is 10+2+1 = 13 and end is min(16, 15) = 15, giving 13..15. A start key of 5
        // gives 17, which is past 16, so the segment ends.
        if (gouStPoi >= 0 && gouStPoi < gouEndPoi && gouEndPoi <= mClipDuration) {//都在视频内
            float trimEnd = isGroup ? Math.min(mClipDuration, gouEndPoi) : Math.min(mo.getTimelineTo(), mo.getTimelineFrom() + gouEndPoi);
            float curBegPoint = (isGroup ? gouStPoi : mo.getTimelineFrom() + gouStPoi) + pre.getAtTime();
            float curEndPoint = Math.min(trimEnd, (isGroup ? gouStPoi : mo.getTimelineFrom() + gouStPoi) + atNext.getAtTime());

            if (curBegPoint >= trimEnd) {
                curEnd = true;
            } else {

                animationOb.setTimeline(MiscUtils.s2ms(curBegPoint), MiscUtils.s2ms(curEndPoint));
            }
        } else {//start--end
            // Without a usable window the media timeline is the frame, for example timeline 10..20
            // with keys 8..12 gives 18..20 after capping, and a start key of 10 reaches 20 and
            // ends. Grouped media keeps the raw key times and is not capped.
            if (mo.getTimelineFrom() < mo.getTimelineTo()) {
                float animLen = mo.getTimelineFrom() + pre.getAtTime();
                float animEnd = mo.getTimelineFrom() + atNext.getAtTime();
                float animEndLimit = Math.min(mo.getTimelineTo(), animEnd);
                if (animLen >= mo.getTimelineTo()) {
                    curEnd = true;
                } else {
                    if (isGroup) {
                        animationOb.setTimeline(MiscUtils.s2ms(pre.getAtTime()), MiscUtils.s2ms(atNext.getAtTime()));
                    } else {
                        animationOb.setTimeline(MiscUtils.s2ms(animLen), MiscUtils.s2ms(animEndLimit));
                    }
                }
            } else {

                //inVailed
                animationOb.setTimeline(MiscUtils.s2ms(pre.getAtTime()), MiscUtils.s2ms(atNext.getAtTime()));
            }
        }
        return curEnd;
    }

    /**
     * Video counterpart of createImageAnimSegments: one VideoObject per key-frame pair, each
     * carrying speed, mix, decoder and background settings. The loop stops only at a key time at
     * or before 0 and does not compare with the line duration. Audio is handled per segment: a
     * group mute forces mute, otherwise unmuted media audio is added to musicList.
     */
    static int createVideoAnimSegments(boolean isArrangedScene, List<VisualM> visualMList, List<VideoObject> musicList, PermutationMode permutationMode, final MediaObject mo, AnimationGroup group, boolean isGroup, int currentDuration, final Rect frameRect) {

        int timeCount = 0;
        boolean curEnd = false;
        List<AnimationObject> objectList = group.getAnimationObjectList();
        int moSize = objectList.size();
        boolean hasBegin = objectList.get(0).getAtTime() == 0;
        int index = hasBegin ? 1 : 0;
        AnimationObject pre = index == 1 ? objectList.get(0) : new AnimationObject(0f);
        for (; index < moSize; index++) {
            AnimationObject atNext = objectList.get(index);
            if (atNext.getAtTime() <= 0) {
                Log.e("ImageObjectUtils", "createRectFVideo: please check video AnimationObject.setAtTime(float)！");
                break;
            }
            // Segment duration comes from getDuration here, while the image variant uses the
            // intrinsic duration.
            VideoObject animationOb = new VideoObject(mo.getMediaPath(), (int) (mo.getDuration() * 1000), mo.getWidthInternal(), mo.getHeightInternal(), mo.isHasAudio());
            MediaLayoutUtils.applyMediaLayout(isArrangedScene, animationOb, mo, pre, atNext, frameRect);

            animationOb.setKeepRatio(mo.isBackgroundVisiable());
            if (mo.isBackgroundVisiable()) {
                animationOb.setBackgroundFilter(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
            }

            animationOb.setFactor(mo.getMixFactor());
            animationOb.setSpeed(mo.getSpeed(), mo.getSpeedHoldPitch());
            animationOb.setSpeedCurve(mo.getSpeedCurvePoints());
            animationOb.setForceSWDecoder(mo.isForceSWDecoder());
            animationOb.intToBytes(mo.isIndependentMixFactor() ? 2 : 0);
            if (permutationMode == PermutationMode.COMBINATION_MODE) {
                curEnd = clipAnimRange(animationOb, mo, group, pre, atNext, isGroup);
                if (curEnd) {
                    break;
                }
            } else {
                if (isGroup) {
                    animationOb.setTimeline(MiscUtils.s2ms(pre.getAtTime()), MiscUtils.s2ms(atNext.getAtTime()));
                } else {
                    if (mo.getLineDuration() > 0) {
                        animationOb.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom() + pre.getAtTime()), MiscUtils.s2ms(mo.getTimelineFrom() + atNext.getAtTime()));
                    } else {
                        animationOb.setTimeline(currentDuration + MiscUtils.s2ms(pre.getAtTime()), currentDuration + MiscUtils.s2ms(atNext.getAtTime()));
                    }
                }
            }

            // The segment is added before its audio is handled, and timeCount tracks its timeline
            // end.
            visualMList.add(animationOb);
            timeCount = animationOb.getTimelineEnd();//已结束时间
            if (mo.isHasAudio()) {
                if (!group.isAudioMute()) {
                    animationOb.setAudioMuted(mo.isAudioMute());
                    if (!mo.isAudioMute()) {
                        animationOb.setFactor(mo.getMixFactor());
                        musicList.add(animationOb);
                    }
                } else {
                    animationOb.setAudioMuted(true);
                }
            }

            pre = atNext;

        }

        //last
        AnimationObject atNext = objectList.get(moSize - 1);
        float realGDuration = group.getLineDuration();//得到group真实时长。
        float moLineDuration = mo.getLineDuration();//得到真实时长。
        // The fallback chain uses the media's full duration where the image variant uses its
        // intrinsic duration.
        float realIntrinDu = (moLineDuration > 0 ? moLineDuration : mo.getDuration());
        realGDuration = (realGDuration > 0 ? realGDuration : realIntrinDu);
        if (!curEnd && atNext.getAtTime() > 0 && atNext.getAtTime() < realGDuration) {
            // The tail end is the smaller of the media line duration and the group lineTo when
            // both are positive, for example 8 and 6 give 6; otherwise it is the media duration.
            // realGDuration only decides whether a tail is built.
            atNext = realGDuration > 0 ? (moLineDuration > 0 && group.getLineTo() > 0 ? new AnimationObject(Math.min(moLineDuration, group.getLineTo())) : new AnimationObject(mo.getDuration())) : new AnimationObject(mo.getDuration());// 截取end
            // A tail whose end is not positive is skipped entirely.
            if (atNext.getAtTime() > 0) {

                VideoObject animationOb = new VideoObject(mo.getMediaPath(), (int) (realIntrinDu * 1000), mo.getWidthInternal(), mo.getHeightInternal(), mo.isHasAudio());
                MediaLayoutUtils.applyMediaLayout(isArrangedScene, animationOb, mo, pre, atNext, frameRect);
                animationOb.setKeepRatio(mo.isBackgroundVisiable());
                if (mo.isBackgroundVisiable()) {
                    animationOb.setBackgroundFilter(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
                }

                animationOb.setFactor(mo.getMixFactor());
                animationOb.setSpeed(mo.getSpeed(), mo.getSpeedHoldPitch());
                animationOb.setSpeedCurve(mo.getSpeedCurvePoints());
                animationOb.setForceSWDecoder(mo.isForceSWDecoder());
                animationOb.intToBytes(mo.isIndependentMixFactor() ? 2 : 0);

                if (permutationMode == PermutationMode.COMBINATION_MODE) {
                    curEnd = clipAnimRange(animationOb, mo, group, pre, atNext, isGroup);
                } else {
                    if (isGroup) {
                        animationOb.setTimeline(MiscUtils.s2ms(pre.getAtTime()), MiscUtils.s2ms(atNext.getAtTime()));
                    } else {
                        if (mo.getLineDuration() > 0) {
                            animationOb.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom() + pre.getAtTime()), MiscUtils.s2ms(mo.getTimelineFrom() + atNext.getAtTime()));
                        } else {
                            animationOb.setTimeline(currentDuration + MiscUtils.s2ms(pre.getAtTime()), currentDuration + MiscUtils.s2ms(atNext.getAtTime()));

                        }
                    }

                }

                // Only a tail that clipAnimRange did not end is added, counted and given audio
                // handling, the same way as loop segments.
                if (!curEnd) {
                    visualMList.add(animationOb);
                    //record
                    timeCount = animationOb.getTimelineEnd();//已结束。

                    if (mo.isHasAudio()) {
                        if (!group.isAudioMute()) {
                            animationOb.setAudioMuted(mo.isAudioMute());
                            if (!mo.isAudioMute()) {
                                animationOb.setFactor(mo.getMixFactor());
                                musicList.add(animationOb);
                            }
                        } else {
                            animationOb.setAudioMuted(true);
                        }
                    }
                }


            }
        }
        return timeCount;

    }

    /**
     * Builds a single ImageObject whose motion comes from all of the group's key frames through
     * applyAnimation, binds it to the media, sets its timeline and appends it to visualMList. It
     * returns the time added in linear mode (line or display duration less offsetTime) and 0 in
     * combination mode.
     */
    static int createImageGroupSegment(boolean isArrangedScene, List<VisualM> visualMList, PermutationMode permutationMode, final MediaObject mo, AnimationGroup group, int limitDur, int offsetTime, boolean isGroup, int currentDuration, int movebegin, final Rect frameRect) {

        int segmentTimeCount = 0;
        int duration = MiscUtils.s2ms(mo.getIntrinsicDuration());
        ImageObject imageObject = new ImageObject(mo.getMediaPath(), duration, mo.getWidthInternal(), mo.getHeightInternal());

        if (!isArrangedScene) {//首次
            mo.getInternalObj().setFrameRect(frameRect);
        }

        applyAnimation(imageObject, mo, group, frameRect);

        // Float division for the aspect handed to the binding.
        float frame_asp = (frameRect.width() / (float) frameRect.height());
        mo.addBindedImageObjectInternal(imageObject, frame_asp);
        imageObject.setKeepRatio(mo.isBackgroundVisiable());
        if (mo.isBackgroundVisiable()) {
            imageObject.setBackgroundFilter(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
        }
        if (permutationMode == PermutationMode.COMBINATION_MODE) {
            imageObject.setMode(0);
            float gouStPoi = group.getLineFrom();
            float gouEndPoi = group.getLineTo();
            // A valid group window that fits the media timeline sets the timeline: grouped media
            // uses the raw window, others are shifted by timelineFrom, so from 4 with window 1..3
            // gives 5..7 before MiscUtils.s2ms.
            if (gouStPoi >= 0 && gouStPoi < gouEndPoi && gouEndPoi <= mo.getTimelineTo() - mo.getTimelineFrom()) {
                if (isGroup) {
                    imageObject.setTimeline(MiscUtils.s2ms(gouStPoi), MiscUtils.s2ms(gouEndPoi));//从当前指定点开始
                } else {
                    imageObject.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom() + gouStPoi), MiscUtils.s2ms(mo.getTimelineFrom() + gouEndPoi));
                }
            } else {
                // Without a valid window grouped media gets a 0..0 timeline; others get their
                // explicit timeline when a line duration exists, or 0..full duration.
                if (mo.getLineDuration() > 0) {//有设定时长
                    if (isGroup)
                        imageObject.setTimeline(0, 0);
                    else
                        imageObject.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom()), MiscUtils.s2ms(mo.getTimelineTo()));
                } else {
                    if (isGroup)
                        imageObject.setTimeline(0, 0);
                    else
                        imageObject.setTimeline(0, MiscUtils.s2ms(mo.getDuration()));//所有时长
                }
            }

        } else {
            // A non-zero limit caps the clip to the remaining budget before the timeline is set
            // from the display duration.
            if (limitDur != 0) {
                if (imageObject.getDisplayDuration() > (limitDur - currentDuration)) {
                    imageObject.setClipRange(0, limitDur - currentDuration);
                }
            }
            // Grouped media runs from 0 for its display duration; others use the explicit
            // timeline, or start at movebegin for their duration.
            if (isGroup)
                imageObject.setTimeline(0, imageObject.getDisplayDuration());
            else {
                if (mo.getLineDuration() > 0)
                    imageObject.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom()), MiscUtils.s2ms(mo.getTimelineTo()));
                else
                    imageObject.setTimeline(movebegin, imageObject.getDuration() + movebegin);
            }

            float tlDuration = mo.getLineDuration();
            segmentTimeCount += ((tlDuration > 0 ? MiscUtils.s2ms(tlDuration) : imageObject.getDisplayDuration()) - offsetTime);
        }
        visualMList.add(imageObject);
        return segmentTimeCount;

    }

    /**
     * Video counterpart of createImageGroupSegment: a single VideoObject animated by
     * applyAnimation, with speed, mix, decoder and background settings. Its timeline is set by
     * mode, then clipped to a non-zero limit. It goes into musicList when the group is not muted
     * and the media audio is unmuted. The return value is the video's duration in linear mode and
     * 0 otherwise.
     */
    static int createVideoGroupSegment(boolean isArrangedScene, List<VisualM> visualMList, List<VideoObject> musicList, PermutationMode permutationMode, final MediaObject mo, AnimationGroup group, int currentDuration, int limitDur, int totalDur, boolean isGroup, int movebegin, final Rect frameRect) {

        int segmentTimeCount = 0;
        VideoObject videoObject = new VideoObject(mo.getMediaPath(), (int) (mo.getIntrinsicDuration() * 1000), mo.getWidthInternal(), mo.getHeightInternal(), mo.isHasAudio());
        if (!isArrangedScene) {//首次
            mo.getInternalObj().setFrameRect(frameRect);
        }
        applyAnimation(videoObject, mo, group, frameRect);
        float frame_asp = (frameRect.width() / (float) frameRect.height());
        mo.addBindedImageObjectInternal(videoObject, frame_asp);
        videoObject.setSpeed(mo.getSpeed(), mo.getSpeedHoldPitch());
        videoObject.setSpeedCurve(mo.getSpeedCurvePoints());
        videoObject.setKeepRatio(mo.isBackgroundVisiable());
        if (mo.isBackgroundVisiable()) {
            videoObject.setBackgroundFilter(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
        }

        videoObject.setFactor(mo.getMixFactor());
        videoObject.setSpeed(mo.getSpeed(), mo.getSpeedHoldPitch());
        videoObject.setSpeedCurve(mo.getSpeedCurvePoints());
        videoObject.setForceSWDecoder(mo.isForceSWDecoder());
        videoObject.intToBytes(mo.isIndependentMixFactor() ? 2 : 0);

        if (permutationMode == PermutationMode.COMBINATION_MODE) {
            videoObject.setMode(0);
            float gouStPoi = group.getLineFrom();
            float gouEndPoi = group.getLineTo();
            // In combination mode a valid group window is always shifted by timelineFrom, unlike
            // the image variant, which leaves it raw for grouped media.
            if (gouStPoi >= 0 && gouStPoi < gouEndPoi && gouEndPoi <= mo.getTimelineTo() - mo.getTimelineFrom()) {
                videoObject.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom() + gouStPoi), MiscUtils.s2ms(mo.getTimelineFrom() + gouEndPoi));
            } else {
                if (mo.getTimelineFrom() >= 0 && mo.getTimelineTo() > mo.getTimelineFrom()) {
                    videoObject.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom()), MiscUtils.s2ms(mo.getTimelineTo()));
                } else {
                    videoObject.setTimeline(0, MiscUtils.s2ms(mo.getDuration()));
                }
            }
        } else {
            if (isGroup)
                videoObject.setTimeline(0, videoObject.getDisplayDuration());
            else {
                if (mo.getLineDuration() > 0)
                    videoObject.setTimeline(MiscUtils.s2ms(mo.getTimelineFrom()), MiscUtils.s2ms(mo.getTimelineTo()));
                else
                    videoObject.setTimeline(movebegin, videoObject.getDuration() + movebegin);
            }

        }

        // Same limit rule as createVideoSegment: the clip end is moved so the video ends at
        // limitDur.
        if (limitDur != 0 && (currentDuration + videoObject.getDuration()) > limitDur) {
            videoObject.setClipRange(videoObject.getClipStart(), videoObject.getClipStart() + limitDur - currentDuration);
        }


        visualMList.add(videoObject);
        // A group mute forces the video muted; otherwise the media mute flag is copied, and only
        // unmuted audio is added to musicList.
        if (mo.isHasAudio()) {
            if (!group.isAudioMute()) {
                videoObject.setAudioMuted(mo.isAudioMute());
                if (!mo.isAudioMute()) {
                    videoObject.setFactor(mo.getMixFactor());
                    musicList.add(videoObject);
                }
            } else {
                videoObject.setAudioMuted(true);
            }
        }


        //record
        if (permutationMode == PermutationMode.LINEAR_MODE) {
            segmentTimeCount += videoObject.getDuration();
        }


        return segmentTimeCount;


    }

    /**
     * Loads a group's key frames into one render object. The first key frame sets the starting
     * quad and opacity, and each later key frame within the effective duration adds a quad at its
     * relative time. The crop runs from the first key frame's clip to the last accepted one's.
     * Rotation, interpolation, clip range, filters, blend flags and mask follow, with commit
     * called once the animation data is set. The key-frame list must be non-empty.
     */
    public static void applyAnimation(ImageObject imageObject, final MediaObject mo, AnimationGroup group, Rect frameRect) {
        // Any quad already on the object is removed so the key frames below start from a clean
        // list.
        imageObject.removeQuad();
        if (mo.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && mo.isClearImageDefaultAnimation()) {
            imageObject.setAnimationType(VisualM.AnimationType.STATIC);
        }
        List<AnimationObject> objList = group.getAnimationObjectList();
        AnimationObject pre = objList.get(0);

        PointF leftTop = GroupLinker.toAbsolutePoint(pre.getLt(), frameRect);
        PointF rightTop = GroupLinker.toAbsolutePoint(pre.getRt(), frameRect);
        PointF leftBottom = GroupLinker.toAbsolutePoint(pre.getLb(), frameRect);
        PointF rightBottom = GroupLinker.toAbsolutePoint(pre.getRb(), frameRect);
        PointQuad pointQuad = new PointQuad(leftTop, rightTop, leftBottom, rightBottom);
        // Opacity is sent as 100 minus alpha times 100, so an alpha of 0.25 becomes 75 and an
        // alpha of 1 becomes 0.
        int alpha = (int) (100 - pre.getAlpha() * 100);
        imageObject.setQuad(pointQuad, MiscUtils.s2ms(pre.getAtTime()), alpha);//这个是相对时间点。

        // The default crop is the whole source, with width and height swapped when the angle is
        // not a multiple of 180; a set clip replaces it.
        Rect preClip;
        if (mo.getClipRectF() == null || mo.getClipRectF().isEmpty()) {
            if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {//保证一定填满，会剪切。
                if (mo.getAngle() % 180 == 0)
                    preClip = new Rect(0, 0, mo.getWidth(), mo.getHeight());
                else
                    preClip = new Rect(0, 0, mo.getHeight(), mo.getWidth());
            } else {
                if (mo.getAngle() % 180 == 0)
                    preClip = new Rect(0, 0, mo.getWidth(), mo.getHeight());
                else
                    preClip = new Rect(0, 0, mo.getHeight(), mo.getWidth());
            }
        } else {
            imageObject.setMode(1);
            preClip = MediaLayoutUtils.toRect(mo.getClipRectF());
        }

        int animSize = objList.size();
        AnimationObject cur = null;
        // last key frame that fits into the line duration
        AnimationObject lastValid = null;

        // The effective end prefers the group's line duration, then the media's line duration,
        // then its full duration; for example 0, 5 and 8 give 5.
        float moEndPoint = mo.getLineDuration();//得到真实时长。
        float gouEndPoi = group.getLineDuration();
        if (gouEndPoi > 0) {// 优选使用线性时间段。
            moEndPoint = gouEndPoi;
        } else if (!(moEndPoint > 0)) {
            moEndPoint = mo.getDuration();
        }
        float lineDuration = moEndPoint;

        // held starts from the last key frame's time times speed, so it has a value even if no
        // later key frame passes the check; for example time 3 at speed 2 gives 6.
        cur = objList.get(animSize - 1);
        float held = cur.getAtTime() * mo.getSpeed();
        // Key frames from index 1 that fall after the effective end are logged and skipped, while
        // later ones are still checked; held and lastValid follow the last one accepted.
        for (int i = 1; i < animSize; i++) {
            cur = objList.get(i);

            leftTop = GroupLinker.toAbsolutePoint(cur.getLt(), frameRect);
            rightTop = GroupLinker.toAbsolutePoint(cur.getRt(), frameRect);
            leftBottom = GroupLinker.toAbsolutePoint(cur.getLb(), frameRect);
            rightBottom = GroupLinker.toAbsolutePoint(cur.getRb(), frameRect);
            pointQuad = new PointQuad(leftTop, rightTop, leftBottom, rightBottom);

            alpha = (int) (100 - cur.getAlpha() * 100);

            if (cur.getAtTime() <= lineDuration) {
                held = cur.getAtTime() * mo.getSpeed();
                imageObject.setQuad(pointQuad, MiscUtils.s2ms(cur.getAtTime()), alpha);//这个是相对时间点。
                lastValid = cur;
            } else {
                Log.e("ImageObjectUtils", "buildMediaByAnimPointF: time error： atTime:" + cur.getAtTime() + ">> mo:" + mo.getIntrinsicDuration() + ">>" + lineDuration);

            }
        }
        // The crop animates from the first key frame's clip, or the default, to the last accepted
        // key frame's clip, or the default when none was accepted or it had no valid clip.
        Rect startClip;
        pre = objList.get(0);
        if (pre != null && pre.clipIsValid()) {
            startClip = MediaLayoutUtils.toRect(new RectF(pre.getClipRect()));
        } else {
            startClip = new Rect(preClip);
        }
        Rect nexClip;
        if (lastValid != null && lastValid.clipIsValid()) {
            nexClip = MediaLayoutUtils.toRect(new RectF(lastValid.getClipRect()));
        } else {
            nexClip = new Rect(preClip);
        }
        imageObject.setCropRect(startClip, nexClip);
        imageObject.setPivotCenter(mo.getShowAngle());
        imageObject.setRotation(mo.getAngleInternal());
        imageObject.setMode(0);

        // After the loop cur is the final list entry, and its interpolation, matched to
        // Interpolator2 by ordinal, sets how the MOVE animation eases.
        if (cur.getAnimationInterpolation() != null)
            imageObject.setAnimationType(VisualM.AnimationType.MOVE, VisualM.Interpolator2.valueOf(cur.getAnimationInterpolation().ordinal()));
        else
            imageObject.setAnimationType(VisualM.AnimationType.MOVE);

        if (mo.getIntrinsicDuration() > 0)
            imageObject.setDuration((int) (mo.getIntrinsicDuration() * 1000));
        // The clip range is measured from the media trim start plus the first key time times
        // speed. A group trim window inside the media duration adds its start to the beginning and
        // sets the end from held plus the window end. For example trimStart 1, first key 0, held 6
        // and window 0.5..2 give 1.5..9 before MiscUtils.s2ms.
        float InitPoi = objList.get(0).getAtTime() * mo.getSpeed();
        if (group.getTrimStart() < group.getTrimEnd() && group.getTrimEnd() <= mo.getDuration())
            imageObject.setClipRange(MiscUtils.s2ms(mo.getTrimStart() + InitPoi + group.getTrimStart()), MiscUtils.s2ms(mo.getTrimStart() + held + group.getTrimEnd()));
        else
            imageObject.setClipRange(MiscUtils.s2ms(mo.getTrimStart() + InitPoi), MiscUtils.s2ms(mo.getTrimEnd()));

        VisualTransformUtils.applyFlip(imageObject, mo);
        //将滤镜添加到image。
        //  filter
        List<VisualFilterConfig> filterConfigs = objList.get(animSize - 1).getVisualFilterConfigList();
        if (filterConfigs != null && filterConfigs.size() > 0) {
            int ssize = filterConfigs.size();
            for (int i = 0; i < ssize; i++) {
                VisualFilterConfig cc = filterConfigs.get(i);
                imageObject.addFilter(cc.getId(), cc.build(), i == 0);
            }
        } else {
            List<VisualFilterConfig> publicFilter = mo.getFilterList();
            for (int i = 0; publicFilter != null && i < publicFilter.size(); i++) {
                imageObject.addFilter(publicFilter.get(i).getId(), publicFilter.get(i).build(), i == 0);
            }
        }

        // commit is called after quads, crop, rotation, clip range and filters are set; blend
        // flags and the mask are applied after it.
        imageObject.commit();
        imageObject.setCentered(mo.isBlendEnabled());
        imageObject.setFrozen(mo.getBlendSrcFactor() == MediaObject.BlendFactorType.BLEND_GL_ONE);
        GroupLinker.applyMask(mo, imageObject);
        MaskObject mask = mo.getMaskObject();
        // The mask file check here passes a null context, and the mask is attached only when the
        // file exists.
        if (mask != null && MiscUtils.existsFile(null, mo.getMaskObject().getMediaPath())) {
            imageObject.setMask(mo.getMaskObject().getMediaPath(), 1, 255, null);
        }
    }


}
