package com.dalrivio.publik.listener;

/**
 * Note that the two callbacks take their boolean and position in opposite order.
 */
public interface PairChangeListener {

    /**
     * Item toggle callback.
     *
     * @param active when true, the item is now considered active
     * @param position position of the changed item
     */
    void onItemToggled(boolean active, int position);

    /**
     * Item checked state callback.
     *
     * @param position position of the changed item
     * @param checked when true, the item is now checked
     */
    void onItemChecked(int position, boolean checked);
}
