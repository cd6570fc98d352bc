/*
 * Wraps a ThreadPoolExecutor with a bounded queue, numbered thread names and a rejection handler
 * that logs a rejected task instead of running it. Core and queue sizes come from the caller. The
 * maximum is two threads above core, and those extra threads stop after 2 idle seconds.
 */
package com.pelvovik.demo.textToSpeech.vm;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class SynthesisThreadPool {
    private final int threadCount = 2;
    private BlockingQueue<Runnable> workQueue;
    private ThreadPoolExecutor executor;
    private final AtomicInteger threadCounter = new AtomicInteger();
    private ThreadFactory threadFactory = (this::newThread);
    private RejectedExecutionHandler rejectHandler = (r, executor) -> Log.e("ThreadPool"," rejectedExecution:there are too many runnable waiting for it," +
            "current:" + r);

    /**
     *
     * @param coreThreadCount 核心线程数
     * @param queueSize 队列大小
     * {@link ThreadPoolExecutor}
     * 最大线程数 = coreThreadCount + 2
     */
    public SynthesisThreadPool(int coreThreadCount, int queueSize) {
        // Threads above core are added only when this queue is full; with core 4 and a queue as
        // large as the piece count, as start sets it, 10 pieces run 4 at a time with 6 queued.
        workQueue = new ArrayBlockingQueue<>(queueSize);
        executor = new ThreadPoolExecutor(coreThreadCount,
                coreThreadCount + threadCount,
                2, TimeUnit.SECONDS,
                workQueue, threadFactory, rejectHandler);
    }

    private Thread newThread(Runnable r) {
        return new Thread(r,
                "TextImage thread pool-" + threadCounter.getAndIncrement());
    }

    public void execute(Runnable image4ThumbTask) {
        executor.execute(image4ThumbTask);
    }

    public long getCompletedTaskCount() {
        return executor.getCompletedTaskCount();
    }

    /**
     * Queued tasks still run; only new submissions are refused.
     */
    public void shutdown() {
        executor.shutdown();
    }
}
