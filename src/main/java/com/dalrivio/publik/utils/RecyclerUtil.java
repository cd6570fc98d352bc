package com.dalrivio.publik.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Scrolls a list so that an item lines up with its start edge.
 */
public class RecyclerUtil {

    public static void scrollToPosition(int position, LinearLayoutManager layoutManager, Context context) {
        scrollToPosition(position, layoutManager, context, true);
    }

    /**
     * @param smooth false jumps there at once (a list whose items have just been replaced)
     */
    public static void scrollToPosition(int position, LinearLayoutManager layoutManager, Context context,
                                        boolean smooth) {
        if (layoutManager == null || position < 0) {
            return;
        }
        if (!smooth || context == null) {
            layoutManager.scrollToPositionWithOffset(position, 0);
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }
}
