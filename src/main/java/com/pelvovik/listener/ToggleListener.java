package com.pelvovik.listener;

public interface ToggleListener {
    /**
     * onSceneChanged reports that a scene's media was swapped; onMediaReplaced that a clip's
     * media was replaced (true for a picture-in-picture, false for a scene).
     */
    public void onSceneChanged();

    void onMediaReplaced(boolean flag);
}
