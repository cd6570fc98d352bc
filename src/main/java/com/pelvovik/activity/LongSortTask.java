/*
 * Runs in the background after a long-press drag has reordered scenes: it shifts the timed data
 * tied to the dragged clip, refreshes the preview, and then saves the draft and seeks. It reads
 * the current scene's range from the editor, and clipStartTime and seekOffset from the listener,
 * both recorded when the drag began. The direction of the drag decides which offsets go to
 * sortTimeData. The draft save and the seek are posted back to the UI thread.
 */
package com.pelvovik.activity;

import com.pelvovik.listener.TaskRunnable;

class LongSortTask implements TaskRunnable {
        final int fromIndex;
        final int toIndex;
        final TimelineListener listener;
        LongSortTask(TimelineListener listener, int from, int to) {
            fromIndex = from;
            toIndex = to;
            this.listener = listener;
        }
        @Override
        public void run() {
            synchronized (this) {
                int[] ints = listener.editor.getSceneRange(listener.editor.currentSceneIndex);
                // Seek target is 50 past the new scene start plus the playhead's offset inside the
                // clip at drag start. For example, start 2000 and seekOffset 300 give 2350.
                listener.editor.audioTrackIndex = ints[0] + 50 + listener.seekOffset;
                int durationMs = ints[1] - ints[0];
                int clipStart = listener.clipStartTime;
                // Example with range [2000,5000] and clipStart 1000: a forward move passes
                // (1000,4000,1000,2000,1000,3000), and a backward move passes
                // (1000,4000,1000,4000,5000,-3000).
                if (fromIndex < toIndex) {
                    listener.editor.editController.sortTimeData(
                            clipStart,
                            clipStart + durationMs,
                            ints[0] - clipStart,
                            ints[0],
                            listener.clipStartTime,
                            durationMs
                    );
                } else {
                    listener.editor.editController.sortTimeData(
                            clipStart,
                            clipStart + durationMs,
                            ints[0] - clipStart,
                            clipStart + durationMs,
                            ints[1],
                            -durationMs
                    );
                }
                listener.editor.uiHandler.removeMessages(28);
                listener.editor.uiHandler.sendEmptyMessage(28);
                listener.editor.reloadPreview(false, false);
                listener.editor.runOnUiThread(this::saveDraftAndSeek);
            }
        }

        private void saveDraftAndSeek() {
            listener.onSaveDraft(1);
            listener.editor.seekAndRefresh(listener.editor.audioTrackIndex);
        }
    }
