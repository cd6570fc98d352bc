package com.dalrivio.publik.widgets;

/**
 * Finger on a timeline: down, moving, lifted.
 */
public interface TimelineTouchListener {
    void onActionDown();

    void onActionMove();

    void onActionUp();
}
