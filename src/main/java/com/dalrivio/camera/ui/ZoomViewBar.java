/*
 * Maps the horizontal touch position onto a zoom from 1x to 8x in steps of 0.1, and paints a
 * filled line with a knob at that value. Each touch event stores the new value first, then reports
 * it as start, seek or end according to the action, so each callback sees the position of that
 * same event.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar to drag the zoom between 1x and the maximum.
 */
public class ZoomViewBar extends View {

    public interface OnSeekListener {
        void onSeek(float value);

        void onSeekEnd(float value);

        void onSeekStart(float value);
    }

    public static final float MIN_VALUE = 1f;
    public static final float MAX_VALUE = 8f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekListener listener;
    private float value = MIN_VALUE;

    public ZoomViewBar(Context context) {
        this(context, null);
    }

    public ZoomViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    public void setValue(Float value) {
        if (value != null) {
            // Clamped to 1..8 so the knob stays on the track.
            this.value = Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
            invalidate();
        }
    }

    public float getValue() {
        return value;
    }

    private float valueAt(float x) {
        int left = getPaddingLeft();
        // At least 1, so a view that is not laid out yet does not divide by zero.
        int width = Math.max(1, getWidth() - left - getPaddingRight());
        float fraction = Math.max(0f, Math.min(1f, (x - left) / width));
        // Example: a 700 px track and a touch 350 px in give fraction 0.5, then 1 + 0.5 * 7 = 4.5,
        // which stays 4.5 when rounded to tenths. Touches past either end clamp to 1 or 8.
        return Math.round((MIN_VALUE + fraction * (MAX_VALUE - MIN_VALUE)) * 10) / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        value = valueAt(event.getX());
        invalidate();
        if (listener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onSeekStart(value);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onSeek(value);
                    break;
                case MotionEvent.ACTION_UP:
                // A cancelled drag ends the same way as a lift, so the listener also hears an end
                // in that case.
                case MotionEvent.ACTION_CANCEL:
                    listener.onSeekEnd(value);
                    break;
                default:
                    break;
            }
        }
        // Consuming every event keeps the moves and the lift of the drag coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(4f);
        paint.setColor(0x66FFFFFF);
        canvas.drawLine(left, cy, right, cy, paint);
        // The inverse of valueAt, which places 4.5, for example, at the middle of the track.
        float x = left + (right - left) * (value - MIN_VALUE) / (MAX_VALUE - MIN_VALUE);
        paint.setColor(0xFFFFC107);
        canvas.drawLine(left, cy, x, cy, paint);
        canvas.drawCircle(x, cy, getHeight() / 4f, paint);
    }
}
