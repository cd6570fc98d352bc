/*
 * Wraps a gallery IImage with a selected flag, a list position and a key taken from the hash of
 * the image's data path.
 */
package com.dalrivio.publik.model;

import com.alvaza.base.gallery.IImage;

public class MediaItem {
    public IImage image;
    public boolean selected = false;
    public int imageKey;
    public int position;

    public MediaItem(IImage image) {
        super();
        this.image = image;
        // The image must be non-null, because a null image throws here.
        imageKey = image.getDataPath().hashCode();
    }

    @Override
    public String toString() {
        return "ImageItem{" +
                "image=" + image +
                ", selected=" + selected +
                ", imageItemKey=" + imageKey +
                ", position=" + position +
                '}';
    }
}
