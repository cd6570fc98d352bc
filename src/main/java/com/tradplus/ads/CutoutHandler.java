package com.tradplus.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.pelvovik.R;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.List;

/**
 * Cutout (colour keying) of a main-track clip: renders the clip alone at the playhead, at the size
 * it has on screen, and hands the frame to the callback on the main thread, where the colour to
 * key out is picked from it.
 */
public class CutoutHandler {
    private final Context context;
    private final EditorHost editorHost;
    private BitmapCallback callback;
    private Handler handler = new Handler(Looper.getMainLooper());

    public CutoutHandler(Context context, EditorHost editorHost) {
        this.context = context;
        this.editorHost = editorHost;
    }

    public void setCallback(BitmapCallback callback) {
        this.callback = callback;
    }

    public void startCutout(MediaObject media) {
        if (media == null || handler == null) {
            return;
        }
        editorHost.getParamHandler().saveStep(context.getString(R.string.cutout), 1);
        float time = Math.max(0, TimeUtils.toSeconds(editorHost.getCurrentPosition() - getSceneStart()));
        int containerWidth = editorHost.getContainer().getWidth();
        int containerHeight = editorHost.getContainer().getHeight();
        ThreadPoolUtils.executeEx(() -> capture(media, time, containerWidth, containerHeight));
    }

    /**
     * Start of the current scene on the timeline, in ms: the durations of the scenes before it.
     */
    private int getSceneStart() {
        List<Scene> scenes = editorHost.getSceneList();
        Scene current = editorHost.getCurrentScene();
        int start = 0;
        if (scenes != null) {
            for (Scene scene : scenes) {
                if (scene == current) {
                    break;
                }
                start += TimeUtils.toMillis(scene.getDuration());
            }
        }
        return start;
    }

    private void capture(MediaObject media, float time, int containerWidth, int containerHeight) {
        RectF rect = media.getShowRectF();
        int w = containerWidth;
        int h = containerHeight;
        if (rect != null && !rect.isEmpty()) {
            w = (int) (rect.width() * containerWidth);
            h = (int) (rect.height() * containerHeight);
        }
        if (w <= 0 || h <= 0) {
            return;
        }
        // The copy is rendered alone and full frame from timeline 0, so time is its own time.
        MediaObject copy = media.copy();
        copy.setTimelineRange(0, copy.getDuration());
        copy.setShowRectF(null);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(copy);
        VirtualVideo video = new VirtualVideo();
        video.addScene(scene);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        boolean done = video.getSnapshot(context, Math.min(time, copy.getDuration()), bitmap);
        video.release();
        Handler target = handler;
        if (done && target != null) {
            target.post(() -> deliver(bitmap));
        } else {
            bitmap.recycle();
        }
    }

    private void deliver(Bitmap bitmap) {
        if (callback != null && handler != null) {
            callback.onBitmap(bitmap);
        }
    }

    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        callback = null;
    }
}
