/*
 * Single-method callback that delivers a boolean on/off toggle state.
 */
package com.dalrivio.publik.listener;

public interface FragmentCallback {
    void onToggled(boolean on);
}
