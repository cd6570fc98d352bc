package com.dalrivio.publik.widgets;

import android.view.View;

/**
 * Scroll of a timeline view: begins, moves, ends. fromUser tells a finger's scroll from one the
 * code made.
 */
public interface TimelineScrollListener {
    void onScrollBegin(View view, int scrollX, int scrollY, boolean fromUser);

    void onScrollProgress(View view, int scrollX, int scrollY, boolean fromUser);

    void onScrollEnd(View view, int scrollX, int scrollY, boolean fromUser);
}
