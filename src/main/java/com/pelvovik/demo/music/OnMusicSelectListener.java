/*
 * Receives the sound chosen in a picker page, or notice that the picker was closed.
 */
package com.pelvovik.demo.music;

import com.pelvovik.model.SoundInfo;

/**
 *                   音乐选中的回调
 */
public interface OnMusicSelectListener {
    void onSoundSelected(SoundInfo info);
    void onClose();
}
