package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The timeline's layout that zooms with two fingers: a one-finger touch and the start and end of a
 * pinch are told to the listener, and, while the fingers move, the scale (the fingers' first
 * distance over the current one: below 1 when they spread).
 */
public class EditZoomRelativeLayout extends RelativeLayout {

    public interface OnZoomListener {
        /** Two fingers came down. */
        void onDown();

        /** The pinch ended. */
        void onUp();

        /** One finger came down. */
        void onSingleDown();

        void onZoom(double scale);
    }

    private OnZoomListener listener;
    private boolean zooming;
    private double startDistance;

    public EditZoomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditZoomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnZoomListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            listener.onSingleDown();
        }
        if (ev.getPointerCount() == 2) {
            return onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() != 2 || listener == null) {
            return event.getPointerCount() == 2;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                zooming = true;
                startDistance = distance(event);
                listener.onDown();
                break;
            case MotionEvent.ACTION_MOVE:
                double distance = distance(event);
                // A 20 px dead zone keeps small jitter from being taken for a pinch.
                if (zooming && distance > 0 && Math.abs(startDistance - distance) > 20) {
                    listener.onZoom(startDistance / distance);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (zooming) {
                    zooming = false;
                    listener.onUp();
                }
                return false;
            default:
                break;
        }
        return true;
    }

    private static double distance(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }
}
