/*
 * Draws a round chip with the zoom value and passes touches through a GestureDetector. A single
 * tap calls onSwitch with whether the shown zoom is above 1x, and a long press calls onClick. The
 * view only displays the value; setZoomValue must be called to change what it shows.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The zoom chip: shows the current zoom; a tap switches between wide (1x) and near (2x), a long
 * press opens the zoom bar.
 */
public class ZoomView extends View {

    public interface Callback {
        void onClick();

        void onSwitch(boolean isWide);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;
    private Callback callback;
    private float zoomValue = 1f;

    public ZoomView(Context context) {
        this(context, null);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the press lets the detector go on to report the tap or long
                // press.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (callback != null) {
                    // Passes true when the shown zoom is above 1x, so 2x gives true and 1x gives
                    // false.
                    callback.onSwitch(zoomValue > 1f);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setZoomValue(Float value) {
        // A null value is ignored and the last zoom stays.
        if (value != null) {
            zoomValue = value;
            invalidate();
        }
    }

    public float getZoomValue() {
        return zoomValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(0x99000000);
        canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(Math.min(cx, cy) * 0.8f);
        // Whole values drop the decimal, so 2.0 shows as 2x while 1.5 shows as 1.5x.
        String text = zoomValue % 1 == 0 ? (int) zoomValue + "x" : zoomValue + "x";
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the text on cy.
        canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
