/*
 * Runnable queued by ThumbListener.onLongSort when a scene is dragged to another index. It moves
 * the dragged scene's time-based data by its duration, then rebuilds the video at a return
 * position. Back on the UI thread, it saves a draft and seeks to that position. It reads
 * pressStart and pressOffset, which onLongBegin must have set first.
 */
package com.pelvovik.activity;

import com.pelvovik.utils.TimeUtils;

class SortMoveTask implements Runnable {

    final int toIndex;//目标位置
    final int fromIndex;
    final ThumbListener thumbListener;

    SortMoveTask(ThumbListener listener, int from, int to) {
        thumbListener = listener;
        this.fromIndex = from;
        this.toIndex = to;
    }

    @Override
    public void run() {
        synchronized (this) {
            AbstractEditActivity activity = thumbListener.owner;
            final int[] chooseRange = activity.getSceneTimeRange(activity.currentIndex);
            // The return position is 50 past the start of the current scene plus the press offset.
            // For example, a range starting at 6000 with pressOffset 1200 gives 7250.
            thumbListener.owner.returnPosition = chooseRange[0] + 50 + thumbListener.pressOffset;

            int duration = chooseRange[1] - chooseRange[0];

            int startTime = thumbListener.pressStart;

            // The direction of the move sets sortTimeData's last three arguments. A forward move
            // passes chooseRange[0], pressStart and +duration. A backward move passes pressStart +
            // duration, chooseRange[1] and -duration.
            if (fromIndex < toIndex) {
                thumbListener.owner.paramHandler.sortTimeData(startTime, startTime + duration, chooseRange[0] - startTime, chooseRange[0], thumbListener.pressStart, duration);
            } else {
                thumbListener.owner.paramHandler.sortTimeData(startTime, startTime + duration, chooseRange[0] - startTime, startTime + duration, chooseRange[1], -duration);
            }
            // Removing any pending message 28 before sending it leaves only one queued.
            thumbListener.owner.handler.removeMessages(28);
            thumbListener.owner.handler.sendEmptyMessage(28);

            AbstractEditActivity owner = thumbListener.owner;
            owner.rebuildVideo(false, TimeUtils.ms2s(owner.returnPosition));


            thumbListener.owner.runOnUiThread(() -> {
                thumbListener.onSaveDraft(1);
                thumbListener.owner.seekAndRefresh(thumbListener.owner.returnPosition);
            });
        }
    }
}
