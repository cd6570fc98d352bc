package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * The painting panel's touch layer over the preview: a finger down starts a stroke, moving carries
 * it on, lifting (or a cancel) ends it. Points go out in the view's pixels (the preview's, as the
 * painting takes them) with the pixels of one brush size unit: a tenth of the view's shorter side,
 * so a brush size of 0..1 spans up to a tenth of the preview.
 */
public class DoodleView extends View {

    public interface OnDoodleListener {
        void onDown(float x, float y, float squrePixel);

        void onMove(float x, float y, float squrePixel);

        void onUp();
    }

    private OnDoodleListener listener;

    public DoodleView(Context context) {
        super(context);
    }

    public void setListener(OnDoodleListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        float squarePixel = Math.min(getWidth(), getHeight()) / 10f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onDown(event.getX(), event.getY(), squarePixel);
                return true;
            case MotionEvent.ACTION_MOVE:
                listener.onMove(event.getX(), event.getY(), squarePixel);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onUp();
                return true;
            default:
                return true;
        }
    }
}
