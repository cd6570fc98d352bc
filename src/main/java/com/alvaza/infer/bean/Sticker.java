package com.alvaza.infer.bean;

/**
 * A face sticker the AI effect draws over the faces it finds ({@link com.alvaza.infer.AIEffect}).
 */
public class Sticker {
}
