package com.dalrivio.lite.model;

/**
 * A splice layout shown in the mode list by two asset images: one normal, one selected.
 */
public class SpliceMode {
    private final String normalPath;
    private final String selectedPath;

    /**
     * @param normalPath   the image shown when the mode is not selected, relative to the assets
     * @param selectedPath the image shown when it is
     */
    public SpliceMode(String normalPath, String selectedPath) {
        this.normalPath = normalPath;
        this.selectedPath = selectedPath;
    }

    public String getNormalPath() {
        return normalPath;
    }

    public String getSelectedPath() {
        return selectedPath;
    }
}
