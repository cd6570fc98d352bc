/*
 * Stand-in for the AE animation renderer's resource providers (not served by any registry): a
 * bitmap or a group of visuals handed to the renderer for a layer, with the layer it is for.
 */
package com.animation.engine.provider;

import com.animation.engine.ResourceResolver;

public final class Providers {

    private Providers() {
    }

    private abstract static class LayerProvider<T> implements ResourceResolver.Provider<T> {
        private final T data;
        private final Object layer;

        LayerProvider(T data, Object layer) {
            this.data = data;
            this.layer = layer;
        }

        @Override
        public T getData() {
            return data;
        }

        public Object getLayer() {
            return layer;
        }
    }

    /**
     * A decoded picture for the layer; the data is null when decoding failed.
     */
    public static final class BitmapProvider extends LayerProvider<Object> {
        private BitmapProvider(Object bitmap, Object layer) {
            super(bitmap, layer);
        }

        public static BitmapProvider create(Object bitmap, Object layer) {
            return new BitmapProvider(bitmap, layer);
        }
    }

    /**
     * A group of visuals the renderer draws in the layer's place.
     */
    public static final class GroupProvider extends LayerProvider<Object> {
        private GroupProvider(Object group, Object layer) {
            super(group, layer);
        }

        public static GroupProvider create(Object group, Object layer) {
            return new GroupProvider(group, layer);
        }
    }
}
