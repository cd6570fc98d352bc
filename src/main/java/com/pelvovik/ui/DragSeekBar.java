package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A stepped slider for the adjust panel: the bar with a dot at each step (0..max), so a value
 * picked from a short list shows where the other choices are.
 */
public class DragSeekBar extends AppCompatSeekBar {

    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DragSeekBar(Context context) {
        this(context, null);
    }

    public DragSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public DragSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dot.setColor(0xFFBBBBBB);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int max = getMax();
        if (max > 0 && max <= 20) {
            float left = getPaddingLeft();
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            float cy = getHeight() / 2f;
            float r = getResources().getDisplayMetrics().density * 2.5f;
            for (int i = 0; i <= max; i++) {
                canvas.drawCircle(left + width * i / max, cy, r, dot);
            }
        }
        super.onDraw(canvas);
    }
}
