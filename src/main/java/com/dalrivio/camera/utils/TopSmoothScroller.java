/*
 * Smooth scroller for RecyclerView that brings the target item to the start (top or left) edge. It
 * takes system Resources in place of a real Context.
 */
package com.dalrivio.camera.utils;

import android.content.ContextWrapper;
import android.content.res.Resources;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class TopSmoothScroller extends LinearSmoothScroller {
    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;// -1
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }

    protected TopSmoothScroller() {
        // LinearSmoothScroller reads display metrics from the context's resources to set its
        // speed, so system Resources are enough here.
        super(new ContextWrapper(null) {
            @Override
            public Resources getResources() {
                return Resources.getSystem();
            }
        });
    }
}
