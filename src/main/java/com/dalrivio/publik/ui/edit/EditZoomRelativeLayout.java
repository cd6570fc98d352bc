/*
 * Takes two-finger gestures away from its children and reports pinch zoom to a ZoomListener as a
 * ratio. With two pointers, the intercept step calls onTouchEvent directly and intercepts when it
 * returns true. A finger lift or a cancel reports the end of the zoom and returns false.
 */
package com.dalrivio.publik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 双指触摸缩放的布局类
 */
public class EditZoomRelativeLayout extends RelativeLayout {
    private String TAG = "EditZoomRelativeLayout";
    private ZoomListener listener;
    /**
     * True from the second finger's down until a lift, and zoom is reported only while it is set.
     */
    private boolean zooming = false;
    private double startDistance;

    public EditZoomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditZoomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A true result makes the layout take the gesture from its children.
        if (ev.getPointerCount() == 2)
            return onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int fc = event.getPointerCount();
        int action = event.getAction();
        if (fc == 2) { // 2个手指放大、缩小
            // Two-finger events are still consumed when no listener is set.
            if (listener == null)
                return true;
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:// 2个手指触摸到view上
                    zooming = true;
                    listener.onZoomStart();
                    startDistance = getPointerDistance(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    double distance = getPointerDistance(event);
                    // Changes of 20 px or less from the start distance are ignored, so small
                    // finger jitter does not zoom.
                    if (Math.abs(startDistance - distance) > 20 && zooming) {
                        // Start over current, so spreading the fingers gives less than 1: 400 px
                        // narrowing to 200 px gives 2.0, and widening to 800 px gives 0.5. The
                        // baseline is never updated, so each report is relative to the start of
                        // the gesture.
                        double ratio = startDistance / distance;
                        listener.onZoom(ratio);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:// 最后一个手指抬起
                case MotionEvent.ACTION_POINTER_UP: // 多个手指中的一个手指抬起
                    listener.onZoomEnd();
                    zooming = false;
                    performClick();
                    return false;
            }
        }
        // Every other event is consumed, including one-finger events that reach the layout.
        return true;
    }

    private double getPointerDistance(MotionEvent event) {
        int id0 = event.getPointerId(0), id1 = event.getPointerId(1);
        // id0 and id1 are pointer ids; getX and getY take the pointer indexes 0 and 1. The code
        // treats a -1 id as distance 0.
        if (id0 == -1 || id1 == -1)
            return 0;
        // 两手指之间x距离
        double x = Math.abs(event.getX(0) - event.getX(1));
        // 两手指之间y距离
        double y = Math.abs(event.getY(0) - event.getY(1));
        // 两手指之间距离
        return Math.sqrt(x * x + y * y);
    }

    public void setListener(ZoomListener listener) {
        this.listener = listener;
    }

    public interface ZoomListener {
        void onZoom(double d);

        void onZoomStart();

        void onZoomEnd();
    }
}
