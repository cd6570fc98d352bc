package com.dalrivio.publik.widgets;

import android.view.View;

/**
 * Scroll of a timeline view: begins (a finger down), moves, ends. animated is true for a scroll
 * the code made, false for one a finger made.
 */
public interface TimelineScrollListener {
    void onScrollBegin(View view, int scrollX, int scrollY, boolean animated);

    void onScrollProgress(View view, int scrollX, int scrollY, boolean animated);

    void onScrollEnd(View view, int scrollX, int scrollY, boolean animated);
}
