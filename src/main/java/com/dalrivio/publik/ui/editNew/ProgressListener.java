/*
 * Receives an int progress value; PriorityTask.run passes its sequence number here.
 */
package com.dalrivio.publik.ui.editNew;

public interface ProgressListener {
    void onProgress(int progress);
}
