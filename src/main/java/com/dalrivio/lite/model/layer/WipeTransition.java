/*
 * Reveals a text layer during phaseWipe of the Transition2 timeline, after clearing its keyframe
 * in the three earlier phases. The layer goes from a tiny clip rect at its bottom-left corner to
 * 0.87 of its size, with that corner at pixel (73, 471). It is held there through phaseZoom, then
 * during phaseSpin moves to a 0.61-size rect whose top edge is at y 327, and stays there for the
 * rest. phaseSettle installs the tilt-in second keyframe and phaseHold the tilt-out one.
 */
package com.dalrivio.lite.model.layer;

import android.graphics.RectF;

import com.dalrivio.lite.model.layer.TextLayer.KeyFrame;

public class WipeTransition extends Transition2 {

    public WipeTransition(TextLayer animator) {
        super(animator);
    }

    @Override
    void phaseStart(float start, float end) {
        // No placement in the opening three phases; each of them passes null.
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
        final float x = 73;
        final float y = 471;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.87f,
                x + animator.getWidth() * 0.87f,
                y);
        final RectF normal = new RectF(src.left / 480f,
                src.top / 852f,
                src.right / 480f,
                src.bottom / 852f);

        // A 2 by 2 pixel rect at the bottom-left corner of src, from (73, 469) to (75, 471), which
        // normalizes to about (0.152, 0.550, 0.156, 0.553). It is the start rect, so the layer
        // begins at that corner and ends at the full 0.87 rect.
        final RectF rectF = new RectF(x, 469, 75, y);
        final RectF clip = normalize(rectF, 480, 852);
        final KeyFrame keyFrame = new KeyFrame(start, end, clip, new RectF(normal));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseZoom(float start, float end) {
        final float x = 73;
        final float y = 471;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.87f,
                x + animator.getWidth() * 0.87f,
                y);

        final RectF dst = new RectF(src.left / 480f,
                src.top / 852f,
                src.right / 480f,
                src.bottom / 852f);
        // Holds the rect phaseWipe ended on for the whole phase.
        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(dst), new RectF(dst));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseSpin(float start, float end) {
        final float x = 73;
        final float y = 471;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.87f,
                x + animator.getWidth() * 0.87f,
                y);

        final RectF normal = new RectF(src.left / 480f,
                src.top / 852f,
                src.right / 480f,
                src.bottom / 852f);


        // This end rect hangs from its top-left corner at (73, 327) and extends down and right,
        // unlike src, which is anchored by its bottom edge. With height 100 it reaches y 388.
        final float iX = 73;
        final float iY = 327;
        final RectF end1 = new RectF(iX / 480f,
                (iY) / 852f,
                (iX + animator.getWidth() * 0.61f) / 480f,
                (iY + animator.getHeight() * 0.61f) / 852f);
        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(normal), new RectF(end1));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseTurn(float start, float end) {
        final float x = 73;
        final float y = 471;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.87f,
                x + animator.getWidth() * 0.87f,
                y);

        final float iY = 327;
        // Built from src.left (73) and iY so it matches phaseSpin's end rect exactly; phaseSettle
        // and phaseHold build it the same way.
        final RectF rectF = new RectF(src.left / 480f,
                (iY) / 852f,
                (src.left + animator.getWidth() * 0.61f) / 480f,
                (iY + animator.getHeight() * 0.61f) / 852f);
        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(rectF), new RectF(rectF));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseSettle(float start, float end) {
        final float x = 73;
        final float y = 471;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.87f,
                x + animator.getWidth() * 0.87f,
                y);

        final float iY = 327;
        final RectF rectF = new RectF(src.left / 480f,
                (iY) / 852f,
                (src.left + animator.getWidth() * 0.61f) / 480f,
                (iY + animator.getHeight() * 0.61f) / 852f);
        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(rectF), new RectF(rectF));
        animator.setKeyFrame(keyFrame);
        // Added after the main keyframe so the tilt shares this phase's start and end.
        appendTiltIn(start, end);
    }

    @Override
    void phaseHold(float start, float end) {
        final float x = 73;
        final float y = 471;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.87f,
                x + animator.getWidth() * 0.87f,
                y);

        final float iY = 327;
        final RectF rectF = new RectF(src.left / 480f,
                (iY) / 852f,
                (src.left + animator.getWidth() * 0.61f) / 480f,
                (iY + animator.getHeight() * 0.61f) / 852f);
        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(rectF), new RectF(rectF));
        animator.setKeyFrame(keyFrame);
        // The reverse tilt goes in here, so the second keyframe differs between the last two
        // phases even though the main rect is the same.
        appendTiltOut(start, end);
    }
}
