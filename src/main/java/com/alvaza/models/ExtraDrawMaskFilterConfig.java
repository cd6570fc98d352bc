package com.alvaza.models;

/**
 * How {@link ExtraDrawFrame#drawFrameWithMask} applies a mask: the frame's colour and opacity
 * are scaled by the mask's value at each pixel.
 */
public class ExtraDrawMaskFilterConfig {
}
