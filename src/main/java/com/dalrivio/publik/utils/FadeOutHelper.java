/*
 * Fades out a view half a second after the call, but only if it is visible at call time; the check
 * is not repeated when the delayed task runs. Setting the fade animation and then INVISIBLE lets
 * the view animate as it hides.
 */
package com.dalrivio.publik.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 隐藏视图的帮助类
 */
public class FadeOutHelper {

    public static void fadeOutView(final Context context, final View view){
        if (view.getVisibility() == View.VISIBLE) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                    view.clearAnimation();
                    view.setAnimation(animation);
                    view.setVisibility(View.INVISIBLE);
                }
            }, 500);
        }
    }

}
