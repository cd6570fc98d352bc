package com.pelvovik.listener;

import android.graphics.RectF;

import com.pelvovik.ui.TrackView;

public interface EditDragCallback {
	/**
	 * The drag area and the edit drag view's bounds, both as RectF.
	 */
	RectF getDragRect();

	void onDragEnd();

	void setDraggable(boolean flag);

	RectF getEditDragViewRectF();

	TrackView getTrackView();

	boolean isDragEnabled();

}
