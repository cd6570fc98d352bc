/*
 * Scroll container that lets a drag which starts on the subtitle list's progress line move that
 * line instead of scrolling the content. On press it asks the SubtitleListView whether the touch
 * hits the line. While that holds, each move becomes a time clamped by the list, then a scroll
 * target from the list's listener. The view either scrolls to that target or reports the time
 * through ScrollListener.onDragDelta. setSubtitleListView must be called before the first touch,
 * because every event uses that list.
 */
package com.pelvovik.demo.text.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    private SubtitleListView subtitleListView;


    public interface ScrollListener {


        void onScrolled(ObservableScrollView observableScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

        void onDragDelta(float dragDeltaSec);

    }

    private float lastTouchY;
    private boolean lined;
    private ScrollListener scrollListener = null;


    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getY();
            // Adding getScrollY turns the on-screen y into the list's content y, which is where
            // the progress line is laid out.
            float touchY = event.getY() + getScrollY();
            lined = subtitleListView.isTouchOnLine(touchY);
            subtitleListView.setTouchLined(lined);
            subtitleListView.postInvalidate();

        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            subtitleListView.setTouchLined(false);
            subtitleListView.postInvalidate();
        }

        boolean handle;
        // lined is only set on ACTION_DOWN. Every later event of a gesture that began on the line,
        // including the final up, is therefore consumed here and never reaches the ScrollView.
        if (lined) {
            float y = event.getY();
            float dragDeltaSec = subtitleListView.clampProgress(y - lastTouchY);
            int scrollPx = subtitleListView.toScrollOffset(dragDeltaSec);

            // Only a positive pixel target scrolls the view; otherwise the clamped time goes to
            // the listener.
            if (scrollPx > 0) {
                smoothScrollTo(0, scrollPx);
            } else if (scrollListener != null) {

                scrollListener.onDragDelta(dragDeltaSec);
            }

            // Each move is measured from the previous event, not from the press.
            lastTouchY = y;
            handle = true;

        } else {
            handle = super.dispatchTouchEvent(event);
        }

        return handle;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, x, y, oldX, oldY);
        }
    }


    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }


    public void setSubtitleListView(SubtitleListView subtitleListView) {
        this.subtitleListView = subtitleListView;
    }


}
