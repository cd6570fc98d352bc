/*
 * Draws a filled circle in the current color, optionally framed by a rounded selection outline.
 * onLayout sizes the outline rectangle and onDraw centers the circle in it. setColor and
 * setShowSelect update state and redraw.
 */
package com.dalrivio.lite.ui.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;

public class StrawColorView extends View {

    private final Paint fillPaint = new Paint();

    private final Paint strokePaint = new Paint();

    private final int circleDiameter = CoreUtils.dpToPixel(25);
    private final int padding = CoreUtils.dpToPixel(6);
    private final int cornerRadius = CoreUtils.dpToPixel(16);
    private final RectF selectRect = new RectF();
    /**
     * Starts as white; setColor keeps it in step with fillPaint.
     */
    protected int color = Color.parseColor("#ffffff");

    private boolean showSelect = false;

    private PaintFlagsDrawFilter drawFilter;

    public StrawColorView(Context context) {
        this(context, null);
    }

    public StrawColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrawColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(this.color);
        // Adds anti-aliasing and bitmap filtering to every draw made on the canvas in onDraw.
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.velite_ffd500));
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.setDrawFilter(drawFilter);

        // The circle is always 25dp across and centered in selectRect, whatever the view size.
        canvas.drawCircle(selectRect.centerX(), selectRect.centerY(), ((float) circleDiameter) / 2F, fillPaint);

        // The outline uses the 16dp corner radius and the 5-pixel stroke in the accent color set
        // in init.
        if (showSelect) {
            selectRect.set(selectRect);
            canvas.drawRoundRect(selectRect, cornerRadius, cornerRadius, strokePaint);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Insets the outline on every side by a quarter of padding, using integer division; a
        // padding of 18 pixels gives a 4-pixel inset.
        selectRect.set(padding / 4, 0 + padding / 4, getWidth() - padding / 4, getHeight() - padding / 4);
    }

    /**
     * Updates both the field and fillPaint, since onDraw paints only from fillPaint.
     */
    public void setColor(int color) {
        this.color = color;
        fillPaint.setColor(color);
        invalidate();
    }

    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
        invalidate();
    }
}
