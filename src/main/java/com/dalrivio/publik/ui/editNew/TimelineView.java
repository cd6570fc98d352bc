/*
 * A custom View that draws a time ruler: a formatted time label at each whole step, starting at an
 * x offset that defaults to half the screen width, with dots between the labels. When setZoom has
 * been given a non-negative value, that value is the scale; otherwise the scale is reread from
 * UiConfig.scale on every draw. A label is skipped when it would sit too close to the last one
 * drawn. At a scale of 0.3 or below, quarter-step dots are added as well. setWidth and setZoom
 * each change one input and then request a redraw.
 */
package com.dalrivio.publik.ui.editNew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.UiConfig;

public class TimelineView extends View {

    private float scale = 1.0f;
    /**
     * The x position of step 0. It also sets the right margin, since drawing stops once x passes
     * getWidth() - width.
     */
    private float width;
    private Paint paint;
    private int unitWidth;
    /**
     * A negative value means UiConfig.scale is used.
     */
    private float zoom = -1;

    private Rect textBounds = new Rect();

    public TimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public TimelineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {

        unitWidth = UiConfig.toolbarItemWidth;
        scale = UiConfig.scale;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels / 2f;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(CoreUtils.dip2px(context, 8f));
        paint.setColor(ContextCompat.getColor(context, R.color.vepub_transparent_white_50));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.zoom < 0) scale=UiConfig.scale;
        else scale=this.zoom;
        float x = width;
        int i = 0;
        String test = formatTime(TimeUtils.toDuration(i));
        // Measures the step-0 label once. Twice its width is the minimum gap between drawn labels.
        paint.getTextBounds(test, 0, test.length(), textBounds);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int h = 30;
        // Moves from the fixed baseline h to the vertical centre of the font box, which simplifies
        // to h + (top + bottom) / 2. The dots are drawn at this height.
        float baseY = h - ((fm.bottom - fm.top) / 2 - fm.bottom);
        float last = 0f;
        do {
            String time = formatTime(TimeUtils.toDuration(i));
            // Example: if the label is 20 px wide, a label is drawn only when its x is more than
            // 40 px past the last drawn label. Because last starts at 0, step 0 is drawn only if x
            // > 40.
            if (x > last + textBounds.width() * 2) {
                canvas.drawText(time, x, h, paint);
                // dot halfway between two labels
                if (last > 0 && scale>0.3) {
                    float drawX = (last + x) / 2;
                    canvas.drawCircle(drawX, baseY, 3, paint);
                }
                last = x;
            }
            // at small scale, add quarter dots between labels
            if (this.scale<=0.3){

                float x1 = i + 0.25f;
                // Uses the same step-to-pixel mapping as the label positions, applied to the
                // fractional steps i+0.25, i+0.5 and i+0.75. These dots are drawn even when the
                // label for the step is skipped.
                float drawX = (x1) * 1000 / TimeUtils.toDuration(this.scale) * unitWidth + width;
                canvas.drawCircle(drawX, baseY, 3, paint);

                float x2 = i + 0.5f;
                drawX = (x2) * 1000 / TimeUtils.toDuration(this.scale) * unitWidth + width;
                canvas.drawCircle(drawX, baseY, 3, paint);

                float x3 = i + 0.75f;
                drawX = (x3) * 1000 / TimeUtils.toDuration(this.scale) * unitWidth + width;
                canvas.drawCircle(drawX, baseY, 3, paint);
            }

            i++;
            // Converts step i to pixels: 1000 divided by toDuration(scale), multiplied by
            // unitWidth, plus the offset.
            x = i * 1000f / TimeUtils.toDuration(this.scale)  * unitWidth + width;
            // The do-while always handles step 0 before this check, so step 0 is processed even
            // when getWidth() is still 0.
            if (x > getWidth() - width) break;
        } while (true);
    }

    private String formatTime(long millisecond) {
        return TimeFormatUtils.format(millisecond);
    }

    /**
     * Replaces the half-screen default, which moves both the left offset and the matching right
     * margin.
     */
    public void setWidth(float width) {
        this.width = width;
        invalidate();
    }

    public void setZoom(float z){
        this.zoom = z;
        invalidate();
    }
}
