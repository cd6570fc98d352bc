package com.pelvovik.demo.beats;

import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * The screen that hosts the beats {@link TransitionFragment}.
 */
public interface TransitionHost {

    /**
     * Previews the whole video when all is true, otherwise the selected scene's transition.
     */
    void setLooping(boolean all);

    /**
     * The longest transition, in seconds, that fits the selected scene.
     */
    float getMaxTransitionDuration();

    VirtualVideo getVirtualVideo();

    Scene getScene();

    ArrayList<Scene> getSceneList();

    void onSure();
}
