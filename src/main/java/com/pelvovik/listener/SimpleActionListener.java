package com.pelvovik.listener;

/**
 * Two button actions plus a text result.
 */
public interface SimpleActionListener  {
    void onPrimary();

    void onSecondary();

    void onText(String text);
}
