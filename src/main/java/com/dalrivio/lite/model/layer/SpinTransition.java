/*
 * Keeps a text layer unplaced for the first seven phases of the Transition2 timeline by clearing
 * its keyframe. It then brings the layer in during phaseSettle and holds it in phaseHold. Both of
 * those hooks build the same rect: 0.85 of the layer's size with its bottom-right corner at pixel
 * (394, 467), normalized by 480 and 852.
 */
package com.dalrivio.lite.model.layer;

import android.graphics.PointF;
import android.graphics.RectF;

import com.dalrivio.lite.model.layer.TextLayer.KeyFrame;

public class SpinTransition extends Transition2 {
    public SpinTransition(TextLayer animator) {
        super(animator);
    }

    @Override
    void phaseStart(float start, float end) {
        // Each hook up to phaseTurn passes null, so no placement exists before phaseSettle.
        animator.setKeyFrame(null);
    }

    @Override
    void phaseSlide(float start, float end) {
        animator.setKeyFrame(null);
    }

    @Override
    void phaseFade(float start, float end) {
        animator.setKeyFrame(null);
    }

    @Override
    void phaseWipe(float start, float end) {
        animator.setKeyFrame(null);
    }

    @Override
    void phaseZoom(float start, float end) {
        animator.setKeyFrame(null);
    }

    @Override
    void phaseSpin(float start, float end) {
        animator.setKeyFrame(null);
    }

    @Override
    void phaseTurn(float start, float end) {
        animator.setKeyFrame(null);
    }

    @Override
    void phaseSettle(float start, float end) {
        final float y = 467;
        final float x = 394;
        // Anchored on the right edge, so the rect grows up and left from (394, 467). For example,
        // width 100 and height 40 give (309, 433) to (394, 467).
        final RectF src = new RectF(x - animator.getWidth() * 0.85f,
                y - animator.getHeight() * 0.85f,
                x,
                y);

        final RectF normal = new RectF(src.left / 480f,
                src.top / 852f,
                src.right / 480f,
                src.bottom / 852f);

        final RectF rectF = new RectF(normal);
        // The pivot is the bottom-right corner, matching the anchor above. Rotate mode and scale
        // are set on the same keyframe before it reaches the animator.
        final KeyFrame keyFrame = new KeyFrame(start, end, normal, rectF)
                .setRotation(-90, 90, new PointF(normal.right, normal.bottom));
        keyFrame.setRotateMode(1);
        keyFrame.setScale(0.0f, 0.0f, 1, 1);
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseHold(float start, float end) {
        final float y = 467;
        final float x = 394;
        final RectF src = new RectF(x - animator.getWidth() * 0.85f,
                y - animator.getHeight() * 0.85f,
                x,
                y);

        final RectF normal = new RectF(src.left / 480f,
                src.top / 852f,
                src.right / 480f,
                src.bottom / 852f);

        final RectF rectF = new RectF(normal);
        // Same rect with no rotation or scale set, so the layer rests on phaseSettle's rect. This
        // class never installs a second keyframe.
        final KeyFrame keyFrame = new KeyFrame(start, end, normal, rectF);
        animator.setKeyFrame(keyFrame);
    }
}
