/*
 * Describes one media item by its path, timestamp and speed.
 */
package com.ve.proxy.media;

public interface MediaInfo {
    String getPath();

    long getTimestamp();

    float getSpeed();
}
