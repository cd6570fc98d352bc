/*
 * Draws the time ruler for the edit timeline, with second labels spaced thumbWidth / scale pixels
 * apart starting centerX pixels in from the left. Labels that would crowd the previous one are
 * skipped, and dots sit between neighbouring labels. At small scale values each second is split
 * further into dotted sub-marks with fixed labels. scale is re-read from EditConstants on every
 * draw, so an invalidate after a zoom change is enough to redraw at the new spacing.
 */
package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.EditConstants;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

public class TimelineView extends View {
    private Paint paint;
    private int thumbWidth;
    private float scale = 1f;
    private String TAG = "TimelineView";
    private Rect textBounds = new Rect();
    /**
     * Radius in px of the dots between labels and at the sub-second marks.
     */
    private int circleRadius = 3;
    /**
     * x of second 0, half the screen width in from the view's left edge.
     */
    private int centerX;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        thumbWidth = EditConstants.thumbWidth;
        //当前缩放系数
        scale = EditConstants.scale;
        //设置最左边位置为中心
        centerX = CoreUtils.getMetrics().widthPixels / 2;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(CoreUtils.dip2px(context, 8));
        paint.setColor(ContextCompat.getColor(context, R.color.vepub_time_white_50));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Re-read on every draw, so a zoom change needs only an invalidate.
        scale = EditConstants.scale;
        //默认画刻度
        float x = centerX;
        // The width of the label for 0 s sets the minimum spacing: a label is drawn only when it
        // sits more than twice this width to the right of the previous one.
        String inTime = formatTime(TimeUtils.secondsToMs(0f));
        paint.getTextBounds(inTime, 0, inTime.length(), textBounds);
        int i = 0;
        float last = 0;
        Rect bounds = new Rect();
        // One pass per second; the sub-marks drawn in a pass fill the gap after that second.
        while (true) {
            inTime = formatTime(TimeUtils.secondsToMs((float) i));
            paint.getTextBounds(inTime, 0, inTime.length(), bounds);
            int wtext = bounds.width();
            int htext = bounds.height();
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // Baseline that centres the text vertically in the view.
            int baseLine = getHeight() / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            //根据图片宽度和缩放系数计算
            if (x > textBounds.width() * 2 + last) {
                canvas.drawText(inTime, x, baseLine, paint);
                // Places a dot halfway between two drawn labels; there is none before the first
                // label, and none when scale is 0.3 or below.
                if (last > 0 && scale > 0.3) {
                    canvas.drawCircle((last + x) / 2, baseLine - htext / 2, circleRadius, paint);
                }

                last = x;
            }
            //秒之间按 1/6 秒画帧标记
            if (scale <= 0.6 && scale > 0.3) {
                // Between 0.3 and 0.6 each second is split into sixths, with dots at 1/6, 3/6 and
                // 5/6 and the labels 10f and 20f at 2/6 and 4/6. At scale 0.5 with 100 px tiles a
                // second spans 200 px, so marks fall every 33.3 px.
                canvas.drawCircle(
                        (i + 1f / 6f) / scale * thumbWidth + centerX,
                        baseLine - htext / 2,
                        circleRadius,
                        paint);
                String frameLabel = "10f";
                paint.getTextBounds(frameLabel, 0, frameLabel.length(), bounds);
                int w = bounds.width();
                int h = bounds.height();
                canvas.drawText(
                        frameLabel,
                        (i + 2f / 6f) / scale * thumbWidth + centerX,
                        baseLine,
                        paint);
                canvas.drawCircle(
                        (i + 3f / 6f) / scale * thumbWidth + centerX,
                        baseLine - h / 2,
                        circleRadius,
                        paint);
                frameLabel = "20f";
                paint.getTextBounds(frameLabel, 0, frameLabel.length(), bounds);
                w = bounds.width();
                h = bounds.height();
                canvas.drawText(
                        frameLabel,
                        (i + 4f / 6f) / scale * thumbWidth + centerX,
                        baseLine,
                        paint);
                canvas.drawCircle(
                        (i + 5f / 6f) / scale * thumbWidth + centerX,
                        baseLine - h / 2,
                        circleRadius,
                        paint);
            }
            // At 0.3 and below each second is split into twelfths, with dots at the odd twelfths
            // and the labels 5f to 25f at the even ones.
            if (scale <= 0.3) {
                canvas.drawCircle(
                        (i + 1f / 12f) / scale * thumbWidth + centerX,
                        baseLine - htext / 2,
                        circleRadius,
                        paint);
                String frameLabel = "5f";
                paint.getTextBounds(frameLabel, 0, frameLabel.length(), bounds);
                int w = bounds.width();
                int h = bounds.height();
                canvas.drawText(
                        frameLabel,
                        (i + 2f / 12f) / scale * thumbWidth + centerX,
                        baseLine,
                        paint);
                canvas.drawCircle(
                        (i + 3f / 12f) / scale * thumbWidth + centerX,
                        baseLine - h / 2,
                        circleRadius,
                        paint);
                frameLabel = "10f";
                paint.getTextBounds(frameLabel, 0, frameLabel.length(), bounds);
                w = bounds.width();
                h = bounds.height();
                canvas.drawText(
                        frameLabel,
                        (i + 4f / 12f) / scale * thumbWidth + centerX,
                        baseLine,
                        paint);
                canvas.drawCircle(
                        (i + 5f / 12f) / scale * thumbWidth + centerX,
                        baseLine - h / 2,
                        circleRadius,
                        paint);
                frameLabel = "15f";
                paint.getTextBounds(frameLabel, 0, frameLabel.length(), bounds);
                w = bounds.width();
                h = bounds.height();
                canvas.drawText(
                        frameLabel,
                        (i + 6f / 12f) / scale * thumbWidth + centerX,
                        baseLine,
                        paint);
                canvas.drawCircle(
                        (i + 7f / 12f) / scale * thumbWidth + centerX,
                        baseLine - h / 2,
                        circleRadius,
                        paint);
                frameLabel = "20f";
                paint.getTextBounds(frameLabel, 0, frameLabel.length(), bounds);
                w = bounds.width();
                h = bounds.height();
                canvas.drawText(
                        frameLabel,
                        (i + 8f / 12f) / scale * thumbWidth + centerX,
                        baseLine,
                        paint);
                canvas.drawCircle(
                        (i + 9f / 12f) / scale * thumbWidth + centerX,
                        baseLine - h / 2,
                        circleRadius,
                        paint);
                frameLabel = "25f";
                paint.getTextBounds(frameLabel, 0, frameLabel.length(), bounds);
                w = bounds.width();
                h = bounds.height();
                canvas.drawText(
                        frameLabel,
                        (i + 10f / 12f) / scale * thumbWidth + centerX,
                        baseLine,
                        paint);
                canvas.drawCircle(
                        (i + 11f / 12f) / scale * thumbWidth + centerX,
                        baseLine - h / 2,
                        circleRadius,
                        paint);
            }
            i++;
            // Second i sits i / scale * thumbWidth px past centerX: scale 0.5 with 100 px tiles
            // puts second 3 at centerX + 600.
            x = i / scale * thumbWidth + centerX;
            // Stops once the next second would fall within centerX of the right edge, matching the
            // left margin.
            if (x > getWidth() - centerX) {
                break;
            }
        }
    }

    private String formatTime(long time) {
        return TimeFormatUtils.formatTime(time);
    }
}
