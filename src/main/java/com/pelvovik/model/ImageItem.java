package com.pelvovik.model;

import com.alvaza.base.gallery.IImage;

/** A gallery picture or video in a pick list, and whether it is picked. */
public class ImageItem {

    public final IImage image;
    public boolean selected;

    public ImageItem(IImage image) {
        this.image = image;
    }
}
