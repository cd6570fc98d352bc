/*
 * A seek bar whose highlighted segment runs from a fixed origin to the thumb, on whichever side of
 * the origin the thumb is. setLeftValue fixes the origin as a fraction of the track, and onDraw
 * paints between the two.
 */
package com.dalrivio.camera.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar whose filled part starts at an origin inside the track (leftValue, a fraction of the
 * track: 0.5 fills from the middle, for values that go both ways).
 */
@SuppressLint("AppCompatCustomView")
public class ExtSeekBar3 extends SeekBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float leftValue = 0f;

    public ExtSeekBar3(Context context) {
        this(context, null);
    }

    public ExtSeekBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgressDrawable(null);
    }

    public void setLeftValue(float leftValue) {
        // Clamped to 0..1 so the origin stays on the track.
        this.leftValue = Math.max(0f, Math.min(1f, leftValue));
        invalidate();
    }

    public float getLeftValue() {
        return leftValue;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float cy = getHeight() / 2f;
        float h = Math.max(2, getHeight() / 10f);
        paint.setColor(0x66FFFFFF);
        canvas.drawRect(left, cy - h / 2, right, cy + h / 2, paint);
        if (getMax() > 0) {
            float origin = left + (right - left) * leftValue;
            float x = left + (right - left) * getProgress() / (float) getMax();
            paint.setColor(0xFFFFFFFF);
            // Min and max order the two ends, so the fill works with the thumb on either side of
            // the origin. For example, a track from 0 to 200 with leftValue 0.5 and progress 25 of
            // 100 fills from 50 to 100.
            canvas.drawRect(Math.min(origin, x), cy - h / 2, Math.max(origin, x), cy + h / 2, paint);
        }
        super.onDraw(canvas);
    }
}
