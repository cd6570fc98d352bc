/*
 * Callbacks for moving a point to x, y, reading values, refreshing and confirming.
 */
package com.tradplus.ads;

public interface PointAdjustListener {
    void onMove(float x, float y);

    float[] getValues();

    void onRefresh();

    void onSure();
}
