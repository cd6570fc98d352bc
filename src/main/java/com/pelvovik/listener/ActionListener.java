package com.pelvovik.listener;

public interface ActionListener {
    /**
     * The editor's side actions its menu asks for: pause the player, open the media side panel
     * (pad) and the canvas panel's local picture.
     */
    void pausePlayer();

    void openMediaPanel();

    void onLocalStyleClick();
}
