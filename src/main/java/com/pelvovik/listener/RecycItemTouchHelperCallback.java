/*
 * Connects an ItemTouchHelper to an ItemTouchAdapter. Drag and swipe directions come from the
 * layout manager and the isGridLike flag. Whether dragging or swiping is on, what a move does and
 * what a swipe does are all left to the adapter. dragEnabled gates the swipe side alone.
 */
package com.pelvovik.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecycItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchAdapter adapterCallback;
    /**
     * Gates swiping only: when false it clears the swipe directions and makes
     * isItemViewSwipeEnabled return false, while drag directions ignore it.
     */
    private boolean dragEnabled = true;
    private final boolean isGridLike;

    public RecycItemTouchHelperCallback(ItemTouchAdapter callback, boolean isGridLike) {
        adapterCallback = callback;
        this.isGridLike = isGridLike;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // super runs first so ItemTouchHelper resets the row's view before the adapter hears of
        // it.
        super.clearView(recyclerView, viewHolder);
        if (adapterCallback != null) {
            adapterCallback.onClearView(viewHolder);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags;
        final int swipeFlags;
        // A GridLayoutManager drags in all four directions and never swipes, whatever isGridLike
        // says.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP
                          | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
            swipeFlags = 0;
        } else {
            // Otherwise isGridLike picks the axes: true drags up and down and swipes sideways,
            // false drags sideways and swipes up and down.
            if(isGridLike){
                dragFlags = ItemTouchHelper.UP
                          | ItemTouchHelper.DOWN;
                swipeFlags = dragEnabled ? ItemTouchHelper.LEFT
                          | ItemTouchHelper.RIGHT:0;
            }else {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = dragEnabled ? ItemTouchHelper.UP
                          | ItemTouchHelper.DOWN : 0;
            }
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }


    @Override
    public boolean isItemViewSwipeEnabled() {
        // With no adapter, swiping is off.
        if (adapterCallback != null && dragEnabled) {
            return adapterCallback.isSwipeEnabled();
        }
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        if (adapterCallback == null) {
            return false;
        }
        return adapterCallback.isLongPressDragEnabled();
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
        // Rows of different view types never swap, so a drag cannot carry an item into another
        // kind of row.
        if (viewHolder.getItemViewType() != viewHolder1.getItemViewType()) {
            return false;
        }
        // The adapter's answer is what ItemTouchHelper gets for the move; with no adapter, true is
        // returned.
        if(adapterCallback !=null) {
            return adapterCallback.onItemMove(viewHolder.getAdapterPosition(), viewHolder1.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (adapterCallback != null) {
            adapterCallback.onSelectedChanged(viewHolder, actionState);
        }
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (adapterCallback != null) {
            // Forwards the swiped row's adapter position to the adapter.
            adapterCallback.onSwipe(viewHolder.getAdapterPosition());
        }
    }
}
