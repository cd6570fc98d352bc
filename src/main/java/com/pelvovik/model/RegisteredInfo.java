package com.pelvovik.model;

/**
 * How an animation pack is registered with the engine: the id it was registered under, whether
 * it is a karaoke ("kok") text animation, and whether it draws as a paint stroke.
 */
public class RegisteredInfo {

    private final int registerId;
    private final boolean kok;
    private final boolean paintMode;

    public RegisteredInfo(int registerId, boolean kok, boolean paintMode) {
        this.registerId = registerId;
        this.kok = kok;
        this.paintMode = paintMode;
    }

    public int getRegisterId() {
        return registerId;
    }

    public boolean isKok() {
        return kok;
    }

    public boolean isPaintMode() {
        return paintMode;
    }
}
