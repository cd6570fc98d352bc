/*
 * Provides a horizontal scroll view for a thumbnail track that converts between a scroll offset
 * and a time progress using duration and lineWidth. It places every child trimLeft pixels to the
 * right and reports scrolling through a TripleBoolCallback. Each onScrollChanged reports (x,
 * touching, false). After a finger lift, or after a scroll frame that moved, scheduleScrollEnd
 * posts a delayed report (x, touching, true). The touch overrides keep touching current so the
 * callback and the end report can tell a user drag from an animated scroll.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.pelvovik.listener.TripleBoolCallback;

public class ThumbHorizontalScrollView extends HorizontalScrollView {
    private boolean intercept = false;
    private int duration = 0;
    private double lineWidth = 1;
    public TripleBoolCallback mScrollViewListener;
    private GestureDetector gestureDetector;
    private boolean touching = false;
    private int trimLeft = 0;

    private Handler handler;
    private int lastScrollX;

    /**
     * Sends the final "scroll ended" report; it runs on the handler's looper, 200ms after the last
     * call to scheduleScrollEnd.
     */
    private final Runnable scrollEndTask = new Runnable() {
        @Override
        public void run() {
            if (mScrollViewListener != null) {
                mScrollViewListener.onScroll(getScrollX(), touching, true);
            }
        }
    };

    /**
     * Debounces the end report: a pending task is removed first, so each new call pushes the
     * report back by another 200ms. While a finger is down nothing is posted, so a drag never
     * produces an end report until it is released.
     */
    private void scheduleScrollEnd() {
        handler.removeCallbacks(scrollEndTask);
        if (!touching) {
            handler.postDelayed(scrollEndTask, 200);  // 默认缓冲 200ms
        }
    }

    public ThumbHorizontalScrollView(Context context) {
        this(context, null);
    }

    public ThumbHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandler();
    }

    private void initHandler() {
        // Binds the handler to the looper of the thread that constructs the view, so the delayed
        // end task runs on that thread.
        handler = new Handler(Looper.myLooper());
    }

    public void setGestureDetector(GestureDetector.SimpleOnGestureListener mOnGesture) {
        this.gestureDetector = new GestureDetector(getContext(), mOnGesture);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setScrollViewListener(TripleBoolCallback mScrollViewListener) {
        this.mScrollViewListener = mScrollViewListener;
    }

    /**
     * Negative values clamp to 0. The scroll offset grows by the change in trimLeft to match children
     * laid out from that x.
     */
    public void setTrimLeft(float value) {
        // Example: trimLeft goes from 0 to 50 while scrollX is 100, so the view scrolls to 150.
        // The content appears not to move, because onLayout shifts the children by the same 50.
        int oldTrimLeft = trimLeft;
        trimLeft = (int)Math.max(0, value);
        requestLayout();
        appScrollTo(getScrollX() + trimLeft - oldTrimLeft, false);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScroll(x, touching, false);
        }
    }

    /**
     * Converts a duration into a pixel offset without trimLeft. For example, with this.duration
     * 10000 and lineWidth 2000, an input of 2500 gives 2500 * 2000 / 10000 = 500.
     */
    public int getScrollX(int duration) {
        return (int)(duration * lineWidth / this.duration);
    }

    public void setProgress(int duration) {
        appScrollTo((int)(duration * lineWidth / this.duration), true);
    }

    public int getProgress() {
        // The inverse of the offset conversion, with trimLeft removed first. For example, scrollX
        // 700, trimLeft 200, duration 10000 and lineWidth 2000 give 500 * 5 = 2500.
        return (int)((getScrollX() - trimLeft) * (this.duration / lineWidth));
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLineWidth(int lineWidth) {
        // Stores the width as a double so the progress and offset conversions divide in floating
        // point rather than in integers.
        this.lineWidth = lineWidth + 0d;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children receive touches unless intercept is set. dispatchTouchEvent clears the flag on
        // every up or cancel, so setIntercept(true) lasts for one gesture at most.
        return intercept;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        // The detector sees every event that reaches this method, and only once setGestureDetector
        // has been called.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN this calls onTouchEvent directly, so touching becomes true and the
        // detector sees the down event even when a child goes on to consume the gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) this.onTouchEvent(ev);
        else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // On lift or cancel, interception and touching are reset before the end report is
            // scheduled, so scheduleScrollEnd does post it.
            this.intercept = false;
            touching = false;
            scheduleScrollEnd();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void appScrollTo(int x, boolean isScroll) {
        // Skips the call when the view is already at x; appScrollBy makes no such check.
        if (getScrollX() != x) {
            if (isScroll) {
                smoothScrollTo(x, 0);
            } else {
                scrollTo(x, 0);
            }
        }
    }

    public void appScrollBy(int dx, boolean isScroll) {
        if (isScroll) {
            smoothScrollBy(dx, 0);
        } else {
            scrollBy(dx, 0);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        int currentX = getScrollX();
        // Runs on each scroll animation frame. Rescheduling only when the offset has moved since
        // the last frame makes the end report fire 200ms after a fling or smooth scroll stops.
        if (lastScrollX != currentX) {
            lastScrollX = currentX;
            appScrollTo(lastScrollX, true);
            scheduleScrollEnd(); // 滚动后延迟判定停顿
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Overrides the placement done by super. Each child keeps its measured size but starts
            // at x = trimLeft and y = 0, and setTrimLeft's requestLayout triggers this.
            View childView = getChildAt(i);
            int childWidth = childView.getMeasuredWidth(), childHeight = childView.getMeasuredHeight();
            int childTop = 0;
            // 所有子视图都从裁剪左边距处开始布局
            childView.layout(trimLeft, childTop, trimLeft + childWidth, childTop + childHeight);
        }
    }
}
