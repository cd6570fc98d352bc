package com.pelvovik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * The timeline's thumbnail source: the scenes put into a video of their own, from which the
 * frames at given times are drawn into bitmaps.
 */
public class PictureDownloader {
    private static volatile PictureDownloader instance;
    private VirtualVideo video;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PictureDownloader() {
    }

    public static PictureDownloader getInstance() {
        if (instance == null) {
            synchronized (PictureDownloader.class) {
                if (instance == null) {
                    instance = new PictureDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the scenes as the source of the thumbnails, then tells the callback on the main thread.
     */
    public void load(Context context, List<Scene> scenes, Runnable callback) {
        VirtualVideo next = new VirtualVideo();
        if (scenes != null) {
            for (Scene scene : new ArrayList<>(scenes)) {
                next.addScene(scene);
            }
        }
        synchronized (this) {
            if (video != null) {
                video.release();
            }
            video = next;
        }
        if (callback != null) {
            mainHandler.post(callback);
        }
    }

    /**
     * Draws the frame at a time into the bitmap.
     *
     * @param timeMs  milliseconds on the loaded scenes' timeline
     * @param exact   the exact frame (else the nearest one the source gives fastest)
     * @return whether a frame was drawn
     */
    public synchronized boolean getThumbnail(Context context, int timeMs, Bitmap bitmap, boolean exact) {
        if (video == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        return video.getSnapshot(context, TimeUtils.ms2s(timeMs), bitmap, true, exact);
    }

    /**
     * Lets go of the source video.
     */
    public synchronized void release() {
        if (video != null) {
            video.release();
            video = null;
        }
    }
}
