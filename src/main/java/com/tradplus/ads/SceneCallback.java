/*
 * Callback for a scene screen: confirm, set looping, pause video, and read the scene list or
 * current scene.
 */
package com.tradplus.ads;

import com.alvaza.models.Scene;

import java.util.ArrayList;

public interface SceneCallback {
     void onSure();
     void setLooping(boolean isLooping);
     void onVideoPause();
     ArrayList<Scene> getSceneList();
     Scene getScene();
}
