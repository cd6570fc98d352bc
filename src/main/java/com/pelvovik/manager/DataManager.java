package com.pelvovik.manager;

import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.EffectInfo;
import com.alvaza.Music;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.tradplus.ads.EditDataHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts an edit's items into a video: its layers (in their order, bottom to top), the watermark on
 * top of them, the ending's text, the sounds and the original sound's volume. The scenes are the
 * caller's: it adds them first.
 */
public class DataManager {
    /** Everything of the edit. */
    public static final int LOAD_ALL = 0;
    /** The layers only. */
    public static final int LOAD_LAYERS = 1;
    /** The sounds only (the video's layers are there already). */
    public static final int LOAD_SOUNDS = 2;

    private DataManager() {
    }

    /**
     * @param mode  {@link #LOAD_ALL}, {@link #LOAD_LAYERS} or {@link #LOAD_SOUNDS}
     * @param build whether the video is to be built for an export or a snapshot (the layers are
     *              then not shown in a preview while they are added)
     */
    public static void loadPreview(VirtualVideo video, EditDataHandler handler, int mode, boolean build) {
        if (video == null || handler == null) {
            return;
        }
        if (mode != LOAD_SOUNDS) {
            loadLayers(video, handler);
        }
        if (mode != LOAD_LAYERS) {
            loadSounds(video, handler);
        }
    }

    /**
     * A copy of the edit for a snapshot or a second video: the scenes given, then everything else.
     */
    public static void loadPreviewCopy(VirtualVideo video, List<Scene> scenes, EditDataHandler handler, boolean build) {
        if (video == null) {
            return;
        }
        if (scenes != null) {
            for (Scene scene : scenes) {
                video.addScene(scene);
            }
        }
        loadPreview(video, handler, LOAD_ALL, build);
    }

    /**
     * The edit into the video to export, whose scenes start after a cover of coverLength seconds
     * (the items were moved by it already, see EditDataHandler.offsetAll).
     */
    public static void loadExport(VirtualVideo video, EditDataHandler handler, float coverLength) {
        loadPreview(video, handler, LOAD_ALL, true);
        if (coverLength > 0) {
            CollageInfo watermark = handler.getWatermark();
            if (watermark != null) {
                watermark.fixMediaLine(0, handler.getDuration() / 1000f);
                updateWatermark(video, watermark);
            }
        }
    }

    private static void loadLayers(VirtualVideo video, EditDataHandler handler) {
        List<IPip> pips = handler.getPipList();
        if (pips != null) {
            for (IPip item : pips) {
                addLayer(video, item);
            }
        }
        WordInfo ending = handler.getSelectedWord();
        if (handler.getEndingMedia() != null && ending != null) {
            video.addCaption(ending.getCaptionObject());
        }
        insertWatermark(video, handler.getWatermark());
    }

    private static void addLayer(VirtualVideo video, IPip item) {
        if (item instanceof StickerInfo) {
            for (CaptionLiteObject lite : ((StickerInfo) item).getList()) {
                video.addPip(lite, null, false);
            }
            return;
        }
        Pip pip = item.getPip();
        if (pip != null) {
            video.addPip(pip, null, false);
        }
    }

    /**
     * A saved edit (a draft) into a video: its scenes, layers, ending text, watermark and sounds,
     * as {@link #loadPreview} puts an open edit.
     *
     * @param build whether the video is to be built for an export
     */
    public static void loadShort(VirtualVideo video, ShortVideoInfoImp info, boolean build) {
        if (video == null || info == null) {
            return;
        }
        for (Scene scene : info.getSceneList()) {
            video.addScene(scene);
        }
        for (IPip item : info.getPipList()) {
            addLayer(video, item);
        }
        WordInfo ending = info.getEndingText();
        if (info.isEnding() && ending != null) {
            video.addCaption(ending.getCaptionObject());
        }
        insertWatermark(video, info.getWatermark());
        ArrayList<SoundInfo> sounds = new ArrayList<>(info.getMusicInfos());
        sounds.addAll(info.getSoundInfos());
        sounds.addAll(info.getAudioInfoList());
        sounds.addAll(info.getFictitiousCvInfos());
        addSounds(video, sounds, info.isMediaMute() ? 0 : info.getFactor());
    }

    private static void loadSounds(VirtualVideo video, EditDataHandler handler) {
        addSounds(video, handler.getAllSounds(), handler.getEffectiveVolume());
    }

    private static void addSounds(VirtualVideo video, List<SoundInfo> sounds, int originalFactor) {
        video.clearMusic();
        for (SoundInfo info : sounds) {
            Music music = info.getMusic();
            if (music == null) {
                continue;
            }
            try {
                video.addMusic(music);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // The engine sets this factor on every clip: at the untouched 100 the clips keep their own
        // (a clip's volume, a separated clip's 0); a muted or changed original sound reaches them all.
        if (originalFactor != 100) {
            video.setOriginalMixFactor(originalFactor);
        }
    }

    /**
     * The effects given, each over its own range.
     */
    public static void loadEffects(VirtualVideo video, ArrayList<EffectInfo> effects) {
        if (video == null || effects == null) {
            return;
        }
        for (EffectInfo effect : effects) {
            try {
                video.addEffect(effect);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    // ---- watermark: a picture layer over all others

    public static void insertWatermark(VirtualVideo video, CollageInfo watermark) {
        if (video == null || watermark == null || watermark.getPip() == null) {
            return;
        }
        video.addPip(watermark.getPip(), null, true);
    }

    public static void updateWatermark(VirtualVideo video, CollageInfo watermark) {
        if (video == null || watermark == null || watermark.getPip() == null) {
            return;
        }
        video.updatePIPInsertAt(watermark.getPip(), null, false);
        video.updatePip(watermark.getPip(), true);
    }

    public static void removeWatermark(VirtualVideo video, CollageInfo watermark) {
        if (video == null || watermark == null || watermark.getPip() == null) {
            return;
        }
        video.deletePIP(watermark.getPip(), true);
    }

    // ---- picture-in-picture

    /**
     * Puts the picture on the video, or shows it again where it is when it is there already.
     */
    public static void upInsertCollage(VirtualVideo video, CollageInfo info) {
        if (video == null || info == null || info.getPip() == null) {
            return;
        }
        video.updatePip(info.getPip(), true);
    }

    /**
     * Puts the picture just under another layer (null: on top), or moves it there.
     */
    public static void upInsertCollage(VirtualVideo video, CollageInfo info, IPip insertAt) {
        if (video == null || info == null || info.getPip() == null) {
            return;
        }
        video.addPip(info.getPip(), insertAt == null ? null : insertAt.getPip(), true);
    }

    public static void updateCollage(VirtualVideo video, ArrayList<CollageInfo> list) {
        if (list == null) {
            return;
        }
        for (CollageInfo info : list) {
            upInsertCollage(video, info);
        }
    }

    public static void removeCollage(VirtualVideo video, CollageInfo info) {
        removeCollage(video, info, true);
    }

    public static void removeCollage(VirtualVideo video, CollageInfo info, boolean refresh) {
        if (video == null || info == null || info.getPip() == null) {
            return;
        }
        video.deletePIP(info.getPip(), refresh);
    }

    public static void removeCollage(VirtualVideo video, ArrayList<CollageInfo> list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            removeCollage(video, list.get(i), i == list.size() - 1);
        }
    }
}
