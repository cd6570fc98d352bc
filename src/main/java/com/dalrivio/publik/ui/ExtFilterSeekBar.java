package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * Seek bar of a filter adjustment (brightness, contrast, ...) whose neutral value is a default
 * progress (often the middle). A dot marks the default; once the value was changed by hand, the
 * track is filled between the default and the thumb, so a value on either side of neutral shows.
 */
public class ExtFilterSeekBar extends SeekBar {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float trackHeight;
    private int defaultValue;
    private boolean changedByHand;

    public ExtFilterSeekBar(Context context) {
        this(context, null);
    }

    public ExtFilterSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public ExtFilterSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics());
        trackPaint.setColor(Color.parseColor("#66FFFFFF"));
        fillPaint.setColor(Color.parseColor("#FFB300"));
        markPaint.setColor(Color.WHITE);
        // The track is drawn here, around the default value; the bar draws only the thumb.
        setProgressDrawable(null);
    }

    public void setDefaultValue(int value) {
        defaultValue = value;
        invalidate();
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    /**
     * Whether the value was set by the user (filled from the default to the thumb) or stands at
     * its default (no fill).
     */
    public void setChangedByHand(boolean changedByHand) {
        this.changedByHand = changedByHand;
        invalidate();
    }

    public boolean isChangedByHand() {
        return changedByHand;
    }

    private float xOf(int value) {
        int max = Math.max(1, getMax());
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + available * Math.min(1f, Math.max(0f, value / (float) max));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float half = trackHeight / 2;
        canvas.drawRect(getPaddingLeft(), cy - half, getWidth() - getPaddingRight(), cy + half, trackPaint);
        float def = xOf(defaultValue);
        if (changedByHand) {
            float x = xOf(getProgress());
            canvas.drawRect(Math.min(def, x), cy - half, Math.max(def, x), cy + half, fillPaint);
        }
        canvas.drawCircle(def, cy, trackHeight * 2, markPaint);
        super.onDraw(canvas);
    }
}
