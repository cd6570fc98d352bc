/*
 * Records finger strokes as paths while drawing is enabled and repaints all of them in onDraw.
 * Each touch-down starts a Stroke that copies the current colour and width, so later setter calls
 * affect only new strokes. The one shared Paint is reset for each stroke as it is drawn.
 */
package com.sr.uisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws with a finger over the screen while recording: each stroke keeps the colour and width it
 * was drawn with; undo takes back the last stroke, clear all of them.
 */
public class PaintView extends View {
    private final List<Stroke> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Stroke current;
    private int paintColor = Color.RED;
    private int strokeWidth = 13;
    private boolean canDraw = false;

    private static class Stroke {
        final Path path = new Path();
        final int color;
        final int width;

        Stroke(int color, int width) {
            this.color = color;
            this.width = width;
        }
    }

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setStrokeWidth(int width) {
        // Widths below 1 are raised to 1, so 0 or -5 both become 1.
        strokeWidth = Math.max(1, width);
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    /**
     * Removes the most recent stroke and does nothing when the list is empty.
     */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void clear() {
        strokes.clear();
        // Dropping current stops a finger still down from extending a stroke that is no longer
        // listed.
        current = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches reach the views underneath while drawing is off, which is
        // the starting state.
        if (!canDraw) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(paintColor, strokeWidth);
                current.path.moveTo(x, y);
                // The stroke joins the list on touch-down, so it shows while the finger is still
                // moving.
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                // Null after up, cancel or clear, so a move without a fresh touch-down adds
                // nothing.
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
        }
        // Every handled event repaints, including ones that changed nothing.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            // Colour and width come from the stroke, not from the view's current settings.
            paint.setColor(stroke.color);
            paint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path, paint);
        }
    }
}
