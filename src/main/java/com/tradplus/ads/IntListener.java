/*
 * Callback that delivers a single int value to its listener.
 */
package com.tradplus.ads;

public interface IntListener {
    void onValue(int value);
}
