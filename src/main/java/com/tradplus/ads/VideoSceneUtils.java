/*
 * Static helpers for building scenes in the editor. They save a snapshot of a scene to a temporary
 * JPEG, create still-image media with a three-second duration, and insert or update a collage
 * before the next one in the workspace list. They also rebind effects tied to a collage to its new
 * media object and push each one to the video.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.utils.BitmapUtils2;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * 功能：SDK 场景生成工具类
 */
public class VideoSceneUtils {
    /**
     * Renders the scene at the given time into a bitmap the size of its first media and saves it
     * as a temp jpg. Returns that path, or null when the snapshot fails; the bitmap is recycled
     * either way.
     */
    public static String snapshotScene(Context context, float mRatio, Scene firstScene, float time) {
        String path = null;

        final int minSize = SdkEntry.getSdkService().getExportConfig().getVideoMinSide();
        int width, height;
        if (mRatio > 1) {
            width = (int) (minSize * mRatio);
            height = minSize;
        } else if (mRatio == 1) {
            width = minSize;
            height = minSize;
        } else {
            width = minSize;
            height = (int) (minSize / mRatio);
        }
        MediaObject tempMedia = firstScene.getAllMedia().get(0);

        Bitmap bitmap = Bitmap.createBitmap(tempMedia.getWidth(), tempMedia.getHeight(), Bitmap.Config.ARGB_8888);
        VirtualVideo snapVideo = new VirtualVideo();
        snapVideo.addScene(firstScene);
        boolean success = snapVideo.getSnapshot(context, time, bitmap, true);
        if (success) {
            path = StoragePaths.getTempFilePath("freeze", "jpg");
            BitmapUtils2.saveBitmap(bitmap, path);
        }
        bitmap.recycle();
        bitmap = null;

        return path;
    }

    /**
     * Returns null when the path is rejected; otherwise the media gets a 3 s intrinsic duration
     * and no default image animation.
     */
    public static MediaObject createImageMedia(String path) {
        MediaObject obj = null;
        try {
            obj = new MediaObject(path);
            obj.setIntrinsicDuration(3.0F);
            obj.setClearImageDefaultAnimation(true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static void upsertCollage(EditDataHandler workspace, CollageInfo editorInfo, VirtualVideo videoSDK) {
        //添加或更新画中画
        int index = workspace.getCollages().indexOf(editorInfo);
        IPip before = null;
        // The collage after this one in the list is passed as its neighbour; the last collage, or
        // one not in the list, passes null.
        if (index >= 0 && index < workspace.getCollages().size() - 1) {
            before = workspace.getCollages().get(index + 1);
        }
        DataManager.upInsertCollage(videoSDK, editorInfo, before);
    }

    //更新与画中画关联的特效
    public static void updatePipsForCollage(ArrayList<ExtEffectInfo> listEffect, MediaObject pipMediaobject, CollageInfo editorInfo, VirtualVideo videoSDK) {
        if (listEffect == null || listEffect.size() <= 0) {
            return;
        }

        int collageId = editorInfo.getId();

        ArrayList<ExtEffectInfo> update = new ArrayList<>();
        // Effects without pip media are skipped. Untagged effects match when their media id equals
        // the collage id, and tagged ones when the tag's pip id does. Each match is rebound to the
        // new media and then updated in the video one at a time.
        for (ExtEffectInfo currentInfo : listEffect) {
            MediaObject mediaObject = currentInfo.getPIPMediaobject();
            if (mediaObject == null) {
                continue;
            }
            Object object = currentInfo.getTag();
            if (object == null) {
                if (mediaObject.getId() == collageId) {
                    currentInfo.setPIPMediaobject(pipMediaobject);
                    update.add(currentInfo);
                }
                continue;
            }
            EffectsTag pipTag = (EffectsTag) object;
            // 和有封面的画中画过滤
            if (pipTag.getPipId() != editorInfo.getId()) {
                continue;
            }
            currentInfo.setPIPMediaobject(pipMediaobject);
            update.add(currentInfo);
        }
        if (update.size() > 0) {
            for (ExtEffectInfo current : update) {
                videoSDK.updatePip(current);
            }
        }
    }
}
