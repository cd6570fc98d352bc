package com.pelvovik.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through per {@link #MIN_INTERVAL} ms, so a double tap does
 * not open a screen twice. Subclasses override {@link #onSingleClick} or {@link #onItemClick}.
 */
public abstract class BaseListener implements View.OnClickListener {

    public static final long MIN_INTERVAL = 500;

    private long lastClick;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < MIN_INTERVAL) {
            return;
        }
        lastClick = now;
        onSingleClick(v);
    }

    /** A click that got through; by default passed on to {@link #onItemClick}. */
    protected void onSingleClick(View v) {
        onItemClick(v);
    }

    protected void onItemClick(View v) {
    }
}
