/*
 * Single-method source that exposes an integer count through getCount.
 */
package com.dalrivio.publik.listener;

public interface PlaybackTimeSource {
    int getCount();
}
