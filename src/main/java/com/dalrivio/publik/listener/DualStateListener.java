/*
 * Callback for a boolean state change or an index change, each carrying the other value.
 */
package com.dalrivio.publik.listener;

/**
 * 双状态列表监听
 */

public interface DualStateListener {
    void onStateChanged(boolean duality, int id);

    void onIndexChanged(int i, boolean duality);
}
