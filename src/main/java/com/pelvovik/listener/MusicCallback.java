package com.pelvovik.listener;

import com.pelvovik.model.AudioMusicInfo;

/**
 * Reports the chosen music item, or onCancel when none was chosen.
 */
public interface MusicCallback {
	void onSelected(AudioMusicInfo musicInfo);

	void onCancel();
}
