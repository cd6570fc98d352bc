/*
 * Stand-in for the AE animation renderer's resource key (not served by any registry): the image
 * asset a layer asks its resolver for, named by the layer's ref id.
 */
package com.animation.engine;

import com.render.model.ImageAsset;

public class ResourceKey extends ImageAsset {

    public ResourceKey(String refId, String dirName, String fileName, int width, int height) {
        super(refId, dirName, fileName, width, height);
    }

    public String getRefId() {
        return getId();
    }
}
