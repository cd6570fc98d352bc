/*
 * Lays out a media object against the group or image it is bound to, then sets flags on the image,
 * any listed images and both groups of the media's internal object. The bind mode read from that
 * object chooses the path: modes 0 and 1 run TransformCalculator and pass its bounds to
 * FlipAngleUtil, while mode 2 uses bounds from MediaRectLayoutHelper directly. bindMedia and
 * bindMediaWithFlag also sync the group and media, then scale or fit images through
 * applyBindResult. updateBinding recomputes layout only, and syncTimeline binds the image and, in
 * mode 1, copies timeline times to the main group.
 */
package com.tradplus.ads;

import android.graphics.Rect;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

import java.util.Iterator;
import java.util.List;

public class TimelineBindHelper {
    /**
     * Mode 1 lays out the passed imageObject. Mode 0 lays out the media's bound image, but it
     * still enters its image branch only when the passed imageObject is non-null. A group takes
     * priority over an image in both modes. layoutResult stays null in mode 2 or any other mode,
     * which sends applyBindResult down its fit-image path.
     */
    public static void bindMedia(MediaObject mediaObject, ImageObject imageObject, List<ImageObject> list) {
        BoundsResult bounds;
        MGroup mainGroup = mediaObject.getInternalObj().w();
        MGroup bindGroup = mediaObject.getInternalObj().p();
        Rect rect = mediaObject.getInternalObj().x();
        LayoutResult layoutResult = null;
        // Bounds are computed only when an image is given, and only the mode-2 branch uses them.
        if (imageObject != null) {
            bounds = MediaRectLayoutHelper.computeBounds(false, mediaObject, imageObject, mediaObject.getInternalObj().B(), rect, mediaObject.getInternalObj().v());
        } else {
            bounds = null;
        }
        int angle = mediaObject.getInternalObj().s();
        int bindMode = mediaObject.getInternalObj().u();
        if (bindMode == 1) {
            if (bindGroup != null) {
                layoutResult = TransformCalculator.layoutGroup(mediaObject, bindGroup, imageObject, mediaObject.getInternalObj().x(), mediaObject.getInternalObj().v());
                mediaObject.getInternalObj().c(layoutResult.isFitted());
                // For a group the last argument is the negation of C(), while the mode-1 image
                // branch passes true regardless.
                FlipAngleUtil.apply(mediaObject, angle, bindGroup, layoutResult.getBounds(), !mediaObject.getInternalObj().C());
            } else if (imageObject != null) {
                layoutResult = TransformCalculator.layoutImage(mediaObject, imageObject, mediaObject.getInternalObj().x(), mediaObject.getInternalObj().v());
                mediaObject.getInternalObj().c(layoutResult.isFitted());
                FlipAngleUtil.apply(mediaObject, angle, imageObject, layoutResult.getBounds(), true);
            }
        } else if (bindMode == 0) {
            if (bindGroup != null) {
                layoutResult = TransformCalculator.layoutGroup(mediaObject, bindGroup, mediaObject.getBindedImageObject(), mediaObject.getInternalObj().x(), mediaObject.getInternalObj().v());
                mediaObject.getInternalObj().c(layoutResult.isFitted());
                FlipAngleUtil.apply(mediaObject, angle, bindGroup, layoutResult.getBounds(), !mediaObject.getInternalObj().C());
            } else if (imageObject != null) {
                layoutResult = TransformCalculator.layoutImage(mediaObject, mediaObject.getBindedImageObject(), mediaObject.getInternalObj().x(), mediaObject.getInternalObj().v());
                mediaObject.getInternalObj().c(layoutResult.isFitted());
                FlipAngleUtil.apply(mediaObject, angle, mediaObject.getBindedImageObject(), layoutResult.getBounds(), !mediaObject.getInternalObj().C());
            }
        } else if (bindMode == 2 && imageObject != null) {
            FlipAngleUtil.apply(mediaObject, angle, imageObject, bounds, !mediaObject.getInternalObj().C());
        }
        // Both syncs run on every path, even when no layout ran and bindGroup is null.
        TimelineSync.syncGroup(bindGroup, mediaObject);
        TimelineSync.syncMedia(bindGroup, mediaObject);
        applyBindResult(layoutResult, mediaObject, bindGroup, imageObject, list);
        // In mode 2 with a bound group but no main group, b(true) goes to the image. With both
        // groups present it gets false, and in modes 0 and 1 it always gets false. With no image,
        // every listed image gets false instead.
        if (imageObject != null) {
            if (bindMode == 2) {
                imageObject.b(bindGroup == null || mainGroup == null);
            } else {
                imageObject.b(false);
            }
        } else if (list != null) {
            Iterator<ImageObject> it = list.iterator();
            while (it.hasNext()) {
                it.next().b(false);
            }
        }
        // Both groups end with b(true) here, whereas bindMediaWithFlag passes its enable argument.
        if (bindGroup != null) {
            bindGroup.b(true);
        }
        if (mainGroup != null) {
            mainGroup.b(true);
        }
    }

    /**
     * Differs from bindMedia in three ways. Modes 0 and 1 both lay out the media's bound image and
     * test that image, not the passed one, for null. Mode 0 passes true as the last FlipAngleUtil
     * argument for groups and images alike. The two groups receive enable at the end instead of
     * true. bounds and the mode-2 path still use the passed imageObject.
     */
    public static void bindMediaWithFlag(MediaObject mediaObject, ImageObject imageObject, List<ImageObject> list, boolean enable) {
        BoundsResult bounds;
        MGroup mainGroup = mediaObject.getInternalObj().w();
        MGroup bindGroup = mediaObject.getInternalObj().p();
        Rect rect = mediaObject.getInternalObj().x();
        LayoutResult layoutResult = null;
        if (imageObject != null) {
            bounds = MediaRectLayoutHelper.computeBounds(false, mediaObject, imageObject, mediaObject.getInternalObj().B(), rect, mediaObject.getInternalObj().v());
        } else {
            bounds = null;
        }
        int angle = mediaObject.getInternalObj().s();
        int bindMode = mediaObject.getInternalObj().u();
        if (bindMode == 1) {
            ImageObject bindedImageObject = mediaObject.getBindedImageObject();
            if (bindGroup != null) {
                layoutResult = TransformCalculator.layoutGroup(mediaObject, bindGroup, bindedImageObject, mediaObject.getInternalObj().x(), mediaObject.getInternalObj().v());
                mediaObject.getInternalObj().c(layoutResult.isFitted());
                FlipAngleUtil.apply(mediaObject, angle, bindGroup, layoutResult.getBounds(), !mediaObject.getInternalObj().C());
            } else if (bindedImageObject != null) {
                layoutResult = TransformCalculator.layoutImage(mediaObject, bindedImageObject, mediaObject.getInternalObj().x(), mediaObject.getInternalObj().v());
                mediaObject.getInternalObj().c(layoutResult.isFitted());
                FlipAngleUtil.apply(mediaObject, angle, bindedImageObject, layoutResult.getBounds(), true);
            }
        } else if (bindMode == 0) {
            ImageObject bindedImageObject2 = mediaObject.getBindedImageObject();
            if (bindGroup != null) {
                layoutResult = TransformCalculator.layoutGroup(mediaObject, bindGroup, bindedImageObject2, mediaObject.getInternalObj().x(), mediaObject.getInternalObj().v());
                mediaObject.getInternalObj().c(layoutResult.isFitted());
                FlipAngleUtil.apply(mediaObject, angle, bindGroup, layoutResult.getBounds(), true);
            } else if (bindedImageObject2 != null) {
                layoutResult = TransformCalculator.layoutImage(mediaObject, bindedImageObject2, mediaObject.getInternalObj().x(), mediaObject.getInternalObj().v());
                mediaObject.getInternalObj().c(layoutResult.isFitted());
                FlipAngleUtil.apply(mediaObject, angle, bindedImageObject2, layoutResult.getBounds(), true);
            }
        } else if (bindMode == 2 && imageObject != null) {
            FlipAngleUtil.apply(mediaObject, angle, imageObject, bounds, !mediaObject.getInternalObj().C());
        }
        TimelineSync.syncGroup(bindGroup, mediaObject);
        TimelineSync.syncMedia(bindGroup, mediaObject);
        applyBindResult(layoutResult, mediaObject, bindGroup, imageObject, list);
        if (imageObject != null) {
            if (bindMode == 2) {
                imageObject.b(bindGroup == null || mainGroup == null);
            } else {
                imageObject.b(false);
            }
        } else if (list != null) {
            Iterator<ImageObject> it = list.iterator();
            while (it.hasNext()) {
                it.next().b(false);
            }
        }
        if (bindGroup != null) {
            bindGroup.b(enable);
        }
        if (mainGroup != null) {
            mainGroup.b(enable);
        }
    }

    /**
     * Has three outcomes. A fitted layout resets scale to 1.0 on the image (or on each listed
     * image when none is given) and on the group. A non-fitted layout only fits the group, leaving
     * images untouched. No layout (mode 2 or an unknown mode) fits the image, or each listed
     * image, to the media. With no image, list or group nothing happens.
     */
    private static void applyBindResult(LayoutResult layoutResult, MediaObject mediaObject, MGroup mGroup, ImageObject imageObject, List<ImageObject> list) {
        if (layoutResult != null) {
            if (layoutResult.isFitted()) {
                if (imageObject != null) {
                    MaskImageHelper.setScale(imageObject, 1.0f);
                } else if (list != null) {
                    Iterator<ImageObject> it = list.iterator();
                    while (it.hasNext()) {
                        MaskImageHelper.setScale(it.next(), 1.0f);
                    }
                }
                if (mGroup != null) {
                    MaskImageHelper.setScale(mGroup, 1.0f);
                    return;
                }
                return;
            }
            if (mGroup != null) {
                MaskImageHelper.fitGroup(mediaObject, mGroup);
                return;
            }
            return;
        }
        if (imageObject != null) {
            MaskImageHelper.fitImage(mediaObject, imageObject);
            return;
        }
        if (list != null) {
            Iterator<ImageObject> it2 = list.iterator();
            while (it2.hasNext()) {
                MaskImageHelper.fitImage(mediaObject, it2.next());
            }
        }
    }

    /**
     * A lighter pass than bindMedia: it recomputes layout through TransformCalculator.layout with
     * the group or the image as target and calls FlipAngleUtil.update rather than apply. It skips
     * syncing and applyBindResult entirely.
     */
    public static void updateBinding(MediaObject mediaObject, ImageObject imageObject, List<ImageObject> list) {
        BoundsResult bounds;
        MGroup mainGroup = mediaObject.getInternalObj().w();
        MGroup bindGroup = mediaObject.getInternalObj().p();
        Rect rect = mediaObject.getInternalObj().x();
        if (imageObject != null) {
            bounds = MediaRectLayoutHelper.computeBounds(false, mediaObject, imageObject, mediaObject.getInternalObj().B(), rect, mediaObject.getInternalObj().v());
        } else {
            bounds = null;
        }
        int bindMode = mediaObject.getInternalObj().u();
        if (bindMode == 1) {
            if (bindGroup != null) {
                // The group update is skipped when C() is true, whereas the image branch below
                // always updates; in mode 2 the update also requires C() to be false.
                LayoutResult layoutResult = TransformCalculator.layout(false, mediaObject, imageObject, mediaObject.getInternalObj().x(), mediaObject.getInternalObj().v(), bindGroup);
                mediaObject.getInternalObj().c(layoutResult.isFitted());
                if (!mediaObject.getInternalObj().C()) {
                    FlipAngleUtil.update(mediaObject, bindGroup, layoutResult.getBounds());
                }
            } else if (imageObject != null) {
                LayoutResult layoutResult2 = TransformCalculator.layout(false, mediaObject, imageObject, mediaObject.getInternalObj().x(), mediaObject.getInternalObj().v(), imageObject);
                mediaObject.getInternalObj().c(layoutResult2.isFitted());
                FlipAngleUtil.update(mediaObject, imageObject, layoutResult2.getBounds());
            }
        } else if (bindMode == 0) {
            if (bindGroup != null) {
                LayoutResult layoutResult3 = TransformCalculator.layout(false, mediaObject, imageObject, mediaObject.getInternalObj().x(), mediaObject.getInternalObj().v(), bindGroup);
                mediaObject.getInternalObj().c(layoutResult3.isFitted());
                if (!mediaObject.getInternalObj().C()) {
                    FlipAngleUtil.update(mediaObject, bindGroup, layoutResult3.getBounds());
                }
            } else if (imageObject != null) {
                LayoutResult layoutResult4 = TransformCalculator.layout(false, mediaObject, imageObject, mediaObject.getInternalObj().x(), mediaObject.getInternalObj().v(), imageObject);
                mediaObject.getInternalObj().c(layoutResult4.isFitted());
                FlipAngleUtil.update(mediaObject, imageObject, layoutResult4.getBounds());
            }
        } else if (bindMode == 2 && imageObject != null && !mediaObject.getInternalObj().C()) {
            FlipAngleUtil.update(mediaObject, imageObject, bounds);
        }
        // Same flag rule as bindMedia: the image gets true only in mode 2 when either group is
        // missing.
        boolean enable = false;
        if (imageObject != null) {
            if (bindMode == 2) {
                if (bindGroup == null || mainGroup == null) {
                    enable = true;
                }
                imageObject.b(enable);
            } else {
                imageObject.b(false);
            }
        } else if (list != null) {
            Iterator<ImageObject> it = list.iterator();
            while (it.hasNext()) {
                it.next().b(false);
            }
        }
        if (bindGroup != null) {
            bindGroup.b(true);
        }
        if (mainGroup != null) {
            mainGroup.b(true);
        }
    }

    /**
     * Only mode 1 does binding work here; the flag updates after it run for every mode.
     */
    public static void syncTimeline(MediaObject mediaObject, ImageObject imageObject, List<ImageObject> list) {
        MGroup mainGroup = mediaObject.getInternalObj().w();
        MGroup bindGroup = mediaObject.getInternalObj().p();
        int bindMode = mediaObject.getInternalObj().u();
        if (bindMode == 1) {
            TransformCalculator.bindImage(mediaObject, imageObject);
            // Times are copied only when a main group exists and m() returns null. The internal
            // object receives the raw timeline values, while the main group receives them
            // converted through MiscUtils.s2ms.
            if (mainGroup != null && mediaObject.getInternalObj().m() == null) {
                int fromMs = MiscUtils.s2ms(mediaObject.getTimelineFrom());
                int toMs = MiscUtils.s2ms(mediaObject.getTimelineTo());
                mediaObject.getInternalObj().a(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
                mainGroup.c(fromMs, toMs);
            }
        }
        boolean enable = false;
        if (imageObject != null) {
            if (bindMode == 2) {
                if (bindGroup == null || mainGroup == null) {
                    enable = true;
                }
                imageObject.b(enable);
            } else {
                imageObject.b(false);
            }
        } else if (list != null) {
            Iterator<ImageObject> it = list.iterator();
            while (it.hasNext()) {
                it.next().b(false);
            }
        }
        if (bindGroup != null) {
            bindGroup.b(true);
        }
        if (mainGroup != null) {
            mainGroup.b(true);
        }
    }
}
