/*
 * Read-only view of a transform: scale, rotation, alpha, pivot point and an int type code.
 */
package com.tradplus.ads;

public interface ViewMetrics {

    float getScale();

    float getRotation();

    float getAlpha();

    float getPivotY();

    float getPivotX();

    int getType();
}
