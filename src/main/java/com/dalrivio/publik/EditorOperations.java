/*
 * Declares the confirm, cancel, change-tracking and control-visibility operations of an editor, on
 * top of playback control.
 */
package com.dalrivio.publik;

import com.alvaza.VirtualVideo;

public interface EditorOperations extends PlaybackController {
    void onSure();
    void cancel();
    VirtualVideo getEditorVideo();
    boolean hasChanges();
    void applyChanges();
    void setControlsVisible(boolean visible);
}
