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
    FLOWER;

    /**
     * The panel a text menu's button opens, by the button's number: 1 style, 2 the text itself
     * (the keyboard), 3 word art, 4 position and alignment, 5 animation.
     */
    public static MenuType valueOf(int position) {
        switch (position) {
            case 1:
                return STYLE;
            case 3:
                return FLOWER;
            case 4:
                return POSITION;
            case 5:
                return ANIM;
            default:
                return TEXT;
        }
    }
}
