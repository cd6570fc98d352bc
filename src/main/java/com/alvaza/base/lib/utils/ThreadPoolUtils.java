package com.alvaza.base.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work of the engine and the screens. {@link #execute} runs on a small fixed pool,
 * {@link #executeEx} on a pool that grows with the work. A {@link ThreadPoolRunnable} gets
 * onStart on the caller's thread, onBackground on the pool, and onprogressUpdate/onEnd on the
 * main thread.
 */
public class ThreadPoolUtils {

    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    private static ExecutorService sExecutor;
    private static ExecutorService sExecutorEx;
    private static Handler sMainHandler;

    /**
     * A task in the manner of an AsyncTask: only onBackground must be written.
     */
    public abstract static class ThreadPoolRunnable implements Runnable {

        /** Runs on the thread that hands the task to {@link ThreadPoolUtils}. */
        public void onStart() {
        }

        /** Runs on a pool thread. */
        public abstract void onBackground();

        /** Runs on the main thread after onBackground. */
        public void onEnd() {
        }

        /** Runs on the main thread for each {@link #publishProgress(int)}. */
        public void onprogressUpdate(int progress) {
        }

        /** Called from onBackground: hands a progress value to onprogressUpdate on the main thread. */
        public void publishProgress(final int progress) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onprogressUpdate(progress);
                }
            });
        }

        /** The pool's part: onBackground, then onEnd on the main thread. */
        @Override
        public void run() {
            try {
                onBackground();
            } finally {
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onEnd();
                    }
                });
            }
        }
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    private static synchronized ExecutorService executor() {
        if (sExecutor == null || sExecutor.isShutdown()) {
            sExecutor = Executors.newFixedThreadPool(CORE_POOL_SIZE, factory("ThreadPoolUtils"));
        }
        return sExecutor;
    }

    private static synchronized ExecutorService executorEx() {
        if (sExecutorEx == null || sExecutorEx.isShutdown()) {
            sExecutorEx = Executors.newCachedThreadPool(factory("ThreadPoolUtilsEx"));
        }
        return sExecutorEx;
    }

    public static void execute(Runnable runnable) {
        if (runnable != null) {
            executor().execute(runnable);
        }
    }

    public static void execute(ThreadPoolRunnable runnable) {
        if (runnable != null) {
            runnable.onStart();
            executor().execute(runnable);
        }
    }

    public static void executeEx(Runnable runnable) {
        if (runnable != null) {
            executorEx().execute(runnable);
        }
    }

    public static void executeEx(ThreadPoolRunnable runnable) {
        if (runnable != null) {
            runnable.onStart();
            executorEx().execute(runnable);
        }
    }
}
