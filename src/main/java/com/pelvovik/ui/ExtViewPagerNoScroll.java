/*
 * A ViewPager that by default never intercepts touch events, so drags over its children reach them
 * instead of turning pages, and enableScroll(true) restores normal interception. Only interception
 * is overridden, so touches delivered to the pager itself still go to ViewPager's onTouchEvent.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ExtViewPagerNoScroll extends ViewPager {
    public ExtViewPagerNoScroll(Context context) {
        super(context);
        initHandledHeight(context);
    }


    public ExtViewPagerNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandledHeight(context);
    }

    private void initHandledHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Half the display height in pixels, for example 1200 for a 2400 px tall screen, which
        // replaces the 300 default.
        handledHeight = displayMetrics.heightPixels / 2;
    }

    private boolean scrollEnabled = false;
    private int handledHeight = 300;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollEnabled)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

    public void enableScroll(boolean enable) {
        this.scrollEnabled = enable;
    }

    public void setHandledHeight(int handledHeight) {
        this.handledHeight = handledHeight;
    }
}
