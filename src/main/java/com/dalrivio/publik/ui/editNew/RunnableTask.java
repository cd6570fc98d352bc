/*
 * A unit of work with no arguments that PriorityTask.run calls when one is held.
 */
package com.dalrivio.publik.ui.editNew;

public interface RunnableTask {
    void run();
}
