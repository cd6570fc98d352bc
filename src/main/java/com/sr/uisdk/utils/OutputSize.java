package com.sr.uisdk.utils;

/**
 * The size a recording is encoded at, changed in place while it is fitted to the encoder.
 */
public class OutputSize {
    public int width;
    public int height;

    public OutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
