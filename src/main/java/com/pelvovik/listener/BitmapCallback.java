/*
 * Receives a picture as a buffer or Bitmap, or the path that failed.
 */
package com.pelvovik.listener;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface BitmapCallback {
	void onSuccess(ByteBuffer buffer,int rgbaSize,int size);
	
	void onSuccess(Bitmap bitmap);
	
	void onFail(String path);
}
