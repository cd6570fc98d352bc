package com.welnelin.utils;

public interface ClipPathProvider {
    /**
     * Implementations return a name for display only; nothing here reads it.
     */
    public String getDisplayName();
}
