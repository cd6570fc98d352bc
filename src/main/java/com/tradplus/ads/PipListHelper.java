/*
 * Applies lists of IPip editor items to a VirtualVideo: adding them, updating them, shifting them
 * in time and removing them. Each method picks a branch with an instanceof chain over concrete
 * item types, and an item of any unlisted type is left alone. Collages go through DataManager.
 * Stickers that still need pips are exported by StickerExportHandler at the current size of the
 * callback's container. Word and word-template items refresh themselves instead of being added as
 * pips.
 */
package com.tradplus.ads;

import android.content.Context;

import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.Pip;

import java.util.List;

class PipListHelper {

    /**
     * A list holding a StickerInfo needs a non-null callback whose container already has its size,
     * because that width and height size the export.
     */
    static void addPips(Context context, VirtualVideo virtualVideo, List<IPip> list, EditDataHandler.EditorCallback callback) {
        Pip pip;
        for (IPip pipBase : list) {
            if (pipBase instanceof CollageInfo) {
                DataManager.upInsertCollage(virtualVideo, (CollageInfo) pipBase, null);
            } else if (pipBase instanceof ExtEffectInfo) {
                pip = pipBase.getPip();
                if (pip != null)
                    virtualVideo.addPip(pip, null, false);
            } else if (pipBase instanceof WordInfoExt) {
                ((WordInfoExt) pipBase).refresh(false);
            } else if (pipBase instanceof WordTemplateInfo) {
                ((WordTemplateInfo) pipBase).refresh();
            } else if (pipBase instanceof StickerInfo) {
                // Stickers are always exported here, whether or not they already hold pips.
                new StickerExportHandler(context, (StickerInfo) pipBase, callback.getContainer().getWidth(), callback.getContainer().getHeight()).export(virtualVideo);
            } else if (pipBase instanceof GraffitiInfo) {
                pip = pipBase.getPip();
                if (pip != null)
                    virtualVideo.addPip(pip, null, false);
            } else if (pipBase instanceof DoodleInfo) {
                pip = pipBase.getPip();
                if (pip != null)
                    virtualVideo.addPip(pip, null, false);
                ((DoodleInfo) pipBase).refresh(true, true);
            } else if (pipBase instanceof FilterInfo) {
                pip = pipBase.getPip();
                if (pip != null)
                    virtualVideo.addPip(pip, null, false);
            } else if (pipBase instanceof ParticleInfo) {
                pip = pipBase.getPip();
                if (pip != null)
                    virtualVideo.addPip(pip, null, false);
            } else if (pipBase instanceof MOInfo) {
                pip = pipBase.getPip();
                if (pip != null)
                    virtualVideo.addPip(pip, null, false);
            }
        }
    }

    /**
     * Word items are bound to the video and view before refreshing. MOInfo has no branch here, so
     * such items are not updated.
     */
    static void updatePips(Context context, VirtualVideo virtualVideo, VirtualVideoView videoView, List<IPip> list, EditDataHandler.EditorCallback callback) {
        for (IPip pipBase : list) {
            if (pipBase instanceof WordInfoExt) {
                ((WordInfoExt) pipBase).setVirtualVideo(virtualVideo, videoView);
                ((WordInfoExt) pipBase).refresh(false);
            } else if (pipBase instanceof WordTemplateInfo) {
                ((WordTemplateInfo) pipBase).refresh();
            } else if (pipBase instanceof StickerInfo) {
                StickerInfo info = (StickerInfo) pipBase;
                // A sticker with a non-empty pip list updates each pip in place. A null or empty
                // list takes the export path, as in addPips.
                if (info.getList() != null && info.getList().size() > 0) {
                    for (int i = 0, count = info.getList().size(); i < count; i++) {
                        virtualVideo.updatePip(info.getList().get(i));
                    }
                } else {
                    new StickerExportHandler(context, info, callback.getContainer().getWidth(), callback.getContainer().getHeight()).export(virtualVideo);
                }
            } else if (pipBase instanceof CollageInfo) {
                // These types pass getPip() straight to updatePip.
                virtualVideo.updatePip(pipBase.getPip());
            } else if (pipBase instanceof ParticleInfo) {
                virtualVideo.updatePip(pipBase.getPip());
            } else if (pipBase instanceof DoodleInfo) {
                virtualVideo.updatePip(pipBase.getPip());
            } else if (pipBase instanceof GraffitiInfo) {
                virtualVideo.updatePip(pipBase.getPip());
            } else if (pipBase instanceof FilterInfo) {
                virtualVideo.updatePip(pipBase.getPip());
            } else if (pipBase instanceof ExtEffectInfo) {
                virtualVideo.updatePip(pipBase.getPip());
            }
        }
    }

    /**
     * Shifts items whose start falls in the half-open window [start1, end1) by offset1, or else in
     * [start2, end2) by offset2. The first window is tested first, so it wins where the windows
     * overlap. Words, templates, effects and collages receive msToSeconds of the offset, while
     * stickers and filters receive it raw. Example: with start1=0, end1=5000 and offset1=2000, a
     * filter at 4999 moves by 2000, and one at 5000 is tested against the second window.
     */
    static void offsetPips(int start1, int end1, int offset1, int start2, int end2, int offset2, List<IPip> list) {
        for (IPip pip1 : list) {
            if (pip1 instanceof WordInfoExt) {
                WordInfoExt word = (WordInfoExt) pip1;
                // getStart() is compared to the bounds as is, with no unit conversion.
                long time = word.getStart();
                if (time >= start1 && time < end1) {
                    word.offset(TimeUtils.msToSeconds(offset1));
                } else if (time >= start2 && time < end2) {
                    word.offset(TimeUtils.msToSeconds(offset2));
                }
            } else if (pip1 instanceof StickerInfo) {
                StickerInfo sticker = (StickerInfo) pip1;
                long time = sticker.getStart();
                if (time >= start1 && time < end1) {
                    sticker.offset(offset1);
                } else if (time >= start2 && time < end2) {
                    sticker.offset(offset2);
                }
            } else if (pip1 instanceof WordTemplateInfo) {
                WordTemplateInfo word = (WordTemplateInfo) pip1;
                long time = word.getStart();
                if (time >= start1 && time < end1) {
                    word.offset(TimeUtils.msToSeconds(offset1));
                } else if (time >= start2 && time < end2) {
                    word.offset(TimeUtils.msToSeconds(offset2));
                }
            } else if (pip1 instanceof ExtEffectInfo) {
                EffectInfo effect = (ExtEffectInfo) pip1;
                // The effect's start is converted with secondsToMs before the window test.
                int time = TimeUtils.secondsToMs(effect.getStartTime());
                if (time >= start1 && time < end1) {
                    effect.offset(TimeUtils.msToSeconds(offset1));
                } else if (time >= start2 && time < end2) {
                    effect.offset(TimeUtils.msToSeconds(offset2));
                }
            } else if (pip1 instanceof FilterInfo) {
                FilterInfo filter = (FilterInfo) pip1;
                // The filter start is compared directly, and the raw offset is passed on.
                int time = filter.getStartTime();
                if (time >= start1 && time < end1) {
                    filter.offset(offset1);
                } else if (time >= start2 && time < end2) {
                    filter.offset(offset2);
                }
            } else if (pip1 instanceof CollageInfo) {
                CollageInfo collage = (CollageInfo) pip1;
                // A collage is placed in time by its media object's getTimelineFrom, converted
                // with secondsToMs for the test.
                int time = TimeUtils.secondsToMs(collage.getMediaObject().getTimelineFrom());
                if (time >= start1 && time < end1) {
                    collage.offset(TimeUtils.msToSeconds(offset1));
                } else if (time >= start2 && time < end2) {
                    collage.offset(TimeUtils.msToSeconds(offset2));
                }
            }
        }
    }

    /**
     * Removes each item's pip from virtualVideo, skipping null pips. Collages go through
     * DataManager; stickers with a pip list remove every pip in it; every other type uses its
     * single getPip().
     */
    static void removePips(VirtualVideo virtualVideo, List<IPip> list) {
        Pip pip;
        for (IPip pipBase : list) {
            if (pipBase instanceof CollageInfo) {
                DataManager.removeCollage(virtualVideo, (CollageInfo) pipBase, false);
            } else if (pipBase instanceof ExtEffectInfo) {
                pip = pipBase.getPip();
                if (pip != null)
                    virtualVideo.deletePIP(pip, false);
            } else if (pipBase instanceof WordInfoExt) {
                pip = pipBase.getPip();
                if (pip != null)
                    virtualVideo.deletePIP(pip, false);
            } else if (pipBase instanceof WordTemplateInfo) {
                pip = pipBase.getPip();
                if (pip != null)
                    virtualVideo.deletePIP(pip, false);
            } else if (pipBase instanceof StickerInfo) {
                // Unlike updatePips, a sticker with an empty list falls back to its single pip
                // rather than exporting.
                StickerInfo info = (StickerInfo) pipBase;
                if (info.getList() != null && info.getList().size() > 0) {
                    for (int i = 0, count = info.getList().size(); i < count; i++) {
                        if (info.getList().get(i) != null)
                            virtualVideo.deletePIP(info.getList().get(i), false);
                    }
                } else {
                    pip = pipBase.getPip();
                    if (pip != null)
                        virtualVideo.deletePIP(pip, false);
                }
            } else if (pipBase instanceof GraffitiInfo) {
                pip = pipBase.getPip();
                if (pip != null)
                    virtualVideo.deletePIP(pip, false);
            } else if (pipBase instanceof DoodleInfo) {
                pip = pipBase.getPip();
                if (pip != null)
                    virtualVideo.deletePIP(pip, false);
            } else if (pipBase instanceof FilterInfo) {
                pip = pipBase.getPip();
                if (pip != null)
                    virtualVideo.deletePIP(pip, false);
            } else if (pipBase instanceof ParticleInfo) {
                pip = pipBase.getPip();
                if (pip != null)
                    virtualVideo.deletePIP(pip, false);
            } else if (pipBase instanceof MOInfo) {
                pip = pipBase.getPip();
                if (pip != null)
                    virtualVideo.deletePIP(pip, false);
            }
        }
    }

}
