/*
 * Single-method callback, invoked with no arguments to signal completion.
 */
package com.dalrivio.publik.listener;

public interface CompleteListener {
    void onComplete();
}
