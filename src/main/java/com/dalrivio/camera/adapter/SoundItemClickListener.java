/*
 * Handles taps on a sound row, using the position the adapter sets during binding. Tapping the
 * selected row deselects it and stops playback. Tapping another row selects it, resets the trim
 * window to its full duration, loads it, rebinds all rows and informs an OnItemSelectedListener.
 * Rows still downloading ignore taps.
 */
package com.dalrivio.camera.adapter;

import android.view.View;

import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.model.MusicItem;

class SoundItemClickListener extends BaseRVAdapter<SoundAdapter.HolderBase>.ItemClickListener {

    final SoundAdapter owner;

    SoundItemClickListener(SoundAdapter adapter) {
        // The superclass is an inner class of BaseRVAdapter, so its constructor needs the adapter
        // instance as qualifier.
        adapter.super();
        owner = adapter;
    }
    @Override
    public void onClick(View v) {
        if (owner.loadingIds.contains(String.valueOf(position))) {
            return;
        }
        if (position == owner.lastCheck) {
            owner.lastCheck = -1;
            owner.stopPlayback();
            owner.notifyDataSetChanged();
        } else {
            owner.lastCheck = position;
            MusicItem item = owner.sounds.get(owner.lastCheck);
            owner.rangeStart = 0;
            owner.rangeEnd = (int) item.getDuration();
            owner.prepareMusic();
            owner.notifyDataSetChanged();
            if (owner.mOnItemClickListener instanceof SoundAdapter.OnItemSelectedListener) {
                ((SoundAdapter.OnItemSelectedListener<?>) owner.mOnItemClickListener).onItemSelected(position);
            }
        }
    }
}
