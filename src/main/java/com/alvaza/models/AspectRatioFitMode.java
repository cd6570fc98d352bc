/*
 * Chooses how an image fits the edit window: stretched, fitted with its aspect kept, or filling it
 * with its aspect kept.
 */
package com.alvaza.models;

public enum AspectRatioFitMode {
    /**
     * 忽略图片格式，对齐编辑窗口
     */
    IGNORE_ASPECTRATIO,
    /**
     * 保持图片格式，按最大长度对齐编辑窗口
     */
    KEEP_ASPECTRATIO,
    /**
     * 保持图片格式，按最小比例对窗口做填充
     */
    KEEP_ASPECTRATIO_EXPANDING
}
