/*
 * Both calls pass a boolean and an int, in opposite orders.
 */
package com.pelvovik.listener;

public interface StateChangeListener {
    void onStateChanged(boolean state, int value);

    void onValueChanged(int value, boolean state);
}
