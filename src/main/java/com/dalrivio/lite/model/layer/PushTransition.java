/*
 * Drives a text layer across the Transition2 timeline with every rect anchored at its bottom-left
 * corner. The fields originX and originY are scratch shared by all hooks. Each hook overwrites
 * them before use, and several reassign them partway through, so each rect must be built right
 * after the assignment it depends on. After a still full-size opening rect, the layer pivots about
 * its bottom-left corner. It then moves right and shrinks, from full size at x 69 to 0.68 at x 150
 * to 0.42 at x 206. phaseSettle adds the tilt keyframe and phaseHold makes no calls.
 */
package com.dalrivio.lite.model.layer;

import android.graphics.PointF;
import android.graphics.RectF;

import com.dalrivio.lite.model.layer.TextLayer.KeyFrame;

public class PushTransition extends Transition2 {
    /**
     * Pixel anchor of the current rect's bottom-left corner. It is an int, so it is cast to float
     * before dividing by 480 and 852 to keep the quotient from truncating.
     */
    private int originX = 0;
    private int originY = 0;

    public PushTransition(TextLayer animator) {
        super(animator);
    }


    @Override
    void phaseStart(float start, float end) {
        // The bottom is at 452 here and at 455 in every later hook, so the opening rect sits three
        // pixels higher than the rest and two pixels further left.
        originX = 53;
        originY = 452;
        final RectF rectF = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 1f) / 852,
                (originX + animator.getWidth() * 1f) / 480,
                (float) originY / 852);

        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(rectF), new RectF(rectF));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseSlide(float start, float end) {
        // src and dst are identical, so only the rotation varies in this phase. Its pivot is the
        // rect's bottom-left corner, about (0.144, 0.534) in normalized units.
        originX = 69;
        originY = 455;
        final RectF src = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 1f) / 852,
                (originX + animator.getWidth() * 1f) / 480,
                (float) originY / 852);
        final RectF dst = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 1f) / 852,
                (originX + animator.getWidth() * 1f) / 480,
                (float) originY / 852);

        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(src), new RectF(dst));
        keyFrame.setRotation(0, -90, new PointF(src.left, src.bottom));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseFade(float start, float end) {
        originX = 69;
        originY = 455;
        final RectF src = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 1f) / 852,
                (originX + animator.getWidth() * 1f) / 480,
                (float) originY / 852);

        final RectF dst = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 1f) / 852,
                (originX + animator.getWidth() * 1f) / 480,
                (float) originY / 852);

        // The pivot comes from src, but src and dst are identical here, so the rect is held still
        // with angle arguments 270 and 0.
        final PointF point = new PointF(src.left, src.bottom);

        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(dst), new RectF(dst)).setRotation(270, 0, new PointF(point.x, point.y));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseWipe(float start, float end) {
        originX = 69;
        originY = 455;
        final RectF src = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 1f) / 852,
                (originX + animator.getWidth() * 1f) / 480,
                (float) originY / 852);

        // src must be built before this reassignment, since it keeps the full-size rect at x 69 as
        // both the start and the pivot. dst is 0.68 of the size at x 150; with width 200 and
        // height 100 it spans about (0.313, 0.454) to (0.596, 0.534).
        originX = 150;
        originY = 455;
        final RectF dst = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 0.68f) / 852,
                (originX + animator.getWidth() * 0.68f) / 480,
                (float) originY / 852);

        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(src), new RectF(dst)).setRotation(270, 0, new PointF(src.left, src.bottom));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseZoom(float start, float end) {
        originX = 69;
        originY = 455;
        final RectF src = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 1f) / 852,
                (originX + animator.getWidth() * 1f) / 480,
                (float) originY / 852);

        originX = 150;
        originY = 455;
        final RectF dst = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 0.68f) / 852,
                (originX + animator.getWidth() * 0.68f) / 480,
                (float) originY / 852);

        // Holds phaseWipe's end rect, but the pivot stays at the full-size rect's corner taken
        // from src, not at dst's corner.
        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(dst), new RectF(dst)).setRotation(270, 0, new PointF(src.left, src.bottom));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseSpin(float start, float end) {
        originX = 69;
        originY = 455;
        // src serves only as the rotation pivot; the rects that move are mid and dst, built after
        // originX is reassigned twice.
        final RectF src = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 1) / 852,
                (originX + animator.getWidth() * 1) / 480,
                (float) originY / 852);

        originX = 150;
        originY = 455;
        final RectF mid = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 0.68f) / 852,
                (originX + animator.getWidth() * 0.68f) / 480,
                (float) originY / 852);

        originX = 206;
        originY = 455;
        final RectF dst = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 0.42f) / 852,
                (originX + animator.getWidth() * 0.42f) / 480,
                (float) originY / 852);

        // Starts from phaseWipe's end rect and shrinks to 0.42 of the size as the left edge moves
        // from x 150 to 206; the bottom stays at 455.
        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(mid), new RectF(dst)).setRotation(270, 0, new PointF(src.left, src.bottom));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseTurn(float start, float end) {
        originX = 69;
        originY = 455;
        final RectF src = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 1f) / 852,
                (originX + animator.getWidth() * 1f) / 480,
                (float) originY / 852);

        originX = 206;
        originY = 455;
        final RectF dst = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 0.42f) / 852,
                (originX + animator.getWidth() * 0.42f) / 480,
                (float) originY / 852);

        // Holds phaseSpin's end rect with the same pivot and angle arguments; phaseSettle repeats
        // it and adds the tilt.
        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(dst), new RectF(dst)).setRotation(270, 0, new PointF(src.left, src.bottom));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseSettle(float start, float end) {
        originX = 69;
        originY = 455;
        final RectF src = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 1) / 852,
                (originX + animator.getWidth() * 1) / 480,
                (float) originY / 852);

        originX = 206;
        originY = 455;
        final RectF dst = new RectF((float) originX / 480,
                (originY - animator.getHeight() * 0.42f) / 852,
                (originX + animator.getWidth() * 0.42f) / 480,
                (float) originY / 852);

        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(dst), new RectF(dst)).setRotation(270, 0, new PointF(src.left, src.bottom));
        animator.setKeyFrame(keyFrame);
        // The tilt goes into the second keyframe slot after the main keyframe is set, covering the
        // same start and end.
        appendTiltIn(start, end);
    }

    /**
     * No calls on the animator, so the keyframes from earlier phases are left in place.
     */
    @Override
    void phaseHold(float start, float end) {

    }
}
