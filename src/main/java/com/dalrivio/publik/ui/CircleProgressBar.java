/*
 * Draws a grey ring inside the padding and a progress arc over it. In indeterminate mode, each
 * frame draws a quarter arc at spinAngle, moves the angle on and schedules the next frame. The
 * setters clamp their input and ask for a redraw.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress: a grey ring with the done part drawn over it as an arc from the top,
 * clockwise. Indeterminate, a quarter arc turns round instead.
 */
public class CircleProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private boolean indeterminate;
    private float spinAngle;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(0x55, 0xff, 0xff, 0xff));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0xff, 0x5a, 0x5f));
    }

    public void setMax(int max) {
        // A max of zero or below becomes 1, so the division in onDraw never divides by zero.
        this.max = Math.max(1, max);
        invalidate();
    }

    /**
     * Clamped into 0..max.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so insetting by half the stroke keeps it
        // inside the padded area.
        float half = trackPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(oval, trackPaint);
        if (indeterminate) {
            canvas.drawArc(oval, spinAngle - 90, 90, false, progressPaint);
            // Each frame moves the arc 10 degrees, a full turn every 36 frames; the posted
            // invalidate keeps the loop running until indeterminate is switched off.
            spinAngle = (spinAngle + 10) % 360;
            postInvalidateOnAnimation();
        } else {
            // The sweep is the done fraction of 360, starting at the top: progress 25 of max 100
            // gives a 90-degree quarter.
            canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
        }
    }
}
