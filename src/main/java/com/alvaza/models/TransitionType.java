package com.alvaza.models;

/**
 * Transition parcels this by ordinal. Add new values at the end and never reorder.
 */
public enum TransitionType {
    TRANSITION_NULL, // 无转场
    TRANSITION_OVERLAP, // 重叠
    TRANSITION_TO_UP, // 上移
    TRANSITION_TO_DOWN, // 下移
    TRANSITION_TO_LEFT, // 左移
    TRANSITION_TO_RIGHT, // 右移
    // 转场过渡
    TRANSITION_BLINK_WHITE, // 白闪
    TRANSITION_BLINK_BLACK, // 黑闪
    TRANSITION_GRAY, // 灰度
    // 自定义滤镜
    TRANSITION_CUSTOM_FILTER_ID, // 自定义滤镜ID方式 (此时转场filterId生效)
}
