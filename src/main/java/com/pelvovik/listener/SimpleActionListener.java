package com.pelvovik.listener;

/**
 * A screen that shows a waiting dialog while its panels work.
 */
public interface SimpleActionListener  {
    /**
     * Shows the waiting dialog with the screen's own words.
     */
    void showLoading();

    void showLoading(String message);

    void hideLoading();
}
