package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over a time span (0 .. duration, in ms) with two handles that pick a range of it. Pressing
 * a handle tells the listener (onActionDown with the handle's value); dragging moves it, keeping
 * the handles apart by at least {@link #minGap}; lifting the finger reports the range
 * (onRangeChanged) and asks to play from its start (onPlay). Only the left handle moves unless
 * the right one is let move too.
 */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        /**
         * A handle was pressed; value is its time.
         */
        void onActionDown(int value);

        /**
         * The range after a drag ended.
         */
        void onRangeChanged(RangeSeekBar bar, int minValue, int maxValue);

        /**
         * Play from value (the range's start) after a drag ended.
         */
        void onPlay(int value);
    }

    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    protected int duration;
    protected int minValue, maxValue;
    protected int minGap = 1000;
    protected boolean rightMovable;
    protected Bitmap handleBitmap;
    private final int handleWidth;
    private int pressed = NONE;
    private float downX;
    private int downValue;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        trackPaint.setColor(Color.parseColor("#4DFFFFFF"));
        rangePaint.setColor(Color.parseColor("#80FFB300"));
        handlePaint.setColor(Color.parseColor("#FFB300"));
        progressPaint.setColor(Color.WHITE);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getSelectedMinValue() {
        return minValue;
    }

    public int getSelectedMaxValue() {
        return maxValue;
    }

    protected int getTrackLeft() {
        return getPaddingLeft() + handleWidth;
    }

    protected int getTrackWidth() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - handleWidth * 2);
    }

    protected float valueToX(int value) {
        return getTrackLeft() + (duration <= 0 ? 0 : getTrackWidth() * (float) value / duration);
    }

    protected int xToValue(float x) {
        if (duration <= 0) {
            return 0;
        }
        float f = (x - getTrackLeft()) / getTrackWidth();
        return (int) (Math.max(0f, Math.min(1f, f)) * duration);
    }

    private int hitHandle(float x) {
        float left = valueToX(minValue), right = valueToX(maxValue);
        float slop = handleWidth * 2;
        boolean onLeft = x >= left - handleWidth - slop && x <= left + slop;
        boolean onRight = rightMovable && x >= right - slop && x <= right + handleWidth + slop;
        if (onLeft && onRight) {
            return Math.abs(x - left) <= Math.abs(x - right) ? LEFT : RIGHT;
        }
        return onLeft ? LEFT : onRight ? RIGHT : NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || duration <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = hitHandle(event.getX());
                if (pressed == NONE) {
                    return false;
                }
                downX = event.getX();
                downValue = pressed == LEFT ? minValue : maxValue;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onActionDown(downValue);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressed == NONE) {
                    return false;
                }
                int value = downValue + (int) ((event.getX() - downX) * duration / getTrackWidth());
                if (pressed == LEFT) {
                    minValue = Math.max(0, Math.min(value, maxValue - minGap));
                } else {
                    maxValue = Math.min(duration, Math.max(value, minValue + minGap));
                }
                onRangeMoved();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressed == NONE) {
                    return false;
                }
                pressed = NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onRangeChanged(this, minValue, maxValue);
                    listener.onPlay(minValue);
                }
                invalidate();
                return true;
            default:
                return false;
        }
    }

    /**
     * A handle moved under the finger.
     */
    protected void onRangeMoved() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop(), bottom = getHeight() - getPaddingBottom();
        float trackTop = top + (bottom - top) / 4, trackBottom = bottom - (bottom - top) / 4;
        rect.set(getTrackLeft(), trackTop, getTrackLeft() + getTrackWidth(), trackBottom);
        canvas.drawRect(rect, trackPaint);
        float left = valueToX(minValue), right = valueToX(maxValue);
        rect.set(left, trackTop, right, trackBottom);
        canvas.drawRect(rect, rangePaint);
        drawHandle(canvas, left - handleWidth, top, left, bottom);
        drawHandle(canvas, right, top, right + handleWidth, bottom);
    }

    private void drawHandle(Canvas canvas, float l, float t, float r, float b) {
        rect.set(l, t, r, b);
        if (handleBitmap != null) {
            canvas.drawBitmap(handleBitmap, null, rect, null);
        } else {
            canvas.drawRoundRect(rect, 4, 4, handlePaint);
        }
    }
}
