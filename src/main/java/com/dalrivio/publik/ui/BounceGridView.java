/*
 * A GridView whose vertical overscroll past either end is capped at a fixed distance, with the
 * rest of the bounce left to the platform's list scrolling.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of the media picker that springs back a little when scrolled past either end.
 */
public class BounceGridView extends GridView {
    private static final int MAX_OVERSCROLL_DP = 60;
    private int maxOverScroll;

    public BounceGridView(Context context) {
        this(context, null);
    }

    public BounceGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public BounceGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 60 dp in pixels, e.g. 180 px at density 3.
        maxOverScroll = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
        // Set to always, so the grid can pass its ends even when its content fits on screen.
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is replaced; the horizontal limit passes through as given.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScroll, isTouchEvent);
    }
}
