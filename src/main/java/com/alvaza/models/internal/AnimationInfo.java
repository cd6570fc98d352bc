package com.alvaza.models.internal;

import com.alvaza.models.customfilter.IAnimation;

/**
 * @hide
 */
public class AnimationInfo implements IAnimation {
    /**
     * Both values are fixed at construction; there are no setters.
     */
    private int id;
    private boolean applyScreen = false;

    public AnimationInfo(int id,boolean applyScreen) {
        this.id = id;
        this.applyScreen = applyScreen;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isApplyScreen() {
        return applyScreen;
    }
}
