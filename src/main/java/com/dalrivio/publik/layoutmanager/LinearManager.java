package com.dalrivio.publik.layoutmanager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.listener.DualStateListener;

/**
 * A linear list that turns one whole item at a time, like pages (the AE template detail's
 * full-screen previews). The listener hears of an item that leaves the list
 * ({@link DualStateListener#onStateChanged}: true when the list moved on to a later item, so the one
 * leaving is the first attached child, false when it moved back, so it is the second) and of the item
 * the list comes to rest on ({@link DualStateListener#onIndexChanged}: its position, with true when
 * the list came to rest after a scroll, false at the first layout).
 */
public class LinearManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private DualStateListener listener;
    private RecyclerView recyclerView;
    private int drift;
    private boolean firstLaid;

    public LinearManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setDualStateListener(DualStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(attachListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(attachListener);
        snapHelper.attachToRecyclerView(null);
        recyclerView = null;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (!firstLaid && getChildCount() > 0 && listener != null) {
            firstLaid = true;
            listener.onIndexChanged(getPosition(getChildAt(0)), false);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
            View snap = snapHelper.findSnapView(this);
            if (snap != null) {
                listener.onIndexChanged(getPosition(snap), true);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    private final RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    if (listener != null && recyclerView != null) {
                        listener.onStateChanged(drift >= 0, recyclerView.getChildAdapterPosition(view));
                    }
                }
            };
}
