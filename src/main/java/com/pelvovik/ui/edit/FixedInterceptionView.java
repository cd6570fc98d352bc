package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;

/**
 * The fixed trim window laid over the crop screen's thumbnail strip: the strip scrolls under it,
 * what lies outside the window is shaded, and a line marks the playback position inside it.
 * Touches pass through to the strip.
 */
public class FixedInterceptionView extends View {

    /** Space left and right of the window, px; the timeline starts here at scroll 0. */
    private final float leftValue;
    private final Paint shadowPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Paint progressPaint = new Paint();
    /** The window's length and the playback position in it, ms. */
    private int duration;
    private int progress;

    public FixedInterceptionView(Context context) {
        this(context, null);
    }

    public FixedInterceptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        leftValue = 30 * density;
        shadowPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(Color.YELLOW);
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    /**
     * Sets the window's length in ms and returns the timeline scale (seconds per track icon, as
     * UiSizeConfig.scale) at which that length fills the window. Before layout, or for a length of
     * zero or less, the current scale comes back.
     */
    public float init(int duration) {
        this.duration = duration;
        this.progress = 0;
        invalidate();
        float windowWidth = getWidth() - 2 * leftValue;
        if (duration <= 0 || windowWidth <= 0) {
            return UiSizeConfig.scale;
        }
        return TimeUtils.ms2s(duration) * UiSizeConfig.trackIconWidth / windowWidth;
    }

    public float getLeftValue() {
        return leftValue;
    }

    /** Playback position relative to the window's start, ms; kept within the window. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, duration));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth(), height = getHeight();
        float right = width - leftValue;
        canvas.drawRect(0, 0, leftValue, height, shadowPaint);
        canvas.drawRect(right, 0, width, height, shadowPaint);
        canvas.drawRect(leftValue, 0, right, height, framePaint);
        if (duration > 0) {
            float x = leftValue + (right - leftValue) * progress / duration;
            canvas.drawLine(x, 0, x, height, progressPaint);
        }
    }
}
