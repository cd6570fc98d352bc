package com.dalrivio.lite.splice;

import com.dalrivio.lite.model.SpliceGridMediaInfo;
import com.dalrivio.lite.model.SpliceMode;

import java.util.List;

/**
 * The splice screen that hosts the mode, border, order and item panels.
 */
public interface SpliceHost {

    void onModeSelected(int position, SpliceMode mode);

    /**
     * The position of the current splice mode.
     */
    int getModePosition();

    /**
     * Width over height of the output (0.75f for 3:4 ...).
     */
    float getProportion();

    void setProportion(float proportion);

    /**
     * The scale of the media inside their cells, 0.85 (widest border) to 1.0 (none).
     */
    float getBorderScale();

    void setBorderScale(float scale);

    int getBackgroundColor();

    void setBackgroundColor(int color);

    void onRotateItem();

    void onTrimItem();

    void onReplaceItem();

    void onCloseItem();

    List<SpliceGridMediaInfo> getMediaList();

    /**
     * True when the media are ordered in the list, false in the frame.
     */
    boolean isOrderByList();

    void setOrderByList(boolean byList);

    void onOrderDragStarted();
}
