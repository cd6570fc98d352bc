/*
 * Holds the faces found in one frame as a list of items, each pairing a recognizer key, a face
 * rectangle and an optional saved image path, plus a float scale fixed at construction. Callers
 * add items one at a time and read back the live list.
 */
package com.pelvovik.utils.face;

import android.graphics.RectF;

import java.util.ArrayList;

public class FaceResult {
    private ArrayList<FaceItem> items = new ArrayList<>();
    private float scale;

    public FaceResult(int scale) {
        this.scale = scale;
    }

    public FaceResult(float scale) {
        this.scale = scale;
    }

    public void addItem(FaceItem faceItem) {
        items.add(faceItem);
    }

    public ArrayList<FaceItem> getItems() {
        return items;
    }

    public static class FaceItem {
        private String key,path;
        private RectF rect;

        public FaceItem() {
        }
        public String getPath() {
            return path;
        }

        public String getKey() {
            return key;
        }

        public RectF getRect() {
            return rect;
        }

        public FaceItem(String key, RectF rect, String path) {
            this.key = key;
            this.rect = rect;
            this.path = path;
        }
    }
}
