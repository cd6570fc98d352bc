package com.welnelin.utils;

public interface ClipPathProvider {
    /**
     * The path of the next split file of a recording.
     */
    public String getClipPath();
}
