package com.dalrivio.publik.ui.extrangseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the trim bars and timeline rows (a range over a clip's duration with handles) and of
 * their tips: the listeners they report to.
 */
public class RangSeekBarBase extends View {

    /**
     * Width of a handle bitmap; the bar keeps this much room on each side of its track.
     */
    protected int handleBitmapWidth;

    /**
     * A trim bar's handles: pressed, dragged, released.
     */
    public interface OnRangeSeekBarChangeListener {
        /**
         * @param handle which handle the finger took (the bar's handle state)
         * @return whether the host lets the drag go on
         */
        boolean onTouchHandle(int handle);

        /**
         * @param value the time (ms) under the handle being dragged
         */
        void onValueChanging(long value);

        /**
         * @param current the time (ms) to show after the drag, -1 for none
         */
        void onRangeChanged(long min, long max, long current);
    }

    /**
     * The bar switched its display mode (tabs of the trim screen) with the range it holds.
     */
    public interface OnInterceptActivityListener {
        void tabSwitchChanged(long min, long max, int mode);
    }

    /**
     * The close button of a tip shown over the bar.
     */
    public interface OnInterceptPopupDottedListener {
        void onClick();
    }

    /**
     * @return the room on each side of the track (a handle's width)
     */
    public int getpadding() {
        return handleBitmapWidth;
    }

    public RangSeekBarBase(Context context) {
        super(context);
    }

    public RangSeekBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangSeekBarBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
