package com.pelvovik.model.template;

/**
 * What a template lets the user put in place of one of its media.
 */
public enum LockingType {
    /** Nothing: the medium stays. */
    Locking,
    /** Only a picture. */
    LockingImage,
    /** Only a video. */
    LockingVideo,
    /** A picture or a video. */
    LockingNone,
    /** A picture or a video, a video preferred. */
    LockingNone_video
}
