/*
 * Callbacks for a touch or a check change on a list row, identified by position.
 */
package com.pelvovik.adapter;

import android.view.MotionEvent;

/**
 * 监听接口
 */
public interface ItemTouchListener {
    void onItemTouch(int position, MotionEvent event, int[] location);

    void onItemCheckChanged(int position, boolean check);
}
