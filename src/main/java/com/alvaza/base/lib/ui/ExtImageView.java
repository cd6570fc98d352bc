package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The engine's image button of the screens' layouts.
 */
public class ExtImageView extends AppCompatImageView {
    private int clickInterval;
    private long lastClickTime;

    public ExtImageView(Context context) {
        super(context);
    }

    public ExtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clicks coming within ms of the last one that went through are dropped.
     */
    public void setClickInterval(int ms) {
        clickInterval = ms;
    }

    @Override
    public boolean performClick() {
        long now = android.os.SystemClock.uptimeMillis();
        if (clickInterval > 0 && lastClickTime != 0 && now - lastClickTime < clickInterval) {
            return false;
        }
        lastClickTime = now;
        return super.performClick();
    }
}
