/*
 * Turns a caption's settings into SEO objects. Times in seconds become milliseconds through
 * toMillis, and fractional rectangles and corner points become pixels of the video size. Flip,
 * filter configs and in/out animations are merged into one filter list. fillSeo sets timing and
 * filters first, then frames, then placement. Placement comes from the caption's animation list
 * (rectangle keyframes or timed quads) or, without animations, from the caption's own rectangle or
 * four corners. createSeo with a video size builds a lighter SEO placed by rectangle only, with no
 * frames.
 */
package com.alvaza.utils.render;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.PointQuad;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.FrameInfo;
import com.alvaza.models.caption.TimeArray;
import com.alvaza.models.internal.IFrame;
import com.alvaza.models.internal.common.AnimationHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕 SEO 相关
 */
public class CaptionSeoUtils {

    /**
     * Picks the source in this order: in-memory bytes, then a non-empty path, else an empty SEO of
     * the caption's size.
     */
    static SEO createSeo(CaptionLiteObject captionLiteObject) {
        if (captionLiteObject.getBytes() != null) {
            return new SEO(captionLiteObject.getBytes(), captionLiteObject.getWidth(), captionLiteObject.getHeight());
        } else {
            if (!TextUtils.isEmpty(captionLiteObject.getPath()))
                return new SEO(captionLiteObject.getPath(), captionLiteObject.getWidth(), captionLiteObject.getHeight());
            else
                return new SEO(captionLiteObject.getWidth(), captionLiteObject.getHeight());

        }
    }

    /**
     * The rotation pair is the caption angle followed by the rotation the new SEO already has.
     */
    public static SEO createSeo(CaptionLiteObject caption, VirtualVideo.Size videoSize) {
        SEO seo = createSeo(caption);
        seo.setRotations(caption.getAngle(), seo.getRotation());
        RectF rectF = scaleRect(caption.getShowRectF(), videoSize);
        seo.setTimeline(toMillis(caption.getTimelineStart()), toMillis(caption.getTimelineEnd()));
        seo.setOffset(toMillis(caption.getFadeInTime()), toMillis(caption.getFadeOutTime()));
        seo.setShowRect(rectF, rectF);
        List<VisualFilterConfig> list = caption.getFilterList();
        // Animation ranges are measured against this timeline length in milliseconds.
        int duration = seo.getTimelineEnd() - seo.getTimelineStart();
        if (list != null && list.size() > 0) {
            applyFlipAndFilters(caption.getFlipType(), list, seo, caption, duration);
        } else {
            applyFlipAndFilters(caption.getFlipType(), caption.getFilterList(), seo, caption, duration);
        }
        return seo;
    }

    /**
     * duration is in milliseconds and frame times are compared against it directly.
     */
    public static void addFrames(CaptionLiteObject caption, int duration, SEO seo) {
        List<IFrame> frameList = caption.getFrameList();
        List<TimeArray> times = caption.getTimeList();
        if (frameList != null && frameList.size() > 1 && times != null && times.size() >= 2) {
            // A sequence with time ranges is laid over the picture's whole time, a frame each
            // step, as findFrame picks them (a head once, a looped middle, a tail to the end).
            ArrayList<FrameInfo> frames = new ArrayList<>();
            for (IFrame frame : frameList) {
                frames.add(new FrameInfo(frame.getAtTime(), frame.getPath()));
            }
            // The step is the gap between the first two frames, at least 1 so the loop always
            // advances. For example, frames at 0 and 40 load one frame every 40 ms across
            // duration.
            int gap = Math.max(1, frames.get(1).time - frames.get(0).time);
            for (int pos = 0; pos < duration; pos += gap) {
                FrameInfo frame = TransitionUtils.findFrame(pos, frames, new ArrayList<>(times), false, duration);
                if (frame != null) {
                    seo.loadFromPath(pos, frame.path);
                }
            }
            seo.setDuration(duration);
            return;
        }
        // Without time ranges, each frame is loaded at its own time, skipping those at or past
        // duration. The SEO's length is the last frame time plus the last gap, or plus 20 when
        // there is one frame or the gap is not positive; frames at 0, 40 and 80 give 120.
        if (frameList != null && frameList.size() > 0) {
            for (int i = 0; i < frameList.size(); i++) {
                IFrame frame = frameList.get(i);
                if (frame.getAtTime() < duration) {
                    seo.loadFromPath(frame.getAtTime(), frame.getPath());
                }
            }
            int lastAtTime = 20;
            if (frameList.size() >= 2) {
                int value = frameList.get(frameList.size() - 1).getAtTime() - frameList.get(frameList.size() - 2).getAtTime();
                if (value > 0) {
                    lastAtTime = value;
                }
            }
            seo.setDuration(frameList.get(frameList.size() - 1).getAtTime() + lastAtTime);
        }

    }

    /**
     * Always returns a one-element list holding a fully filled SEO.
     */
    public static List<SEO> createSeoList(CaptionLiteObject caption, VirtualVideo.Size videoSize) {
        ArrayList<SEO> seoList = new ArrayList<SEO>();
        SEO seo = createSeo(caption);
        fillSeo(seo, caption, videoSize);
        seoList.add(seo);
        return seoList;
    }

    /**
     * Timing and filters are set before frames and placement. The first animation decides the
     * placement mode and the method returns right after, so the caption's own rectangle or corners
     * apply only when it has no animations.
     */
    public static void fillSeo(SEO seo, CaptionLiteObject caption,
                               VirtualVideo.Size videoSize) {
        int duration = toMillis(caption.getTimelineEnd() - caption.getTimelineStart());
        seo.setTimeline(toMillis(caption.getTimelineStart()), toMillis(caption.getTimelineEnd()));
        seo.setOffset(toMillis(caption.getFadeInTime()), toMillis(caption.getFadeOutTime()));
        applyFlipAndFilters(caption.getFlipType(), caption.getFilterList(), seo, caption, seo.getTimelineEnd() - seo.getTimelineStart());
        seo.setCentered(true);
        seo.setRecalculated(true);
        seo.setRotations(caption.getAngle(), caption.getAngle());
        addFrames(caption, duration, seo);
        List<AnimationObject> animations = caption.getAnimationList();
        if (animations != null) {
            int size = animations.size();
            if (size > 0) {
                AnimationObject animation = animations.get(0);
                // In rectangle mode, the caption's rectangle is the base and each animation
                // becomes a keyframe with its pixel rectangle and rotation.
                if (animation.isShowByRectF()) {
                    RectF rectF = scaleRect(caption.getShowRectF(), videoSize);
                    seo.setShowRect(rectF, rectF);
                    List<VisualM.KeyFrame> keyFrames = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        AnimationObject animationObject = animations.get(i);
                        // duration is in milliseconds, so getAtTime is converted before comparing;
                        // the keyframe itself is stored converted to milliseconds.
                        if (!(animationObject.getAtTime() < 0
                                || toMillis(animationObject.getAtTime()) > duration)) {
                            keyFrames.add(new VisualM.KeyFrame(toMillis(animationObject.getAtTime()),
                                    scaleRect(animationObject.getRectPosition(), videoSize),
                                    animationObject.getRotate()));
                        } else {
                            Log.e("SEOUtils",
                                    "createSubtitleEffectsByAnimationObject: please check CaptionLiteObject AnimationObject.setAtTime(float)！");
                            // The first out-of-range time ends the list, and the keyframes before
                            // it are kept.
                            break;
                        }
                    }
                    seo.setKeyFrames(keyFrames);
                    return;
                } else {
                    addAnimationSeos(seo, animations, videoSize, caption);
                    return;
                }
            }
        }


        if (caption.isShowByRectF()) {
            RectF rectF = scaleRect(caption.getShowRectF(), videoSize);
            seo.setShowRect(rectF, rectF);
        } else {
            PointF lt = scalePoint(caption.getLt(), videoSize);
            PointF rt = scalePoint(caption.getRt(), videoSize);
            PointF lb = scalePoint(caption.getLb(), videoSize);
            PointF rb = scalePoint(caption.getRb(), videoSize);
            // A quad is set only when all four corners are present; otherwise only a log entry is
            // written.
            if (lt != null && rt != null && lb != null && rb != null) {
                seo.setQuad(new PointQuad(lt, rt, lb, rb));
            } else {
                Log.e("SEOUtils",
                        "createSubtitleEffectsByAnimationObject:  lt:" + caption.getLt() + " rt:" + caption.getRt() +
                                " lb:" + caption.getLb() + "  rb:" + caption.getRb());
            }
        }
    }

    /**
     * The first animation sets the starting quad at its own time, with no time check. Later ones
     * are added only when their time in seconds is within the caption's timeline length; the
     * others are logged and skipped without stopping the loop.
     */
    private static void addAnimationSeos(SEO seo,
                                         List<AnimationObject> animations,
                                         VirtualVideo.Size videoSize,
                                         CaptionLiteObject caption) {
        int size = animations.size();
        AnimationObject animation = animations.get(0);
        PointF lt = scalePoint(animation.getLt(), videoSize);
        PointF rt = scalePoint(animation.getRt(), videoSize);
        PointF lb = scalePoint(animation.getLb(), videoSize);
        PointF rb = scalePoint(animation.getRb(), videoSize);
        PointQuad p_0 = new PointQuad(lt, rt, lb, rb);

        // The value is 100 minus alpha times 100, truncated: alpha 1 gives 0 and alpha 0.25 gives
        // 75.
        int alpha = (int) (100.0F - animation.getAlpha() * 100.0F);
        seo.setCentered(true);
        seo.setRecalculated(true);
        seo.setQuad(p_0, toMillis(animation.getAtTime()), alpha);
        float duration = caption.getTimelineEnd() - caption.getTimelineStart();
        for (int i = 1; i < size; i++) {
            AnimationObject animation1 = animations.get(i);
            lt = scalePoint(animation1.getLt(), videoSize);
            rt = scalePoint(animation1.getRt(), videoSize);
            lb = scalePoint(animation1.getLb(), videoSize);
            rb = scalePoint(animation1.getRb(), videoSize);
            PointQuad p_1 = new PointQuad(lt, rt, lb, rb);
            alpha = (int) (100.0F - animation1.getAlpha() * 100.0F);
            if (animation1.getAtTime() <= duration) {
                seo.setQuad(p_1, toMillis(animation1.getAtTime()), alpha);
            } else {
                Log.e("SEOUtils", "createSEO: time error： atTime:" + animation1.getAtTime() + " subline:" +duration);
            }
        }
    }

    /**
     * Multiplies a fractional rectangle into pixels on a copy, the same way
     * CaptionAnimationUtils.scaleRect does.
     */
    static RectF scaleRect(RectF relatedRect, VirtualVideo.Size size) {
        if (relatedRect != null) {
            RectF rectF = new RectF(relatedRect);
            rectF.left *= size.width;
            rectF.right *= size.width;
            rectF.top *= size.height;
            rectF.bottom *= size.height;
            return rectF;
        }
        return null;
    }

    /**
     * Returns null when either the point or the size is missing, which fillSeo checks before
     * building a quad.
     */
    static PointF scalePoint(PointF point, VirtualVideo.Size size) {
        if (point != null && size != null)
            return new PointF(point.x * size.width, point.y * size.height);
        return null;
    }

    /**
     * The flip is applied only when one is given. Filter configs are built in list order and the
     * in/out animation ranges are appended after them, so duration must be in milliseconds. A new
     * list is passed to setFilters on every call.
     */
    static void applyFlipAndFilters(FlipType flipType, List<VisualFilterConfig> filters, SEO seo, AnimationHost animationHost, int duration) {
        if (flipType != null) {
            VisualTransformUtils.applyFlip(seo, flipType);
        }
        List<VisualM.FilterParams> params = new ArrayList<>();
        if (filters != null && filters.size() > 0) {
            int size = filters.size();
            for (int i = 0; i < size; i++) {
                VisualFilterConfig filter = filters.get(i);
                params.add(filter.build());
            }
        }
        if (animationHost.hasSimpleAnimation())
            CaptionAnimationUtils.addSimpleAnimations(params, animationHost, duration);
        seo.setFilters(params);
    }

    /**
     * Truncates toward zero, so 1.2345 s gives 1234 ms.
     */
    private static int toMillis(float seconds) {
        return (int) (seconds * 1000f);
    }
}
