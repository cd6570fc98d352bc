/*
 * Handles taps on SoundAdapter track rows by toggling the selection. Taps on a row that is still
 * downloading are ignored. Tapping the checked row clears the selection and stops playback.
 * Tapping another row selects it, resets the preview range to the full track, loads it into the
 * player and redraws the list; only an OnSoundSelectedListener is told the new position.
 */
package com.dalrivio.lite.adapter;

import android.view.View;

import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.WebMusicInfo;

class SoundItemClickListener extends BaseRVAdapter<SoundAdapter.BaseViewHolder>.BaseItemClickListener {

	final SoundAdapter adapter;

	SoundItemClickListener(SoundAdapter adapter) {
		adapter.super();
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (adapter.downloadingIds.contains(String.valueOf(position))) {
			return;
		}
		if (position == adapter.checkedPosition) {
			adapter.checkedPosition = -1;
			adapter.stopPlayback();
			adapter.notifyDataSetChanged();
		} else {
			adapter.checkedPosition = position;
			WebMusicInfo data = adapter.musicList.get(adapter.checkedPosition);
			adapter.rangeStart = 0;
			adapter.rangeEnd = (int) data.getDuration();
			adapter.preparePlayer();
			adapter.notifyDataSetChanged();
			if (adapter.listener instanceof SoundAdapter.OnSoundSelectedListener) {
				((SoundAdapter.OnSoundSelectedListener) adapter.listener).onItemSelected(position);
			}
		}
	}
}
