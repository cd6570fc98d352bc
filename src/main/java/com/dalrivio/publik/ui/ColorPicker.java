package com.dalrivio.publik.ui;

/**
 * What the colour pickers (swatch rows and panels) tell their users.
 */
public final class ColorPicker {

    private ColorPicker() {
    }

    public interface ColorChangeListener {
        /**
         * @param color    the colour picked
         * @param position its place in the picker's palette
         */
        void getColor(int color, int position);
    }
}
