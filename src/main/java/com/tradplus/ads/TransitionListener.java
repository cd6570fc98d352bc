/*
 * Callback that receives the full list of transitions after a change.
 */
package com.tradplus.ads;

import com.alvaza.models.Transition;

import java.util.ArrayList;

public interface TransitionListener {
    void onTransitionsChanged(ArrayList<Transition> transitionsChanged);
}
