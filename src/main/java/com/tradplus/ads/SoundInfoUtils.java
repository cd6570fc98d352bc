package com.tradplus.ads;

import com.pelvovik.model.SoundInfo;

import java.util.List;

public class SoundInfoUtils {

    /**
     * find sound by id
     *
     * @param list 列表
     * @param path 要查询的id
     * @return SoundInfo
     */
    public static SoundInfo findSoundById(List<SoundInfo> list, int path) {
        // Linear scan for the first item whose getId equals path. Returns null if there is none,
        // and a null list throws.
        SoundInfo sound = null;
        final int size = list.size();
        for (int i = 0; i < size; ++i) {
            sound = list.get(i);
            if (sound.getId() == path)
                return sound;
        }
        return null;
    }


}
