/*
 * Fades out a visible view half a second later and then marks it invisible.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ViewUtils {

    /**
     * 延迟500ms后淡出并隐藏可见的视图
     * @param view
     */
    public static void hideViewDelayed(final Context context,
            final View view) {
        // Views that are not visible are left alone, and visibility is not checked again when the
        // delayed runnable fires.
        if (view.getVisibility() == View.VISIBLE) {
            final Runnable run = new Runnable() {
                public void run() {

                    Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                    view.clearAnimation();
                    view.setAnimation(fadeOut);
                    view.setVisibility(View.INVISIBLE);
                }
            };
            view.postDelayed(run, 500);
        }
    }
}
