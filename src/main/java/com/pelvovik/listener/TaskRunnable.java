package com.pelvovik.listener;

/** Work the editor queues to run after the current edit (a re-sort, a refresh). */
public interface TaskRunnable extends java.lang.Runnable {
}
