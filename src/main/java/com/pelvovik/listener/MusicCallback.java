/*
 * Receives the chosen AudioMusicInfo, or word that the choice was cancelled.
 */
package com.pelvovik.listener;

import com.dalrivio.publik.model.AudioMusicInfo;

public interface MusicCallback {
	void onSelected(AudioMusicInfo musicInfo);

	void onCancel();
}
