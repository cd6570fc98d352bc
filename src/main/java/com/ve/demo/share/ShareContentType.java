/*
 * MIME type strings for share intents, from single media kinds to the wildcard for any file; the
 * annotation itself is kept only in source.
 */
package com.ve.demo.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareContentType {
    /**
     * 图片
     */
    String IMAGE = "image/*";
    /**
     * 视频
     */
    String VIDEO = "video/*";
    /**
     * 音频
     */
    String AUDIO = "audio/*";
    /**
     * 文本
     */
    String TEXT = "text/plain";
    /**
     * 文件
     */
    String FILE = "*/*";
}
