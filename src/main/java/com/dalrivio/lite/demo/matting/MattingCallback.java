/*
 * Operations a matting editor host exposes: drawing and erasing strokes with brush size, opacity
 * and type, per-index stroke update and removal, edge blur, feather, mode and progress, applying
 * or resetting the matte, and pausing video.
 */
package com.dalrivio.lite.demo.matting;

import com.alvaza.models.MattingStrokeObject;

/**
 * 抠图功能
 */
public interface MattingCallback {

    void applyMatting();

    void setStrokeVisible(boolean visible);

    boolean isStrokeVisible();

    void clearStrokes();

    String getPath();

    void setAlpha(float alpha);

    void setEraseMode(boolean isEraseMode);

    void setBrushSize(int size);

    void setBrushOpacity(float opacity);

    void setBrushType(int type);
    void updateStroke(int index, MattingStrokeObject stroke, boolean isDrawMask);

    void removeStroke(int index);

    void resetMatting();

    void setEdgeBlur(float value);

    void setFeather(float v);

    void setProgress(float progress);

    void setMattingMode(int mode);

    void pauseVideo();

    void setStrokeLabel(int mattingMode, String pointString);

}
