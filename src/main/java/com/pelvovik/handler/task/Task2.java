package com.pelvovik.handler.task;

/**
 * @Description: Task interface
 */
public interface Task2 {

    /**
     * Whether the task can start now; RecognitionTask always answers true.
     */
    boolean isReady();

    /**
     * Terminates the task; called by taskViewModel.cancelAll()
     * or taskViewModel.removeTask(task)
     */
    void cancel();

    /**
     * Get the task name
     */
    String getName();

    /**
     * Whether the user may stop the task from the task bar (its close button).
     */
    boolean canClose();
}
