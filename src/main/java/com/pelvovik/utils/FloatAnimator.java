/*
 * Holds two things: static helpers that attach a media animation described by a VideoOb tag, and
 * an instance wrapper that runs a ValueAnimator from startValue to endValue. The wrapper forwards
 * each value and the end event to optional listeners. setRange is read when start runs and the
 * listeners when callbacks fire, so both can be set before start.
 */
package com.pelvovik.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.VideoOb;
import com.tradplus.ads.MediaAnimHelper;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

public class FloatAnimator {
    private ValueAnimator animator;

    private ValueUpdateListener updateListener;
    private AnimEndListener endListener;

    private Interpolator interpolator = new LinearInterpolator();
    /**
     * The defaults give a linear run from 0 to 1 over 1000 ms until setRange changes them.
     */
    private long duration = 1000;
    private float startValue = 0.0f,endValue = 1.0f;

    public FloatAnimator(){
        interpolator = new LinearInterpolator();
    }

    public static void applyAnimation(Context context, MediaObject mediaObject, int renderSizeWidth, int renderSizeHeight) {
        // Returns without effect unless a context, positive render sizes, a VideoOb tag and a
        // non-empty AnimInfo list are all present.
        if (mediaObject == null || context == null || (renderSizeHeight <= 0) || (renderSizeWidth <= 0)) {
            return;
        }
        Object o = mediaObject.getTag();
        if (!(o instanceof VideoOb)) {
            return;
        }
        VideoOb ob = (VideoOb) o;
        AnimInfo aminfo = ob.getAnimInfo();
        if (aminfo == null)
            return;
        if (aminfo.getList().size() == 0) {
            return;
        }
        // The animation length is capped at 1.0: a media duration of 0.4 keeps 0.4, while 3.0
        // gives 1.0. The same value is stored in animParam before MediaAnimHelper applies it.
        float mAnimationDuration = Math.min(1.0f, mediaObject.getDuration());
        MediaAnimParam animParam = new MediaAnimParam(aminfo.getName());
        animParam.setAnimationDuration(mAnimationDuration);
        ob.setAnimParam(animParam);
        MediaAnimHelper oz = new MediaAnimHelper(context);
        oz.applyAnimation(aminfo, mediaObject, animParam, mAnimationDuration, renderSizeWidth, renderSizeHeight);
    }

    public static void applySceneAnimation(Context context, Scene mSelectedScene, int renderSizeWidth, int renderSizeHeight) {
        // Only the first media of the scene is animated.
        if (mSelectedScene == null || mSelectedScene.getAllMedia() == null || mSelectedScene.getAllMedia().isEmpty() || mSelectedScene.getAllMedia().get(0) == null) {
            return;
        }
        applyAnimation(context, mSelectedScene.getAllMedia().get(0), renderSizeWidth, renderSizeHeight);

    }

    public void setEndListener(AnimEndListener listener){
        this.endListener = listener;
    }

    public void setUpdateListener(ValueUpdateListener listener){
        this.updateListener = listener;
    }

    public void setRange(float start,float end, long duration){
        // Takes effect at the next start; a running animator keeps its old range.
        this.startValue = start;
        this.endValue = end;
        this.duration = duration;
    }



    public void start(){
        // Cancelling the previous animator first keeps one run at a time. Android's cancel also
        // delivers onAnimationEnd to a started animator's listeners, so endListener fires for the
        // old run.
        if (this.animator != null){
            this.animator.cancel();
            this.animator= null;
        }

        animator = ValueAnimator.ofFloat(startValue,endValue);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Listeners are read on each callback, so a listener set during a run is used from
                // then on.
                if (updateListener == null){
                    return;
                }

                float value = (float)valueAnimator.getAnimatedValue();
                updateListener.onValueUpdate(value);

            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (endListener == null){
                    return;
                }
                endListener.onEnd(animator);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.start();
    }



    public interface ValueUpdateListener{
        void onValueUpdate(float value);
    }

    public interface AnimEndListener{
        void onEnd(Animator animator);
    }

}
