/*
 * Stand-in for the keyframe of the AE animation library the engine bundles (a modified Lottie, not
 * served by any registry): a value that holds or moves from startValue to endValue between
 * startFrame and endFrame. The frames are writable, the engine moves them when it re-times a
 * template.
 */
package com.anim.core;

public class Keyframe<T> {
    public final T startValue;
    public final T endValue;
    public float startFrame;
    public float endFrame;

    public Keyframe(T startValue, T endValue, float startFrame, float endFrame) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * A value that never changes.
     */
    public Keyframe(T value) {
        this(value, value, Float.MIN_VALUE, Float.MAX_VALUE);
    }

    public boolean containsFrame(float frame) {
        return frame >= startFrame && frame < endFrame;
    }

    /**
     * Fraction of the way from startFrame to endFrame at the frame, 0..1.
     */
    public float getProgress(float frame) {
        if (endValue == null || endFrame <= startFrame || endFrame == Float.MAX_VALUE) {
            return 0;
        }
        return Math.max(0, Math.min(1, (frame - startFrame) / (endFrame - startFrame)));
    }
}
