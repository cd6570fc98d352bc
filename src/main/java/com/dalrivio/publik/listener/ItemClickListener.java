package com.dalrivio.publik.listener;

/**
 * Item click listener emitting the underlying data object
 */
public interface ItemClickListener<T> {
    /**
     * Fired when an item is clicked.
     *
     * @param position item position
     * @param obj      data object backing the item
     */
    void onItemClick(int position, T obj);
}
