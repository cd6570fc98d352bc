/*
 * Draws a time readout centred near the bottom of a CanvasObject, showing the elapsed time and, 80
 * pixels lower, the remaining time. The elapsed time is the fractional progress times the
 * duration. setDuration must be called before draw; otherwise duration stays 0 and both times
 * format from 0. setDisplayFlags chooses which of the two lines are drawn, and both are shown by
 * default. The paint is white, anti-aliased and 30 pixels high.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.pelvovik.R;
import com.pelvovik.utils.TimeFormatter;
import com.alvaza.models.CanvasObject;

public class ProgressTextOverlay {
    private Context context;
    public Paint paint;
    public Rect bounds = new Rect(0, 0, 0, 0);
    private boolean showCurrent = true;
    private boolean showRemaining = true;
    private int duration;
    
    public ProgressTextOverlay(Context context) {
        this.context = context;
        initPaint(context);
    }

    private void initPaint(Context context) {
        // 初始化画笔
        paint = new TextPaint();
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        paint.setAntiAlias(true);
        paint.setTextSize(30f);
    }

    public String formatTime(int seconds) {
        return TimeFormatter.formatTime(seconds, true, true);
    }

    public void draw(CanvasObject canvasObject, float progress) {
        // The elapsed time is truncated toward zero. With a duration of 120 and progress 0.5, the
        // elapsed value is 60 and the remaining value is 120 - 60 = 60.
        final int currentProgress = (int) (duration * progress);
        final String text = formatTime(currentProgress);
        Log.e("===>","currentProgress++++>"+progress+"just===>: " +text);
        paint.getTextBounds(text, 0, text.length(), bounds);

        // 绘制文本
        float measureText = paint.measureText(text);
        float left = (canvasObject.getWidth() - measureText) / 2;
        // The elapsed line's baseline sits the text height plus 100 pixels above the bottom edge.
        // The remaining line's baseline is 80 pixels below that.
        float top = canvasObject.getHeight() - bounds.height() - 100;
        float right = (canvasObject.getWidth() + measureText) / 2;
        // The clip box reaches one text height below the canvas bottom, so the lower line is not
        // cut off by the clip.
        float bottom = canvasObject.getHeight() + bounds.height();

        // Both drawText calls and the clip sit between lock and unlock, so they form one
        // text-drawing pass.
        canvasObject.lockDrawText();
        // Ascent is negative, so adding it raises the clip top to the top of the glyphs above the
        // first baseline.
        canvasObject.clipRect(left, top + paint.getFontMetricsInt().ascent, right, bottom);

        if (showCurrent) {
            canvasObject.drawText(text, left, top, paint);
        }
        if (showRemaining) {
            canvasObject.drawText(formatTime(duration - currentProgress), left, top + 80, paint);
        }
        canvasObject.unLockDrawText();
        
    }


    public void setDuration(int duration) {
        this.duration = duration;
    }
    
    public void setDisplayFlags(boolean showCurrent, boolean showRemaining){
        this.showCurrent = showCurrent;
        this.showRemaining = showRemaining;
    }
}
