package com.pelvovik.listener;

import com.pelvovik.model.ImageItem;

/**
 * The owner of an album page, told of the picks made on it.
 */
public interface ImageActionListener {
    /**
     * The page's picks changed (its marks are drawn again).
     */
    void updateSelection();

    /**
     * @param image the media picked (or unpicked)
     * @return 0 done, 1 no more may be picked, 2 the media could not be taken
     */
    int onSelectItem(ImageItem image, boolean time);

    /**
     * @param limit whether the most that may be picked is reached
     */
    void onSelectLimit(boolean limit);
}
