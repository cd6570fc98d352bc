package com.pelvovik.listener;

import com.pelvovik.model.ImageItem;

public interface ImageActionListener {
    void onFinish();

    /**
     * Returns an int to the caller; the boolean parameter is named time.
     */
    int addImage(ImageItem image,boolean time);

    void setLoading(boolean loading);
}
