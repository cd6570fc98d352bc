/*
 * Immutable holder for a custom text and its start and end times, all set once by the constructor
 * and only read afterwards.
 */
package com.alvaza.models;

/**
 * 自定义ae文字
 */
public class AECustomTextInfo {

    private String text;
    private float startTime;
    private float endTime;

    /**
     * 自定义ae文字
     *
     * @param text      文字内容
     * @param startTime 自定义文字开始时间
     * @param endTime   自定义文字结束时间
     */
    public AECustomTextInfo(String text, float startTime, float endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getText() {
        return text;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

}
