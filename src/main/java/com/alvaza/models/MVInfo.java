/*
 * Read-only description of an mv: its id, name, icon, aspect ratio and head and tail durations.
 */
package com.alvaza.models;

public interface MVInfo {
    /**
     * 获取mv的编号。
     */
    int getId();

    /**
     * 获取mv的名称。
     */
    String getName();

    /**
     * 获取mv的显示图标。
     */
    String getIcon();

    /**
     * 获取mv的宽高比例
     */
    float getAspectRatio();

    /**
     * 获取mv开头片段的时长
     */
    float getHeadDuration();

    /**
     * 获取mv结尾片段的时长
     */
    float getLastDuration();

}
