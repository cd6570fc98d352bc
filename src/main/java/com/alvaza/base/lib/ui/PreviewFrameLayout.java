package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that keeps an aspect ratio (width / height): it takes the largest size of that ratio
 * that fits the space its parent offers (padding included).
 */
public class PreviewFrameLayout extends FrameLayout {

    private double aspectRatio = 0;

    public PreviewFrameLayout(Context context) {
        super(context);
    }

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param ratio width / height; 0 or less lets the frame measure as a plain FrameLayout
     */
    public void setAspectRatio(double ratio) {
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio <= 0 || Double.isNaN(aspectRatio) || Double.isInfinite(aspectRatio)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        int innerW = Math.max(0, width - hPadding);
        int innerH = Math.max(0, height - vPadding);
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (heightMode == MeasureSpec.UNSPECIFIED || (widthMode != MeasureSpec.UNSPECIFIED && innerW < innerH * aspectRatio)) {
            innerH = (int) Math.round(innerW / aspectRatio);
        } else {
            innerW = (int) Math.round(innerH * aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(innerW + hPadding, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(innerH + vPadding, MeasureSpec.EXACTLY));
    }
}
