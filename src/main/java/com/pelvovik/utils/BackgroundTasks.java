package com.pelvovik.utils;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread the gallery screens load their folders and items on, in order. A screen
 * calls {@link #init()} when it opens and {@link #release()} when it closes (pending loads are
 * dropped); a task given while released starts the worker again.
 */
public final class BackgroundTasks {

    private static final String TAG = "BackgroundTasks";
    private static final BackgroundTasks INSTANCE = new BackgroundTasks();

    private ExecutorService executor;

    private BackgroundTasks() {
    }

    public static BackgroundTasks getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "gallery-loader");
                t.setDaemon(true);
                return t;
            });
        }
    }

    public synchronized void execute(Runnable task) {
        if (task == null) {
            return;
        }
        init();
        executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                Log.e(TAG, "task failed", e);
            }
        });
    }

    public synchronized void release() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
