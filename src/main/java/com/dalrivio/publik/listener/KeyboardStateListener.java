/*
 * Callback told whether the soft keyboard became visible (true) or hidden (false).
 */
package com.dalrivio.publik.listener;

/**
 * Description: 键盘状态
 */
public interface KeyboardStateListener {
    void onKeyboardVisible(boolean visible);
}
