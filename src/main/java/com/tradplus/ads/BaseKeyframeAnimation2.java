/*
 * Keeps a list of keyframes and a progress value, finds the keyframe that covers the current
 * progress, and gets a typed value from the subclass's interpolateValue. setProgress clamps
 * progress to the span from the first keyframe's start to the last keyframe's end. It notifies
 * listeners when progress changes and either the covering keyframe changes or the new one is not
 * static. getValue caches its last result per keyframe and interpolated progress, so repeated
 * reads at the same position skip interpolation.
 */
package com.tradplus.ads;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseKeyframeAnimation2<K, A> {
    public interface AnimationUpdateListener {

        void onValueChanged();
    }

    /**
     * startKeyframe caches the keyframe last found by getCurrentKeyframe; endKeyframe is the
     * keyframe behind the cached value.
     */
    private Keyframe<K> startKeyframe;
    private Keyframe<K> endKeyframe;

    private final List<? extends Keyframe<K>> keyframes;

    final List<AnimationUpdateListener> listeners = new ArrayList<>(1);
    private boolean isDiscrete = false;

    private float progress = 0f;

    /**
     * Interpolated progress that produced the cached value; the first getValue still misses the
     * cache because endKeyframe starts null.
     */
    private float linearProgress = -1f;

    private A value = null;

    /**
     * -1 marks a bound as not yet computed; each bound is read from the list once and then kept.
     */
    private float startValue = -1f;
    private float endValue = -1f;

    BaseKeyframeAnimation2(List<? extends Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    private float getStartValue() {
        if (startValue == -1f) {
            startValue = keyframes.isEmpty() ? 0f : keyframes.get(0).getStartProgress();
        }
        return startValue;
    }

    /**
     * Reuses the cached keyframe while it still contains progress. Otherwise it starts at the last
     * keyframe and, only when progress lies before that keyframe's start, walks backwards to the
     * first one containing it; if none does, it ends on index 0. It needs a non-empty list.
     */
    protected Keyframe<K> getCurrentKeyframe() {

        if (startKeyframe != null && startKeyframe.containsProgress(progress)) {
            return startKeyframe;
        }

        Keyframe<K> keyframe = keyframes.get(keyframes.size() - 1);
        if (progress < keyframe.getStartProgress()) {
            for (int i = keyframes.size() - 1; i >= 0; i--) {
                keyframe = keyframes.get(i);
                if (keyframe.containsProgress(progress)) {
                    break;
                }
            }
        }
        startKeyframe = keyframe;
        return keyframe;
    }

    public void setProgress(float progress) {

        if (keyframes.isEmpty()) {
            return;
        }

        // Captured before progress changes so that a switch of keyframe can be detected below.
        Keyframe<K> prevKeyframe = getCurrentKeyframe();

        // Example: keyframes spanning 0.2 to 0.8 turn a request of 0.9 into 0.8.
        if (progress < getStartValue()) {
            progress = getStartValue();
        } else if (progress > getEndProgress()) {
            progress = getEndProgress();
        }

        // An unchanged progress neither updates state nor notifies.
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;

        Keyframe<K> currentKeyframe = getCurrentKeyframe();

        // A static keyframe always gets interpolated progress 0, so moves inside it notify only
        // when the keyframe itself changes.
        if (prevKeyframe != currentKeyframe || !currentKeyframe.isStatic()) {
            notifyListeners();
        }
    }

    public void addUpdateListener(AnimationUpdateListener listener) {
        listeners.add(listener);
    }

    float getEndProgress() {

        if (endValue == -1f) {
            endValue = keyframes.isEmpty() ? 1f : keyframes.get(keyframes.size() - 1).getEndProgress();
        }
        return endValue;
    }

    /**
     * Static keyframes report 0; others pass their linear position through the keyframe's
     * interpolator.
     */
    protected float getInterpolatedProgress() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        if (keyframe.isStatic()) {
            return 0f;
        }
        return keyframe.interpolator.getInterpolation(getLinearProgress());
    }

    /**
     * Fraction of the way through the current keyframe: with start 0.2, end 0.6 and progress 0.5
     * this is 0.3 / 0.4 = 0.75. Discrete animations and static keyframes return 0.
     */
    float getLinearProgress() {
        if (isDiscrete) {
            return 0f;
        }
        Keyframe<K> keyframe = getCurrentKeyframe();
        if (keyframe.isStatic()) {
            return 0f;
        }
        return (progress - keyframe.getStartProgress()) / (keyframe.getEndProgress() - keyframe.getStartProgress());
    }

    public float getProgress() {
        return progress;
    }

    abstract A interpolateValue(Keyframe<K> keyframe, float interpolatedProgress);

    public A getValue() {

        Keyframe<K> keyframe = getCurrentKeyframe();
        float interpolatedProgress = getInterpolatedProgress();

        // A cache hit needs both the same keyframe object and an equal interpolated progress.
        if (endKeyframe == keyframe && linearProgress == interpolatedProgress) {
            return value;
        }

        endKeyframe = keyframe;
        linearProgress = interpolatedProgress;
        value = interpolateValue(keyframe, interpolatedProgress);
        return value;
    }

    public void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    public void markDiscrete() {
        isDiscrete = true;
    }

}
