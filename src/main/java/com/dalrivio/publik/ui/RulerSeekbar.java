/*
 * Maps a horizontal drag to a progress between 0 and max and draws it as a thumb over a tick
 * ruler. Touch handling and drawing share one track, the view's width less the padding on each
 * side, so a touch position and the thumb's position agree. Progress set by touch is not rounded,
 * so listeners can get fractional values. A move or end is reported only after a down has started
 * the drag.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.base.lib.utils.CoreUtils;

/**
 * A ruler of evenly spaced ticks (a long one every tenth) with a round thumb; the progress runs
 * from 0 to max along it. The listener hears the drag start, each move and the end, with the
 * progress and max.
 */
public class RulerSeekbar extends View {

    public interface OnSeekListener {
        void onSeekStart(float progress, int max);

        void onSeeking(float progress, int max);

        void onSeekEnd(float progress, int max);
    }

    /**
     * 50 intervals give 51 ticks; the long ones fall at indexes 0, 10, 20, 30, 40 and 50.
     */
    private static final int TICKS = 50;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding = CoreUtils.dpToPixel(12);
    private final int thumbRadius = CoreUtils.dpToPixel(8);
    private final float tickWidth = CoreUtils.dpToPixel(1);
    private int max = 100;
    private float progress;
    private boolean dragging;
    private OnSeekListener listener;

    public RulerSeekbar(Context context) {
        this(context, null);
    }

    public RulerSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tickPaint.setColor(Color.parseColor("#99FFFFFF"));
        thumbPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        // A max of at least 1 keeps the divisions in onDraw from dividing by zero, and the current
        // progress is trimmed to the new max.
        this.max = Math.max(1, max);
        progress = Math.min(progress, this.max);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(float progress) {
        // Clamped to 0..max, so setProgress(150) with max 100 stores 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    private float trackWidth() {
        // At least 1, so a view narrower than both paddings still gives a nonzero divisor.
        return Math.max(1, getWidth() - padding * 2);
    }

    private float toProgress(float x) {
        // With a 168 px track, a touch at padding + 84 gives 84 / 168 = 0.5, or 50 when max is
        // 100; touches beyond either end clamp to 0 or max.
        return Math.max(0, Math.min(1, (x - padding) / trackWidth())) * max;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Keeps a parent, such as a scrolling container, from taking over the gesture, so
                // the moves keep reaching the ruler.
                getParent().requestDisallowInterceptTouchEvent(true);
                progress = toProgress(event.getX());
                if (listener != null) {
                    listener.onSeekStart(progress, max);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    progress = toProgress(event.getX());
                    if (listener != null) {
                        listener.onSeeking(progress, max);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Up and cancel both take the last touch x, so a cancelled drag also leaves
                    // the progress where the finger was.
                    progress = toProgress(event.getX());
                    if (listener != null) {
                        listener.onSeekEnd(progress, max);
                    }
                }
                break;
            default:
                break;
        }
        // The view redraws after every event it handles, even ones that change nothing.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float step = trackWidth() / TICKS;
        float shortTick = CoreUtils.dpToPixel(5), longTick = CoreUtils.dpToPixel(9);
        for (int i = 0; i <= TICKS; i++) {
            float x = padding + step * i;
            float h = i % 10 == 0 ? longTick : shortTick;
            canvas.drawRect(x - tickWidth / 2, cy - h, x + tickWidth / 2, cy + h, tickPaint);
        }
        // The thumb uses the same track as toProgress, so it stays under the finger.
        canvas.drawCircle(padding + trackWidth() * progress / max, cy, thumbRadius, thumbPaint);
    }
}
