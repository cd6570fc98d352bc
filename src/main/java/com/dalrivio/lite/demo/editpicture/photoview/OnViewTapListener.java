package com.dalrivio.lite.demo.editpicture.photoview;

import android.view.View;

/**
 * A single tap on a {@link PhotoView}, at view coordinates.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
