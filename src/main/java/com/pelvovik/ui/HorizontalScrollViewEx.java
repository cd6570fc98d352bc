/*
 * A horizontal scroll view whose touch interception can be switched off. With scrolling disabled,
 * onInterceptTouchEvent returns false, so gestures stay with the children instead of being taken
 * over for scrolling. Scrolling is enabled by default.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewEx extends HorizontalScrollView {
    private boolean scrollEnabled = true;

    public HorizontalScrollViewEx(Context context) {
        super(context);
    }

    public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableScroll(boolean enable)
    {
        scrollEnabled = enable;
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The flag is read on every event, so a change takes effect from the next event of the
        // current gesture.
        if (scrollEnabled) return super.onInterceptTouchEvent(ev);
        return false;

    }

    String tag = "HorizontalScrollViewEx";

}
