/*
 * Implements the keyframe listener type and only stores the group passed to its constructor.
 */
package com.dalrivio.publik.ui.editNew;

public final class ThumbNailLineGroupCallback implements ThumbNailLineItemNew.KeyframeListener {
    public final ThumbNailLineGroupNew group;
    public ThumbNailLineGroupCallback(ThumbNailLineGroupNew group){
        this.group=group;
    }
}
