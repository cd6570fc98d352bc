/*
 * Clips drawing to a rounded rect the size of the view and can fill that shape with a plate before
 * the image. It darkens the top in proportion to the download still left, and after leaving the
 * clip it draws a rounded border while checked. Progress starts at 100, so no shade shows until
 * setProgress lowers it.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Item image with rounded corners: a border while checked, and the download progress (0-100) as
 * a shade that shrinks from the top while below 100.
 */
public class ExtRoundRectSimpleDraweeView extends AppCompatImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint platePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean plate;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;
    private boolean checked;
    private int progress = 100;

    public ExtRoundRectSimpleDraweeView(Context context) {
        this(context, null);
    }

    public ExtRoundRectSimpleDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtRoundRectSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Default corner radius of 6 dp until setCornersRadius changes it.
        radius = 6 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.parseColor("#FF5A5F"));
        shadePaint.setColor(0x99000000);
        platePaint.setColor(0xFF3A3A3A);
    }

    /**
     * @param show whether a plate is drawn behind the picture (for pictures with clear parts)
     */
    public void setBackground(boolean show) {
        // onDraw paints the plate under the image, so it shows only through the image's clear
        // parts.
        plate = show;
        invalidate();
    }

    /**
     * @param radius corner radius in pixels
     */
    public void setCornersRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setChecked(boolean checked) {
        // Repaints only when the state really changes.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    /**
     * @param progress download progress 0-100; 100 (or more) shows the image plainly
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on each draw, so the clip follows the current size and radius.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        if (plate) {
            canvas.drawRect(rect, platePaint);
        }
        super.onDraw(canvas);
        if (progress < 100) {
            // The shade covers the part still to come, e.g. progress 25 on a 120-px view darkens
            // the top 90 px.
            canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, shadePaint);
        }
        canvas.restore();
        if (checked) {
            // Insetting by half the stroke keeps the whole border inside the view; rect is set
            // afresh at the next draw.
            float inset = borderPaint.getStrokeWidth() / 2;
            rect.inset(inset, inset);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
    }
}
