/*
 * Callback pair signalling that something was prepared and later released.
 */
package com.tradplus.ads;

public interface EventListener {
    void onPrepared();

    void onRelease();
}
