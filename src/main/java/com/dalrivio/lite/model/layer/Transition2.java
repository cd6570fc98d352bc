/*
 * Maps a playback time in seconds to one of nine consecutive phases, whose bounds are frame
 * numbers at 30 frames per second. It calls the matching subclass hook with that phase's start and
 * end in seconds, then has the shared TextLayer draw the object. Subclasses only fill in the
 * hooks, placing the layer by handing KeyFrames to the animator. The helpers normalize pixel rects
 * and install a tilt as the second keyframe.
 */
package com.dalrivio.lite.model.layer;

import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.models.CanvasObject;
import com.dalrivio.lite.model.layer.TextLayer.KeyFrame;

public abstract class Transition2 {
    /**
     * The layer every hook configures and that drawing is delegated to.
     */
    protected TextLayer animator;

    public Transition2(TextLayer animator) {
        this.animator = animator;
    }

    /**
     * Converts a 30 fps frame index to seconds; for example, frame 127 is about 4.233 s.
     */
    private float frameToSeconds(int frame) {
        return frame / 30.0f;
    }

    /**
     * Phase bounds are half-open. A period of 5.0 s is at least 136/30 (about 4.533) and below
     * 210/30 (7.0), so phaseFade(4.533, 7.0) runs. Negative or NaN periods fail every test and
     * fall through to phaseHold, as does anything from 385/30 on.
     */
    public void apply(CanvasObject object, float period) {

        //按30fps帧区间选择阶段
        if (0f <= period && period < frameToSeconds(127)) {
            phaseStart(0, frameToSeconds(127));
        }
        else if (frameToSeconds(127) <= period && period < frameToSeconds(136)) {
            phaseSlide(frameToSeconds(127), frameToSeconds(136));
        }
        else if (frameToSeconds(136) <= period && period < frameToSeconds(210)) {
            phaseFade(frameToSeconds(136), frameToSeconds(210));
        }
        else if (frameToSeconds(210) <= period && period < frameToSeconds(220)) {
            phaseWipe(frameToSeconds(210), frameToSeconds(220));
        }
        else if (frameToSeconds(220) <= period && period < frameToSeconds(294)) {
            phaseZoom(frameToSeconds(220), frameToSeconds(294));
        }
        else if (frameToSeconds(294) <= period && period < frameToSeconds(305)) {
            phaseSpin(frameToSeconds(294), frameToSeconds(305));
        }
        else if (frameToSeconds(305) <= period && period < frameToSeconds(375)) {
            phaseTurn(frameToSeconds(305), frameToSeconds(375));
        }
        else if (frameToSeconds(375) <= period && period < frameToSeconds(385)) {
            phaseSettle(frameToSeconds(375), frameToSeconds(385));
        }
        else {
            // The end passed is frame 1000 (about 33.3 s), yet every period past frame 385 lands
            // here, however large.
            phaseHold(frameToSeconds(385), frameToSeconds(1000));
        }
        // The hook runs first so draw sees this period's keyframe; with a null object the keyframe
        // is still set but nothing is drawn.
        if (object != null) {
            updateObject(object, period);
        }
    }
    private void updateObject(CanvasObject object, float period) {
        animator.draw(object, period);
    }

    abstract void phaseStart(float start, float end);

    abstract void phaseSlide(float start, float end);

    abstract void phaseFade(float start, float end);

    abstract void phaseWipe(float start, float end);

    abstract void phaseZoom(float start, float end);

    abstract void phaseSpin(float start, float end);

    abstract void phaseTurn(float start, float end);

    abstract void phaseSettle(float start, float end);
    abstract void phaseHold(float start, float end);

    /**
     * Divides each edge by width or height; callers pass 480 and 852, the same space the
     * subclasses divide by inline. A zero width or height yields infinite or NaN edges.
     */
    RectF normalize(RectF rectF, float width, float height) {
        //归一化坐标
        final float l = rectF.left / width;
        final float t = rectF.top / height;
        final float r = rectF.right / width;
        final float b = rectF.bottom / height;
        return new RectF(l, t, r, b);
    }

    protected void appendTiltIn(float start, float end) {
        // Null rects leave only the rotation in this keyframe. The pivot is in normalized units
        // and is the same in both tilt helpers.
        final KeyFrame tiltIn = new KeyFrame(start, end, null, null);
        tiltIn.setRotation(0, 90, new PointF(0.8375f, 0.5399061f));
        animator.setSecondKeyFrame(tiltIn);
    }

    protected void appendTiltOut(float start, float end) {
        final KeyFrame tiltIn = new KeyFrame(start, end, null, null);
        // Same pivot and span as appendTiltIn, with the two angle arguments in swapped order.
        tiltIn.setRotation(90, 0, new PointF(0.8375f, 0.5399061f));
        animator.setSecondKeyFrame(tiltIn);
    }
}
