/*
 * A Runnable that can be ordered in a priority queue: items with a higher priority come first, and
 * items with equal priority come in order of their sequence number. When it runs, it calls its
 * RunnableTask if one is held; otherwise it passes its sequence number to the ProgressListener.
 */
package com.dalrivio.publik.ui.editNew;

public class PriorityTask implements Runnable, Comparable<PriorityTask> {

    private final int priority;
    private ProgressListener listener;
    private RunnableTask task;
    private int sequence;

    public PriorityTask(int priority, int sequence, ProgressListener listener) {
        this.priority = priority;
        this.listener = listener;
        this.sequence = sequence;
    }

    // higher priority first, then lower sequence first
    @Override
    public int compareTo(PriorityTask o) {
        // Example: comparing priority 5 against priority 2 returns -1 for the 5. A
        // PriorityBlockingQueue hands out the smallest element first, so the 5 runs earlier.
        if (this.priority < o.priority) {
            return 1;
        } else if (this.priority > o.priority) {
            return -1;
        } else {
            if (this.sequence > o.sequence) {
                return 1;
            } else if (this.sequence < o.sequence) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public void run() {
        if (task != null) {
            task.run();
        } else if (listener != null) listener.onProgress(sequence);
    }
}
