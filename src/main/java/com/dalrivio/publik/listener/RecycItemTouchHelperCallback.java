/*
 * Adapts RecyclerView's ItemTouchHelper gestures to an ItemTouchListener: it decides which drag
 * and swipe directions each item allows, then forwards selection changes, moves, swipes and drag
 * end to the listener. Whether long-press drag and swipe run at all is asked of the listener, and
 * swipe is also gated by the swipeEnabled flag given at construction. Grids drag in all four
 * directions and never swipe. Other managers get one drag axis and the crossing swipe axis, chosen
 * by horizontal. A null listener is tolerated throughout; it disables drag and swipe and lets
 * moves succeed.
 */
package com.dalrivio.publik.listener;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecycItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private ItemTouchListener listener;
    private boolean horizontal;
    private boolean swipeEnabled = true;
    /**
     * When true, the item at the last adapter position gets no drag flags, so it cannot be picked
     * up; whether other items may swap onto it is still decided by onMove.
     */
    private boolean lastItemLocked = false;

    public void setLastItemLocked(boolean lastItemLocked) {
        this.lastItemLocked = lastItemLocked;
    }

    public RecycItemTouchHelperCallback(ItemTouchListener listener, boolean horizontal) {
        this.listener = listener;
        this.horizontal = horizontal;
    }

    /**
     * Unlike the two-argument constructor, which leaves swipe on by default, this one lets swipe
     * be switched off.
     */
    public RecycItemTouchHelperCallback(ItemTouchListener listener, boolean swipeEnabled,
                                        boolean horizontal) {
        this.listener = listener;
        this.horizontal = horizontal;
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Calls super first so ItemTouchHelper resets the view's drag or swipe appearance before
        // the listener sees the holder.
        super.clearView(recyclerView, viewHolder);
        if (listener != null) {
            listener.onItemCleared(viewHolder, recyclerView);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int draggedFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP |
                    ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
            // For example, with 5 items only position 4 equals getItemCount() - 1 and loses its
            // drag flags.
            if (lastItemLocked) {
                int position = viewHolder.getAdapterPosition();
                if (position == recyclerView.getAdapter().getItemCount() - 1) {
                    draggedFlags = 0; //不可拖动
                }
            }
            return makeMovementFlags(draggedFlags, 0);
        } else {
            // With horizontal true, drag runs UP/DOWN and swipe runs LEFT/RIGHT; the else branch
            // swaps the two axes.
            if (horizontal) {
                int swiped = 0;
                int draggedFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // Swipe flags stay 0 when swipeEnabled is false, which matches
                // isItemViewSwipeEnabled returning false.
                if (swipeEnabled) {
                    swiped = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }
                if (lastItemLocked) {
                    int position = viewHolder.getAdapterPosition();
                    if (position == recyclerView.getAdapter().getItemCount() - 1) {
                        draggedFlags = 0; //不可拖动
                    }
                }
                return makeMovementFlags(draggedFlags, swiped);
            } else {
                int swiped = 0;
                int draggedFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                if (swipeEnabled) {
                    swiped = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
                }
                if (lastItemLocked) {
                    int position = viewHolder.getAdapterPosition();
                    if (position == recyclerView.getAdapter().getItemCount() - 1) {
                        draggedFlags = 0; //不可拖动
                    }
                }
                return makeMovementFlags(draggedFlags, swiped);
            }
        }
    }

    /**
     * 选定项目的交互状态改变时调用。
     *
     * @param actionState ItemTouchHelper.ACTION_STATE_DRAG：拖动中；
     *                    ItemTouchHelper.ACTION_STATE_SWIPE：滑动中；
     *                    ItemTouchHelper.ACTION_STATE_IDLE：交互结束，回到未选择状态。
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (listener != null) {
            listener.onItemSelected(viewHolder, actionState);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Items of different view types never swap, so a drag cannot move an item among holders of
        // another type.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        if (listener != null) {
            // The listener's answer tells ItemTouchHelper whether the move took place; without a
            // listener, any same-type move is accepted.
            return listener.onItemMoved(viewHolder.getAdapterPosition(),
                    target.getAdapterPosition());
        }

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        if (listener != null) {
            // The listener's boolean result is not used here.
            listener.onItemSwiped(viewHolder.getAdapterPosition());
        }

    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Without a listener there is no long-press drag.
        if (listener == null)
            return false;
        return listener.isDragEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipe needs both the constructor flag and the listener's consent.
        if (listener != null && swipeEnabled) {
            return listener.isSwipeEnabled();
        }
        return false;
    }

}
