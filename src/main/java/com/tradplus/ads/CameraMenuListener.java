package com.tradplus.ads;

import android.view.MotionEvent;

import com.dalrivio.camera.fragment.MusicSelectListener;
import com.dalrivio.camera.ui.GlTouchView;

/**
 * The camera screen behind its menu: the menu opens the screen's panels, passes on the shutter
 * touches, the record speed, mode and delay, and asks for the clips recorded so far and the room
 * left under the preview.
 */
public interface CameraMenuListener extends MusicSelectListener {
    void showMusicPanel();

    void switchCamera();

    void showBeautyPanel();

    void showFilterPanel();

    void setRecordSpeed(double speed);

    void showEffectsPanel();

    void showSettingPanel();

    /**
     * @return whether a panel was open (and is now hidden)
     */
    boolean hidePanel();

    void showTemplatePanel();

    /**
     * @return the one mode the camera is limited to (1 or 2), or 0
     */
    int getOnlyMode();

    /**
     * @return the number of clips recorded so far
     */
    int getClipCount();

    void cancelAndFinish();

    GlTouchView getTouchView();

    boolean onShutterTouch(MotionEvent event);

    void showParticlePanel();

    void onCancel();

    void onComplete();

    /**
     * Deletes the last recorded clip.
     */
    void onDelete();

    void setRecordMode(int mode);

    void showDelayPanel(int seconds);

    void showStickerPanel();

    /**
     * @return the height under the preview, in pixels
     */
    int getBottomSpace();
}
