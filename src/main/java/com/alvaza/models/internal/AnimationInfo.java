/*
 * Immutable value holding an animation id with three flags read through IAnimation; each longer
 * constructor calls the shorter one and adds one flag, and flags not passed stay false.
 */
package com.alvaza.models.internal;

import com.alvaza.models.customfilter.IAnimation;

/**
 * @hide
 */
public class AnimationInfo implements IAnimation {
    private int id;
    private boolean applyScreen = false;
    private boolean kok;
    private boolean paintMode;

    public AnimationInfo(int id,boolean applyScreen) {
        this.id = id;
        this.applyScreen = applyScreen;
    }

    public AnimationInfo(int id, boolean applyScreen, boolean kok) {
        this(id, applyScreen);
        this.kok = kok;
    }

    public AnimationInfo(int id, boolean applyScreen, boolean kok, boolean paintMode) {
        this(id, applyScreen, kok);
        this.paintMode = paintMode;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isApplyScreen() {
        return applyScreen;
    }

    @Override
    public boolean isKok() {
        return kok;
    }

    @Override
    public boolean isPaintMode() {
        return paintMode;
    }
}
