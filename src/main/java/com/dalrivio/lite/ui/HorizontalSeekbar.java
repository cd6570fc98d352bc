/*
 * Draws a horizontal line with evenly spaced dots, one per string of the value list with that
 * string under it, and a thumb on the dot at index level. Touch down and move only carry the thumb
 * with the finger through dragX. Lifting the finger snaps level to the nearest dot and reports
 * that index to OnSeekListener, while a cancel puts the thumb back on its old dot. setNoise moves
 * the thumb from code without a report, and setOriginalSize adds a text above the first dot.
 */
package com.dalrivio.lite.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of stops, one for each value of its list, each labelled under the bar. A tap or a drag
 * puts the thumb on the nearest stop and tells the listener that stop's index when the finger
 * lifts. The first stop is the original: its actual value (setOriginalSize) is shown above it.
 */
public class HorizontalSeekbar extends View {

    public interface OnSeekListener {
        void onSeek(int progress);
    }

    private final List<String> values = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stopPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnSeekListener listener;
    private String originalSize;
    /**
     * Index of the dot the thumb rests on. It is kept between 0 and values.size() - 1, and is 0
     * for an empty list.
     */
    private int level;
    /** The thumb's x while a finger holds it; -1 when it rests on its stop. */
    private float dragX = -1;

    public HorizontalSeekbar(Context context) {
        this(context, null);
    }

    public HorizontalSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(0x66FFFFFF);
        linePaint.setStrokeWidth(2 * density);
        stopPaint.setColor(Color.WHITE);
        thumbPaint.setColor(0xFF81A459);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValueList(List<String> list) {
        values.clear();
        if (list != null) {
            values.addAll(list);
        }
        // Clamps the old index into the new list. An empty list gives min(level, -1) = -1, which
        // is raised to 0.
        level = Math.max(0, Math.min(level, values.size() - 1));
        invalidate();
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    /** Puts the thumb on the stop, without telling the listener. */
    public void setNoise(int level) {
        this.level = Math.max(0, Math.min(level, values.size() - 1));
        dragX = -1;
        invalidate();
    }

    public int getProgress() {
        return level;
    }

    /** The original's actual value, shown above the first stop. */
    public void setOriginalSize(String size) {
        originalSize = size;
        invalidate();
    }

    /**
     * Both ends are inset 24dp past the padding so the 8dp thumb and the centred labels of the end
     * dots fit inside the view.
     */
    private float left() {
        return getPaddingLeft() + 24 * density;
    }

    private float right() {
        return getWidth() - getPaddingRight() - 24 * density;
    }

    private float stopX(int index) {
        // Dots are spaced evenly: with left 24, right 324 and four values they sit at 24, 124, 224
        // and 324. With fewer than two values the one dot sits at left, which also avoids a
        // division by zero.
        if (values.size() < 2) {
            return left();
        }
        return left() + (right() - left()) * index / (values.size() - 1);
    }

    private int nearestStop(float x) {
        if (values.size() < 2) {
            return 0;
        }
        float step = (right() - left()) / (values.size() - 1);
        // With the same numbers, x = 160 gives 136 / 100 = 1.36, rounded to 1. Touches past either
        // end round to an index outside the range and are clamped to the first or last index.
        int index = Math.round((x - left()) / step);
        return Math.max(0, Math.min(index, values.size() - 1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || values.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The dragged x is clamped to the line, so it is at least left(), which is above
                // 0, and the -1 sentinel stays distinct.
                dragX = Math.max(left(), Math.min(event.getX(), right()));
                // Keeps a scrolling parent from taking over the gesture once the finger is on the
                // bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                level = nearestStop(event.getX());
                dragX = -1;
                invalidate();
                if (listener != null) {
                    // The listener is told on every lift, even when the index has not changed.
                    listener.onSeek(level);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragX = -1;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values.isEmpty()) {
            return;
        }
        float y = getHeight() / 2f;
        canvas.drawLine(left(), y, right(), y, linePaint);
        for (int i = 0; i < values.size(); i++) {
            float x = stopX(i);
            canvas.drawCircle(x, y, 3 * density, stopPaint);
            canvas.drawText(values.get(i), x, y + 22 * density, textPaint);
        }
        if (!TextUtils.isEmpty(originalSize)) {
            canvas.drawText(originalSize, stopX(0), y - 14 * density, textPaint);
        }
        canvas.drawCircle(dragX >= 0 ? dragX : stopX(level), y, 8 * density, thumbPaint);
    }
}
