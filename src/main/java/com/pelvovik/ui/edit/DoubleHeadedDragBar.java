/*
 * Draws one horizontal bar with a left head and a right head, and turns drags on them into two
 * values shown in seconds. The left head sits leftProgress/maxValue along the bar from its left
 * end, and the right head sits rightProgress/maxValue back from its right end. While the other
 * head is shown, each setter caps its value at the room that head leaves. On touch down the nearer
 * shown head is picked. Each move sets that head's clamped value and reports it to every
 * OnDoubleDragListener and to the single OnDragListener. Up or cancel ends the drag and notifies
 * only the OnDoubleDragListener list.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A bar with two heads for the lengths of an in and an out animation: the left head's value is
 * measured from the left end, the right head's from the right end, both between the minimum
 * and the maximum; the heads do not pass each other.
 */
public class DoubleHeadedDragBar extends View {

    /**
     * Any number of these can be added. onUp has an empty default, so implementers may leave it
     * out.
     */
    public interface OnDoubleDragListener {
        void onDown();

        void onLeft(float leftProgress);

        void onRight(float rightProgress);

        default void onUp() {
        }
    }

    /**
     * A single replaceable listener with the same callbacks but no up event.
     */
    public interface OnDragListener {
        void onDown();

        void onLeft(float progress);

        void onRight(float progress);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnDoubleDragListener> listeners = new ArrayList<>();
    private OnDragListener dragListener;
    /**
     * Lower bound that a drag can set. The setters themselves still allow values down to 0.
     */
    private float minValue = 0.1f;
    private float maxValue = 1f;
    private float leftProgress;
    private float rightProgress;
    private boolean drawLeft = true;
    private boolean drawRight = true;
    /**
     * 0 means no head, 1 the left head and 2 the right head, chosen on touch down.
     */
    private int dragging;
    /**
     * Dot radius in pixels. It also insets the bar at both ends, so a dot at either end stays
     * inside the view.
     */
    private final float radius;
    private Bitmap leftPoint;
    private Bitmap rightPoint;
    /**
     * Half the picture size in pixels, set by setPoint.
     */
    private float pointHalf;

    public DoubleHeadedDragBar(Context context) {
        this(context, null);
    }

    public DoubleHeadedDragBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 8 * density;
        linePaint.setColor(Color.parseColor("#4DFFFFFF"));
        linePaint.setStrokeWidth(3 * density);
        leftPaint.setColor(Color.parseColor("#FF2CC4FF"));
        rightPaint.setColor(Color.parseColor("#FFFF6B2C"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
    }

    public void addDoubleListener(OnDoubleDragListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        // The maximum never falls below minValue. The current values are then clamped again
        // against it.
        this.maxValue = Math.max(minValue, maxValue);
        // Left is clamped first against the old right value, then right against the new left. For
        // example, lowering max to 2 with both at 1.5 gives left 0.5, then right 1.5.
        setLeftProgress(leftProgress);
        setRightProgress(rightProgress);
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(float progress) {
        // While the right head is shown, left can reach at most maxValue - rightProgress, which
        // puts both heads at the same x. For example, max 1 and right 0.3 cap left at 0.7.
        float limit = drawRight ? maxValue - rightProgress : maxValue;
        leftProgress = Math.max(0, Math.min(progress, limit));
        invalidate();
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public void setRightProgress(float progress) {
        float limit = drawLeft ? maxValue - leftProgress : maxValue;
        rightProgress = Math.max(0, Math.min(progress, limit));
        invalidate();
    }

    public void setIsDrawLeft(boolean draw) {
        drawLeft = draw;
        invalidate();
    }

    public void setIsDrawRight(boolean draw) {
        drawRight = draw;
        invalidate();
    }

    private float left() {
        return getPaddingLeft() + radius;
    }

    private float width() {
        // Usable bar length in pixels between the two inset ends. It is at least 1, so the touch
        // mapping never divides by zero.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius);
    }

    private float xOfLeft() {
        return left() + width() * (leftProgress / maxValue);
    }

    private float xOfRight() {
        // Measured back from the right end: rightProgress 0 sits at the right end and maxValue at
        // the left end.
        return left() + width() * (1 - rightProgress / maxValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        canvas.drawLine(left(), cy, left() + width(), cy, linePaint);
        if (drawLeft) {
            float x = xOfLeft();
            canvas.drawLine(left(), cy, x, cy, leftPaint);
            drawPoint(canvas, leftPoint, x, cy, leftPaint);
            // Shows the value with one decimal and an s above the left head. The right head's
            // label goes below its head, so both labels stay readable when the heads meet.
            canvas.drawText(String.format(Locale.US, "%.1fs", leftProgress), x, cy - radius - 4, textPaint);
        }
        if (drawRight) {
            float x = xOfRight();
            canvas.drawLine(x, cy, left() + width(), cy, rightPaint);
            drawPoint(canvas, rightPoint, x, cy, rightPaint);
            canvas.drawText(String.format(Locale.US, "%.1fs", rightProgress), x, cy + radius + textPaint.getTextSize() + 4, textPaint);
        }
    }

    /**
     * Handles drawn as the given pictures, pointSize dp wide and high, instead of dots.
     */
    public void setPoint(Bitmap left, Bitmap right, int pointSize) {
        leftPoint = left;
        rightPoint = right;
        pointHalf = pointSize * getResources().getDisplayMetrics().density / 2f;
        invalidate();
    }

    private void drawPoint(Canvas canvas, Bitmap point, float x, float cy, Paint paint) {
        if (point == null) {
            canvas.drawCircle(x, cy, radius, paint);
        } else {
            // Scales the picture into a square reaching pointHalf on each side of the head's
            // centre.
            canvas.drawBitmap(point, null, new RectF(x - pointHalf, cy - pointHalf, x + pointHalf, cy + pointHalf), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Distance from the touch to each shown head. A hidden head gets Float.MAX_VALUE,
                // so it cannot be picked.
                float dl = drawLeft ? Math.abs(x - xOfLeft()) : Float.MAX_VALUE;
                float dr = drawRight ? Math.abs(x - xOfRight()) : Float.MAX_VALUE;
                // Ties go to the left head. With neither head shown, down is refused, so the rest
                // of the gesture is not delivered here.
                dragging = dl == Float.MAX_VALUE && dr == Float.MAX_VALUE ? 0 : (dl <= dr ? 1 : 2);
                if (dragging == 0) {
                    return false;
                }
                for (OnDoubleDragListener l : listeners) {
                    l.onDown();
                }
                if (dragListener != null) {
                    dragListener.onDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Converts the touch x into a value measured from the left end. For example, a bar
                // from 10 to 210 px with max 2 turns x 110 into 1.0.
                float value = (x - left()) / width() * maxValue;
                if (dragging == 1) {
                    // The drag value is raised to minValue first, and the setter then caps it at
                    // the room the right head leaves.
                    setLeftProgress(Math.max(minValue, value));
                    for (OnDoubleDragListener l : listeners) {
                        l.onLeft(leftProgress);
                    }
                    if (dragListener != null) {
                        dragListener.onLeft(leftProgress);
                    }
                } else if (dragging == 2) {
                    // The right value is the distance from the right end, hence maxValue - value.
                    setRightProgress(Math.max(minValue, maxValue - value));
                    for (OnDoubleDragListener l : listeners) {
                        l.onRight(rightProgress);
                    }
                    if (dragListener != null) {
                        dragListener.onRight(rightProgress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the OnDoubleDragListener list hears that the drag ended.
                dragging = 0;
                for (OnDoubleDragListener l : listeners) {
                    l.onUp();
                }
                return true;
            default:
                // Any other action value goes to the default View handling.
                return super.onTouchEvent(event);
        }
    }
}
