package com.dalrivio.publik.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalrivio.publik.ui.widgets.TimeHorizontalScrollView;

import java.util.HashMap;
import java.util.Map;

/**
 * The scrolling timeline of the editor's panels (music, sound, effects, stickers, subtitles,
 * graffiti, cover ...): a time ruler whose content starts half the parent's width in, so that the
 * parent's centre line marks the time under it. Besides the timeline's scroll observers it takes
 * scroll listeners (begin, progress, end), a scroll position to take at the first layout, and it
 * can stop taking the finger (while a row under it is dragged).
 */
public class TimelineHorizontalScrollView extends TimeHorizontalScrollView {

    private static final String TAG = "TimelineScrollView";
    private final Map<TimelineScrollListener, TimelineListener> scrollListeners = new HashMap<>();
    private int halfParentWidth;
    private int preScrollX = -1;
    private boolean canTouch = true;
    private boolean excludeTimelineView;
    private String caller = TAG;
    private View.OnLongClickListener longListener;
    private final GestureDetector longPressDetector;

    public TimelineHorizontalScrollView(Context context) {
        this(context, null, 0);
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        longPressDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (longListener != null) {
                    longListener.onLongClick(TimelineHorizontalScrollView.this);
                }
            }
        });
    }

    /**
     * Hears the scroll begin (a finger down), move and settle; the flag is true for a scroll the
     * code made.
     */
    public void addScrollListener(final TimelineScrollListener listener) {
        if (listener == null || scrollListeners.containsKey(listener)) {
            return;
        }
        TimelineListener observer = new TimelineListener() {
            @Override
            public void onTouchDown(View view, int scrollX, int scrollY, boolean animated) {
                listener.onScrollBegin(view, scrollX, scrollY, animated);
            }

            @Override
            public void onScrollProgress(View view, int scrollX, int scrollY, boolean animated) {
                listener.onScrollProgress(view, scrollX, scrollY, animated);
            }

            @Override
            public void onScrollEnd(View view, int scrollX, int scrollY, boolean animated) {
                if (!TAG.equals(caller)) {
                    Log.d(TAG, caller + " scroll end at " + scrollX);
                }
                listener.onScrollEnd(view, scrollX, scrollY, animated);
            }
        };
        scrollListeners.put(listener, observer);
        addScrollObserver(observer);
    }

    public void removeScrollListener(TimelineScrollListener listener) {
        TimelineListener observer = scrollListeners.remove(listener);
        if (observer != null) {
            removeScrollObserver(observer);
        }
    }

    public void addScrollListener(TimelineListener listener) {
        addScrollObserver(listener);
    }

    public void removeScrollListener(TimelineListener listener) {
        removeScrollObserver(listener);
    }

    /**
     * Half the parent's width: the content's left margin, where time 0 stands under the centre.
     */
    public void setHalfParentWidth(int halfParentWidth) {
        this.halfParentWidth = halfParentWidth;
    }

    public int getHalfParentWidth() {
        return halfParentWidth;
    }

    /**
     * The scroll x to take once the view is laid out (before that a scroll has no effect).
     */
    public void setPreScrollX(int x) {
        preScrollX = Math.max(0, x);
        if (isLaidOut()) {
            scrollToX(preScrollX, false);
            preScrollX = -1;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (preScrollX >= 0) {
            scrollToX(preScrollX, false);
            preScrollX = -1;
        }
    }

    /**
     * Scrolls by dx as the code's scroll (while a dragged row reaches an edge).
     */
    public void autoScrollBy(int dx, boolean smooth) {
        scrollToX(Math.max(0, getScrollX() + dx), smooth);
    }

    /**
     * Whether a finger scrolls the timeline; the rows in it still take their touches.
     */
    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /**
     * The rows in the timeline take no touch; every finger scrolls the timeline.
     */
    public void setExcludeTimelineView(boolean exclude) {
        excludeTimelineView = exclude;
    }

    /**
     * While editing, the rows in the timeline get the touches first (none is intercepted).
     */
    public void setEditMode(boolean editMode) {
        setIntercept(!editMode);
    }

    /**
     * Names the panel that owns this timeline in its log.
     */
    public void setCaller(String caller) {
        this.caller = caller == null ? TAG : caller;
    }

    public void setLongListener(View.OnLongClickListener listener) {
        longListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canTouch) {
            return false;
        }
        if (excludeTimelineView) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) {
            return false;
        }
        if (longListener != null) {
            longPressDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
