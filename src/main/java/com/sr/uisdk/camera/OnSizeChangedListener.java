/*
 * A callback fired when the camera preview reports its size, receiving an orientation value.
 */
package com.sr.uisdk.camera;

public interface OnSizeChangedListener {
    void onSizeChanged(int orientation);
}
