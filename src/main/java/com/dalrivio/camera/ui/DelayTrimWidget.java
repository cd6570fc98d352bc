package com.dalrivio.camera.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The count-down panel's bar: the thumb marks where the delayed recording stops, and the part of
 * the track past it is shaded.
 */
@SuppressLint("AppCompatCustomView")
public class DelayTrimWidget extends SeekBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DelayTrimWidget(Context context) {
        this(context, null);
    }

    public DelayTrimWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgressDrawable(null);
    }

    /**
     * Sets the bar's range to the recording's length (ms).
     */
    public void setMaxValue(int max) {
        setMax(Math.max(1, max));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float h = getHeight();
        float x = left + (right - left) * getProgress() / (float) Math.max(1, getMax());
        paint.setColor(0xFFFFC107);
        canvas.drawRect(left, h / 3, x, h * 2 / 3, paint);
        paint.setColor(0x66FFFFFF);
        canvas.drawRect(x, h / 3, right, h * 2 / 3, paint);
        super.onDraw(canvas);
    }
}
