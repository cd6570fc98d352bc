/*
 * Fills an android Matrix that maps video pixels into a display view. It rotates by the display
 * rotation minus the video rotation, then either fits the frame centred or stretches it to fill.
 */
package com.tradplus.ads;

import android.graphics.Matrix;
import android.util.Log;

public class VideoDisplayMatrix {
    public static void computeMatrix(int videoW, int videoH, int displayRotate, int displayW,
                                     int displayH, int videoRotate, boolean crop,
                                     Matrix matrix) {

        // A swap happens when exactly one of the two rotations is 0 or 180, so the rotated frame
        // trades width and height.
        boolean needSwap = (isVideoRotateVertical(videoRotate) != isVideoRotateVertical(displayRotate));

        int targetW = videoW;
        int targetH = videoH;
        int xCropSize = 0;
        int yCropSize = 0;
        if (needSwap) {
            int tmp = targetW;
            targetW = targetH;
            targetH = tmp;
            // Rotating about the video centre leaves the frame off by half the size difference.
            // For example, 1920x1080 at videoRotate 90 with display 0 rotates by -90, and these
            // offsets of -420 and 420 shift it back to x 0..1080 and y 0..1920.
            xCropSize = (videoH-videoW)/2;
            yCropSize = (videoW-videoH)/2;
        }

        matrix.reset();

        int angle = -videoRotate + displayRotate;

        float dw = displayW;
        float dh = displayH;

        // Fit scale; it is zero when either display side is zero, and the matrix is then left at
        // the identity set by reset.
        float scale = Math.min(dw / targetW, dh/targetH);
        if (scale == 0) {
            Log.e("TrackHelper", "videoToDisplayMatrix: displayView has zero width and height");
            return ;
        }

        matrix.postRotate(angle, videoW / 2, videoH / 2);

        matrix.postTranslate(xCropSize, yCropSize);
        matrix.postScale(scale, scale);
        // crop stretches each axis to fill the view exactly; otherwise the uniformly scaled frame
        // is centred with equal margins.
        if (crop) {
            float scaleX = dw / (scale * targetW);
            float scaleY = dh / (scale * targetH);
            matrix.postScale(scaleX, scaleY);
        } else {
            float offsetX = (dw - scale * targetW) / 2.0f;
            float offsetY = (dh - scale * targetH) / 2.0f;
            matrix.postTranslate(offsetX, offsetY);
        }

    }

    /**
     * True for 0 and 180 only; every other value, including 270, counts as the other orientation.
     */
    private static boolean isVideoRotateVertical(int videoRotate){
        return (videoRotate == 0 || videoRotate == 180);
    }


}
