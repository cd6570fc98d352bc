/*
 * Deprecated base for a picture-in-picture overlay: subclasses build the view, refresh it and
 * clean up, while this class keeps the placement either as a gravity or as a fractional rectangle.
 * setOSDGravity and setOSDRect switch between the two modes through useRect, and updateRect turns
 * the stored landscape or portrait rectangle into clamped fractions. A main-looper Handler and
 * showRunnable are held for showing the rotate layout on the UI thread.
 */
package com.alvaza.recorder.api;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.alvaza.base.lib.ui.RotateRelativeLayout;

/**
 * The base class for on-screen display (OSD) of the picture in picture.<br>
 *
 */
@Deprecated
public abstract class OSDBuilder {
    private final String tag = "OSDBuilder";
    private final int referenceSize = 480;
    private RotateRelativeLayout rotateLayout;
    private Context context;
    private Handler handler;
    /**
     * the display location
     */
    private int gravity = Gravity.LEFT | Gravity.BOTTOM;
    private float rectLeft = 0.1f;
    private float rectTop = 0.9f;
    private float rectRight = 1;
    private float rectBottom = 1;
    private boolean useRect = false;
    /**
     * Default placement as fractions of width and height; landscape is wide and short, and
     * portrait is the same shape transposed.
     */
    private RectF landscapeRect = new RectF(0.25f, 0.4f, 0.75f, 0.6f),
            portraitRect = new RectF(0.4f, 0.25f, 0.6f, 0.75f);
    private int scaleX = 1,
            layer = 1,
            alpha = 1,
            scaleFactor = 1,
            scaleY = 1,
            rotation = 1;
    private boolean visible = true;
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // The layout may not exist yet, so the null check keeps a posted run from throwing.
            if (rotateLayout != null) {
                rotateLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    private float offsetX = 0f;
    private float offsetY = 0f;

    public OSDBuilder(Context context) {
        this.context = context;
        // Bound to the main looper so posted work such as showRunnable runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Set the position of the on-screen display (OSD).
     *
     * @param gravity {@code Gravity.LEFT}, {@code Gravity.RIGHT}, {@code Gravity.TOP}, {@code Gravity.BOTTOM},
     *                {@code Gravity.CENTER}, etc.
     */
    @Deprecated
    public void setOSDGravity(int gravity) {
        this.gravity = gravity;
        // Gravity mode stays in effect until setOSDRect is called again.
        useRect = false;
    }

    /**
     * 设置通过计算占宽高比例作为 自定义画中画位置
     *
     * @param landscapeRect
     * @param portraitRect
     */
    public void setOSDRect(RectF landscapeRect, RectF portraitRect) {
        this.landscapeRect = landscapeRect;
        this.portraitRect = portraitRect;
        // Only the landscape rectangle is applied to the rect fields here; the portrait one is
        // only stored.
        updateRect(true);
        useRect = true;
    }

    private void updateRect(boolean isLandscape) {
        RectF rectF;
        if (isLandscape) {
            rectF = landscapeRect;
        } else {
            rectF = portraitRect;
        }
        if (rectF != null) {
            // Each edge is clamped to 0..1, e.g. a left of -0.2 becomes 0 and a right of 1.3
            // becomes 1.
            rectLeft = Math.max(0f, Math.min(1f, rectF.left));
            rectTop = Math.max(0f, Math.min(1f, rectF.top));
            rectRight = Math.max(0f, Math.min(1f, rectF.right));
            rectBottom = Math.max(0f, Math.min(1f, rectF.bottom));
        } else {
            // A null rectangle falls back to the lower-right quarter, from the centre to the far
            // edges.
            rectLeft = 0.5f;
            rectTop = 0.5f;
            rectRight = 1;
            rectBottom = 1;
        }
    }

    public void onOriChange(View mView) {
        // Hides the given view and ignores null; rotateLayout is not touched.
        if (null != mView) {
            mView.setVisibility(View.INVISIBLE);
        }
    }

    private int visibility = View.VISIBLE;

    public void setOSDVisible(int v) {
        // Only stores the value; no view is changed by this call.
        visibility = v;
    }


    /**
     * 画中画准备.
     */
    abstract protected View getOSDView(Context context);

    /**
     * 画中画更新图层数据.
     *
     * @param view 对应需要更新的封面view，分别为getOSDView初始化的view。
     */
    abstract protected void onRefreshOSDView(View view);

    /**
     * 画中画停止.
     */
    abstract protected void cleanUp();


}
