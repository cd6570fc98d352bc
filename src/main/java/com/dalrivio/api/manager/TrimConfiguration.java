package com.dalrivio.api.manager;

/**
 * Settings of the trim screen: its button texts and colour and the first fixed trim length.
 */
public class TrimConfiguration {
    /** Text of the cancel button; null keeps the layout's text. */
    public String buttonCancelText;
    /** Text of the confirm button; null keeps the layout's text. */
    public String buttonConfirmText;
    /** Background colour of the buttons; 0 keeps the layout's colour. */
    public int buttonColor;
    /** Length of the first fixed trim, in seconds. */
    public int trimDuration1 = 15;
}
