package com.pelvovik.demo.splice;

import android.view.View;

import com.dalrivio.lite.model.SpliceStyle;

/**
 * What the splice screen offers its panels (the mode fragment's pages) and the selected cell's
 * menu.
 */
public interface SpliceCallback {

    /**
     * @param mode  the position of the chosen layout in the list
     * @param group its cells
     */
    void onSpliceChanged(int mode, SpliceStyle group);

    /**
     * The position of the current layout.
     */
    int getMode();

    /**
     * Width over height of the output.
     */
    float getAspectRatio();

    void setAspectRatio(float ratio);

    /**
     * How far the cells fade into their neighbours, 0 (not at all) to 1.
     */
    float getBlendStrength();

    void setBlendStrength(float strength);

    /**
     * The bottom bar's buttons: layout, ratio, blend.
     */
    void clickView(View view);

    /**
     * The selected cell's media turns a quarter.
     */
    void rotateSelected();

    void mirrorHorizontal();

    void mirrorVertical();

    /**
     * Opens the album to replace the selected cell's media.
     */
    void openMediaPicker();
}
