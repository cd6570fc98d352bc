/*
 * Turns a horizontal scroll view into a timeline whose scroll offset maps to a progress value
 * through duration and lineWidth. Touches reach the touch listener and the optional scale and
 * gesture detectors. computeScroll spots offset changes on each draw and reports progress and, 400
 * ms after the last change, scroll end to the observers. ScrollListener hears every offset change
 * at once and again 200 ms after movement stops. endDrag closes a gesture and starts the
 * scroll-end countdown.
 */
package com.dalrivio.publik.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.HorizontalScrollView;

import com.dalrivio.publik.listener.ScrollListener;
import com.dalrivio.publik.widgets.TimelineListener;
import com.dalrivio.publik.widgets.TimelineTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 时间轴
 */
public class TimeHorizontalScrollView extends HorizontalScrollView {

    /**
     * scrollAnimated starts true, drops to false while a finger drives the scroll, and returns to
     * true after each scroll end or programmatic scrollToX, so observers can tell finger scrolls
     * from code scrolls.
     */
    private boolean hasScrolled, moved, scrollAnimated = true;
    private int lastScrollX;
    public TimelineTouchListener touchListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    /**
     * Posted with a 400 ms delay and removed on every new offset, so it runs only once scrolling
     * has been still that long.
     */
    private Runnable scrollEndRunnable = new Runnable() {
        @Override
        public void run() {
            hasScrolled = false;
            //notify listeners
            for (TimelineListener observer : observers) {
                observer.onScrollEnd(TimeHorizontalScrollView.this, getScrollX(), getScrollY(), scrollAnimated);
            }
            scrollAnimated = true;
        }
    };
    private int touchStartX = 0;
    private boolean gestureActive = false;
    private float downX = 0, upX = -1;
    public boolean tapped = false;
    private boolean intercept = false;
    /**
     * downHandled marks a down event already run through onTouchEvent by dispatchTouchEvent, and
     * downResult caches what it returned.
     */
    private boolean downHandled = false, downResult = false;

    public TimeHorizontalScrollView(Context context) {
        this(context, null, 0);
    }

    public TimeHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeHorizontalScrollView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Second delivery of a down event handled earlier in dispatchTouchEvent returns the cached
        // result, so listeners and detectors see it once.
        if (action == MotionEvent.ACTION_DOWN && downHandled) {
            downHandled = false;
            return downResult;
        }
        // All pressed, tap and listener bookkeeping happens only while a touch listener is set.
        if (touchListener != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                pressed = true;
                gestureActive = true;
                touchStartX = (int) event.getX();
                downX = event.getX();
                touchListener.onActionDown();
                scrollAnimated = false;
                tapped = false;
            } else if (action == MotionEvent.ACTION_MOVE && gestureActive) {
                gestureActive = true;
                touchStartX = (int) event.getX();
                touchListener.onActionMove();
                scrollAnimated = false;
                tapped = false;
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureActive) {
                pressed = false;
                upX = event.getX();
                // A tap means the finger lifted at exactly the x where it went down; any drift,
                // even a fraction of a pixel, makes it a drag.
                tapped = downX == upX;
                touchListener.onActionUp();
                touchStartX = (int) event.getX();
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            for (TimelineListener observer : observers) {
                observer.onTouchDown(this, getScrollX(), getScrollY(), false);
            }
        }
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    private boolean pressed = false;

    private final List<TimelineListener> observers = new ArrayList<>();

    public void addScrollObserver(TimelineListener observer) {
        observers.add(observer);
    }

    public void removeScrollObserver(TimelineListener observer) {
        observers.remove(observer);
    }

    public void scrollToX(int scrollX, boolean smooth) {
        if (getScrollX() == scrollX) {
            return;
        }
        scrollAnimated = true;
        if (smooth) {
            smoothScrollTo(scrollX, 0);
        } else {
            scrollTo(scrollX, 0);
        }
    }


    /**
     * Lowering lastScrollX by one makes the next computeScroll see a changed offset, and with
     * gestureActive false that pass schedules the scroll-end callback; invalidate forces the
     * redraw that calls computeScroll.
     */
    public void endDrag() {
        gestureActive = false;
        lastScrollX--;
        invalidate();
    }

    private final Handler handler = new Handler();

    @Override
    public void computeScroll() {
        super.computeScroll();

        int scrollX = getScrollX();

        //check if we have scrolled
        if (lastScrollX != scrollX) {
            lastScrollX = scrollX;
            // moved latches once touchStartX and the scroll offset differ by more than 10, and
            // stays true until the next down in dispatchTouchEvent.
            if (!moved && Math.abs(touchStartX - scrollX) > 10) {
                moved = true;
            }

            handler.removeCallbacks(scrollEndRunnable);
            if (!gestureActive) {
                //check for scroll end
                handler.postDelayed(scrollEndRunnable, 400);

                int scrollY = getScrollY();
                // The first change after rest only sets hasScrolled, so observers get
                // onScrollProgress from the second changed frame on.
                if (hasScrolled) {
                    //notify listeners
                    for (TimelineListener observer : observers) {
                        observer.onScrollProgress(this, scrollX, scrollY, scrollAnimated);
                    }
                } else {
                    //start from stationary
                    hasScrolled = true;
                }
            }
            scrollToX(scrollX, true);
            scheduleScrollNotify();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            moved = false;
            gestureActive = true;
            downHandled = false;
            // Listeners therefore see the down even when a child later consumes it and this view's
            // onTouchEvent is never reached.
            downResult = onTouchEvent(event);  //handle the down event first
            downHandled = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            intercept = false;
            pressed = false;
            downHandled = false;
        }
        // Same as gestureActive && super.dispatchTouchEvent(event): after endDrag clears
        // gestureActive, later events of the gesture skip normal dispatch and return false.
        return !(!gestureActive || !super.dispatchTouchEvent(event));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The scale detector also gets events here, so pinches are tracked while children receive
        // the touches.
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
        }
        // Stays as set by setIntercept until the next up or cancel clears it in
        // dispatchTouchEvent.
        return intercept;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setScaleListener(ScaleGestureDetector.SimpleOnScaleGestureListener simpleOnScaleGestureListener) {
        scaleDetector = new ScaleGestureDetector(getContext(), simpleOnScaleGestureListener);
    }

    public void setGestureDetector(GestureDetector.SimpleOnGestureListener simpleOnGestureListener) {
        gestureDetector = new GestureDetector(getContext(), simpleOnGestureListener);
    }

    public void setViewTouchListener(TimelineTouchListener timelineTouchListener) {
        touchListener = timelineTouchListener;
    }

    private int duration = 0;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setProgress(int progress) {
        // Progress scales linearly to pixels, e.g. duration 10000, lineWidth 2000, progress 2500
        // gives x 500. With duration 0 the double division yields infinity, which the int cast
        // turns into Integer.MAX_VALUE, or 0 for progress 0 because NaN casts to 0.
        int x = (int) (progress * lineWidth / duration);
        scrollToX(x, true);
    }

    public int progressToPixel(int progress) {
        return (int) (progress * lineWidth / duration);
    }

    /**
     * Starts at 1, so getProgress divides by a nonzero width even before setLineWidth is called.
     */
    private double lineWidth = 1;

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth + 0D;
    }


    private void scheduleScrollNotify() {
        handler.removeCallbacks(scrollNotifyRunnable);
        // While a finger is down nothing is posted; the 200 ms callback fires only after offset
        // changes stop with the finger up.
        if (!pressed) {
            handler.postDelayed(scrollNotifyRunnable, 200);
        }
    }

    private Runnable scrollNotifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollViewListener != null) {
                // pressed is read when the callback runs, not when it was posted; the final true
                // marks this as the delayed report.
                scrollViewListener.onScrollChanged(getScrollX(), pressed, true);
            }
        }
    };

    public int getProgress() {
        // Inverse of progressToPixel: scrollX 500 with duration 10000 and lineWidth 2000 gives 500
        // * 5.0 = 2500.
        return (int) (getScrollX() * (duration / lineWidth));
    }


    public ScrollListener scrollViewListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollViewListener != null) {
            // Immediate report for every offset change, marked by false, unlike the debounced
            // report sent by scrollNotifyRunnable.
            scrollViewListener.onScrollChanged(l, pressed, false);
        }
    }

    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
