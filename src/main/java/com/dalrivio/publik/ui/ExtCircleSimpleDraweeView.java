/*
 * Clips the image to the largest circle that fits the view and darkens its top part in proportion
 * to how much of the download is left. After leaving the clip it draws a ring while checked.
 * Progress starts at 100, so nothing is shaded until setProgress lowers it.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Round item image: a ring in the border colour while checked, and the download progress (0-100)
 * as a shade that shrinks from the top while below 100.
 */
public class ExtCircleSimpleDraweeView extends AppCompatImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private boolean checked;
    private int progress = 100;

    public ExtCircleSimpleDraweeView(Context context) {
        this(context, null);
    }

    public ExtCircleSimpleDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtCircleSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.parseColor("#FF5A5F"));
        shadePaint.setColor(0x99000000);
    }

    public void setChecked(boolean checked) {
        // Repaints only when the state really changes.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius of the largest circle centred in the view.
        float r = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        // The image and the shade are both drawn inside the circular clip.
        super.onDraw(canvas);
        if (progress < 100) {
            // The shade covers the part still to come, e.g. progress 40 on a 100-px view darkens
            // the top 60 px.
            canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, shadePaint);
        }
        canvas.restore();
        if (checked) {
            // Drawn after restore, so it isn't clipped; the radius shrinks by half the stroke so
            // the ring stays inside the view.
            canvas.drawCircle(cx, cy, r - borderPaint.getStrokeWidth() / 2, borderPaint);
        }
    }
}
