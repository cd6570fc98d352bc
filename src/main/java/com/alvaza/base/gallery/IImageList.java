package com.alvaza.base.gallery;

import java.util.Map;

/**
 * The result of a media store query ({@link ImageManager#makeImageList}).
 */
public interface IImageList {

    int getCount();

    boolean isEmpty();

    /** @return the item at the index, or null outside the list */
    IImage getImageAt(int index);

    /** @return the buckets (folders) of the listed media: bucket id to bucket name, in list order */
    Map<String, String> getBucketIds();

    void close();
}
