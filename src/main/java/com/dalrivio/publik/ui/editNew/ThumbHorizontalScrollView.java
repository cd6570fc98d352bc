/*
 * A horizontal scroller that converts a time position to a scroll offset by the ratio lineWidth /
 * duration, and reports scroll changes to a SelectionListener. Each scroll step is reported at
 * once from onScrollChanged with a false final flag. A true-flagged report follows through a 200
 * ms debounced runnable once scrolling stops and no finger is down. Touch state is tracked in
 * dispatchTouchEvent and onTouchEvent, and the intercept flag, cleared at the end of every
 * gesture, decides whether touches are taken from children. Children are laid out shifted right by
 * trimLeft, and getProgress subtracts that inset back.
 */
package com.dalrivio.publik.ui.editNew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.dalrivio.publik.listener.SelectionListener;

public class ThumbHorizontalScrollView extends HorizontalScrollView {
    /**
     * Returned by onInterceptTouchEvent; set through setIntercept and reset to false on ACTION_UP
     * or ACTION_CANCEL in dispatchTouchEvent.
     */
    private boolean intercept = false;

    /**
     * 总的时间
     */
    private int duration = 0;
    /**
     * Pixel width of the whole timeline, kept as a double so the time and scroll conversions
     * divide in floating point before truncating.
     */
    private double lineWidth = 1;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while set, postProgressUpdate
     * cancels the settled report instead of posting it.
     */
    private boolean touching = false;
    private int lastScrollX;
    /**
     * Pixel inset applied to every child in onLayout; never negative, see setTrimLeft.
     */
    private int trimLeft = 0;
    public SelectionListener scrollViewListener;
    private Handler handler;
    private GestureDetector gestureDetector;

    /**
     * Sends the settled position with a true final flag; it runs only 200 ms after the last scroll
     * change with no finger down.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollViewListener != null) {
                scrollViewListener.onSelectionChanged(getScrollX(), touching, true);
            }
        }
    };

    public ThumbHorizontalScrollView(Context context) {
        this(context, null);
    }

    /**
     * Debounce: each call cancels any pending report, so a burst of scroll frames yields one
     * callback 200 ms after the last one. While touching nothing is posted; the up/cancel branch
     * of dispatchTouchEvent posts it when the finger lifts.
     */
    private void postProgressUpdate() {
        handler.removeCallbacks(progressRunnable);
        if (!touching) {
            handler.postDelayed(progressRunnable, 200);
        }
    }

    public ThumbHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandler();
    }

    private void initHandler() {
        // Bound to the looper of the constructing thread, so the delayed report runs on that
        // thread.
        handler = new Handler(Looper.myLooper());
    }

    public void scrollToPosition(int scrollX, boolean isTouching) {
        // Does nothing when already at the target, avoiding a redundant scroll and scroll-changed
        // callback.
        if (getScrollX() != scrollX) {
            if (isTouching) {
                smoothScrollTo(scrollX, 0);
            } else {
                scrollTo(scrollX, 0);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each animation frame of a fling or smooth scroll; only a changed scroll x
        // re-arms the settled report, so it fires 200 ms after motion stops.
        super.computeScroll();
        int curScrollX = getScrollX();
        if (lastScrollX != curScrollX) {
            lastScrollX = curScrollX;
            scrollToPosition(curScrollX, true);
            postProgressUpdate();
        }
    }

    /**
     * Time to pixels: progress 2500 with lineWidth 1000 and duration 10000 gives 250. setDuration
     * must be called first, since duration is the divisor.
     */
    public int progressToScroll(int progress) {
        return (int) ((progress * lineWidth) / duration);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_DOWN reaches onTouchEvent before children see it, so touching is set even when a
        // child takes the gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchEvent(ev);
        }else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
            intercept =false;
            touching =false;
            postProgressUpdate();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Inverse of progressToScroll after removing the inset: scrollX 350, trimLeft 100, duration
     * 10000 and lineWidth 1000 give 250 * 10 = 2500.
     */
    public int getProgress() {
        return (int) ((getScrollX() - trimLeft) * (duration / lineWidth));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercept;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            // Each child starts trimLeft pixels from the left, leaving the inset as blank space
            // before the content.
            childView.layout(trimLeft, 0, childWidth + trimLeft, childHeight);
        }

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            // Fires on every scroll step; the false final flag sets it apart from the settled
            // report.
            scrollViewListener.onSelectionChanged(l, touching, false);
        }

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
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
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGestureDetector(GestureDetector.SimpleOnGestureListener listener) {
        gestureDetector = new GestureDetector(getContext(), listener);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setLineWidth(int lineWidth) {
        // Only redraws; the current scroll position is not recomputed for the new width.
        this.lineWidth = lineWidth + 0.0;
        invalidate();
    }

    public void setProgress(int progress) {
        // Same mapping as progressToScroll, without the trimLeft inset, using the smooth-scroll
        // path.
        int scrollX = (int) ((progress * lineWidth) / duration);
        scrollToPosition(scrollX, true);
    }

    public void setScrollViewListener(SelectionListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * Negative values clamp to 0 and fractions are dropped. The scroll moves by the change of the
     * inset at once, without animation.
     */
    public void setTrimLeft(float trimLeft) {
        int oldTrimLeft = this.trimLeft;
        this.trimLeft = (int) Math.max(0,trimLeft);
        // Makes onLayout place the children at the new inset.
        requestLayout();
        // Shifting by the change in inset keeps the same content under the viewport: trimLeft 0 to
        // 50 with scrollX 200 scrolls to 250.
        scrollToPosition(getScrollX()+this.trimLeft-oldTrimLeft,false);
    }
}
