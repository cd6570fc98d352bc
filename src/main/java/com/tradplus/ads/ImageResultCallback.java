/*
 * Receives an image job's result: a bitmap, a sized byte buffer, or an error message.
 */
package com.tradplus.ads;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface ImageResultCallback {
    void onSuccess(Bitmap result);

    void onSuccess(ByteBuffer result, int width, int height);

    void onFail(String error);
}
