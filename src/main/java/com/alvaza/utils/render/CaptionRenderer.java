/*
 * Turns one caption into the timed overlay objects (SEO) the editor draws, and re-syncs those
 * overlays after the caption is edited. Without an animation, buildOverlays emits one static
 * overlay. With an animation, it emits up to three consecutive overlays tagged "_in", "_center"
 * and "_out" that split the caption's timeline. Caption rects are mapped into canvas space using
 * canvasSize, which stays 0x0 until setCanvasSize is called. updateOverlays reads the user-data
 * tags written during building to decide how each overlay is refreshed.
 */
package com.alvaza.utils.render;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.modal.PositionParam;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

public class CaptionRenderer {

    /**
     * Shared by every rect mapping below; setCanvasSize copies width and height into it rather
     * than keeping the caller's Size.
     */
    private VirtualVideo.Size canvasSize = new VirtualVideo.Size(0, 0);

    public void setCanvasSize(VirtualVideo.Size size) {
        this.canvasSize.set(size.width, size.height);
    }

    /**
     * Centres a rect of unchanged size on a point given as fractions of the canvas. For a 1000x500
     * canvas, point (0.5, 0.5) and a 200x100 rect, the centre is (500, 250) and the result is
     * (400, 200, 600, 300). A null point gives an unchanged copy.
     */
    private RectF placeRect(RectF rectF, PointF pointF) {
        if (pointF != null) {
            float width = rectF.width();
            float height = rectF.height();
            float cx = canvasSize.width * pointF.x;
            float cy = canvasSize.height * pointF.y;

            float halfWidth = width / 2f;
            float halfHeight = height / 2f;
            return new RectF(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
        } else {
            return new RectF(rectF);
        }
    }

    /**
     * Scales about the rect's own centre, then grows the result to at least 1.6 in each dimension
     * by moving right and bottom. A zoom of 0 therefore gives a 1.6x1.6 rect whose top-left is the
     * old centre, not an empty one. Negative zoom returns an unchanged copy, and the argument is
     * never modified.
     */
    private RectF scaleRect(RectF rectF, float zoom) {
        if (zoom >= 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(zoom, zoom, rectF.centerX(), rectF.centerY());
            RectF dstRectF = new RectF();
            matrix.mapRect(dstRectF, rectF);
            float width = dstRectF.width();
            float height = dstRectF.height();
            if (width < 1.6f || height < 1.6f) {
                float maxWidth = Math.max(1.6f, width);
                float newRight = dstRectF.left + maxWidth;
                float maxHeight = Math.max(1.6f, height);
                float newBottom = dstRectF.top + maxHeight;
                dstRectF.set(dstRectF.left, dstRectF.top, newRight, newBottom);
            }
            return dstRectF;
        } else {
            return new RectF(rectF);
        }
    }

    /**
     * Returns an empty list when the end is not after the start. The non-animated overlay spans
     * the whole timeline, uses the caption's own fade-in/out as offsets, and has the same start
     * and end rect, so it does not move.
     */
    public ArrayList<SEO> buildOverlays(CaptionLiteObject liteObject) {
        ArrayList<SEO> results = new ArrayList<>();

        final float timelineStart = liteObject.getTimelineStart();
        final float timelineEnd = liteObject.getTimelineEnd();
        float duration = timelineEnd - timelineStart;
        if (duration <= 0.0f) {
            return results;
        }
        RectF showRectF = toCanvasRect(liteObject.getShowRectF());

        CaptionAnimation captionAnimation = liteObject.getCaptionAnimation();
        if (captionAnimation != null) {
            addAnimationOverlays(liteObject, showRectF, captionAnimation, results);
        } else {
            SEO overlayObject = createOverlay(liteObject);
            overlayObject.setTimeline(toMillis(timelineStart), toMillis(timelineEnd));
            overlayObject.setOffset(toMillis(liteObject.getFadeInTime()), toMillis(liteObject.getFadeOutTime()));
            overlayObject.setShowRect(showRectF, showRectF);
            // The last argument is the overlay's length in milliseconds, read back from the
            // timeline just set.
            CaptionSeoUtils.applyFlipAndFilters(liteObject.getFlipType(), liteObject.getFilterList(), overlayObject, liteObject, overlayObject.getTimelineEnd() - overlayObject.getTimelineStart());

            results.add(overlayObject);
        }
        return results;
    }

    private RectF toCanvasRect(RectF viewRect) {
        return CaptionSeoUtils.scaleRect(viewRect, canvasSize);
    }

    /**
     * Reapplies position, rotation and visibility to overlays built earlier for this caption; a
     * null list is ignored. "_in" and "_out" overlays get their start/end rects rebuilt from the
     * current animation types, while "_center" and untagged ones get the static rect. Timelines
     * and fade offsets are not touched here.
     */
    public void updateOverlays(CaptionLiteObject captionLiteObject, List<SEO> overlays) {
        if (overlays == null) {
            return;
        }
        CaptionAnimation captionAnimation = captionLiteObject.getCaptionAnimation();
        if (captionAnimation != null) {
            RectF showRectFCache = toCanvasRect(captionLiteObject.getShowRectF());
            for (SEO overlayObject : overlays) {
                Object object = overlayObject.getUserData();
                if (object instanceof String) {
                    String tag = (String) object;
                    if (TextUtils.equals(tag, "_in")) {
                        applyAnimationType(captionAnimation.getAnimationType(), true, showRectFCache, captionAnimation, overlayObject);
                        overlayObject.setRotation(captionLiteObject.getAngle());
                        overlayObject.setHidden(false);
                    } else if (TextUtils.equals(tag, "_center")) {
                        applyObjectState(overlayObject, captionLiteObject);
                    } else if (TextUtils.equals(tag, "_out")) {
                        applyAnimationType(captionAnimation.getAnimationTypeOut(), false, showRectFCache, captionAnimation, overlayObject);
                        overlayObject.setRotation(captionLiteObject.getAngle());
                        overlayObject.setHidden(false);
                    }
                } else {
                    applyObjectState(overlayObject, captionLiteObject);
                }
            }
        } else {
            for (SEO overlayObject : overlays) {
                applyObjectState(overlayObject, captionLiteObject);
            }
        }
    }

    /**
     * Places the overlay at the caption's current canvas rect with equal start and end rects, at
     * the caption's angle, visible.
     */
    private void applyObjectState(SEO overlayObject, CaptionLiteObject captionLiteObject) {
        RectF rectF = toCanvasRect(captionLiteObject.getShowRectF());
        overlayObject.setShowRect(rectF, rectF);
        overlayObject.setRotation(captionLiteObject.getAngle());
        overlayObject.setHidden(false);
    }

    /**
     * Lays out in, centre and out overlays end to end over the caption's timeline. Example: start
     * 0 s, end 3 s, in 1 s, out 1 s. Total is 1+1+2 = 4 ≥ 3, so each shrinks to 0.75 s, giving in
     * 0–750 ms, centre 750–2250 ms and out 2250–3000 ms. The in or out overlay is skipped when its
     * duration is not positive or its type is null.
     */
    private void addAnimationOverlays(CaptionLiteObject captionLiteObject, RectF showRectF, CaptionAnimation captionAnimation, ArrayList<SEO> results) {
        int start, end;
        final float timelineStart = captionLiteObject.getTimelineStart();
        final float timelineEnd = captionLiteObject.getTimelineEnd();
        float duration = timelineEnd - timelineStart;
        float inDuration = captionAnimation.getInDuration();
        float outDuration = captionAnimation.getOutDuration();
        // shrink the in/out durations proportionally when they don't fit into the caption
        float totalDuration = inDuration + outDuration + 2.0f;
        // After scaling, in and out keep their ratio and the centre is left duration * 2 /
        // totalDuration; the test also fires when the sum exactly equals the duration.
        if (totalDuration >= duration) {
            inDuration = inDuration * duration / totalDuration;
            outDuration = duration * outDuration / totalDuration;
        }
        // Start of the next segment in ms, moved past the in overlay when one is added.
        int inPos = toMillis(timelineStart);

        if (inDuration > 0.0f && captionAnimation.getAnimationType() != null) {
            start = inPos;
            end = start + toMillis(inDuration);
            SEO inOverlayObject = createAnimOverlay(captionLiteObject, captionAnimation, captionAnimation.getAnimationType(), true, showRectF, start, end);
            CaptionSeoUtils.applyFlipAndFilters(captionLiteObject.getFlipType(), captionLiteObject.getFilterList(), inOverlayObject, captionLiteObject, inOverlayObject.getTimelineEnd() - inOverlayObject.getTimelineStart());
            inOverlayObject.setUserData("_in");
            results.add(inOverlayObject);
            inPos = end;
        }

        {
            SEO overlayObject = createOverlay(captionLiteObject);
            int startInfo = inPos;
            int endInfo;
            // Without an out type the centre runs to the caption end, even if outDuration is
            // non-zero.
            if (captionAnimation.getAnimationTypeOut() != null) {
                endInfo = toMillis(timelineEnd - outDuration);
            } else {
                endInfo = toMillis(timelineEnd);
            }
            overlayObject.setTimeline(startInfo, endInfo);
            // The centre has no fade; fades exist only on the in and out overlays.
            overlayObject.setOffset(0, 0);
            overlayObject.setShowRect(showRectF, showRectF);
            overlayObject.setUserData("_center");
            CaptionSeoUtils.applyFlipAndFilters(captionLiteObject.getFlipType(), captionLiteObject.getFilterList(), overlayObject, captionLiteObject, overlayObject.getTimelineEnd() - overlayObject.getTimelineStart());
            results.add(overlayObject);
        }

        if (outDuration > 0.0f && captionAnimation.getAnimationTypeOut() != null) {
            // start holds the caption end and end the earlier time, so they are passed swapped to
            // keep the overlay timeline ascending.
            start = toMillis(captionLiteObject.getTimelineEnd());
            end = start - toMillis(outDuration);

            SEO outOverlayObject = createAnimOverlay(captionLiteObject, captionAnimation, captionAnimation.getAnimationTypeOut(), false, showRectF, end, start);
            CaptionSeoUtils.applyFlipAndFilters(captionLiteObject.getFlipType(), captionLiteObject.getFilterList(), outOverlayObject, captionLiteObject, outOverlayObject.getTimelineEnd() - outOverlayObject.getTimelineStart());
            outOverlayObject.setUserData("_out");
            results.add(outOverlayObject);
        }
    }

    /**
     * Common base for every overlay: rotation from the caption, visible, MOVE animation type;
     * callers then set timeline, offsets and rects.
     */
    private SEO createOverlay(CaptionLiteObject captionLiteObject) {
        SEO overlayObject = CaptionSeoUtils.createSeo(captionLiteObject);
        overlayObject.setRotation(captionLiteObject.getAngle());
        overlayObject.setHidden(false);
        overlayObject.setAnimationType(VisualM.AnimationType.MOVE);

        return overlayObject;
    }

    /**
     * The fade is capped at the segment length, e.g. a 500 ms segment with a 2 s fade-in gets a
     * 500 ms offset. In overlays fade at their start, out overlays at their end.
     */
    private SEO createAnimOverlay(CaptionLiteObject captionLiteObject, CaptionAnimation captionAnimation, CaptionAnimation.CaptionAnimationType type, boolean in, RectF showRectF, int start, int end) {
        SEO overlayObject = createOverlay(captionLiteObject);
        if (in) {
            int fadeIn = Math.min(end - start, toMillis(captionAnimation.getFadeIn()));
            overlayObject.setOffset(fadeIn, 0);
        } else {
            int fadeOut = Math.min(end - start, toMillis(captionAnimation.getFadeOut()));
            overlayObject.setOffset(0, fadeOut);
        }
        overlayObject.setTimeline(start, end);
        applyAnimationType(type, in, showRectF, captionAnimation, overlayObject);
        return overlayObject;
    }

    /**
     * For "in" the animated rect is the start and the caption rect the end; for "out" it is the
     * reverse. ZOOM scales with scaleRect and MOVE repositions with placeRect at the push point.
     * EXPAND sets a left-anchored EXPAND animation whose flag is !in. FADE and any other type keep
     * the rect fixed.
     */
    private void applyAnimationType(CaptionAnimation.CaptionAnimationType type, boolean in, RectF showRectF, CaptionAnimation captionAnimation, SEO overlayObject) {
        if (type == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) {
            if (in) {
                RectF zoomRectF = scaleRect(showRectF, captionAnimation.getZoomIn());
                overlayObject.setShowRect(zoomRectF, showRectF);
            } else {
                RectF zoomRectF = scaleRect(showRectF, captionAnimation.getZoomOut());
                overlayObject.setShowRect(showRectF, zoomRectF);
            }
        } else if (type == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) {
            if (in) {
                PointF pushStartPointF = captionAnimation.getPushStartPointF();
                if (pushStartPointF == null) {
                    // With no push point the caption's own centre, as a canvas fraction, is used,
                    // so placeRect returns the same rect and the segment does not move.
                    pushStartPointF = new PointF(showRectF.centerX() / canvasSize.width, showRectF.centerY() / canvasSize.height);
                }
                RectF startRectF = placeRect(showRectF, pushStartPointF);
                overlayObject.setShowRect(startRectF, showRectF);
            } else {
                PointF pushEndPointF = captionAnimation.getPushEndPointF();
                if (pushEndPointF == null) {
                    pushEndPointF = new PointF(showRectF.centerX() / canvasSize.width, showRectF.centerY() / canvasSize.height);

                }
                RectF endRectF = placeRect(showRectF, pushEndPointF);
                overlayObject.setShowRect(showRectF, endRectF);
            }
        } else if (type == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) {
            PositionParam.GravityPosition gravityPosition = new PositionParam.GravityPosition(PositionParam.Gravity2.LEFT, !in);
            overlayObject.setAnimation(VisualM.AnimationType.EXPAND, gravityPosition);
            overlayObject.setShowRect(showRectF, showRectF);
        } else if (type == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
            overlayObject.setShowRect(showRectF, showRectF);
        } else {
            overlayObject.setShowRect(showRectF, showRectF);
        }
    }

    /**
     * Truncates toward zero: 1.2345 s becomes 1234 ms.
     */
    private static int toMillis(float second) {
        return (int) (second * 1000);
    }
}
