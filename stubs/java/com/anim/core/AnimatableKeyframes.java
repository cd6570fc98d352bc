/*
 * Stand-in for the keyframed values of the AE animation library the engine bundles (a modified
 * Lottie, not served by any registry): a transform property given as keyframes, read at a frame
 * by moving linearly from one keyframe's value to the next (held keyframes keep their value).
 */
package com.anim.core;

import java.util.List;

public class AnimatableKeyframes<T> implements AnimatableValue<T, T> {

    interface Evaluator<T> {
        T evaluate(T from, T to, float fraction);
    }

    private final List<Keyframe<T>> keyframes;
    private final Evaluator<T> evaluator;

    AnimatableKeyframes(List<Keyframe<T>> keyframes, Evaluator<T> evaluator) {
        this.keyframes = keyframes;
        this.evaluator = evaluator;
    }

    @Override
    public List<Keyframe<T>> getKeyframes() {
        return keyframes;
    }

    @Override
    public T getValue(float frame) {
        if (keyframes.isEmpty()) {
            return null;
        }
        Keyframe<T> first = keyframes.get(0);
        if (frame < first.startFrame) {
            return first.startValue;
        }
        for (Keyframe<T> keyframe : keyframes) {
            if (keyframe.containsFrame(frame)) {
                if (keyframe.endValue == null || keyframe.endValue == keyframe.startValue) {
                    return keyframe.startValue;
                }
                return evaluator.evaluate(keyframe.startValue, keyframe.endValue, keyframe.getProgress(frame));
            }
        }
        Keyframe<T> last = keyframes.get(keyframes.size() - 1);
        return last.endValue != null ? last.endValue : last.startValue;
    }
}
