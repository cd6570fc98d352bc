/*
 * Infers a frame rate from imported morph animations and pushes it to the preview view and the
 * export config. Scenes are searched first, looking only at the first media of each non-empty
 * scene; collage pips are searched next, and the first media that yields a rate wins. When nothing
 * yields one, the preview falls back to 30 fps, the export config is left unchanged and -1 is
 * returned.
 */
package com.tradplus.ads;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.VideoOb;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.List;

/**
 * 根据素材推断帧率，并同步到预览与导出配置。
 */
public class FrameRateHelper {

    public static int resolveFrameRate(List<Scene> sceneList, List<IPip> pipList, VirtualVideoView editorVideo) {
        int frameRate = -1;
        for (Scene scene : sceneList) {
            if (scene.getAllMedia() == null || scene.getAllMedia().size() <= 0)
                continue;
            MediaObject object = scene.getAllMedia().get(0);
            // The loop keeps running after a hit, but this guard keeps the first rate found.
            if (frameRate == -1) {
                frameRate = detectMorphFrameRate(object);
            }
        }
        if (frameRate == -1) {
            // Pips are consulted only when no scene gave a rate, and only CollageInfo instances
            // supply a media to inspect.
            for (IPip pip : pipList) {
                if (pip instanceof CollageInfo) {
                    MediaObject object = ((CollageInfo) pip).getMediaObject();
                    if (frameRate == -1) {
                        frameRate = detectMorphFrameRate(object);
                    }
                }
            }
        }

        if (frameRate > -1) {
            if (editorVideo != null) {
                editorVideo.setPreviewFrameRate(frameRate);
            }
            SdkEntry.getSdkService().getExportConfig().setExportVideoFrameRate(frameRate);
        } else if (editorVideo != null) {
            editorVideo.setPreviewFrameRate(30);
        }
        return frameRate;
    }

    /**
     * Gives a rate only for media whose tag is a VideoOb flagged as an imported morph and which
     * has exactly one valid animation group holding at least two keyframes; every other case
     * returns -1. The tag must be a VideoOb or null, because it is cast without a check.
     */
    private static int detectMorphFrameRate(MediaObject mediaObject) {
        VideoOb ob = (VideoOb) mediaObject.getTag();
        if (ob != null && ob.isImportMorph()) {
            List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
            if (animGroupList != null && animGroupList.size() == 1) {
                AnimationGroup animGroup = animGroupList.get(0);
                if (animGroup != null && animGroup.isValid()) {
                    List<AnimationObject> objectList = animGroup.getAnimationObjectList();
                    if (objectList.size() >= 2) {
                        // The rate is the reciprocal of the gap between the first two keyframe
                        // times, truncated and raised to at least 5. A gap of 0.04 gives 25, while
                        // a gap of 0.5 gives 2, which becomes 5.
                        float dTime = objectList.get(1).getAtTime() - objectList.get(0).getAtTime();
                        int rate = (int) (1.0f / dTime);
                        return Math.max(rate, 5);
                    }
                }
            }
        }
        return -1;
    }
}
