/*
 * Turns a caption's timeline, rectangle, angle, alpha and optional animation into SEO objects, and
 * later writes changed caption state back into those same objects. buildSeos makes one SEO for the
 * whole timeline when there is no animation. With an animation it makes up to three, tagged "_in",
 * "_center" and "_out" in time order, and applyToSeos matches on those tags to refresh each one in
 * place. Rectangles and push points are mapped through canvasSize, so setCanvasSize must be called
 * before building or applying.
 */
package com.tradplus.ads;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.modal.do_;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and updates caption-specific SEO frames for AlvaZa visual captions.
 */
public class CaptionFrameBuilder {

    /**
     * Starts at 0 by 0 until setCanvasSize runs. offsetRect multiplies by it, and the default push
     * points in applyAnimation divide by it.
     */
    private BaseVirtual.Size canvasSize = new BaseVirtual.Size(0, 0);

    public void setCanvasSize(BaseVirtual.Size size) {
        canvasSize.set(size.width, size.height);
    }

    /**
     * Truncates toward zero, so 2.5 s gives 2500 ms and 0.0019 s gives 1 ms. Negative seconds give
     * negative milliseconds.
     */
    private static int toMillis(float seconds) {
        return (int) (seconds * 1000);
    }

    private RectF toCanvasRect(RectF showRect) {
        return SeoUtils.mapToSize(showRect, canvasSize);
    }

    /**
     * Scales about the rectangle's center. A negative or NaN scale fails the check and returns an
     * unchanged copy. Afterwards the result is grown from its top-left corner to at least 1.6 in
     * each dimension. For example, a scale of 0 on a 100 by 50 rect centered at (50,25) gives
     * (50,25,51.6,26.6).
     */
    private RectF scaleRect(RectF baseRect, float scale) {
        if (!(scale >= 0)) {
            return new RectF(baseRect);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale, baseRect.centerX(), baseRect.centerY());
        RectF rect = new RectF();
        matrix.mapRect(rect, baseRect);
        float width = rect.width();
        float height = rect.height();
        if (width < 1.6f || height < 1.6f) {
            float w = Math.max(1.6f, width);
            float h = Math.max(1.6f, height);
            rect.set(rect.left, rect.top, rect.left + w, rect.top + h);
        }
        return rect;
    }

    /**
     * Keeps baseRect's size and centers it on a point normalized to the canvas. On a 1000 by 500
     * canvas, point (0.5, 0.2) centers the rect at (500, 100). A null point returns a copy of
     * baseRect.
     */
    private RectF offsetRect(RectF baseRect, PointF point) {
        if (point == null) {
            return new RectF(baseRect);
        }
        float width = baseRect.width();
        float height = baseRect.height();
        float centerX = point.x * canvasSize.width;
        float centerY = point.y * canvasSize.height;
        return new RectF(centerX - width / 2f, centerY - height / 2f,
                centerX + width / 2f, centerY + height / 2f);
    }

    /**
     * Every SEO built here starts from this. SeoUtils creates it from the caption, and then it
     * receives the caption angle, a true flag and VisualM.if_.MOVE.
     */
    private SEO createBaseSeo(CaptionLiteObject captionObj) {
        SEO seo = SeoUtils.createSeo(captionObj);
        seo.o(captionObj.getAngle());
        seo.o(true);
        seo.a(VisualM.if_.MOVE);
        return seo;
    }

    /**
     * Refreshes a non-animated SEO from the caption's current state. The mapped show rectangle is
     * passed as both rectangle arguments, followed by the angle, the alpha through SeoUtils and
     * the keep-ratio flag.
     */
    private void applyCaptionState(SEO seo, CaptionLiteObject captionObj, boolean bKeepRatio) {
        RectF showRect = toCanvasRect(captionObj.getShowRectF());
        seo.a(showRect, showRect);
        seo.o(captionObj.getAngle());
        SeoUtils.setAlpha(seo, captionObj.getAlpha());
        seo.b(bKeepRatio);
    }

    /**
     * Sets the rectangle pair for one phase. For an in phase the animated rect comes first and
     * baseRect second; for an out phase baseRect comes first. ZOOM scales by getZoomIn or
     * getZoomOut, and MOVE recenters on the push point. EXPAND also passes a LEFT direction whose
     * flag is true for the out phase. FADE, any other type and null all pass baseRect twice.
     */
    private void applyAnimation(CaptionAnimation.CaptionAnimationType animationType, boolean bIn,
                                RectF baseRect, CaptionAnimation ca, SEO seo) {
        if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) {
            if (bIn) {
                RectF startRect = scaleRect(baseRect, ca.getZoomIn());
                seo.a(startRect, baseRect);
            } else {
                RectF toRect = scaleRect(baseRect, ca.getZoomOut());
                seo.a(baseRect, toRect);
            }
        } else if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) {
            if (bIn) {
                PointF startPoint = ca.getPushStartPointF();
                // Without a push point, the point used is baseRect's own normalized center, so
                // offsetRect returns the same rectangle and the move covers no distance.
                if (startPoint == null) {
                    startPoint = new PointF(baseRect.centerX() / canvasSize.width,
                            baseRect.centerY() / canvasSize.height);
                }
                RectF fromRect = offsetRect(baseRect, startPoint);
                seo.a(fromRect, baseRect);
            } else {
                PointF endPoint = ca.getPushEndPointF();
                if (endPoint == null) {
                    endPoint = new PointF(baseRect.centerX() / canvasSize.width,
                            baseRect.centerY() / canvasSize.height);
                }
                RectF toRect = offsetRect(baseRect, endPoint);
                seo.a(baseRect, toRect);
            }
        } else if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) {
            do_.if_ expandDirection = new do_.if_(do_.do__2.LEFT, !bIn);
            seo.a(VisualM.if_.EXPAND, expandDirection);
            seo.a(baseRect, baseRect);
        } else if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
            seo.a(baseRect, baseRect);
        } else {
            seo.a(baseRect, baseRect);
        }
    }

    /**
     * Builds one phase SEO from start to end in milliseconds. The fade is capped at the phase
     * length, so a 2 s fade-in on a 500 ms phase becomes 500. It is passed as (fade, 0) for an in
     * phase and as (0, fade) for an out phase.
     */
    private SEO createAnimSeo(CaptionLiteObject captionObj, CaptionAnimation ca,
                              CaptionAnimation.CaptionAnimationType animationType, boolean bIn,
                              RectF baseRect, int start, int end) {
        SEO seo = createBaseSeo(captionObj);
        if (bIn) {
            final int fadeIn = Math.min(end - start, toMillis(ca.getFadeIn()));
            seo.d(fadeIn, 0);
        } else {
            final int fadeOut = Math.min(end - start, toMillis(ca.getFadeOut()));
            seo.d(0, fadeOut);
        }
        seo.c(start, end);
        applyAnimation(animationType, bIn, baseRect, ca, seo);
        return seo;
    }

    /**
     * Splits the timeline, in seconds, into in, center and out segments. When in + out + 2 reaches
     * the total, both durations are scaled by total / (in + out + 2). For example, total 4 with in
     * 2 and out 2 gives about 1.33 each, leaving about 1.33 s for the center.
     */
    private void addAnimatedSeos(CaptionLiteObject captionObj, RectF showRect,
                                 CaptionAnimation ca, ArrayList<SEO> seos) {
        float total = captionObj.getTimelineEnd() - captionObj.getTimelineStart();
        float in = ca.getInDuration();
        float out = ca.getOutDuration();
        float minInOut = in + out + 2;
        if (minInOut >= total) {
            in = in * total / minInOut;
            out = out * total / minInOut;
        }

        // nowTime moves past the in segment, so the center segment begins where the in segment
        // ends.
        int nowTime = toMillis(captionObj.getTimelineStart());
        if (in > 0 && ca.getAnimationType() != null) {
            int nextTime = nowTime + toMillis(in);
            SEO seo = createAnimSeo(captionObj, ca, ca.getAnimationType(), true, showRect, nowTime, nextTime);
            SeoUtils.applyCaption(captionObj, seo.o() - seo.n(), seo);
            // These tag strings are the keys that applyToSeos compares against.
            seo.a("_in");
            seos.add(seo);
            nowTime = nextTime;
        }

        SEO seo = createBaseSeo(captionObj);
        // The center stops out seconds early only when an out type exists, and the out segment
        // below starts at about the same time; each boundary is truncated to milliseconds
        // separately. Without an out type, the center runs to the timeline end even if
        // getOutDuration is positive.
        if (ca.getAnimationTypeOut() != null) {
            seo.c(nowTime, toMillis(captionObj.getTimelineEnd() - out));
        } else {
            seo.c(nowTime, toMillis(captionObj.getTimelineEnd()));
        }
        seo.d(0, 0);
        seo.a(showRect, showRect);
        seo.a("_center");
        SeoUtils.applyCaption(captionObj, seo.o() - seo.n(), seo);
        seos.add(seo);

        // Skipped when out is 0. Times are measured back from the timeline end rather than from
        // the center's end.
        if (out > 0 && ca.getAnimationTypeOut() != null) {
            int endTime = toMillis(captionObj.getTimelineEnd());
            int startTime = endTime - toMillis(out);
            SEO outSeo = createAnimSeo(captionObj, ca, ca.getAnimationTypeOut(), false, showRect,
                    startTime, endTime);
            SeoUtils.applyCaption(captionObj, outSeo.o() - outSeo.n(), outSeo);
            outSeo.a("_out");
            seos.add(outSeo);
        }
    }

    /**
     * Refreshes an existing list in place and ignores a null list. With an animation, "_in" and
     * "_out" SEOs get their animation rectangles recomputed from the current show rectangle, plus
     * the angle and keep-ratio flag, but not alpha. "_center" SEOs and SEOs without a string tag
     * get the full static state. Any other string tag is left unchanged. Without an animation,
     * every SEO gets the static state.
     */
    public void applyToSeos(CaptionLiteObject captionObj, List<SEO> seos, boolean bKeepRatio) {
        if (seos == null) {
            return;
        }
        CaptionAnimation captionAnimation = captionObj.getCaptionAnimation();
        if (captionAnimation != null) {
            RectF showRect = toCanvasRect(captionObj.getShowRectF());
            for (SEO seo : seos) {
                Object data = seo.k();
                if (data instanceof String) {
                    String key = (String) data;
                    if (TextUtils.equals(key, "_in")) {
                        applyAnimation(captionAnimation.getAnimationType(), true,
                                showRect, captionAnimation, seo);
                        seo.o(captionObj.getAngle());
                        seo.b(bKeepRatio);
                    } else if (TextUtils.equals(key, "_center")) {
                        applyCaptionState(seo, captionObj, bKeepRatio);
                    } else if (TextUtils.equals(key, "_out")) {
                        applyAnimation(captionAnimation.getAnimationTypeOut(), false,
                                showRect, captionAnimation, seo);
                        seo.o(captionObj.getAngle());
                        seo.b(bKeepRatio);
                    }
                } else {
                    applyCaptionState(seo, captionObj, bKeepRatio);
                }
            }
        } else {
            for (SEO seo : seos) {
                applyCaptionState(seo, captionObj, bKeepRatio);
            }
        }
    }

    /**
     * Forces every SEO in the list to one rectangle, angle and alpha, and passes 0 to e. showRect
     * is mapped to the canvas on each iteration. A null list is ignored.
     */
    public void applyStaticState(List<SEO> seos, RectF showRect, int angle, float alpha) {
        if (seos == null) {
            return;
        }
        for (SEO seo : seos) {
            RectF newRect = toCanvasRect(showRect);
            SeoUtils.setAlpha(seo, alpha);
            seo.a(newRect, newRect);
            seo.o(angle);
            seo.e(0L);
        }
    }

    /**
     * Returns an empty list when the timeline length is zero or negative. Without an animation,
     * the single SEO gets the caption's filters, its full start and end times, and the caption's
     * own fade-in and fade-out times.
     */
    public ArrayList<SEO> buildSeos(CaptionLiteObject captionObj) {
        ArrayList<SEO> seos = new ArrayList<>();
        if (captionObj.getTimelineEnd() - captionObj.getTimelineStart() <= 0) {
            return seos;
        }
        RectF showRect = toCanvasRect(captionObj.getShowRectF());
        CaptionAnimation captionAnimation = captionObj.getCaptionAnimation();
        if (captionAnimation != null) {
            addAnimatedSeos(captionObj, showRect, captionAnimation, seos);
        } else {
            SEO seo = createBaseSeo(captionObj);
            List<VisualFilterConfig> equals = captionObj.getFilterList();
            SeoUtils.applyFilters(captionObj.getFlipType(), equals, seo, captionObj,
                    toMillis(captionObj.getTimelineEnd() - captionObj.getTimelineStart()));
            int start = toMillis(captionObj.getTimelineStart());
            int end = toMillis(captionObj.getTimelineEnd());
            seo.c(start, end);
            seo.d(toMillis(captionObj.getFadeInTime()), toMillis(captionObj.getFadeOutTime()));
            seo.a(showRect, showRect);
            SeoUtils.applyCaption(captionObj, seo.o() - seo.n(), seo);
            seos.add(seo);
        }
        return seos;
    }
}
