/*
 * Callback contract for RecyclerView drag and swipe handling: item state changes, clearing, move
 * and swipe results, and whether dragging or swiping is enabled.
 */
package com.dalrivio.publik.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchCallback {
    void onItemStateChanged(RecyclerView.ViewHolder viewHolder, int actionState);
    void onItemCleared(RecyclerView.ViewHolder viewHolder, RecyclerView recyclerView);
    boolean onItemMoved(int fromPosition, int toPosition);
    boolean onItemSwiped(int position);
    boolean isDragEnabled();
    boolean isSwipeEnabled();
}
