package com.dalrivio.publik.listener;

/**
 * id lets one listener tell apart several value sources.
 */
public interface ValueListener<T> {
    void onValueChanged(int id, T value);
}
