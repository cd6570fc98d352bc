/*
 * Receives two PointF arrays and a rotation, or a failure message.
 */
package com.pelvovik.listener;

import android.graphics.PointF;

public interface PointsCallback {
	void onPoints(PointF[] terrain ,PointF[] toDraw,float rotation);
	
	void onFail(String message);
}
