/*
 * Works out where a media object is drawn inside the display rect rect0 and which part of its
 * source is shown. For objects placed by a show rect, it combines the stored normalized rect, any
 * user clip, the aspect-ratio fit mode and rotation into an absolute rect in rect0's coordinates,
 * then recomputes the source clip to match. Other objects take the bounding box of their four show
 * points. The results go into imageObject (show rect from dstRect, display rect from the clip,
 * rotation). Unless changeUserRect is set, the rect normalized by rect0's size is also stored back
 * on the media object's internal object.
 */
package com.alvaza.utils.render;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.ExtMediaObject;
import com.alvaza.utils.MiscUtils;

// Computes the shown rect of a media object inside rect0 and updates the image object's rects.
public class RectCalculator {

    /**
     * modifyUserRectF starts as all of rect0 and is narrowed by the branches below. clipRect
     * starts as the user clip or the whole source, and is replaced for the two keep-aspect modes
     * when there is no user clip.
     */
    public static  RectF calculate(boolean changeUserRect, MediaObject mediaObject, ImageObject imageObject,
                                          boolean loadedNoExtThumb, Rect rect0, Rect dstRect) {
        // Set to 1 when a non-empty user clip rect exists; it selects whether the fit is driven by
        // the clip's ratio or by rect0.
        int clipApplied = 0;
        int displayWidth = rect0.width();
        int displayHeight = rect0.height();

        RectF modifyUserRectF = new RectF(rect0);

        RectF clipRectF = mediaObject.getClipRectF();
        Rect clipRect;
        if (clipRectF != null && !clipRectF.isEmpty()) {
            clipRect = MediaLayoutUtils.toRect(clipRectF);
            clipApplied = 1;
        } else {
            clipRect = new Rect(0, 0, mediaObject.getWidth(), mediaObject.getHeight());
        }

        AspectRatioFitMode aspectRatioFitMode = mediaObject.getAspectRatioFitMode();
        if (mediaObject.isShowByRectF()) {
            RectF tmpRealShowRectF = new RectF(mediaObject.getShowRectF());
            boolean transFormSuccess = false;
            if (clipApplied != 0) {
                RectF transFormRectF = new RectF();
                // Adding 0.0f forces float division, e.g. a 300x200 clip gives 1.5 instead of 1.
                float maskClipRatio = clipRect.width() / (clipRect.height() + 0.0f);
                if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    // The stored rect is used as it stands unless it is empty or exactly 1x1 in
                    // size; in those cases a rect is fitted from the clip ratio instead.
                    if (!tmpRealShowRectF.isEmpty()
                            && (tmpRealShowRectF.width() != tmpRealShowRectF.height() || tmpRealShowRectF
                            .height() != 1.0f)) {
                        GroupLinker.toAbsoluteRect(tmpRealShowRectF, new Rect(
                                (int) modifyUserRectF.left,
                                (int) modifyUserRectF.top,
                                (int) modifyUserRectF.right,
                                (int) modifyUserRectF.bottom));
                        modifyUserRectF.set(tmpRealShowRectF);
                    } else {
                        // The helper's rect is treated as relative to the display area and is
                        // shifted by rect0's left and top.
                        MiscUtils.fixShowRectByExpanding(maskClipRatio, displayWidth, displayHeight,
                                transFormRectF);
                        modifyUserRectF.set(modifyUserRectF.left + transFormRectF.left, modifyUserRectF.top
                                + transFormRectF.top, modifyUserRectF.left + transFormRectF.right, modifyUserRectF.top
                                + transFormRectF.bottom);
                    }
                } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    if (!tmpRealShowRectF.isEmpty()
                            && (tmpRealShowRectF.width() != tmpRealShowRectF.height() || tmpRealShowRectF
                            .height() != 1.0f)) {
                        GroupLinker.toAbsoluteRect(tmpRealShowRectF, new Rect(
                                (int) modifyUserRectF.left,
                                (int) modifyUserRectF.top,
                                (int) modifyUserRectF.right,
                                (int) modifyUserRectF.bottom));
                        modifyUserRectF.set(tmpRealShowRectF);
                    } else {
                        Rect tmpRect = new Rect();
                        MiscUtils.fixShowRect(maskClipRatio, displayWidth, displayHeight, tmpRect);
                        // Compares rect0's height with tmpRect's width and rect0's width with
                        // tmpRect's height, i.e. the fit of the rect turned by 90 degrees. The
                        // smaller factor keeps it inside rect0, and it is applied only when
                        // checkIsLandRotate is true.
                        float zoomPercent = Math.min(rect0.height() / (float) tmpRect.width(), rect0.width() / (float) tmpRect.height());
                        RectF tmpShowRectF = new RectF(tmpRect);

                        RectF zoomShowRectF = tmpShowRectF;
                        if (mediaObject.checkIsLandRotate()) {
                            zoomShowRectF = MiscUtils.zoomRectF(tmpShowRectF, zoomPercent, zoomPercent);
                        }
                        transFormRectF.set(zoomShowRectF);
                        modifyUserRectF.set(modifyUserRectF.left + transFormRectF.left, modifyUserRectF.top
                                + transFormRectF.top, modifyUserRectF.left + transFormRectF.right, modifyUserRectF.top
                                + transFormRectF.bottom);
                    }

                } else {
                    // The helper's rect is in fractions and is scaled by the display size: (0.1,
                    // 0, 0.9, 1) in a 1000x500 area becomes (100, 0, 900, 500) before the rect0
                    // offset.
                    MiscUtils.fixShowRectF(maskClipRatio, displayWidth, displayHeight, transFormRectF);
                    transFormRectF.set(transFormRectF.left * displayWidth, transFormRectF.top * displayHeight,
                            transFormRectF.right * displayWidth, transFormRectF.bottom * displayHeight);
                    modifyUserRectF.set(modifyUserRectF.left + transFormRectF.left, modifyUserRectF.top
                            + transFormRectF.top, modifyUserRectF.left + transFormRectF.right, modifyUserRectF.top
                            + transFormRectF.bottom);
                }

            } else {

                // Without a user clip the reference ratio is rect0's own.
                float mMediaRatio = rect0.width() / (rect0.height() + 0.0f);
                if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    if (tmpRealShowRectF.isEmpty()) {
                        tmpRealShowRectF = new RectF(0, 0, 1.0f, 1.0f);
                    }
                    float isLandRotateRatio = rect0.width() / (rect0.height() + 0.0f);
                    // With no show angle, the ratio is inverted for sources rotated by 90 or 270,
                    // e.g. 1.78 becomes 0.56. The built rect is kept in fractions of rect0 for the
                    // shared absolutising step further down.
                    if (mediaObject.getShowAngle() == 0) {
                        if (mediaObject.checkIsLandRotate() || mediaObject.getAngle() == 90
                                || mediaObject.getAngle() == 270) {
                            isLandRotateRatio = 1f / isLandRotateRatio;
                        }
                        Rect resultRect0 = GroupLinker.buildRect(isLandRotateRatio, rect0);
                        RectF resultRectF = new RectF(resultRect0);
                        tmpRealShowRectF.set(resultRectF.left / rect0.width(), resultRectF.top / rect0.height(),
                                resultRectF.right / rect0.width(), resultRectF.bottom / rect0.height());
                    } else if (mediaObject.getShowAngle() == 90 || mediaObject.getShowAngle() == 270) {
                        // A quarter-turn show angle swaps width and height, so the larger of the
                        // two crossed factors scales the rect until, once turned, it covers rect0.
                        // transFormSuccess marks the result as already absolute.
                        Rect resultRect0 = GroupLinker.buildRect(isLandRotateRatio, rect0);
                        modifyUserRectF.set(new RectF(resultRect0));
                        float transFormRatio = Math.max(rect0.height() / modifyUserRectF.width(), rect0.width()
                                / modifyUserRectF.height());
                        modifyUserRectF = MiscUtils.zoomRectF(modifyUserRectF, transFormRatio, transFormRatio);
                        transFormSuccess = true;
                    } else {
                        Rect resultRect0 = GroupLinker.buildRect(isLandRotateRatio, rect0);
                        RectF resultRectF = new RectF(resultRect0);
                        tmpRealShowRectF.set(resultRectF.left / rect0.width(), resultRectF.top / rect0.height(),
                                resultRectF.right / rect0.width(), resultRectF.bottom / rect0.height());
                        // Other show angles are made absolute right here and flagged so the later
                        // step does not convert them twice.
                        GroupLinker.toAbsoluteRect(tmpRealShowRectF, rect0);
                        modifyUserRectF.set(tmpRealShowRectF);
                        transFormSuccess = true;

                    }
                } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO && loadedNoExtThumb) {
                    // Filling an empty rect with the unit rect here also makes the next
                    // KEEP_ASPECTRATIO block skip, because that block runs only for an empty rect.
                    if (tmpRealShowRectF.isEmpty()) {
                        tmpRealShowRectF = new RectF(0, 0, 1.0f, 1.0f);
                    }
                }
                if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO && tmpRealShowRectF.isEmpty()) {
                    // In this mode the ratio comes from the object's show aspect, not from rect0.
                    float isLandRotateRatio = mediaObject.getShowAsp();
                    if (mediaObject.getShowAngle() == 0) {
                        if (mediaObject.checkIsLandRotate() || mediaObject.getAngle() == 90
                                || mediaObject.getAngle() == 270) {
                            isLandRotateRatio = 1f / isLandRotateRatio;
                        }
                        // Ratios within 3/128 of rect0's are snapped to it. A show aspect of 1.77
                        // against a rect0 ratio of 1.7778 differs by 0.0078, so rect0's exact
                        // ratio is used.
                        if (approxEqual(isLandRotateRatio, mMediaRatio)) {
                            isLandRotateRatio = mMediaRatio;
                        }
                        Rect resultRect0 = GroupLinker.buildRect(isLandRotateRatio, rect0);
                        RectF resultRectF = new RectF(resultRect0);
                        tmpRealShowRectF.set(resultRectF.left / rect0.width(), resultRectF.top / rect0.height(),
                                resultRectF.right / rect0.width(), resultRectF.bottom / rect0.height());
                    } else if (mediaObject.getShowAngle() == 90 || mediaObject.getShowAngle() == 270) {
                        Rect tempRect0 = new Rect(rect0);
                        // Built from the source aspect and scaled with min instead of max, so the
                        // turned rect fits inside rect0 instead of covering it as in the expanding
                        // mode.
                        Rect resultRect0 = GroupLinker.buildRect(mediaObject.getSrcAsp(), tempRect0);
                        modifyUserRectF.set(new RectF(resultRect0));
                        float transFormRatio = Math.min(rect0.height() / modifyUserRectF.width(), rect0.width()
                                / modifyUserRectF.height());
                        modifyUserRectF = MiscUtils.zoomRectF(modifyUserRectF, transFormRatio, transFormRatio);
                        transFormSuccess = true;
                    } else {
                        Rect resultRect0 = GroupLinker.buildRect(isLandRotateRatio, rect0);
                        RectF resultRectF = new RectF(resultRect0);
                        tmpRealShowRectF.set(resultRectF.left / rect0.width(), resultRectF.top / rect0.height(),
                                resultRectF.right / rect0.width(), resultRectF.bottom / rect0.height());
                        GroupLinker.toAbsoluteRect(tmpRealShowRectF, rect0);
                        modifyUserRectF.set(tmpRealShowRectF);
                        transFormSuccess = true;
                    }
                }

                // Normalized rects not yet converted by a branch above are put into rect0
                // coordinates here.
                if (!tmpRealShowRectF.isEmpty() && !transFormSuccess) {
                    GroupLinker.toAbsoluteRect(tmpRealShowRectF, rect0);
                    modifyUserRectF.set(tmpRealShowRectF);
                }
                // The source clip is recomputed from the final rect's ratio so the shown part of
                // the source has the same shape. Width and height are swapped for sources rotated
                // by 90 or 270.
                if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    clipRect = new Rect();
                    float maskClipRatio = modifyUserRectF.width() / (modifyUserRectF.height() + 0.0f);
                    int width = mediaObject.getWidth();
                    int height = mediaObject.getHeight();
                    if (mediaObject.getAngle() == 90 || mediaObject.getAngle() == 270) {
                        MiscUtils.fixClipRect(maskClipRatio, height, width, clipRect);

                    } else {
                        MiscUtils.fixClipRect(maskClipRatio, width, height, clipRect);
                    }
                } else if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    clipRect = new Rect();
                    float maskClipRatio = modifyUserRectF.width() / (modifyUserRectF.height() + 0.0f);
                    int width = mediaObject.getWidth();
                    int height = mediaObject.getHeight();
                    // With a show angle the whole source is used. At 0 or 180 degrees, an exact
                    // ratio match also keeps the whole source, and any other ratio is cropped by
                    // fixClipRect.
                    if (mediaObject.getShowAngle() != 0) {
                        clipRect = new Rect(0, 0, width, height);
                    } else if (mediaObject.getAngle() % 180 == 0) {
                        if (maskClipRatio == mMediaRatio) {
                            clipRect.set(0, 0, width, height);
                        } else {
                            MiscUtils.fixClipRect(maskClipRatio, width, height, clipRect);
                        }
                    } else {
                        MiscUtils.fixClipRect(maskClipRatio, height, width, clipRect);
                    }
                }
            }
        } else {
            // The four show points are made absolute in rect0, and the result is their
            // axis-aligned bounding box, so a rotated quad yields the rect enclosing it.
            PointF srcHitPoint1 = new PointF();
            PointF srcHitPoint2 = new PointF();
            PointF srcHitPoint3 = new PointF();
            PointF srcHitPoint4 = new PointF();
            mediaObject.getShowPointFs(srcHitPoint1, srcHitPoint2, srcHitPoint3, srcHitPoint4);
            PointF dstHitPoint1 = GroupLinker.toAbsolutePoint(srcHitPoint1, rect0);
            PointF dstHitPoint2 = GroupLinker.toAbsolutePoint(srcHitPoint2, rect0);
            PointF dstHitPoint3 = GroupLinker.toAbsolutePoint(srcHitPoint3, rect0);
            PointF dstHitPoint4 = GroupLinker.toAbsolutePoint(srcHitPoint4, rect0);
            float leftX = Math.min(Math.min(dstHitPoint1.x, dstHitPoint2.x),
                    Math.min(dstHitPoint3.x, dstHitPoint4.x));
            float rightX = Math.max(Math.max(dstHitPoint1.x, dstHitPoint2.x),
                    Math.max(dstHitPoint3.x, dstHitPoint4.x));
            float topY = Math.min(Math.min(dstHitPoint1.y, dstHitPoint2.y),
                    Math.min(dstHitPoint3.y, dstHitPoint4.y));
            float bottomY = Math.max(Math.max(dstHitPoint1.y, dstHitPoint2.y),
                    Math.max(dstHitPoint3.y, dstHitPoint4.y));
            modifyUserRectF = new RectF(leftX, topY, rightX, bottomY);
        }

        // A copy of dstRect is passed, so later changes to dstRect do not reach imageObject.
        imageObject.setShowRect(new Rect(dstRect));
        if (!changeUserRect) {
            ExtMediaObject extMediaObject = mediaObject.getInternalObj();
            // Divides by the display size, so (100, 0, 900, 500) in a 1000x500 rect0 at the origin
            // is stored as (0.1, 0, 0.9, 1).
            extMediaObject.setShowRect(new RectF(modifyUserRectF.left / displayWidth, modifyUserRectF.top
                    / displayHeight, modifyUserRectF.right / displayWidth, modifyUserRectF.bottom
                    / displayHeight));
        }
        int laterAngle = 0;

        imageObject.setPivotCenter(laterAngle);
        // clipRect is the source crop chosen above: the user clip, the whole source, or the one
        // recomputed for the keep-aspect modes.
        imageObject.setDisplayRect(clipRect);
        imageObject.setRotation(mediaObject.getAngleInternal());
        return modifyUserRectF;
    }

    /**
     * Absolute tolerance of 3/128, about 0.0234, used here only to compare aspect ratios.
     */
    private static boolean approxEqual(float value, float other) {
        return Math.abs(value - other) < 3.0f / 128;
    }

}
