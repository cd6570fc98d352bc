package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.base.lib.ui.RotateRelativeLayout;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * Layout that never intercepts. It consumes a touch only in a band at the bottom, as tall as the
 * first child's visible height.
 */
public class InterceptRelative extends RotateRelativeLayout {


    private View childView;
    private Rect visibleRect = new Rect();
    private int screenHeight =  CoreUtils.getMetrics().heightPixels;

    public InterceptRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }




    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The super result is ignored, so children always see the event first.
        super.onInterceptTouchEvent(ev);
        // 返回不拦截，事件会传递给子 View
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 对触摸事件进行处理，这里返回 true 表示事件被处理过
        super.onTouchEvent(event);
        // Re-read on every touch, because the child's visible area may change.
        childView  = getChildAt(0);
        if(childView != null){
            childView.getLocalVisibleRect(visibleRect);
        }
        // getY() and getHeight() are both relative to this view, read on every touch.
        // With a height of 2000 and 600 visible, only y > 1400 is consumed. With no
        // child ever measured, the visible height is 0 and nothing is consumed.
        return event.getY() > getHeight() - visibleRect.height();
    }
}
