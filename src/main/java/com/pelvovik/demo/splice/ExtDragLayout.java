package com.pelvovik.demo.splice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The frame holding the splice's cells ({@link VideoPreviewLayout}s). A long press on a cell
 * picks it up; let go over another cell and the two swap their media.
 */
public class ExtDragLayout extends FrameLayout {

    public interface OnDragListener {
        /**
         * A cell was picked up.
         */
        void onDragStart();

        /**
         * The picked cell was let go over another one.
         */
        void onSwap(VideoPreviewLayout fromView, VideoPreviewLayout toView);
    }

    private OnDragListener listener;
    private VideoPreviewLayout dragged;
    private boolean dragging = false;
    private float downX, downY;
    private final Runnable pickUp = new Runnable() {
        @Override
        public void run() {
            if (null != dragged) {
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (null != listener) {
                    listener.onDragStart();
                }
            }
        }
    };

    public ExtDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnDragListener listener) {
        this.listener = listener;
    }

    /**
     * @return the topmost cell whose rect holds the point, or null
     */
    private VideoPreviewLayout cellAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof VideoPreviewLayout
                    && ((VideoPreviewLayout) child).getCellRect().contains((int) x, (int) y)) {
                return (VideoPreviewLayout) child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                dragged = cellAt(downX, downY);
                if (null != dragged) {
                    postDelayed(pickUp, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // the picture is being moved in its cell, not picked up
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(ev.getX() - downX, ev.getY() - downY) > slop) {
                    removeCallbacks(pickUp);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // a pinch on the cell's picture, not a drag
                removeCallbacks(pickUp);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(pickUp);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            VideoPreviewLayout target = cellAt(event.getX(), event.getY());
            if (null != target && target != dragged && null != listener) {
                listener.onSwap(dragged, target);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            dragged = null;
        }
        return true;
    }
}
