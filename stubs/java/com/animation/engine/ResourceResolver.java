/*
 * Stand-in for the AE animation renderer's resource resolver (not served by any registry): the
 * renderer asks it for the picture of an image layer and of a background layer, and resets it
 * when the animation is rebuilt.
 */
package com.animation.engine;

public interface ResourceResolver {

    /**
     * What a resolver hands back: the data the layer draws (a bitmap or a group of visuals).
     */
    interface Provider<T> {
        T getData();
    }

    Provider<?> resolveLayerImage(ResourceKey key);

    Provider<?> resolveBackgroundImage(ResourceKey key);

    void reset();
}
