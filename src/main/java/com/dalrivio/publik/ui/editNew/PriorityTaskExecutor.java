/*
 * A lazily created, process-wide singleton that wraps a ThreadPoolExecutor fed by a
 * PriorityBlockingQueue, so queued work runs in its compareTo order. execute rebuilds the queue
 * and the pool if they are missing, and returns without doing anything once release has set the
 * released flag. Only init clears that flag. release empties the queue, calls shutdownNow on the
 * pool and drops both. Runnables that reach the queue must be Comparable, as PriorityTask is, or
 * the queue throws ClassCastException.
 */
package com.dalrivio.publik.ui.editNew;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityTaskExecutor {
    private ThreadPoolExecutor executor;
    private BlockingQueue<Runnable> taskQueue;
    private static volatile PriorityTaskExecutor instance;
    private boolean released;

    private PriorityTaskExecutor() {
        taskQueue = new PriorityBlockingQueue<>();
        init();
    }

    public static PriorityTaskExecutor getInstance() {
        if (instance == null) {
            synchronized (PriorityTaskExecutor.class) {
                if (instance == null) {
                    instance = new PriorityTaskExecutor();
                }
            }
        }
        return instance;
    }

    public void clearQueue(){
        if (taskQueue!=null) taskQueue.clear();
    }

    public synchronized void execute(Runnable runnable) {
        if (released) return;
        init();
        executor.execute(runnable);
    }

    public synchronized void init() {
        released = false;
        if (taskQueue==null) taskQueue = new PriorityBlockingQueue<>();
        if (executor == null)
            executor = new ThreadPoolExecutor(1, 3, 20, TimeUnit.SECONDS, taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public synchronized void release() {
        released = true;
        if (taskQueue != null){
            taskQueue.clear();
            taskQueue = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public int getQueueSize() {
        return taskQueue != null ? taskQueue.size() : 0;
    }
}
