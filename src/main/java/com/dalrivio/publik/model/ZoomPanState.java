/*
 * Converts between a zoom level with a horizontal position and a point inside a screen rectangle.
 * The vertical position encodes zoom in two pieces: the lower half maps to zoom 0 to 1, and the
 * upper half to zoom 1 to 10. bounds start empty, so setBounds must receive a real rectangle
 * before the screen conversions give usable values.
 */
package com.dalrivio.publik.model;

import android.graphics.RectF;

public class ZoomPanState {
    private float zoom;
    private RectF bounds = new RectF();
    private float horizontalValue; // value from 0 to 1, left to right.
    private float verticalValue; // value from 0 to 1, bottom to top.
    private float horizontalBase;

    public ZoomPanState(float horizontalValue, float zoom) {
        this.horizontalValue = horizontalValue;
        this.zoom = zoom;
        updateVerticalFromZoom();
    }

    private void updateZoomFromVertical() {
        if (verticalValue <= 0.5f) {
            zoom = verticalValue * 2;
        } else {
            // Example: verticalValue 0.75 gives 1 + 9 × 0.25 × 2 = 5.5, and 1.0 gives the maximum
            // of 10.
            zoom = 1 + 9 * (verticalValue - 0.5f) * 2;
        }
    }

    private void updateVerticalFromZoom() {
        if (zoom > 1) {
            // This is the inverse of updateZoomFromVertical: zoom 5.5 gives 0.5 + 4.5 / 9 × 0.5 =
            // 0.75.
            verticalValue = 0.5f + (zoom - 1) / 9 * 0.5f;
        } else {
            verticalValue = 0.5f * zoom;
        }
        // horizontalBase is kept equal to horizontalValue so that getScreenX reflects the position
        // just set.
        horizontalBase = horizontalValue;
    }


    public ZoomPanState copy() {
        return new ZoomPanState(horizontalValue, zoom);
    }




    public float getZoom() {
        // The 0.1 floor applies only when reading. The stored zoom can go lower; for example,
        // verticalValue 0 stores 0.
        return zoom < 0.1f ? 0.1f : zoom;
    }

    public float getHorizontalValue() {
        return horizontalValue;
    }


    public float getScreenX() {
        return horizontalBase * bounds.width() + bounds.left;

    }


    public float getScreenY() {
        return (1 - verticalValue) * bounds.height() + bounds.top;
    }

    public void setBounds(RectF rectF) {
        // A zero or negative width is ignored, which keeps setHorizontalFromScreenX from dividing
        // by zero.
        if (rectF != null && rectF.width() > 0) {
            bounds.set(rectF);
        }
    }

    public void setHorizontalFromScreenX(float x) {
        // x is not clamped, so points left or right of bounds give values below 0 or above 1.
        horizontalValue = horizontalBase = (x - bounds.left) / bounds.width();

    }


    public void setVerticalFromScreenY(float y) {
        // Screen y grows downward, so y at bounds.top gives 1 and y at bounds.bottom gives 0.
        verticalValue = 1 - (y - bounds.top) / bounds.height();
        updateZoomFromVertical();

    }

}
