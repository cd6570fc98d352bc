/*
 * Draws its own flat track in place of the progress drawable, then lets SeekBar paint the thumb on
 * top. The minimum shifts only the value that getValue reports; the drawn position and getProgress
 * stay raw. Touches can be switched off without hiding the bar.
 */
package com.dalrivio.camera.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar drawing its own track (background and progress colours) that can shift its shown
 * value by a minimum and refuse touches.
 */
@SuppressLint("AppCompatCustomView")
public class ExtSeekBar extends SeekBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int minValue = 0;
    private int drawableMargin = 0;
    private boolean touchEnabled = true;
    private int bgColor = 0xFFCCCCCC;
    private int progressColor = 0xFF000000;

    public ExtSeekBar(Context context) {
        this(context, null);
    }

    public ExtSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgressDrawable(null);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        invalidate();
    }

    /**
     * The shown value: progress plus the minimum.
     */
    public int getValue() {
        // For example, a minimum of 10 with progress 5 gives 15.
        return getProgress() + minValue;
    }

    public void setProgressDrawableMargin(int margin) {
        this.drawableMargin = margin;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setBGColor(int color) {
        this.bgColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is off, the event is reported as not handled and the bar does not move.
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int left = getPaddingLeft() + drawableMargin;
        int right = getWidth() - getPaddingRight() - drawableMargin;
        float cy = getHeight() / 2f;
        // The track is a tenth of the view height, but never thinner than 2 px.
        float h = Math.max(2, getHeight() / 10f);
        paint.setColor(bgColor);
        canvas.drawRect(left, cy - h / 2, right, cy + h / 2, paint);
        // Skips the filled part when max is 0, which would divide by zero.
        if (getMax() > 0) {
            // Example: width 300, no padding and margin 20 give a track from 20 to 280; progress
            // 50 of 100 puts the end of the fill at 150.
            float x = left + (right - left) * getProgress() / (float) getMax();
            paint.setColor(progressColor);
            canvas.drawRect(left, cy - h / 2, x, cy + h / 2, paint);
        }
        // Called last so the thumb is painted over the track.
        super.onDraw(canvas);
    }
}
