/*
 * Draws an upright slider and turns touches into a progress value. The y of each touch event is
 * mapped to 0..100 through the same inset span the drawing uses, stored through setProgress, and
 * reported to the listener according to the action. The thumb radius is a quarter of the shorter
 * side. The track is inset by that radius at both ends, so the thumb stays inside the view.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * An upright slider (an equalizer band): progress 0 at the bottom to 100 at the top, set by
 * dragging; the listener hears the start, each change and the end of a drag.
 */
public class VerticalSeekBar extends View {

    public interface SlideChangeListener {
        void onStart(VerticalSeekBar view, float progress);

        void onProgress(VerticalSeekBar view, float progress);

        void onStop(VerticalSeekBar view, float progress);
    }

    private static final float MAX = 100f;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private SlideChangeListener listener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSlideChangeListener(SlideChangeListener listener) {
        this.listener = listener;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * @param progress 0 (bottom) to 100 (top)
     */
    public void setProgress(float progress) {
        // Clamps to 0..100, so a drag past the top or bottom pins the thumb at that end.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    private float thumbRadius() {
        // For example, a 40 by 200 view gives a radius of 10 px.
        return Math.min(getWidth(), getHeight()) / 4f;
    }

    private float yOf(float value) {
        float r = thumbRadius();
        // Value 0 lands at height - r, the bottom of the track, and 100 lands at r. For example,
        // height 200, r 10 and value 50 give 200 - 10 - 180 * 0.5 = 100.
        return getHeight() - r - (getHeight() - 2 * r) * value / MAX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float r = thumbRadius();
        float y = yOf(progress);
        // Draws the grey full track first, then the white part from the thumb down to the bottom,
        // then the thumb on top.
        canvas.drawLine(cx, r, cx, getHeight() - r, trackPaint);
        canvas.drawLine(cx, y, cx, getHeight() - r, progressPaint);
        canvas.drawCircle(cx, y, r, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float r = thumbRadius();
        // This is the inverse of yOf. The span is at least 1, so a zero-height view does not
        // divide by zero.
        float span = Math.max(1, getHeight() - 2 * r);
        // Every action, down included, sets progress first. A tap therefore jumps the thumb to the
        // finger before onStart reports it.
        setProgress((getHeight() - r - event.getY()) / span * MAX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the vertical drag away from the slider.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStart(this, progress);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onProgress(this, progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStop(this, progress);
                }
                return true;
            default:
                return true;
        }
    }
}
