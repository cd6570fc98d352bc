/*
 * Runs a float from a start value to an end value over a set time, and reports each step and the
 * finish to optional listeners. configure stores the range and duration, and each start call
 * builds a new ValueAnimator from whatever was last configured, replacing any run still going. The
 * listener fields are read when each callback fires, so listeners can be set or swapped after
 * start. Until configure is called, a run goes from 0 to 1 over 1000 ms with a linear curve.
 */
package com.sr.uisdk.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class FloatAnimator {
    private ValueAnimator animator;
    private Interpolator interpolator = new LinearInterpolator();
    private long duration = 1000;
    private float startValue = 0;
    private float endValue = 1;

    private ProgressListener progressListener;
    private EndListener endListener;

    public FloatAnimator() {
        interpolator = new LinearInterpolator();
    }

    public void configure(float startValue, float endValue, long duration) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.duration = duration;
    }

    public void start() {
        if (animator != null) {
            // A cancelled run still ends once, so the end listener hears of every run.
            animator.cancel();
            animator = null;
        }
        // ofFloat makes getAnimatedValue return a Float, which the update callback unboxes; for
        // example, configure(0, 100, 500) climbs from 0 to 100, and at 250 ms the linear
        // interpolator gives 50.
        animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (progressListener == null) {
                    return;
                }
                float value = (float) animation.getAnimatedValue();
                progressListener.onValueChanged(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener == null) {
                    return;
                }
                endListener.onEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // ValueAnimator.start must run on a thread with a Looper, normally the main thread.
        animator.start();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setEndListener(EndListener endListener) {
        this.endListener = endListener;
    }

    public interface ProgressListener {
        void onValueChanged(float value);
    }

    public interface EndListener {
        void onEnd(Animator animation);
    }
}
