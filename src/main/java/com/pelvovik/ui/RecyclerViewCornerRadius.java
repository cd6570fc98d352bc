package com.pelvovik.ui;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Rounds the corners of a list: its drawing (and so its rows) is clipped to its bounds with a
 * radius for each corner, in pixels.
 */
public class RecyclerViewCornerRadius extends RecyclerView.ItemDecoration {
    private final RectF bounds = new RectF();
    private final Path path = new Path();
    private final float[] radii = new float[8];

    public RecyclerViewCornerRadius(RecyclerView recyclerView) {
        // The clip follows the list's size.
        recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            bounds.set(0, 0, right - left, bottom - top);
            updatePath();
        });
    }

    public void setCornerRadius(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        updatePath();
    }

    private void updatePath() {
        path.reset();
        path.addRoundRect(bounds, radii, Path.Direction.CW);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Called before the rows are drawn on the same canvas, so they are clipped too.
        if (!bounds.isEmpty()) {
            c.clipPath(path);
        }
    }
}
