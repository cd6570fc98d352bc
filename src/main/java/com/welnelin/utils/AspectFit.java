/*
 * Computes the largest centred rectangle with the given width-to-height ratio inside a
 * width×height area and writes it into output.
 */
package com.welnelin.utils;

import android.graphics.Rect;

public class AspectFit {
    public synchronized static void computeCropRect(float aspectRatio, int width, int height, Rect output) {
        float newWidth = width + 0f;
        float newHeight = height + 0f;
        // Example: ratio 2 in a 100×100 area exceeds 1, so the height becomes 50 and the rect is
        // (0,25,100,75); otherwise the width is cropped instead.
        if(aspectRatio > newWidth / newHeight) {
            newHeight = newWidth / aspectRatio;
            float top = (height - newHeight) / 2.f;
            output.set(0, (int)top, width, (int)(top + newHeight));
        } else {
            newWidth = newHeight * aspectRatio;
            float left = (width - newWidth) / 2.f;
            output.set((int)left, 0, (int)(left + newWidth), height);
        }
    }
}
