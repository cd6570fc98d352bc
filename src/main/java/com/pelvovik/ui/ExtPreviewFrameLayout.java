package com.pelvovik.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * A frame that keeps a width to height ratio (its height follows its width) and lets one click
 * through per interval.
 */
public class ExtPreviewFrameLayout extends FrameLayout {
    private double aspectRatio;
    private long repeatClickInterval;
    private long lastClick;

    public ExtPreviewFrameLayout(Context context) {
        super(context);
    }

    public ExtPreviewFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param aspectRatio width / height, 0 or less for none
     */
    public void setAspectRatio(double aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    /**
     * @param intervalMs clicks closer than this to the last one are dropped
     */
    public void setRepeatClickIntervalTime(int intervalMs) {
        repeatClickInterval = intervalMs;
    }

    @Override
    public boolean performClick() {
        long now = SystemClock.elapsedRealtime();
        if (repeatClickInterval > 0 && lastClick != 0 && now - lastClick < repeatClickInterval) {
            return false;
        }
        lastClick = now;
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) Math.round(width / aspectRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
