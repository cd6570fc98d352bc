/*
 * Fades a view out after a 500 ms delay by attaching the platform fade-out animation and making
 * the view INVISIBLE, so it keeps its layout space. A view that is not visible when the call is
 * made is left untouched.
 */
package com.dalrivio.publik.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ViewAnimHelper {
    public static void hideWithFade(final Context context, final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation fedOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                    view.clearAnimation();
                    view.setAnimation(fedOutAnimation);
                    view.setVisibility(View.INVISIBLE);
                }
            }, 500);
        }
    }
}
