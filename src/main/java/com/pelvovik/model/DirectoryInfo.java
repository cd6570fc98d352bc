package com.pelvovik.model;

import com.alvaza.base.gallery.IImage;

/**
 * A folder (bucket) of the device's gallery in the album's folder list: its bucket id, name,
 * how many items it holds (as shown) and the item whose thumbnail stands for it.
 */
public class DirectoryInfo {

    private final String id;
    private final String name;
    private final String size;
    private final IImage image;

    public DirectoryInfo(String id, String name, String size, IImage image) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The item count as text (a decimal number). */
    public String getSize() {
        return size;
    }

    /** The newest item, shown as the folder's thumbnail. */
    public IImage getImage() {
        return image;
    }
}
