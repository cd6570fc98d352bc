package com.dalrivio.publik.widgets;

import android.view.View;

/**
 * Scroll of a timeline: the finger going down on it, the scroll moving, and the scroll settling.
 * animated tells a scroll the code made (true) from one a finger made.
 */
public interface TimelineListener {
    void onTouchDown(View view, int scrollX, int scrollY, boolean animated);

    void onScrollProgress(View view, int scrollX, int scrollY, boolean animated);

    void onScrollEnd(View view, int scrollX, int scrollY, boolean animated);
}
