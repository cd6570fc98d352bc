/*
 * Builds lists of time-ranged transform objects for a clip's mask and its in and out animations,
 * then hands them to the clip's visual object. Mask keyframes given in seconds become consecutive
 * millisecond segments that cover the clip up to its duration. When the mask comes from an
 * existing media file, it is instead applied to the image object bound to the clip. applyMask,
 * applyMaskWithAnimation and applyAnimations each collect a fresh list, fill it through some of
 * applyMaskState, addAnimations and MaskImageHelper, and pass it to the visual object in one call.
 */
package com.tradplus.ads;

import android.graphics.RectF;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class MaskAnimationUtils {

    /**
     * Turns a rectangle given in 0..1 fractions into size units, working on a copy so the argument
     * is untouched. For example, (0.1, 0.2, 0.5, 0.6) with size 1000 x 500 becomes (100, 100, 500,
     * 300). Null in gives null out.
     */
    public static RectF scaleRect(RectF rect, BaseVirtual.Size size) {
        if (rect != null) {
            rect = new RectF(rect);
            rect.left *= size.width;
            rect.right *= size.width;
            rect.top *= size.height;
            rect.bottom *= size.height;
            return rect;
        } else {
            return null;
        }
    }

    /**
     * Each keyframe that starts before the clip ends gives one segment running to the next
     * keyframe's time. The last keyframe runs to duration, ending at a keyframe built from the
     * mask's current state. Example: duration 3 s with keyframes at 0 s and 1 s gives segments
     * 0..1000 ms and 1000..3000 ms. With no keyframes, the whole mask is built as one transform.
     */
    private static List<VisualM.for_> buildMaskFrames(MaskObject maskObject, float duration) {
        List<VisualM.for_> list = new ArrayList<>();

        List<MaskObject.KeyFrame> frames = maskObject.getFrameList();
        if (frames != null && frames.size() > 0) {
            int durationMs = MiscUtils.s2ms(duration);
            for (int i = 0; i < frames.size(); i++) {
                MaskObject.KeyFrame frame = frames.get(i);
                int startTime = MiscUtils.s2ms(frame.getAtTime());
                // Keyframes at or after the clip end are skipped.
                if (startTime < durationMs) {
                    MaskObject.KeyFrame next;
                    if (i < frames.size() - 1) {
                        next = frames.get(i + 1);
                    } else {
                        next = new MaskObject.KeyFrame(duration);
                        next.setAngle(maskObject.getAngle())
                                .setCenter(maskObject.getCenter())
                                .setCornerRadius(maskObject.getCornerRadius())
                                .setDisf(maskObject.getDisf())
                                .setFeather(maskObject.getFeather())
                                .setInvert(maskObject.isInvert())
                                .setSize(maskObject.getSize());
                    }
                    VisualM.for_ tf = frame.build(next);
                    int endTime = (i == frames.size()-1) ? durationMs : MiscUtils.s2ms(next.getAtTime());
                    tf.b(startTime, endTime);
                    tf.g = maskObject.getMaskId();
                    list.add(tf);

                    // Stops once a segment reaches the clip end, so any later keyframes add
                    // nothing.
                    if (next.getAtTime() == duration) {
                        break;
                    }
                }
            }
        } else {
            list.add(maskObject.build());
        }
        return list;
    }

    public static void applyMask(MediaObject mediaObject, VisualM visualM, int durationMs) {
        ArrayList<VisualM.for_> transforms = new ArrayList<>();
        if (visualM instanceof ImageObject) {
            MaskImageHelper.addMediaTransforms(mediaObject, 1.0F, (ImageObject) visualM, transforms);
        }
        // Milliseconds are converted to seconds because applyMaskState and the keyframe code work
        // in seconds.
        applyMaskState(transforms, mediaObject.getMaskObject(), mediaObject, durationMs / 1000f, visualM);

        // With a null visual object the list is built but never applied, though applyMaskState may
        // already have changed the clip and its bound object.
        if (visualM != null) {
            visualM.a(transforms);
        }
    }

    /**
     * Unlike applyMask, this adds no media transforms and uses the given mask instead of the
     * clip's own. visualM must be non-null, since it is dereferenced without a check.
     */
    public static void applyMaskWithAnimation(MediaObject mediaObject, MaskObject maskObject, float duration, VisualM visualM, int durationMs) {
        ArrayList<VisualM.for_> transforms = new ArrayList<>();
        applyMaskState(transforms, maskObject, mediaObject, duration, visualM);
        addAnimations(transforms, mediaObject, durationMs, false);
        visualM.a(transforms, true);
    }

    /**
     * A null mask does nothing; otherwise one of three paths is taken. If the mask's media file
     * exists, blending is switched on and the file goes to the clip's bound image object, with a
     * fixed clip rectangle in legacy mode or with keyframe segments otherwise. If there is no file
     * and the mask id is not positive, a previously gray mask is cleared from the bound object. In
     * every other case blending is switched on, the bound object's file mask is cleared and the
     * keyframe segments go into the transform list.
     */
    private static void applyMaskState(List<VisualM.for_> transforms, MaskObject maskObject, MediaObject mediaObject, float duration, VisualM visualM) {
        if (maskObject != null) {
            String srcPath = maskObject.getMediaPath();
            if (MiscUtils.existsFile(EnhanceVideoEditor.g(), srcPath)) {
                mediaObject.setBlendEnabled(true);
                VisualM filterObj;
                filterObj = mediaObject.getBindedImageObject();
                if (null != filterObj) {
                    // The gray media flag records that the bound object now carries a file mask.
                    // The second branch checks this flag before clearing the mask.
                    maskObject.setGrayMedia(true);
                    filterObj.i(true);
                    if (maskObject.isLegacyMode()) {
                        filterObj.a(srcPath, 0, 0xFF, maskObject.getClipRectF());
                    } else {
                        filterObj.a(srcPath, maskObject.isRepeat(), buildMaskFrames(maskObject, duration));
                    }
                }
            } else if (maskObject.getMaskId() <= 0) {
                if (maskObject.isGrayMedia()) {
                    VisualM filterObj = mediaObject.getBindedImageObject();
                    if (null != filterObj) {
                        maskObject.setGrayMedia(false);
                        filterObj.a(null, 1, 0xFF, null);
                    }
                }
            } else {
                if (visualM != null) {
                    visualM.i(true);
                }
                mediaObject.setBlendEnabled(true);
                VisualM filterObj;
                filterObj = mediaObject.getBindedImageObject();
                if (null != filterObj) {
                    maskObject.setGrayMedia(false);
                    filterObj.a(null, 0, 0, null);
                }
                transforms.addAll(buildMaskFrames(maskObject, duration));
            }
        }
    }

    /**
     * Animation 1 of the element is the in animation and animation 2 the out animation. Both are
     * turned into millisecond segments measured against totalDuration.
     */
    public static void addAnimations(List<VisualM.for_> transforms, AnimatedElement<?> object, int totalDuration, boolean reverse) {
        // 1: in animation
        SimpleAnimation animation = object.getAnimation(1);
        if (animation != null && (animation.getDuration() >= 0 || animation.isKok())) {
            VisualM.for_ tf = new VisualM.for_();
            // An in animation with zero length, or one flagged by isKok, covers the whole element.
            // Otherwise it runs from its start to its end, converted from seconds.
            if (animation.isKok() || animation.getDuration() == 0) {
                tf.b(0, totalDuration);
            } else {
                tf.b(MiscUtils.s2ms(animation.getStart()), MiscUtils.s2ms(animation.getEnd()));
            }
            tf.g = animation.getAnimId();
            if (animation.isScreen()) {
                tf.a(2);
            }
            tf.c(MiscUtils.s2ms(animation.getCycleDuration()));
            if (reverse) {
                tf.a(4);
            } else {
                tf.a(1, 15);
            }
            transforms.add(tf);
        }
        // 2: out animation
        animation = object.getAnimation(2);
        // An out animation needs a positive length and always ends at totalDuration. With
        // totalDuration 5000 and a 1.5 s animation, it covers 3500..5000 ms.
        if (animation != null && animation.getDuration() > 0) {
            VisualM.for_ tf = new VisualM.for_();
            tf.c(MiscUtils.s2ms(animation.getCycleDuration()));
            tf.b(totalDuration - MiscUtils.s2ms(animation.getDuration()), totalDuration);
            tf.g = animation.getAnimId();
            if (animation.isScreen()) {
                tf.a(2);
            }
            if (reverse) {
                tf.a(4);
            } else {
                tf.a(1, 15);
            }
            transforms.add(tf);
        }
    }

    public static void applyAnimations(AnimatedElement<?> object, VisualM visualM,int durationMs) {
        ArrayList<VisualM.for_> transforms = new ArrayList<>();
        // Groups get only animation transforms. For a MediaObject, visualM must be an ImageObject
        // or null, since it is cast before the media transforms are added.
        if ((visualM instanceof MGroup)) {
            // do nothing
        } else if (object instanceof MediaObject) {
            MaskImageHelper.addMediaTransforms((MediaObject) object, 1.0F, (ImageObject) visualM, transforms);
        }
        addAnimations(transforms,object,durationMs,false);
        if (visualM != null) {
            visualM.a(transforms);
        }
    }
}
