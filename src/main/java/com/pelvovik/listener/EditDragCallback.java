package com.pelvovik.listener;

import android.graphics.RectF;

import com.pelvovik.ui.TrackView;

public interface EditDragCallback {
	/**
	 * The track area and the edit drag view's bounds, both as RectF.
	 */
	RectF getTrackRect();

	void refreshTrack();

	void setTrackTouchLocked(boolean flag);

	RectF getEditDragViewRectF();

	TrackView getTrackView();

	boolean isTrackTouchLocked();

}
