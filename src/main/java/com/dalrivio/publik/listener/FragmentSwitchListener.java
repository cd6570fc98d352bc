package com.dalrivio.publik.listener;

import androidx.fragment.app.Fragment;

/**
 * Lets a container report fragment switches and hand over an animation-end callback.
 */
public interface FragmentSwitchListener {

    /**
     * Fragment switch callback
     *
     * @param position fragment position
     * @param fragment current fragment instance
     */
    void onFragmentSelected(int position, Fragment fragment);

    /**
     * Animation complete listener for parent container
     */
    void setAnimationCompleteListener(AnimationEndCallback listener);

    /**
     * Animation complete callback interface
     */
    interface AnimationEndCallback {
        /**
         * Called when animation finishes
         */
        void onAnimationComplete();
    }
}
