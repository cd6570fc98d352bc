package com.dalrivio.publik.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery folder: its bucket id, name and media.
 */
public class DirInfo {
    private final String id;
    private final String name;
    private final ArrayList<MediaItem> items = new ArrayList<>();

    public DirInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void addItem(MediaItem item) {
        items.add(item);
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    /**
     * The folder's media, as the flat list joins them.
     */
    public List<MediaItem> getList() {
        return items;
    }
}
