/*
 * Receives whether the soft keyboard became visible; SoftKeyboardWatcher calls it.
 */
package com.dalrivio.publik.listener;

public interface KeyboardListener {
    void onKeyboardVisibilityChanged(boolean shown);
}
