/*
 * A view that draws a filled circle in the current colour, with a resource bitmap stretched over
 * its bounds. setColor stores the colour and requests a redraw, and onDraw applies it to the
 * shared paint. onLayout computes the bounds that onDraw uses for both the circle centre and the
 * bitmap.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class AndColorView extends View {
    private final Paint paint = new Paint();
    private PaintFlagsDrawFilter drawFilter;
    /**
     * The circle's radius is half of this 25dp size in pixels, whatever the size of the view.
     */
    private final int circleSize = CoreUtils.dpToPixel(25);
    private final int padding = CoreUtils.dpToPixel(6);
    private final RectF bounds = new RectF();
    protected int color = Color.parseColor("#ffffff");
    private Bitmap bgBitmap;
    private boolean selected = false;
    private float radius = 0;
    public AndColorView(Context context) {
        this(context,null);
    }
    public AndColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AndColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Clears no flags and adds anti-aliasing and bitmap filtering, so the scaled bitmap is
        // drawn smoothly.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Decoded once when the view is built and reused on every draw.
        bgBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_and_text_color_bg);
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // setColor only stores the value, so the paint is updated here. The bitmap is drawn with
        // the same paint, so the colour's alpha also applies to it.
        paint.setColor(color);
        // The circle is drawn first so the bitmap lies on top of it.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), circleSize / 2f, paint);
        canvas.drawBitmap(bgBitmap,null,bounds,paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Uses integer division, so the inset is a quarter of the padding. For example, 6dp at
        // density 2 is 12px, giving 3px on each side.
        bounds.set(padding/4, padding/4, getWidth() - padding/4, getHeight() - padding/4);
        // Two thirds of half the bounds width; a 90px-wide bounds gives 30.
        radius = bounds.width()/2/3*2;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
