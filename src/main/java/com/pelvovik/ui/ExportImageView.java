/*
 * Draws the image cropped to fill the view, then shades the strip to the right of the progress
 * point and draws a line on that edge. The progress setter clamps the value and redraws only when
 * it changes.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * The export dialog's cover: the video's first frame, with the part not yet exported shaded, so
 * the picture clears from left to right as the export runs.
 */
public class ExportImageView extends AppCompatImageView {

    private final Paint shade = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public ExportImageView(Context context) {
        this(context, null);
    }

    public ExportImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x99000000);
        line.setColor(0xFFFF6B2C);
        line.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** @param progress 0..100 */
    public void setProgress(int progress) {
        // Clamps to 0..100, so 130 becomes 100 and -5 becomes 0, and an unchanged value skips the
        // redraw.
        int p = Math.max(0, Math.min(100, progress));
        if (p != this.progress) {
            this.progress = p;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Float division keeps the edge smooth: a width of 400 at progress 25 gives x = 100, so
        // 100..400 is shaded.
        float x = w * progress / 100f;
        if (progress < 100) {
            canvas.drawRect(x, 0, w, h, shade);
        }
        // At 0 the whole image is shaded with no edge line, and at 100 neither the shade nor the
        // line is drawn.
        if (progress > 0 && progress < 100) {
            canvas.drawLine(x, 0, x, h, line);
        }
    }
}
