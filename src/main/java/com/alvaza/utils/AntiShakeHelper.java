/*
 * Produces an anti-shake .trf file for a video and caches it under a name built from the hash code
 * of the media path, reporting through OnAntiShakeListener. generate returns an existing cache
 * file at once. Otherwise it exports a small video through VirtualVideo with an AntiShake config
 * pointing at a temporary .trf path. On success it copies that file to the cache path, and it
 * deletes both temporary files whatever the outcome.
 */
package com.alvaza.utils;

import android.content.Context;

import com.alvaza.utils.render.StoragePaths;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;

public class AntiShakeHelper {
    private final OnAntiShakeListener listener;

    public AntiShakeHelper(OnAntiShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns without any callback if the listener, context or media is null. The other early
     * exits, the export result and an InvalidArgumentException all report through the listener.
     */
    public void generate(Context context, MediaObject mediaObject) {
        if (listener == null || context == null || mediaObject == null) {
            return;
        }
        final String cachePath = StoragePaths.assetPath("", mediaObject.getMediaPath().hashCode() + ".trf");
        final String tempPath = StoragePaths.timestampedPath("trf", "mp4");
        if (cachePath == null || tempPath == null) {
            listener.onError("Path is null");
            return;
        }
        // A cache hit calls onSuccess right away and skips the export entirely.
        if (FileUtils.isExist(cachePath)) {
            listener.onSuccess(cachePath);
            return;
        }
        final String srcPath = StoragePaths.timestampedPath("trf", "trf");
        // Width over height keeps the source's shape for a low-bitrate 10 fps export. That video
        // is deleted afterwards; only the .trf output is kept.
        float hRatio = 1.0f * mediaObject.getWidth() / mediaObject.getHeight();
        VideoConfig videoConfig = new VideoConfig();
        videoConfig.setAspectRatio(280, hRatio);
        videoConfig.setVideoEncodingBitRate(1_000);
        videoConfig.setVideoFrameRate(10);
        try {
            MediaObject media = new MediaObject(mediaObject.getMediaPath());
            final VisualFilterConfig.AntiShake antiShake = new VisualFilterConfig.AntiShake(true, srcPath);
            media.setShakeConfig(antiShake);
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(media);
            VirtualVideo virtualVideo = new VirtualVideo();
            virtualVideo.addScene(scene);
            virtualVideo.export(context, tempPath, videoConfig, new ExportListener() {
                @Override
                public void onExportStart() {

                }

                @Override
                public boolean onExporting(int progress, int total) {
                    // Progress is a fraction; for example, 50 of 200 gives 0.25. When onCancel
                    // returns true, this returns false.
                    return !listener.onCancel((float) progress / (float) total);
                }

                @Override
                public void onExportEnd(int result, int subResult, String description) {
                    if (result >= BaseVirtual.RESULT_SUCCESS) {
                        // The copy must happen before srcPath is deleted below, or the cached file
                        // would have no source.
                        FileUtils.syncCopyFile(new File(srcPath), new File(cachePath), null);
                        listener.onSuccess(cachePath);
                    } else if (result == BaseVirtual.WHAT_EXPORT_CANCEL) {
                        listener.onError("Cancel");
                    } else {
                        listener.onError(result + " " + subResult);
                    }
                    // Runs in every outcome, so neither the temp mp4 nor the temp trf remains.
                    FileUtils.deleteAll(tempPath);
                    FileUtils.deleteAll(srcPath);
                }
            });
        } catch (InvalidArgumentException e) {
            listener.onError(e.getMessage());
        }

    }

    public interface OnAntiShakeListener {
        void onSuccess(String cachePath);

        boolean onCancel(float progress);

        void onError(String message);
    }
}
