package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The shade over an item being downloaded: it covers the part not yet downloaded, from the top.
 */
public class DownBgView extends View {
    private final Paint paint = new Paint();
    private int progress;

    public DownBgView(Context context) {
        this(context, null);
    }

    public DownBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99000000);
    }

    /**
     * @param progress 0-100
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, paint);
    }
}
