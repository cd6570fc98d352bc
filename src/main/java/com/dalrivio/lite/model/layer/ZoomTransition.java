/*
 * Keeps a text layer unplaced through phaseZoom of the Transition2 timeline, reveals it in
 * phaseSpin and holds it afterwards. Every rect from phaseSpin on is 0.87 of the layer's size with
 * its bottom-left corner at pixel (78, 462), normalized by 480 and 852. phaseSettle adds the
 * tilt-in second keyframe and phaseHold the tilt-out one.
 */
package com.dalrivio.lite.model.layer;

import android.graphics.RectF;

import com.dalrivio.lite.model.layer.TextLayer.KeyFrame;

public class ZoomTransition extends Transition2 {
    public ZoomTransition(TextLayer animator) {
        super(animator);
    }

    @Override
    void phaseStart(float start, float end) {
        // Each hook up to phaseZoom passes null, so the layer has no placement for the first five
        // phases.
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
        final float x = 78;
        final float y = 462;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.87f,
                x + animator.getWidth() * 0.87f,
                y);


        final RectF normal = new RectF(src.left / 480f,
                src.top / 852f,
                src.right / 480f,
                src.bottom / 852f);

        // A 2 by 2 pixel rect at the bottom-left corner of src, from (78, 460) to (80, 462), about
        // (0.163, 0.540, 0.167, 0.542) once normalized. It is the start rect, so the layer begins
        // at that corner and ends at the full 0.87 rect.
        final RectF clipRect = new RectF(x, 460, 80, y);
        final RectF clip = normalize(clipRect, 480, 852);
        final KeyFrame keyFrame = new KeyFrame(start, end, clip, new RectF(normal));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseTurn(float start, float end) {
        final float x = 78;
        final float y = 462;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.87f,
                x + animator.getWidth() * 0.87f,
                y);

        final RectF rectF = new RectF(src.left / 480f,
                src.top / 852f,
                src.right / 480f,
                src.bottom / 852f);
        // Holds the rect phaseSpin ended on; phaseSettle and phaseHold rebuild it the same way.
        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(rectF), new RectF(rectF));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseSettle(float start, float end) {
        final float x = 78;
        final float y = 462;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.87f,
                x + animator.getWidth() * 0.87f,
                y);

        final RectF rectF = new RectF(src.left / 480f,
                src.top / 852f,
                src.right / 480f,
                src.bottom / 852f);
        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(rectF), new RectF(rectF));
        animator.setKeyFrame(keyFrame);
        // The tilt is set as a second keyframe after the main one and spans the same times.
        appendTiltIn(start, end);
    }

    @Override
    void phaseHold(float start, float end) {
        final float x = 78;
        final float y = 462;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.87f,
                x + animator.getWidth() * 0.87f,
                y);

        final RectF rectF = new RectF(src.left / 480f,
                src.top / 852f,
                src.right / 480f,
                src.bottom / 852f);
        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(rectF), new RectF(rectF));
        animator.setKeyFrame(keyFrame);
        // Reverse tilt for the final phase, built by appendTiltOut with the same pivot as the
        // tilt-in.
        appendTiltOut(start, end);
    }
}
