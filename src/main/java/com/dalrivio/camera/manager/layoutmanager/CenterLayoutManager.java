/*
 * Smooth scrolls go through a new CenterSmoothScroller that carries the manager's center flag, and
 * its calculateDtToFit picks the scroll distance that lines up the item's middle with the list's
 * middle.
 */
package com.dalrivio.camera.manager.layoutmanager;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout whose smooth scroll brings the target item to the middle of the list. With
 * center off, it scrolls only as far as needed to show the item.
 */
public class CenterLayoutManager extends LinearLayoutManager {

    private final boolean center;

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Without the extra argument, center is on.
        this(context, orientation, reverseLayout, true);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout, boolean center) {
        super(context, orientation, reverseLayout);
        this.center = center;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A scroller is built for each request, since a smooth scroller is started for one target
        // only.
        RecyclerView.SmoothScroller scroller = new CenterSmoothScroller(recyclerView.getContext(), center);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {
        private final boolean center;

        CenterSmoothScroller(Context context, boolean center) {
            super(context);
            this.center = center;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            if (!center) {
                return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
            }
            // The box's midpoint minus the view's midpoint: with a box of 0..1000 and a view at
            // 100..300, this gives 500 - 200 = 300, so the view moves 300 pixels forward and its
            // middle lands at 500.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // densityDpi pixels make an inch, so each inch takes 100 ms on any screen; at 400 dpi,
            // each pixel takes 0.25 ms.
            return 100f / displayMetrics.densityDpi;
        }
    }
}
