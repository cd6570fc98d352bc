/*
 * Callbacks for a transition editor: reach the video view, close or confirm, apply a transition
 * list with an apply-to-all flag, and report progress changes with whether the user made them.
 */
package com.dalrivio.publik;

import com.alvaza.VirtualVideoView;
import com.alvaza.models.Transition;

import java.util.ArrayList;

public interface TransitionCallback {
     VirtualVideoView getEditor();
     void onClose();

     void onSure();
     void applyTransitions(ArrayList<Transition>transitions,boolean allApply);
     void onProgressChanged(float progress, boolean fromUser);
}
