/*
 * Draws a colour swatch: a circle with a fixed 25 dp diameter, filled with the current colour and
 * centred in the view, plus a rounded-rectangle outline when selection is shown. onLayout sizes
 * the shared rect, which supplies both the circle's centre and the outline's bounds. The setters
 * update state and redraw.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class StrawColorView extends View {

    //填充
    private final Paint fillPaint = new Paint();
    /**
     * Set on the canvas in onDraw, so anti-aliasing and bitmap filtering apply to everything drawn
     * there.
     */
    private PaintFlagsDrawFilter drawFilter;
    private final Paint strokePaint = new Paint();

    private final int circleSize = CoreUtils.dpToPixel(25);

    private final int padding = CoreUtils.dpToPixel(6);

    private final int cornerRadius = CoreUtils.dpToPixel(16);

    private final RectF rect = new RectF();


    /**
     * Copied into fillPaint by initPaints and by every setColor call, so the field and the paint
     * stay in step.
     */
    protected int color = Color.parseColor("#ffffff");

    private boolean showSelect = false;

    public StrawColorView(Context context) {
        this(context, null);
    }

    public StrawColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrawColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The width is in pixels and is not scaled by density like the other sizes.
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.color_drag));
    }


    public int getColor() {
        return color;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // The circle does not scale with the view, so a view smaller than 25 dp clips it.
        canvas.drawCircle(rect.centerX(), rect.centerY(), circleSize / 2F, fillPaint);
        if (showSelect) {
            rect.set(rect);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Insets each side by a quarter of the padding, using integer division. 6 dp at density 2
        // is 12 px, which gives a 3 px inset, enough to hold half of the 5 px stroke inside the
        // view.
        rect.set(padding / 4, padding / 4 + 0,
                getWidth() - padding / 4, getHeight() - padding / 4);

    }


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
