package com.dalrivio.publik.ui.edit.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;
import com.dalrivio.publik.listener.PreparedListener;
import com.dalrivio.publik.ui.editNew.PriorityTaskExecutor;

import java.util.List;

/**
 * Renders the timeline's thumbnails: a video of the timeline's scenes (or a snapshot video the
 * host gives) from which frames are taken by time, one request at a time in the order of
 * {@link ThumbRequest}.
 */
public class ThumbRenderer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VirtualVideo video;
    /** Whether the video was built here from scenes (and is released here). */
    private boolean ownVideo;
    private int submitted;
    /** Counts the releases, so that a video built for an earlier load is not kept. */
    private volatile int generation;

    /**
     * Builds the video of the scenes' copies on a worker thread; the listener hears on the main
     * thread when frames can be taken.
     */
    public void load(Context context, List<Scene> scenes, PreparedListener listener) {
        final int loadGeneration = generation;
        new Thread(() -> {
            VirtualVideo built = new VirtualVideo();
            if (scenes != null) {
                for (Scene scene : scenes) {
                    built.addScene(scene.copy());
                }
            }
            synchronized (ThumbRenderer.this) {
                if (loadGeneration != generation) {
                    built.release();
                    return;
                }
                releaseOwn();
                video = built;
                ownVideo = true;
            }
            if (listener != null) {
                mainHandler.post(listener::prepared);
            }
        }, "ThumbRenderer").start();
    }

    /**
     * Frames are taken from this video (the editor's snapshot video) from now on.
     */
    public synchronized void setVirtualVideo(VirtualVideo virtualVideo) {
        releaseOwn();
        video = virtualVideo;
        ownVideo = false;
    }

    /**
     * Queues a request; when many more wait than the rows show, the waiting ones are dropped (the
     * rows ask again for what they still show).
     */
    public void submit(ThumbRequest request) {
        PriorityTaskExecutor executor = PriorityTaskExecutor.getInstance();
        int limit = Math.max(20, ThumbRequest.getCount() * 2);
        if (executor.getQueueSize() > limit) {
            executor.clearQueue();
        }
        submitted++;
        executor.execute(request);
    }

    /**
     * Draws the frame at time (ms) into bitmap.
     *
     * @param highQuality take the exact frame rather than the nearest key frame
     * @return whether a frame was drawn
     */
    public boolean renderFrame(Context context, int time, Bitmap bitmap, boolean highQuality) {
        VirtualVideo v;
        synchronized (this) {
            v = video;
            if (v == null || bitmap == null || bitmap.isRecycled()) {
                return false;
            }
            return v.getSnapshot(context, time / 1000f, bitmap, highQuality, true);
        }
    }

    /**
     * Drops the waiting requests and the video built here.
     */
    public synchronized void release() {
        if (submitted > 0) {
            PriorityTaskExecutor.getInstance().clearQueue();
            submitted = 0;
        }
        releaseOwn();
        video = null;
        generation++;
    }

    private void releaseOwn() {
        if (ownVideo && video != null) {
            video.release();
        }
        ownVideo = false;
    }
}
