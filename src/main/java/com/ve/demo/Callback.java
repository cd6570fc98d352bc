package com.ve.demo;

/**
 * The launcher's pages hand the menu a user picks to their host screen by its label.
 */
public interface Callback {

    /**
     * A home or tools menu entry was picked.
     */
    void onMenu(String name);

    /**
     * An entry of the small functions was picked.
     */
    void onClickLite(String name);
}
