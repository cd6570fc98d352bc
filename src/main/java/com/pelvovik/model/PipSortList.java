package com.pelvovik.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The layers over the video from the bottom one to the top one.
 */
public class PipSortList extends ArrayList<IPip> {

    /**
     * Classes of the layers that share the text and sticker track.
     */
    public static final List<String> mStickerText = Arrays.asList(
            StickerInfo.class.getName(),
            WordInfoExt.class.getName(),
            WordTemplateInfo.class.getName());

    public PipSortList() {
    }

    /**
     * A picture-in-picture goes over every layer.
     *
     * @return the layer it was put under, null for the top
     */
    public IPip addCollage(CollageInfo info) {
        add(info);
        return null;
    }

    /**
     * A filter goes over every layer.
     *
     * @return the layer it was put under, null for the top
     */
    public IPip addFilter(FilterInfo info) {
        add(info);
        return null;
    }

    /**
     * An effect on the whole picture goes over every layer.
     *
     * @return the layer it was put under, null for the top
     */
    public IPip addEffectGlobal(ExtEffectInfo info) {
        add(info);
        return null;
    }

    /**
     * An effect on the main track only goes under every layer.
     *
     * @return the layer it was put under, null when there is none
     */
    public IPip addEffectMain(ExtEffectInfo info) {
        IPip first = isEmpty() ? null : get(0);
        add(0, info);
        return first;
    }

    /**
     * Moves the layer just under another one; a null one moves it to the top.
     */
    public void move(IPip pip, IPip before) {
        if (pip == null || pip == before || !remove(pip)) {
            return;
        }
        int index = before == null ? -1 : indexOf(before);
        if (index < 0) {
            add(pip);
        } else {
            add(index, pip);
        }
    }

    /**
     * Moves the layer over all layers it is compared with.
     *
     * @param sameTrack only layers of its own track count
     * @param inRange   only layers that overlap it in time count
     * @return the layer now just over it, null when it is the top one
     */
    public IPip top(IPip pip, boolean sameTrack, boolean inRange) {
        int last = -1;
        for (int i = 0; i < size(); i++) {
            IPip other = get(i);
            if (other != pip && matches(pip, other, sameTrack, inRange)) {
                last = i;
            }
        }
        int index = indexOf(pip);
        if (index < 0) {
            return null;
        }
        if (last > index) {
            remove(index);
            add(last, pip);
        }
        index = indexOf(pip);
        return index + 1 < size() ? get(index + 1) : null;
    }

    /**
     * Moves the layer under all layers it is compared with.
     *
     * @param sameTrack only layers of its own track count
     * @param inRange   only layers that overlap it in time count
     * @return the layer now just over it, null when it is the top one
     */
    public IPip bottom(IPip pip, boolean sameTrack, boolean inRange) {
        int first = -1;
        for (int i = 0; i < size(); i++) {
            IPip other = get(i);
            if (other != pip && matches(pip, other, sameTrack, inRange)) {
                first = i;
                break;
            }
        }
        int index = indexOf(pip);
        if (index < 0) {
            return null;
        }
        if (first >= 0 && first < index) {
            remove(index);
            add(first, pip);
        }
        index = indexOf(pip);
        return index + 1 < size() ? get(index + 1) : null;
    }

    /**
     * The layer that a layer going onto a track is put under: the lowest (or, with lowest false,
     * the highest) layer of the tracks over it. Tracks from the bottom: 1 the main track's
     * effects, 2 the pictures-in-picture and the effects on them, 3 the text and sticker track.
     *
     * @return null when no layer lies over the track (the new one goes on top)
     */
    public IPip getInsertAt(int track, boolean lowest) {
        IPip found = null;
        for (int i = 0; i < size(); i++) {
            IPip pip = get(i);
            if (track(pip) > track) {
                found = pip;
                if (lowest) {
                    break;
                }
            }
        }
        return found;
    }

    private static int track(IPip pip) {
        if (mStickerText.contains(pip.getClass().getName())) {
            return 3;
        }
        if (pip instanceof ExtEffectInfo && ((ExtEffectInfo) pip).getApplyRange() == 1) {
            return 1;
        }
        return 2;
    }

    /**
     * @return the place of the layer with the id, -1 when none has it
     */
    public int getIndexById(int id) {
        for (int i = 0; i < size(); i++) {
            if (get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private static boolean matches(IPip pip, IPip other, boolean sameTrack, boolean inRange) {
        if (sameTrack) {
            String a = pip.getClass().getName();
            String b = other.getClass().getName();
            if (!a.equals(b) && !(mStickerText.contains(a) && mStickerText.contains(b))) {
                return false;
            }
        }
        if (inRange) {
            return other.getStart() < pip.getEnd() && other.getEnd() > pip.getStart();
        }
        return true;
    }
}
