/*
 * Wraps a gallery image with a selection flag, a list position and an integer key taken from the
 * image's data path.
 */
package com.dalrivio.publik.model;

import com.alvaza.base.gallery.IImage;

public class ImageItem2 {
    public IImage image;
    public boolean selected = false;
    public int imageItemKey; // used to identify unique image.

    public int position;

    public ImageItem2(IImage image) {
        this.image = image;
        // The key is the hash of the data path, so items for the same path share a key. The image
        // and its data path must be non-null.
        imageItemKey = image.getDataPath().hashCode();
    }

    @Override
    public String toString() {
        return "ImageItem{" +
                "image=" + image +
                ", selected=" + selected +
                ", imageItemKey=" + imageItemKey +
                ", position=" + position +
                '}';
    }
}
