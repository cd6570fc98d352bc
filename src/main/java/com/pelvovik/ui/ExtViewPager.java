/*
 * A ViewPager whose swiping can be switched off. While the flag is set, both touch handlers return
 * false, so the pager neither intercepts nor handles drags.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ExtViewPager extends ViewPager {
    /**
     * The flag is static, so it applies to every instance, and constructing any instance resets it
     * to false.
     */
    private static boolean noScroll = false;

    public ExtViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNoScroll(false);
    }

    public static void setNoScroll(boolean noScroll) {
        ExtViewPager.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

}
