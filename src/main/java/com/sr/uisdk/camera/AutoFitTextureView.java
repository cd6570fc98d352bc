/*
 * A `TextureView` that, once given an aspect ratio, may enlarge its measured size so the preview
 * covers the screen width, overflowing on one axis. With no ratio set it measures like a plain
 * `TextureView`.
 */
package com.sr.uisdk.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.alvaza.base.lib.utils.CoreUtils;

public class AutoFitTextureView extends TextureView {
    /**
     * While either value is 0, `onMeasure` falls back to the default measurement.
     */
    private int aspectWidth = 0;
    private int aspectHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    /**
     * @param w 宽
     * @param h 高
     */
    public void setAspectRatio(int w, int h) {
        // Negative sizes are rejected. A 0 value is allowed and turns the aspect fitting off.
        if (w < 0 || h < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        this.aspectWidth = w;
        this.aspectHeight = h;
        requestLayout();
    }

    /**
     * 获取宽高比
     *
     * @return 默认为9/16
     */
    public float getAsp() {
        // Returns 0.5625 (9/16) until a height is set. A width of 0 with a positive height returns
        // 0.
        float asp = 0.5625f;
        if (aspectHeight > 0) {
            asp = aspectWidth / (aspectHeight + 0.0f);
        }
        return asp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (0 == aspectWidth || 0 == aspectHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Worked example: a screen 1080 wide, a view of 1080x1920 (0.5625) and an aspect of
            // 3:4 (0.75). Since 0.5625 < 0.75 and the width equals the screen width, the result is
            // max(1080, 1440) x 1920. Views narrower than the screen keep the default size.
            float vrh = width / (height + 0.0f);
            float arh = aspectWidth / (aspectHeight + 0.0f);
            int realW = CoreUtils.getMetrics().widthPixels;
            if (vrh < arh) {
                if (width == realW) {
                    setMeasuredDimension(Math.max(realW, (int) (height * arh)), height);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (vrh > arh) {
                if (width == realW) {
                    setMeasuredDimension(realW, Math.max(height, (int) (realW / arh)));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
