/*
 * Draws a time ruler. It places time labels at regular steps along x, starting at a left padding,
 * and puts dots between the labels it draws. When the zoom is 0.3 or less, it also adds
 * quarter-step dots. The zoom is read again on every draw: UiSizeConfig.scale is used until
 * setZoom supplies a value, which then takes over. setWidth replaces the padding, which initView
 * derives from the screen.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.alvaza.base.lib.utils.CoreUtils;

public class TimelineView extends View {

    private String formatTime(long time) {
        return TimeFormatter.format(time);
    }

    private int baseWidth;
    private float zoom = 1;
    private float pendingZoom = -1;
    private float padding;
    private Paint paint;
    private Rect textBounds = new Rect();

    private void initView(Context context) {
        baseWidth = UiSizeConfig.trackIconWidth;
        zoom = UiSizeConfig.scale;
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        boolean isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            int outHeight = outMetrics.heightPixels;
            int outWidth = outMetrics.widthPixels;

            if (outWidth < outHeight) {
                // On a pad, the padding is half of the longer screen side minus the toolbar
                // height, whichever way the device is held. On a phone it is half the screen
                // width, for example 540 for a width of 1080.
                padding = (outHeight - UiSizeConfig.toolbarHeight) / 2;
            } else {
                padding = (outWidth - UiSizeConfig.toolbarHeight) / 2;
            }
        } else {
            padding = outMetrics.widthPixels / 2f;
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(CoreUtils.dip2px(context, 8));
        paint.setColor(ContextCompat.getColor(context, R.color.transparent_white_50));
    }

    public TimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimelineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // pendingZoom starts at -1, so the global scale is used until setZoom supplies a value.
        if (pendingZoom < 0) zoom = UiSizeConfig.scale;
        else zoom = pendingZoom;

        float x = padding;
        int count = 0;
        float preX = 0;

        String text = formatTime(TimeUtils.convert(0));
        // The width of the label for time zero serves as the spacing unit for every label.
        paint.getTextBounds(text, 0, text.length(), textBounds);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        // 获取竖线基准点
        final int timelineHeight = 30;

        // baseY is the vertical middle of text whose baseline is at timelineHeight, so the dots
        // line up with the centre of the labels.
        float baseY = timelineHeight - ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);

        do {
            text = formatTime(TimeUtils.convert(count));

            // A label is drawn only when it lies more than twice the reference label width beyond
            // the last drawn label, so labels thin out as the steps get closer. Because preX
            // starts at 0, the first label is drawn only if padding exceeds that gap.
            if (x > preX + textBounds.width() * 2) { // 绘制时间文字
                canvas.drawText(text, x, timelineHeight, paint);

                // A separator dot sits midway between two consecutive drawn labels, never before
                // the first one. At zoom 0.3 or less it gives way to the quarter dots.
                if (preX > 0 && zoom > .3) { // 绘制分隔圆点
                    canvas.drawCircle((preX + x) / 2, baseY, 3, paint);
                }
                preX = x;
            }

            if (zoom <= .3) {
                canvas.drawCircle((count + .25f) * 1000f / TimeUtils.convert(zoom) * baseWidth + this.padding, baseY, 3, paint);
                canvas.drawCircle((count + .5f) * 1000f / TimeUtils.convert(zoom) * baseWidth + this.padding, baseY, 3, paint);
                canvas.drawCircle((count + .75f) * 1000f / TimeUtils.convert(zoom) * baseWidth + this.padding, baseY, 3, paint);
            }

            count++;
            // The step spacing in pixels is 1000 / TimeUtils.convert(zoom) * baseWidth. The
            // do-while draws at least one step and stops once x passes getWidth() - padding.
            x = count * 1000f / TimeUtils.convert(zoom) * baseWidth + this.padding;
        } while (!(x > getWidth() - padding));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Despite its name, this sets the left and right padding of the ruler, not the view width.
     */
    public void setWidth(float padding) {
        this.padding = padding;
        invalidate();
    }

    public void setZoom(float zoom) {
        this.pendingZoom = zoom;
        invalidate();
    }
}
