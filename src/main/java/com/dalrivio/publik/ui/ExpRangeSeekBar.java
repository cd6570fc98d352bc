package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The music trim bar of the music lists: the range bar over a track's duration with the playing
 * position drawn as a line. With auto scroll on, the line runs with playback inside the range
 * and comes back to the range's start when it passes the end.
 */
public class ExpRangeSeekBar extends RangeSeekBar {

    private int progress;
    private boolean autoScroll;

    public ExpRangeSeekBar(Context context) {
        super(context);
    }

    public ExpRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param duration the track's length in ms; the range becomes all of it
     */
    public void setDuration(int duration) {
        this.duration = Math.max(0, duration);
        minGap = Math.min(1000, this.duration);
        minValue = 0;
        maxValue = this.duration;
        progress = 0;
        invalidate();
    }

    /**
     * The handles at start and end (ms), kept inside the duration and at least the minimum gap
     * apart.
     */
    public void setHandleValue(int start, int end) {
        int e = end <= 0 || end > duration ? duration : end;
        int s = Math.max(0, Math.min(start, e - minGap));
        minValue = s;
        maxValue = Math.max(e, s + minGap);
        if (maxValue > duration) {
            maxValue = duration;
        }
    }

    /**
     * Places the handles at their values and the playing position inside them.
     */
    public void updateHandles() {
        progress = Math.max(minValue, Math.min(progress, maxValue));
        invalidate();
    }

    /**
     * The playing line follows {@link #setProgress(int)} within the range.
     */
    public void setAutoScroll() {
        autoScroll = true;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * The playing line back at the range's start.
     */
    public void resetProgress() {
        progress = minValue;
        invalidate();
    }

    /**
     * @param progress the playing position in ms
     */
    public void setProgress(int progress) {
        if (autoScroll && progress > maxValue) {
            progress = minValue;
        }
        this.progress = Math.max(0, Math.min(progress, duration));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Lets the right handle be dragged too.
     */
    public void canTouchRight() {
        rightMovable = true;
    }

    public void setHandle(Bitmap handle) {
        handleBitmap = handle;
        invalidate();
    }

    @Override
    protected void onRangeMoved() {
        progress = minValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (autoScroll && duration > 0) {
            float x = valueToX(progress);
            canvas.drawRect(x - 1, getPaddingTop(), x + 1, getHeight() - getPaddingBottom(), progressPaint);
        }
    }
}
