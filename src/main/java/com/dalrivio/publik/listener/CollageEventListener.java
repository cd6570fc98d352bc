/*
 * Callback reporting that the item with the given id changed position.
 */
package com.dalrivio.publik.listener;

public interface CollageEventListener{
    void onPositionChanged(int id);
}
