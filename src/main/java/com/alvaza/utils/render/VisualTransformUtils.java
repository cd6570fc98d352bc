/*
 * Applies per-media visual settings to a render node: flip codes, a mask or animation setup chosen
 * by node kind and media type, blend parameters and, when asked, a show rect, flip and rotation
 * pivot. applyFlip and matchesFlip share one mapping: horizontal 1, vertical 2, both 3, none 0.
 */
package com.alvaza.utils.render;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.common.AnimationHost;
import com.alvaza.utils.MiscUtils;

public class VisualTransformUtils {

    public static void applyFlip(VisualM image, MediaObject media) {
        applyFlip(image, media.getFlipType());
    }

    public static void applyFlip(VisualM image, FlipType type) {
        if (type == FlipType.FLIP_TYPE_HORIZONTAL)
            image.setFlip(1);
        else if (type == FlipType.FLIP_TYPE_VERTICAL)
            image.setFlip(2);
        else if (type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL)
            image.setFlip(3);
        else
            image.setFlip(0);
    }

    /**
     * Inverse of applyFlip: true only when value is the code applyFlip would set for flipType,
     * with null counting as none; any other value returns false.
     */
    public static boolean matchesFlip(int value, FlipType flipType) {
        boolean result = false;
        if (value == 1)
            result = flipType == FlipType.FLIP_TYPE_HORIZONTAL;
        else if (value == 2)
            result = flipType == FlipType.FLIP_TYPE_VERTICAL;
        else if (value == 3)
            result = flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        else if (value == 0)
            result = flipType == FlipType.FLIP_TYPE_NONE || flipType == null;
        return result;
    }

    /**
     * Groups get mask handling, media type 2 gets media animations, and anything else goes through
     * the AnimationHost path; a null visual does nothing. The show rect, flip and pivot step runs
     * only when maskTransform is true, and the rect and flip also need a non-empty dst.
     */
    public static void applyTransform(MediaObject host, int duration, VisualM visual, RectF dst, boolean maskTransform) {
        if (visual == null) {
            return;
        }
        if (visual instanceof MGroup) {

            CaptionAnimationUtils.applyMask(
                    host,
                    host.getMaskObject(),
                    host.getDuration(),
                    (MGroup) visual,
                    duration);
        } else if (host.getInternalObj().getMediaType() == 2) {
            CaptionAnimationUtils.applyMediaAnimations(
                    host,
                    visual,
                    duration
            );
        } else {
            CaptionAnimationUtils.applyAnimations(
                    (AnimationHost) host,
                    visual,
                    duration
            );
        }
        visual.setBlendParameters(host.getBlendParameters());
        if (maskTransform) {
            if (dst != null && !dst.isEmpty()) {
                // Non-video content that keeps its default animation gets a MOVE animation from
                // dst to dst scaled by 1.05 on each axis via zoomRectF; everything else gets a
                // static show rect.
                if (!(host.getBindedImageObject() instanceof VideoObject) && !host.isClearImageDefaultAnimation()) {
                    visual.setAnimationType(VisualM.AnimationType.MOVE);
                    visual.setShowRect(
                            dst,
                            MiscUtils.zoomRectF(dst, 1.05f, 1.05f)
                    );

                } else {
                    visual.setShowRect(dst);
                }
                applyFlip(visual, host);
            }
            // The pivot is set from the show angle even when dst is null or empty.
            visual.setPivotCenter(host.getShowAngle());
        }
    }
}
