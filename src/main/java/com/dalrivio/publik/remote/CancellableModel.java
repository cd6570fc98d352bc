package com.dalrivio.publik.remote;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the list loaders: they load on a pool thread and post their results to the main thread
 * through {@link #handler}, unless {@link #cancel()} was called first.
 */
public abstract class CancellableModel {
    protected LoadCallback callback;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected volatile boolean cancelled = false;

    public CancellableModel(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Results not yet posted are dropped; the pending posts are taken off the main thread.
     */
    public void cancel() {
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
    }
}
