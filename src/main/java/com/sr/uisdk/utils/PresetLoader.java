/*
 * Builds the option lists for the audio-effect and noise-suppression pickers by pairing localized
 * labels from string-array resources with fixed engine values. A list position is the index that
 * RecordSettings stores and that RecordHelper.createConfig uses to look an option back up.
 * Reordering entries in code or in the resources therefore changes what saved settings mean.
 */
package com.sr.uisdk.utils;

import android.content.Context;

import com.sr.uisdk.R;
import com.sr.uisdk.model.MusicFilterInfo;
import com.sr.uisdk.model.NsLevelItem;
import com.alvaza.models.MusicFilterType;

import java.util.ArrayList;
import java.util.List;

public class PresetLoader {

    /**
     * 音效列表选项
     */
    public static List<MusicFilterInfo> getEffectPresets(Context context) {
        List<MusicFilterInfo> list = new ArrayList<>();
        // The sr_effect array needs at least 12 entries; fewer throws
        // ArrayIndexOutOfBoundsException. Label i is paired with the filter type at list position
        // i.
        String[] array = context.getResources().getStringArray(R.array.sr_effect);
        list.add(new MusicFilterInfo(array[0], MusicFilterType.MUSIC_FILTER_NORMAL));
        list.add(new MusicFilterInfo(array[1], MusicFilterType.MUSIC_FILTER_BOY));
        list.add(new MusicFilterInfo(array[2], MusicFilterType.MUSIC_FILTER_GIRL));
        list.add(new MusicFilterInfo(array[3], MusicFilterType.MUSIC_FILTER_MONSTER));
        list.add(new MusicFilterInfo(array[4], MusicFilterType.MUSIC_FILTER_CARTOON));
        list.add(new MusicFilterInfo(array[5], MusicFilterType.MUSIC_FILTER_REVERB));
        list.add(new MusicFilterInfo(array[6], MusicFilterType.MUSIC_FILTER_ECHO));
        list.add(new MusicFilterInfo(array[7], MusicFilterType.MUSIC_FILTER_ROOM));
        list.add(new MusicFilterInfo(array[8], MusicFilterType.MUSIC_FILTER_DANCE));
        list.add(new MusicFilterInfo(array[9], MusicFilterType.MUSIC_FILTER_KTV));
        list.add(new MusicFilterInfo(array[10], MusicFilterType.MUSIC_FILTER_FACTORY));
        list.add(new MusicFilterInfo(array[11], MusicFilterType.MUSIC_FILTER_ARENA));

        return list;
    }


    /**
     * 降噪等级
     */
    public static List<NsLevelItem> getNsLevels(Context context) {
        List<NsLevelItem> list = new ArrayList<>();
        // The sr_ns_level array needs at least 5 entries. Positions 0 to 4 carry levels -1 to 3,
        // so a stored index of 0 selects level -1.
        String[] array = context.getResources().getStringArray(R.array.sr_ns_level);
        list.add(new NsLevelItem(array[0], -1));
        list.add(new NsLevelItem(array[1], 0));
        list.add(new NsLevelItem(array[2], 1));
        list.add(new NsLevelItem(array[3], 2));
        list.add(new NsLevelItem(array[4], 3));
        return list;
    }
}
