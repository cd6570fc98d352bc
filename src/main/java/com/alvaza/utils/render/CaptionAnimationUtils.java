/*
 * Builds the list of filter parameters that a visual plays over time and hands it to the visual
 * with setFilters. The list can hold filters built from a media object, time-ranged mask segments,
 * and in/out animation ranges, all timed in milliseconds. applyAnimations and applyMask each pair
 * their own filters with addSimpleAnimations, while applyMediaAnimations adds mask filters only.
 * The mask code takes durations in seconds and converts them with MiscUtils.s2ms, whereas
 * addSimpleAnimations expects milliseconds. Each public call starts from a fresh list.
 */
package com.alvaza.utils.render;

import android.graphics.RectF;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.common.AnimationHost;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class CaptionAnimationUtils {

    /**
     * Filters from GroupLinker come first, then the in/out animation ranges. A group visual gets
     * only the animations, and with a null visual the list is built but never set.
     */
    public static void applyAnimations(AnimationHost object, VisualM visual, int duration) {
        ArrayList<VisualM.FilterParams> filterTypes = new ArrayList<>();
        if (!(visual instanceof MGroup)) {
            if (object instanceof MediaObject)
                GroupLinker.buildFilters((MediaObject) object, 1.0F, (ImageObject) visual, filterTypes);
        }

        // 动画
        addSimpleAnimations(filterTypes, object, duration);
        if (visual != null)
            visual.setFilters(filterTypes);
    }


    /**
     * duration arrives in milliseconds but goes to the mask code in seconds, so 4500 becomes 4.5F.
     * No in/out animations are added here.
     */
    public static void applyMediaAnimations(MediaObject mediaObject, VisualM visual, int duration) {
        ArrayList<VisualM.FilterParams> filterTypes = new ArrayList<>();
        if (visual instanceof ImageObject) {
            GroupLinker.buildFilters(mediaObject, 1.0F, (ImageObject) visual, filterTypes);
        }
        addMaskFilters(filterTypes, mediaObject.getMaskObject(), mediaObject, duration / 1000.0F, visual);

        if (visual != null)
            visual.setFilters(filterTypes);
    }


    /**
     * Host slot 1 is read as the in animation and slot 2 as the out one. Each is added only when
     * present with a positive length, and flag 2 marks screen animations. Ranges are in
     * milliseconds, so duration must be too.
     */
    public static void addSimpleAnimations(List<VisualM.FilterParams> filters, AnimationHost animationHost, int duration) {
        SimpleAnimation inAnimation = animationHost.getAnimation(1);
        if (inAnimation != null && inAnimation.getDuration() > 0) {
            VisualM.FilterParams filterParams = new VisualM.FilterParams();
            // The in animation covers the start, from 0 to its own length (or from its own start
            // time when it has one).
            int from = inAnimation.getStart() >= 0 ? MiscUtils.s2ms(inAnimation.getStart()) : 0;
            filterParams.setScale(from, from + MiscUtils.s2ms(inAnimation.getDuration()));
            filterParams.id = inAnimation.getAnimId();
            if (inAnimation.isScreen())
                filterParams.addFlags(2);
            filters.add(filterParams);
        }
        SimpleAnimation outAnimation = animationHost.getAnimation(2);
        if (outAnimation != null && outAnimation.getDuration() > 0) {
            VisualM.FilterParams filterParams = new VisualM.FilterParams();
            filterParams.setExtra(MiscUtils.s2ms(outAnimation.getDuration()));
            // The out animation ends at duration (or where its own start time puts its end), e.g.
            // duration 5000 with a 1s out gives the range 4000..5000; an out longer than duration
            // gives a negative start.
            int to = outAnimation.getStart() >= 0
                    ? MiscUtils.s2ms(outAnimation.getStart() + outAnimation.getDuration()) : duration;
            filterParams.setScale(to - MiscUtils.s2ms(outAnimation.getDuration()), to);
            filterParams.id = outAnimation.getAnimId();
            if (outAnimation.isScreen())
                filterParams.addFlags(2);
            filters.add(filterParams);
        }
    }


    /**
     * duration is the mask length in seconds and durationMs the animation length in milliseconds.
     * Mask segments are listed before the animations, and visual must not be null because
     * setFilters is called on it unchecked.
     */
    public static void applyMask(MediaObject captionLiteObject, MaskObject maskObject, float duration, VisualM visual, int durationMs) {
        ArrayList<VisualM.FilterParams> filterTypes = new ArrayList<>();
        addMaskFilters(filterTypes, maskObject, captionLiteObject, duration, visual);
        // 动画
        addSimpleAnimations(filterTypes, captionLiteObject, durationMs);
        visual.setFilters(filterTypes);
    }


    /**
     * Nothing is added when there is no mask or its id is not positive. With keyframes, each frame
     * that starts before the clip end becomes one segment interpolated toward the next frame in
     * list order. For the last frame, the target is a frame built at the clip end from the mask
     * object's own settings. For example, duration 3 with frames at 0 and 1.5 gives 0..1500 (frame
     * 0 to frame 1) and 1500..3000 (frame 1 to the built end frame). Without keyframes the mask
     * becomes one static filter.
     */
    private static void addMaskFilters(List<VisualM.FilterParams> filterParamsList, MaskObject maskObject, MediaObject captionLiteObject, float duration, VisualM visual) {
        if (maskObject != null && maskObject.getMaskId() > 0) {
            // Having a mask makes the visual centered and turns on blending for the media object,
            // even before any segment is built.
            visual.setCentered(true);
            captionLiteObject.setBlendEnabled(true);

            List<MaskObject.KeyFrame> maskFrames = maskObject.getFrameList();
            if (maskFrames != null && maskFrames.size() > 0) {
                int clipDuration = MiscUtils.s2ms(duration);
                for (int frameIndex = 0; frameIndex < maskFrames.size(); frameIndex++) {
                    MaskObject.KeyFrame maskFrame = maskFrames.get(frameIndex);
                    int startTime = MiscUtils.s2ms(maskFrame.getAtTime());
                    MaskObject.KeyFrame nextMaskFrame = null;
                    // Frames at or past the clip end produce no segment.
                    if (startTime < clipDuration) {
                        if (frameIndex < maskFrames.size() - 1) {
                            nextMaskFrame = maskFrames.get(frameIndex + 1);
                        } else {
                            nextMaskFrame = new MaskObject.KeyFrame(duration);
                            nextMaskFrame.setAngle(maskObject.getAngle()).setCenter(maskObject.getCenter()).setCornerRadius(maskObject.getCornerRadius())
                                    .setDisf(maskObject.getDisf()).setFeather(maskObject.getFeather()).setInvert(maskObject.isInvert())
                                    .setSize(maskObject.getSize());
                        }
                        VisualM.FilterParams param = maskFrame.build(nextMaskFrame);
                        // The last frame always runs to the clip end; every other frame ends where
                        // the next one starts.
                        int endTime = frameIndex == maskFrames.size() - 1 ? clipDuration : MiscUtils.s2ms(nextMaskFrame.getAtTime());

                        param.setScale(startTime, endTime);
                        param.id = maskObject.getMaskId();
                        filterParamsList.add(param);
                        // Once a segment's target frame sits exactly at the clip end, any later
                        // frames are ignored.
                        if (nextMaskFrame.getAtTime() == duration) {
                            break;
                        }
                    }

                }
            } else {
                filterParamsList.add(maskObject.build());
            }
        }
    }

    /**
     * Turns a rectangle given as fractions of the frame into pixels on a copy: x values are
     * multiplied by width and y values by height, so left 0.25 at width 1920 becomes 480. A null
     * rectangle gives null.
     */
    public static RectF scaleRect(RectF relatedRect, VirtualVideo.Size size) {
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

}
