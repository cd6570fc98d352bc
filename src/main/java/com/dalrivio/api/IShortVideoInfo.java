package com.dalrivio.api;

/**
 * One saved draft of the editor.
 */
public interface IShortVideoInfo {

    /**
     * @return the cover image path
     */
    String getCover();

    /**
     * @return the creation time in milliseconds
     */
    long getCreateTime();

    /**
     * @return the duration in seconds
     */
    float getDuration();
}
