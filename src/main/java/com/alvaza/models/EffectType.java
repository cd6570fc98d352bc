package com.alvaza.models;

/**
 * EffectInfo parcels store the ordinal, so add new constants only at the end.
 */
public enum EffectType {

    NONE,

    TREMBLE, // 抖动

    AWAKENE, // 觉醒效果

    GAUSSIAN_BLUR, // 高斯模糊

    HEARTBEAT, //心跳

   @Deprecated SPOTLIGHT, //聚光灯 

    SLOW, // 慢动作

    REPEAT, // 重复

    REVERSE, // 倒放

}
