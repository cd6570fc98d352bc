/*
 * A time ruler View similar to TimelineView. Here step i sits at i / UiConfig.scale *
 * pixelsPerUnit + centerX, and the text is centred vertically in the view. Each whole step gets a
 * formatted time label, drawn only if it is at least twice the first label's width past the last
 * label drawn; above scale 0.3, a dot marks the midpoint between consecutive labels. When the
 * scale is above 0.3 and at most 0.6, each step is split into sixths, with fixed sub-labels
 * between the dots. At 0.3 or below, it is split into twelfths. The scale is reread from UiConfig
 * on every draw.
 */
package com.dalrivio.publik.ui.editNew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.UiConfig;

public class TimelineViewNew extends View {
    private String tag="TimelineView";

    private float scale = 1.0f;
    /**
     * The x position of step 0, set to half the display width. The loop also stops at getWidth() -
     * centerX.
     */
    private int centerX;
    private Paint paint;
    /**
     * The number of pixels one step spans at scale 1. At scale 0.5 a step spans twice this.
     */
    private int pixelsPerUnit;
    private int dotRadius=3;

    private Rect textBounds = new Rect();

    public TimelineViewNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public TimelineViewNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {

        pixelsPerUnit = UiConfig.toolbarItemWidth;
        scale = UiConfig.scale;

        centerX = CoreUtils.getMetrics().widthPixels / 2;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(CoreUtils.dip2px(context, 8f));
        paint.setColor(ContextCompat.getColor(context, R.color.vepub_time_white_50));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reading the scale on every frame means a change to UiConfig.scale shows on the next
        // draw.
        scale = UiConfig.scale;
        float x = centerX;
        int i = 0;
        String test = formatTime(TimeUtils.toDuration(i));
        // The step-0 label measured here is the only reference for label spacing; bounds is reused
        // for the per-step measurements.
        paint.getTextBounds(test, 0, test.length(), textBounds);
        Rect bounds = new Rect();
        float last = 0f;

        do {
            float x1= i;
            String time = formatTime(TimeUtils.toDuration(x1));
            paint.getTextBounds(time, 0, time.length(), bounds);
            int tw = bounds.width();
            // The label height places each dot at the text's mid-height. The sub-label branches
            // overwrite it, so the dots after each sub-label use that sub-label's height.
            int th = bounds.height();
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // Centres the font box vertically. Example: with top -20, bottom 5 and a height of 60,
            // the baseline is 30 + 12 - 5 = 37.
            int baseLineY = getHeight()/2 + (fontMetrics.bottom - fontMetrics.top)/2 - fontMetrics.bottom ;
            if (x > last + textBounds.width() * 2) {
                canvas.drawText(time, x, baseLineY, paint);
                // dot halfway between two labels
                if (last > 0 && scale>0.3) {
                    float drawX = (last + x) / 2;
                    canvas.drawCircle(drawX, baseLineY-th/2, dotRadius, paint);
                }
                last = x;
            }
            // medium scale: sixths of a unit, frame labels at 10f and 20f
            if (this.scale<=0.6&&this.scale>0.3){
                float point1 = x1 + (float) 1/6;
                // Example: at scale 0.5, with pixelsPerUnit 100 and centerX 540, the first sixth
                // of step 0 lands at (1/6) / 0.5 * 100 + 540 ≈ 573 px.
                float drawX = (point1) / this.scale * pixelsPerUnit + centerX;
                canvas.drawCircle(drawX, baseLineY-th/2, dotRadius, paint);

                float point2 = x1 + (float) 2/6;
                // This text is fixed: it is the same for every step and does not depend on the
                // scale.
                String point2Str = "10f";
                paint.getTextBounds(point2Str,0,point2Str.length(),bounds);
                int th2 = bounds.height();
                int tw2 = bounds.width();
                drawX = (point2) / this.scale * pixelsPerUnit + centerX;
                // Sub-labels skip the spacing check that the whole-step labels go through.
                canvas.drawText(point2Str,drawX,baseLineY,paint);
                th=th2;

                float point3 = x1 + (float) 3/6;
                drawX = (point3) / this.scale * pixelsPerUnit + centerX;
                canvas.drawCircle(drawX, baseLineY-th/2, dotRadius, paint);

                float point4 = x1 + (float) 4/6;
                String point4Str = "20f";
                paint.getTextBounds(point4Str,0,point4Str.length(),bounds);
                th2 = bounds.height();
                tw2 = bounds.width();
                drawX = (point4) / this.scale * pixelsPerUnit + centerX;
                canvas.drawText(point4Str,drawX,baseLineY,paint);
                th=th2;

                float point5 = x1 + (float) 5/6;
                drawX = (point5) / this.scale * pixelsPerUnit + centerX;
                canvas.drawCircle(drawX, baseLineY-th/2, dotRadius, paint);
            }
            // small scale: twelfths of a unit, frame labels every 5f
            if (this.scale<=0.3){

                float point1 = x1 + (float) 1/12;
                // Example: at scale 0.25 with pixelsPerUnit 100, a step spans 400 px, so the
                // twelfths are about 33 px apart.
                float drawX = (point1) / this.scale * pixelsPerUnit + centerX;
                canvas.drawCircle(drawX, baseLineY-th/2, dotRadius, paint);

                float point2 = x1 + (float) 2/12;
                String point2Str = "5f";
                paint.getTextBounds(point2Str,0,point2Str.length(),bounds);
                int th2 = bounds.height();
                int tw2 = bounds.width();
                drawX = (point2) / this.scale * pixelsPerUnit + centerX;
                canvas.drawText(point2Str,drawX,baseLineY,paint);
                th=th2;

                float point3 = x1 + (float) 3/12;
                drawX = (point3) / this.scale * pixelsPerUnit + centerX;
                canvas.drawCircle(drawX, baseLineY-th/2, dotRadius, paint);

                float point4 = x1 + (float) 4/12;
                String point4Str = "10f";
                paint.getTextBounds(point4Str,0,point4Str.length(),bounds);
                th2 = bounds.height();
                tw2 = bounds.width();
                drawX = (point4) / this.scale * pixelsPerUnit + centerX;
                canvas.drawText(point4Str,drawX,baseLineY,paint);
                th=th2;

                float point5 = x1 + (float) 5/12;
                drawX = (point5) / this.scale * pixelsPerUnit + centerX;
                canvas.drawCircle(drawX, baseLineY-th/2, dotRadius, paint);

                float point6 = x1 + (float) 6/12;
                String point6Str = "15f";
                paint.getTextBounds(point6Str,0,point6Str.length(),bounds);
                th2 = bounds.height();
                tw2 = bounds.width();
                drawX = (point6) / this.scale * pixelsPerUnit + centerX;
                canvas.drawText(point6Str,drawX,baseLineY,paint);
                th=th2;

                float point7 = x1 + (float) 7/12;
                drawX = (point7) / this.scale * pixelsPerUnit + centerX;
                canvas.drawCircle(drawX, baseLineY-th/2, dotRadius, paint);

                float point8 = x1 + (float) 8/12;
                String point8Str = "20f";
                paint.getTextBounds(point8Str,0,point8Str.length(),bounds);
                th2 = bounds.height();
                tw2 = bounds.width();
                drawX = (point8) / this.scale * pixelsPerUnit + centerX;
                canvas.drawText(point8Str,drawX,baseLineY,paint);
                th=th2;

                float point9 = x1 + (float) 9/12;
                drawX = (point9) / this.scale * pixelsPerUnit + centerX;
                canvas.drawCircle(drawX, baseLineY-th/2, dotRadius, paint);

                float point10 = x1 + (float) 10/12;
                String point10Str = "25f";
                paint.getTextBounds(point10Str,0,point10Str.length(),bounds);
                th2 = bounds.height();
                tw2 = bounds.width();
                drawX = (point10) / this.scale * pixelsPerUnit + centerX;
                canvas.drawText(point10Str,drawX,baseLineY,paint);
                th=th2;

                float point11 = x1 + (float) 11/12;
                drawX = (point11) / this.scale * pixelsPerUnit + centerX;
                canvas.drawCircle(drawX, baseLineY-th/2, dotRadius, paint);
            }

            i++;
            // The same mapping as the sub-points, applied to the next whole step.
            x = i / this.scale * pixelsPerUnit + centerX;
            // At scale 0, x becomes infinite, so the loop ends after step 0.
            if (x > getWidth() - centerX) break;
        } while (true);
    }

    private String formatTime(long millisecond) {
        return TimeFormatUtils.format(millisecond);
    }

}
