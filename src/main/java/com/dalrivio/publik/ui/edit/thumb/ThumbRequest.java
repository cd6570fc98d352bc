package com.dalrivio.publik.ui.edit.thumb;

import com.dalrivio.publik.ui.editNew.PriorityTask;

/**
 * One timeline thumbnail to render. Requests run one at a time, those whose time is nearest the
 * playing position first.
 */
public class ThumbRequest extends PriorityTask {

    private static volatile int count;
    private static volatile int currentPosition;
    private final Runnable work;
    private final int key;

    /**
     * @param key          the frame's key (its time on the row)
     * @param time         the frame's time in its media
     * @param work         renders and stores the frame
     * @param callbackTime the frame's time on the playing timeline (ms), which sets the order
     */
    public ThumbRequest(int key, int time, Runnable work, int callbackTime) {
        super(-Math.abs(callbackTime - currentPosition), time, null);
        this.key = key;
        this.work = work;
    }

    /**
     * How many thumbnails the rows show; the renderer keeps at most twice as many waiting.
     */
    public static void setCount(int count) {
        ThumbRequest.count = count;
    }

    public static int getCount() {
        return count;
    }

    /**
     * The playing position (ms) the next requests are ordered around.
     */
    public static void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public int getKey() {
        return key;
    }

    @Override
    public void run() {
        work.run();
    }
}
