package com.tradplus.ads;

import com.alvaza.models.MediaObject;
import com.pelvovik.model.VideoOb;

/**
 * The editor's parameters of a clip (its VideoOb: trim ranges, source media, segment mode) live
 * in the clip's tag. A clip without one gets a new VideoOb over its trim, kept as its tag, so
 * what callers change on the returned object stays with the clip.
 */
public class MediaSourceResolver {

    public static VideoOb resolve(MediaObject mediaObject) {
        Object tag = mediaObject.getTag();
        if (tag instanceof VideoOb) {
            return (VideoOb) tag;
        }
        VideoOb videoOb = new VideoOb(mediaObject);
        mediaObject.setTag(videoOb);
        return videoOb;
    }

    public static VideoOb getVideoOb(MediaObject mediaObject) {
        return resolve(mediaObject);
    }
}
