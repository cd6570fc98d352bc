package com.pelvovik.fragment.subtitle;

/** The pages of the subtitle (and text) editing panel. */
public enum MenuType {
    /** Preset looks. */
    STYLE,
    /** Text colour and opacity. */
    TEXT,
    /** Outline. */
    STROKE,
    /** Shadow. */
    SHADOW,
    /** Label (background) behind the text. */
    LABEL,
    /** Letter and line spacing. */
    SPACING,
    /** Alignment. */
    ALIGN,
    /** Place in the frame. */
    POSITION,
    /** Mask over the text. */
    MASK,
    FONT,
    ANIM,
    /** Bubble (sticker-style frame) around the text. */
    BUBBLE,
    /** Flower text (decorated letters). */
    FLOWER
}
