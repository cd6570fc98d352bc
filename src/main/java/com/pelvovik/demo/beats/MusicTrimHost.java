package com.pelvovik.demo.beats;

import com.pelvovik.model.SoundInfo;

/**
 * The screen that hosts the music trim fragments ({@link MusicTrimFragment}, {@link TrimMusicFragment}).
 */
public interface MusicTrimHost {

    void onTrimConfirmed();

    void onClose();

    SoundInfo getSoundToTrim();
}
