/*
 * Callback that reports a selection either by index or by path.
 */
package com.dalrivio.publik.model;

public interface SelectionListener {
    void onIndexSelected(int index);

    void onPathSelected(String path);

}
