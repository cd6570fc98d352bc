package com.alvaza.models;

/**
 * 排列方式
 */
public enum PermutationMode {
    /**
     * 线性排列
     */
    LINEAR_MODE,
    /**
     * 组合排列
     */
    COMBINATION_MODE
}
