/*
 * Gives access to the current scene and its position, the scene list, and the editor's video
 * object and view.
 */
package com.dalrivio.publik.listener;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.Scene;

import java.util.List;

public interface SceneProvider {
    Scene getCurrentScene();

    int getCurrentPosition();

    VirtualVideo getEditorVideo();

    VirtualVideoView getEditor();

    List<Scene> getSceneList();
}
