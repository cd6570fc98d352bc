package com.dalrivio.publik.listener;

/**
 * Note that the two callbacks take their boolean and position in opposite order.
 */
public interface PairChangeListener {

    /**
     * Item toggle callback.
     *
     * @param b when true, the item is now considered active
     * @param i position of the changed item
     */
    void onItemToggled(boolean b, int i);

    /**
     * Item checked state callback.
     *
     * @param b when true, the item is now checked
     * @param i position of the changed item
     */
    void onItemChecked(int i, boolean b);
}
