package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Guide lines over the preview while an item is dragged: a vertical and a horizontal line
 * through the preview's centre, shown when the item's centre meets them.
 */
public class DragBorderLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean horizontal;
    private boolean vertical;

    public DragBorderLineView(Context context) {
        this(context, null);
    }

    public DragBorderLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FFFFD500"));
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows or hides the horizontal line.
     */
    public void drawHorLine(boolean show) {
        if (horizontal != show) {
            horizontal = show;
            invalidate();
        }
    }

    /**
     * Shows or hides the vertical line.
     */
    public void drawVerLine(boolean show) {
        if (vertical != show) {
            vertical = show;
            invalidate();
        }
    }

    public void showHorizontalLine(boolean show) {
        drawHorLine(show);
    }

    public void showVerticalLine(boolean show) {
        drawVerLine(show);
    }

    public void setHorizontalLineVisible(boolean show) {
        drawHorLine(show);
    }

    public void setVerticalLineVisible(boolean show) {
        drawVerLine(show);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (horizontal) {
            float y = getHeight() / 2f;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        if (vertical) {
            float x = getWidth() / 2f;
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
    }
}
