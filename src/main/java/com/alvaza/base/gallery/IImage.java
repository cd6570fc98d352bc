package com.alvaza.base.gallery;

import android.net.Uri;

/**
 * One picture (or, as {@link IVideo}, one video) of the media store.
 */
public interface IImage {

    long getId();

    /** @return the content Uri of the row */
    Uri getUri();

    /** @return the file path of the media */
    String getDataPath();

    String getDisplayName();

    String getMimeType();

    String getBucketId();

    long getDateTaken();

    int getWidth();

    int getHeight();

    /** @return false when the row has no readable file or no size */
    boolean isValid();
}
