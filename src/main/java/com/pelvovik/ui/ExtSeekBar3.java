package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar whose fill starts at a given point of the track (the left value, 0..1) instead of
 * its left end, for settings that go both ways from a neutral value.
 */
public class ExtSeekBar3 extends SeekBar {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float leftValue;

    public ExtSeekBar3(Context context) {
        this(context, null);
    }

    public ExtSeekBar3(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.seekBarStyle);
        trackPaint.setColor(Color.parseColor("#4DFFFFFF"));
        fillPaint.setColor(Color.parseColor("#FFFF6B2C"));
        setProgressDrawable(null);
    }

    /**
     * @param leftValue where the fill starts, 0..1 of the track (0.5 for the middle)
     */
    public void setLeftValue(float leftValue) {
        this.leftValue = Math.max(0f, Math.min(1f, leftValue));
        invalidate();
    }

    public float getLeftValue() {
        return leftValue;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        float cy = getHeight() / 2f;
        canvas.drawRect(left, cy - 2, left + width, cy + 2, trackPaint);
        float from = left + width * leftValue;
        float to = left + width * (getProgress() / (float) Math.max(1, getMax()));
        canvas.drawRect(Math.min(from, to), cy - 2, Math.max(from, to), cy + 2, fillPaint);
        super.onDraw(canvas);
    }
}
