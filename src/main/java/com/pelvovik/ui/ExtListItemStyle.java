/*
 * Paints a rounded fill behind the children and, while the frame is selected, a rounded orange
 * stroke over them. Both use the same inset rectangle and corner radius, and changes to colour,
 * radius or selection trigger a redraw.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of a list item: a rounded background, and a border while the item is selected.
 */
public class ExtListItemStyle extends FrameLayout {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float radius;

    public ExtListItemStyle(Context context) {
        this(context, null);
    }

    public ExtListItemStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A frame layout skips its own onDraw by default, so without this the rounded fill would
        // never be painted.
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        // The fill stays invisible until setBackColor gives it a colour.
        backPaint.setColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.parseColor("#FFFF6B2C"));
        radius = 4 * density;
    }

    public void setBackColor(int color) {
        backPaint.setColor(color);
        invalidate();
    }

    /**
     * @param radius the corner radius in dp
     */
    public void setRoundRadius(int radius) {
        // Converts dp to pixels: 8 dp at density 2 gives a 16 px corner.
        this.radius = radius * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke width keeps the border's stroke inside the view, and the
        // fill uses the same rectangle so its edge lines up under the border.
        float half = borderPaint.getStrokeWidth() / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawRoundRect(rect, radius, radius, backPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the border on top of their content.
        super.dispatchDraw(canvas);
        if (isSelected()) {
            float half = borderPaint.getStrokeWidth() / 2;
            rect.set(half, half, getWidth() - half, getHeight() - half);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
    }
}
