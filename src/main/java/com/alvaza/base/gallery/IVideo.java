package com.alvaza.base.gallery;

/**
 * A video of the media store.
 */
public interface IVideo extends IImage {

    /** @return the duration in milliseconds */
    long getDuration();
}
