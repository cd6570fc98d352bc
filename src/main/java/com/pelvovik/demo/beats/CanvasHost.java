/*
 * Gives the beats canvas access to its hosting screen's video, layout container, scenes and aspect
 * ratio, and lets it pause playback there.
 */
package com.pelvovik.demo.beats;

import android.widget.FrameLayout;

import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * The screen that hosts the beats {@link CanvasFragment}.
 */
public interface CanvasHost {

    VirtualVideo getVirtualVideo();

    FrameLayout getContainer();

    Scene getScene();

    ArrayList<Scene> getSceneList();

    void onVideoPause();

    float getAspectRatio();
}
