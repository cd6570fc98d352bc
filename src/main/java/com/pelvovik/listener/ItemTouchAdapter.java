/*
 * The adapter side of RecycItemTouchHelperCallback: it decides whether dragging and swiping are
 * on, applies moves and swipes by adapter position, and hears selection and clear events. Its
 * onItemMove result is what onMove returns.
 */
package com.pelvovik.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 长按状态：ItemTouchHelper.ACTION_STATE_DRAG
 * 滑动状态：ItemTouchHelper.ACTION_STATE_SWIPE
 * 移动:isLongPressDragEnabled=true，并且: onItemMove(fromPosition,toPosition)
 * 滑动:isSwipeEnabled=true,并且：onSwipe(pos)
 */
public interface ItemTouchAdapter {
    boolean isLongPressDragEnabled();
    boolean isSwipeEnabled();

    boolean onItemMove(int fromPosition, int toPosition);

    void onClearView(RecyclerView.ViewHolder viewHolder);

    void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);

    boolean onSwipe(int pos);

}
