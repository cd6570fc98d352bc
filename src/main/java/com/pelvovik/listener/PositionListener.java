/*
 * Receives a time; EditorHost registers these listeners for position updates.
 */
package com.pelvovik.listener;

public interface PositionListener {
    void onGetPosition(int time);
}
