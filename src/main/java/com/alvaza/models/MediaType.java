/*
 * Tells apart the two kinds of media: video and picture.
 */
package com.alvaza.models;

public enum MediaType {

    /**
     * 视频媒体类型
     */
    MEDIA_VIDEO_TYPE,

    /**
     * 图片媒体类型
     */
    MEDIA_IMAGE_TYPE,
}
