/*
 * Re-applies a media object's mask, grouping and animation. A flipped media of type 1 that allows
 * a child group but has none gets a fresh child group holding the reset mask, nested in its group.
 * By media type, an animation is then built on the child group (types 0 and 1), or the transform
 * is applied to the mask itself (type 2). linkAnimation sets alpha or blending from the animation
 * result; after that the mask or the mask images are unlocked, and both groups are put in dark
 * mode.
 */
package com.alvaza.utils.render;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.render.model.AnimationResult;

import java.util.List;

public class MediaRefreshUtils {
    private static String TAG = "MediaRefreshUtils";

    /**
     * 刷新MediaObject
     *
     * @param mediaObject   MediaObject
     * @param maskPath      Mask进行刷新
     * @param maskImages    Mask列表数组
     */
    public static void refreshMedia(MediaObject mediaObject, ImageObject maskPath, List<ImageObject> maskImages) {
        // newGroup is the media's group and oldGroup its child group (the one the mask sits in).
        MGroup newGroup = mediaObject.getInternalObj().getGroup();
        MGroup oldGroup = mediaObject.getInternalObj().getChildGroup();
        MGroup childGroup = oldGroup;

        // A fresh child group is built only when none exists, the media allows one and is flipped.
        if ((childGroup == null) && mediaObject.isChildGroupEnabled()
                && (mediaObject.getFlipType() != FlipType.FLIP_TYPE_NONE)) {
            int model = mediaObject.getInternalObj().getMediaType();
            if (model == 1) {
                if (maskPath != null) {
                    // The mask leaves the media's group and is reset before it moves into the new
                    // child group: alphas are zeroed, the media's display rect is copied, the
                    // pivot center is set to 0 and filter 0 is removed. The group's dark mode is
                    // switched off here and back on at the end.
                    newGroup.removeChild(maskPath);
                    maskPath.setAlphas(0, 0, 0);
                    maskPath.setDisplayRect(mediaObject.getInternalObj()
                            .getDisplayRect());
                    maskPath.setPivotCenter(0);
                    maskPath.removeFilter(0);
                    newGroup.setDarkMode(false);
                }
                mediaObject.getInternalObj().setSelected(true);
                // The new child group holds the mask, is stored as the media's child group and is
                // nested in the media's group.
                childGroup = new MGroup();
                childGroup.addChild(maskPath);
                mediaObject.getInternalObj().setChildGroup(childGroup);
                newGroup.addChild(childGroup);
            } else {
                mediaObject.getInternalObj().getMediaType();
            }
        }

        Rect displayRect = mediaObject.getInternalObj().getDisplayRect();
        // displayRectF is computed only when a mask exists and stays null otherwise; the type 0
        // and 1 branches wrap it in a new RectF, so they rely on maskPath being set.
        RectF displayRectF = null;
        if (maskPath != null) {
            displayRectF = RectCalculator.calculate(
                    false,
                    mediaObject,
                    maskPath,
                    false,
                    mediaObject.getInternalObj().getSourceRect(),
                    displayRect);
        }
        // The media's length on the line (ms) is handed to the transform, as BuildHelper does.
        int startTime = mediaObject.getInternalObj().getVirtualDuration();

        // mAnimResult stays null unless a child group exists for type 0 or 1; linkAnimation then
        // blends the mask directly.
        AnimationResult mAnimResult = null;
        int model = mediaObject.getInternalObj().getMediaType();
        if (model == 1) {
            if (childGroup != null) {

                mAnimResult = MediaObjectBuilder.buildMediaAnimation(
                        mediaObject,
                        childGroup,
                        mediaObject.getBindedImageObject(),
                        mediaObject.getInternalObj().getSourceRect(),
                        mediaObject.getInternalObj().getDisplayRect());
                // The animated flag is stored before applyTransform because its last argument
                // reads it back: that argument is true only when no animation was built.
                mediaObject.getInternalObj().setAnimated(
                        mAnimResult.isAnimated());
                VisualTransformUtils.applyTransform(
                        mediaObject,
                        startTime,
                        childGroup,
                        new RectF(displayRectF), !mediaObject.getInternalObj().isAnimated()
                );
            }
        } else if (model == 0) {
            if (childGroup != null) {
                mAnimResult = MediaObjectBuilder.buildMediaAnimation(
                        mediaObject,
                        childGroup,
                        mediaObject.getBindedImageObject(),
                        mediaObject.getInternalObj().getSourceRect(),
                        mediaObject.getInternalObj().getDisplayRect());
                mediaObject.getInternalObj().setAnimated(
                        mAnimResult.isAnimated());
                VisualTransformUtils.applyTransform(
                        mediaObject,
                        startTime,
                        childGroup,
                        new RectF(displayRectF), !mediaObject.getInternalObj().isAnimated()
                );
            }
        } else if (model == 2) {
            // Type 2 builds no animation and transforms the mask itself, so linkAnimation receives
            // null.
            if (maskPath != null) {
                VisualTransformUtils.applyTransform(
                        mediaObject,
                        startTime,
                        maskPath,
                        new RectF(displayRectF), !mediaObject.getInternalObj().isAnimated()
                );
            }
        }

        linkAnimation(mAnimResult, mediaObject, childGroup, maskPath, maskImages);

        // Only one of the two is unlocked: the mask path when given, otherwise every image in the
        // mask list.
        if (maskPath != null) {
            maskPath.setLocked(false);
        } else {
            if (maskImages != null) {
                for (ImageObject image : maskImages) {
                    image.setLocked(false);
                }
            }
        }
        if (childGroup != null) {
            childGroup.setDarkMode(true);
        }
        if (newGroup != null) {
            newGroup.setDarkMode(true);
        }
    }

    /**
     * There are three cases. An animated result sets full alpha on the mask (or on every mask
     * image) and on the child group. A result without animation blends the media onto the child
     * group. No result blends the media onto the mask or onto each mask image.
     */
    private static void linkAnimation(AnimationResult mAnimResult,
                                      MediaObject mediaObject, MGroup childGroup, ImageObject maskPath,
                                      List<ImageObject> maskImages) {
        if (null != mAnimResult) {
            if (mAnimResult.isAnimated()) {
                if (maskPath != null) {
                    GroupLinker.applyAlpha(maskPath, 1.0f);
                } else {
                    if (maskImages != null) {
                        for (ImageObject image : maskImages) {
                            GroupLinker.applyAlpha(image, 1.0f);
                        }
                    }
                }
                if (childGroup != null) {
                    GroupLinker.applyAlpha(childGroup, 1.0f);
                }
            } else {
                if (childGroup != null) {
                    GroupLinker.applyBlendToGroup(mediaObject, childGroup);
                }
            }
        } else {
            if (maskPath != null) {
                GroupLinker.applyBlend(mediaObject, maskPath);
            } else {
                if (maskImages != null) {
                    for (ImageObject image : maskImages) {
                        GroupLinker.applyBlend(mediaObject, image);
                    }
                }
            }
        }
    }
}
