package com.sr.uisdk.utils;

/**
 * Singleton holding two in-memory flags that are not persisted; the getter is not synchronized.
 */
public class RecordFlags {
    private boolean primaryEnabled = false;
    private boolean secondaryEnabled = false;
    private static RecordFlags instance;

    public static RecordFlags getInstance() {
        if (instance == null) {
            instance = new RecordFlags();
        }
        return instance;
    }

    public boolean isPrimaryEnabled() {
        return primaryEnabled;
    }

    public void setPrimaryEnabled(boolean primaryEnabled) {
        this.primaryEnabled = primaryEnabled;
    }

    public boolean isSecondaryEnabled() {
        return secondaryEnabled;
    }

    public void setSecondaryEnabled(boolean secondaryEnabled) {
        this.secondaryEnabled = secondaryEnabled;
    }
}
