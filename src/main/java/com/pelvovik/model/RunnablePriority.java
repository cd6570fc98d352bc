package com.pelvovik.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A task for a priority queue: higher priorities run first, equal ones in the order they came.
 * A task may be handed a value (a time) when it runs.
 */
public class RunnablePriority implements Runnable, Comparable<RunnablePriority> {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    /**
     * A task that is handed its value when it runs.
     */
    public interface ValueTask {
        void run(int value);
    }

    private final int priority;
    private final int value;
    private final long sequence = SEQUENCE.getAndIncrement();
    private final Runnable runnable;
    private final ValueTask task;

    public RunnablePriority(int priority, Runnable runnable) {
        this.priority = priority;
        this.value = 0;
        this.runnable = runnable;
        this.task = null;
    }

    public RunnablePriority(int priority, int value, ValueTask task) {
        this.priority = priority;
        this.value = value;
        this.runnable = null;
        this.task = task;
    }

    @Override
    public void run() {
        if (runnable != null) {
            runnable.run();
        } else if (task != null) {
            task.run(value);
        }
    }

    @Override
    public int compareTo(RunnablePriority other) {
        if (priority != other.priority) {
            return Integer.compare(other.priority, priority);
        }
        return Long.compare(sequence, other.sequence);
    }
}
