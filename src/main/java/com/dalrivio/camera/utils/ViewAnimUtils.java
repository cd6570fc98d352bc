/*
 * Animates a view's layout height to show or hide it. expand measures the full content height and
 * grows the view from 0 to that height. collapse shrinks the view from its current measured height
 * to 0 and then hides it. Both set the duration from the height in density-independent pixels.
 */
package com.dalrivio.camera.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * view动画
 */

public class ViewAnimUtils {

    /**
     * Expands View
     */
    public static void expand(final View view) {
        // The view is measured at the parent's exact width with unbounded height to get its full
        // content height before its height is set to 0; the parent must be a View that has already
        // been laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredHeight = view.getMeasuredHeight();

        // 高度从0变化到完整高度
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height becomes WRAP_CONTENT, so later content changes
                // still resize the view.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (measuredHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration is the height in dp taken as milliseconds, e.g. 300 px at density 3 gives
        // 100 ms.
        a.setDuration((int) (measuredHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * collapse a view
     */
    public static void collapse(final View view) {
        // The current measured height is used, so the view must already have been laid out; the
        // animation scales it down linearly to 0.
        final int measuredHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden and its height is left at the last value
                // set, which is why expand first resets it to 0.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = measuredHeight - (int) (measuredHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (measuredHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }
}
