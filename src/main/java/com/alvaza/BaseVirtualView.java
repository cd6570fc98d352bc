package com.alvaza;

/**
 * What callers reach of VirtualVideoView under the name BaseVirtualView: refreshing the picture and
 * the size of the preview area.
 */
public interface BaseVirtualView {

    void refresh();

    /**
     * Width in pixels of the area the video is shown in (the preview frame, at the preview's
     * aspect ratio).
     */
    int getPreviewWidth();

    int getPreviewHeight();
}
