/*
 * Places a text layer over the nine-phase timeline that Transition2.apply walks through. Each
 * phase hook rebuilds a pixel rect from the layer's current width and height, divides it by 480
 * and 852 into normalized units, and installs a KeyFrame on the shared animator. The left edge
 * stays at x 73 throughout. The size steps down from 0.9 to 0.58 to 0.32 of the layer while the
 * bottom rises from y 454 to 374 to 317. phaseSettle also installs the tilt as a second keyframe,
 * and phaseHold makes no calls.
 */
package com.dalrivio.lite.model.layer;

import android.graphics.PointF;
import android.graphics.RectF;

import com.dalrivio.lite.model.layer.TextLayer.KeyFrame;

public class FadeTransition extends Transition2 {
    public FadeTransition(TextLayer animator) {
        super(animator);
    }

    @Override
    void phaseStart(float start, float end) {
        // Clearing the keyframe leaves the layer with no placement for the whole opening phase;
        // each later hook installs a fresh one.
        animator.setKeyFrame(null);
    }

    @Override
    void phaseSlide(float start, float end) {
        // Pixel anchor of the rect's bottom-left corner, and the rect grows up and right from it.
        // With width 100 and height 50 it spans (73, 409) to (163, 454), which normalizes to about
        // (0.152, 0.480, 0.340, 0.533).
        final float x = 73;
        final float y = 454;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.9f,
                x + animator.getWidth() * 0.9f,
                y);

        final RectF normalize = new RectF(src.left / 480f,
                src.top / 852f,
                src.right / 480f,
                src.bottom / 852f);

        final RectF dst = new RectF(normalize);
        // The same rect is used at both ends. The layer turns from 90 to 0 degrees about its
        // bottom-left corner while setScale goes from 0 to 1.
        final KeyFrame keyFrame = new KeyFrame(start, end, normalize, dst).setRotation(90, -90, new PointF(normalize.left, normalize.bottom)).setScale(0, 0, 1, 1f);
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseFade(float start, float end) {
        final float x = 73;
        final float y = 454;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.9f,
                x + animator.getWidth() * 0.9f,
                y);

        final RectF normalize = new RectF(src.left / 480f,
                src.top / 852f,
                src.right / 480f,
                src.bottom / 852f);

        final RectF dst = new RectF(normalize);
        // Both ends use the rect phaseSlide built and both angle arguments are 0, so nothing moves
        // between start and end of this phase.
        final KeyFrame keyFrame = new KeyFrame(start, end, normalize, dst).setRotation(0, 0, new PointF(normalize.left,normalize.bottom));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseWipe(float start, float end) {
        final float x = 73;
        final float y = 454;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.9f,
                x + animator.getWidth() * 0.9f,
                y);

        final RectF normalize = new RectF(src.left / 480f,
                src.top / 852f,
                src.right / 480f,
                src.bottom / 852f);

        // Start and end rects differ here: the size drops from 0.9 to 0.58 while the bottom rises
        // from y 454 to 374. The left edge does not move, so dst reuses src.left.
        final float mY = 374;
        final RectF dst = new RectF(src.left / 480f,
                (mY - animator.getHeight() * 0.58f) / 852f,
                (src.left + animator.getWidth() * 0.58f) / 480f,
                mY / 852f);
        final KeyFrame keyFrame = new KeyFrame(start, end, normalize, new RectF(dst));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseZoom(float start, float end) {
        final float x = 73;
        final float y = 454;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.9f,
                x + animator.getWidth() * 0.9f,
                y);

        final float mY = 374;
        final RectF dst = new RectF(src.left / 480f,
                (mY - animator.getHeight() * 0.58f) / 852f,
                (src.left + animator.getWidth() * 0.58f) / 480f,
                mY / 852f);

        // Holds the 0.58 rect that phaseWipe ended on for the whole phase.
        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(dst), new RectF(dst));
        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseSpin(float start, float end) {
        final float x = 73;
        final float y = 454;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.9f,
                x + animator.getWidth() * 0.9f,
                y);

        final float mY = 374;
        // mid repeats phaseWipe's end rect, so this phase starts where phaseZoom held the layer
        // and then shrinks it to 0.32 with the bottom at y 317.
        final RectF mid = new RectF(src.left / 480f,
                (mY - animator.getHeight() * 0.58f) / 852f,
                (src.left + animator.getWidth() * 0.58f) / 480f,
                mY / 852f);

        final float dY = 317;
        final RectF dst = new RectF(src.left / 480f,
                (dY - animator.getHeight() * 0.32f) / 852f,
                (src.left + animator.getWidth() * 0.32f) / 480f,
                dY / 852f);

        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(mid), new RectF(dst));//中间值到结束值

        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseTurn(float start, float end) {
        final float x = 73;
        final float y = 454;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.9f,
                x + animator.getWidth() * 0.9f,
                y);

        final float dY = 317;
        final RectF dst = new RectF(src.left / 480f,
                (dY - animator.getHeight() * 0.32f) / 852f,
                (src.left + animator.getWidth() * 0.32f) / 480f,
                dY / 852f);

        // Same 0.32 rect as phaseSpin's end, held still; phaseSettle rebuilds it identically.
        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(dst), new RectF(dst));

        animator.setKeyFrame(keyFrame);
    }

    @Override
    void phaseSettle(float start, float end) {
        final float x = 73;
        final float y = 454;
        final RectF src = new RectF(x,
                y - animator.getHeight() * 0.9f,
                x + animator.getWidth() * 0.9f,
                y);

        final float dY = 317;
        final RectF dst = new RectF(src.left / 480f,
                (dY - animator.getHeight() * 0.32f) / 852f,
                (src.left + animator.getWidth() * 0.32f) / 480f,
                dY / 852f);
        final KeyFrame keyFrame = new KeyFrame(start, end, new RectF(dst), new RectF(dst));
        animator.setKeyFrame(keyFrame);

        // Called after setKeyFrame so the tilt goes in as a second keyframe over the same start
        // and end as the held rect.
        appendTiltIn(start, end);

    }

    /**
     * This hook makes no calls on the animator, so its keyframes stay as the earlier phases left
     * them.
     */
    @Override
    void phaseHold(float start, float end) {


    }
}
