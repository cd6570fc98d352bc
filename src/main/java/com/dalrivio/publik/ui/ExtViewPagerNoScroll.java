package com.dalrivio.publik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that never follows swipes; its pages change only through setCurrentItem (the tabs
 * below it).
 */
public class ExtViewPagerNoScroll extends ViewPager {

    public ExtViewPagerNoScroll(Context context) {
        super(context);
    }

    public ExtViewPagerNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
