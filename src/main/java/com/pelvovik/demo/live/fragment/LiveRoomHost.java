package com.pelvovik.demo.live.fragment;

import com.pelvovik.ui.ColorpickerView;

/**
 * The live room screen: the main menu's buttons and the segment panel's colour picker.
 */
public interface LiveRoomHost {

    void onMediaClick();

    void onSegmentClick();

    void onRecordClick();

    void onSwitchCameraClick();

    void onMusicClick();

    void onFilterClick();

    void onBeautyClick();

    void clearStickerSelection();

    void onStickerClick();

    void onTextClick();

    void onExportClick();

    void onCancel();

    ColorpickerView getColorPicker();
}
