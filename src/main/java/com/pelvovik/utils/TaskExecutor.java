/*
 * Runs background tasks on a shared thread pool whose work queue is a PriorityBlockingQueue, kept
 * in one lazily created instance. release shuts the pool down and drops queued work; afterwards
 * execute ignores tasks until initExecutor is called directly, which rebuilds the queue and pool.
 */
package com.pelvovik.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static volatile TaskExecutor instance;
    private BlockingQueue<Runnable> taskQueue = new PriorityBlockingQueue<>();
    private ThreadPoolExecutor executor;
    private boolean release;

    private TaskExecutor() {
        initExecutor();
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void clearQueue() {
        if (taskQueue != null) {
            taskQueue.clear();
        }
    }

    /**
     * 将任务添加进队列执行
     *
     * @param runnable 需要执行的任务
     */
    public synchronized void execute(Runnable runnable) {
        if (release)
            return;
        initExecutor();
        executor.execute(runnable);
    }

    public synchronized void initExecutor() {
        release = false;
        if (taskQueue == null) {
            taskQueue = new PriorityBlockingQueue<>();
        }
        if (executor == null) {
            // The priority queue is unbounded, so tasks wait in it instead of growing the pool
            // past its single core thread, and rejection only happens once the pool is shut down,
            // where this policy drops the task silently. Queued runnables must be Comparable for
            // the queue to order them.
            executor = new ThreadPoolExecutor(1, 3, 20, TimeUnit.SECONDS, taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
        }
    }

    /**
     * 释放线程池
     */
    public synchronized void release() {
        this.release = true;
        if (taskQueue != null) {
            taskQueue.clear();
            taskQueue = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * 获得队列中的数量
     */
    public int getQueueSize() {
        if (taskQueue != null) {
            return taskQueue.size();
        }
        return 0;
    }
}
