package com.dalrivio.publik.listener;

/**
 * Single-method callback; hasData is the only state passed.
 */
public interface ToggleListener {
    void onToggled(boolean hasData);
}
