/*
 * Signals, with no data, that some work has finished.
 */
package com.pelvovik.listener;

public interface CompleteCallback {
    void onComplete();
}
