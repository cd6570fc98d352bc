package com.pelvovik.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.publik.facedata.FrameEffectManager;
import com.dalrivio.publik.facedata.SegmenterHelper;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.pelvovik.model.VideoOb;
import com.tradplus.ads.BeautyFrameListener;
import com.tradplus.ads.MediaSourceResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the frame analysis of the editor's clips: each clip gets a frame listener that keys out
 * the person (segment mode 1), shows the prepared reverse picture (mode 2) and applies the face
 * stickers and beauty, as its VideoOb asks. While the timeline is dragged the masks keep the last
 * result instead of segmenting every frame again.
 */
public class AnalyzerManager {
    /** VideoOb's segment modes. */
    public static final int SEGMENT_NONE = 0;
    public static final int SEGMENT_PERSON = 1;

    private static volatile AnalyzerManager instance;

    private Context context;
    private final ArrayList<BeautyFrameListener> listeners = new ArrayList<>();
    private final ArrayList<MediaObject> analyzed = new ArrayList<>();
    private boolean suspended;

    private AnalyzerManager() {
    }

    public static AnalyzerManager getInstance() {
        if (instance == null) {
            synchronized (AnalyzerManager.class) {
                if (instance == null) {
                    instance = new AnalyzerManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        SegmenterHelper.getInstance().initSegmenter();
    }

    /**
     * Puts the analysis on the scenes' clips (the earlier ones are let go).
     *
     * @param build whether the video is being built for an export or a snapshot (the masks are
     *              then made for every frame, not only while the timeline is still)
     */
    public void extraMedia(List<Scene> scenes, boolean build) {
        clear();
        if (scenes == null || context == null) {
            return;
        }
        if (build) {
            suspended = false;
        }
        for (Scene scene : scenes) {
            for (MediaObject media : scene.getAllMedia()) {
                attach(media);
            }
        }
    }

    /**
     * Keys the person out of a clip, or stops keying when it is keyed already.
     */
    public void keyingSegment(Context context, MediaObject media) {
        if (media == null) {
            return;
        }
        if (this.context == null) {
            init(context);
        }
        VideoOb videoOb = MediaSourceResolver.getVideoOb(media);
        videoOb.setSegment(videoOb.getSegment() == SEGMENT_PERSON ? SEGMENT_NONE : SEGMENT_PERSON);
        if (!analyzed.contains(media)) {
            attach(media);
        }
        media.refresh();
    }

    /**
     * Where the person is in a picture.
     *
     * @param callback told the mask (white where the person is), or null when none was found
     */
    public void extraBitmap(Bitmap frame, MaskCallback callback) {
        Task<SegmentationMask> task = frame == null ? null : SegmenterHelper.getInstance().initSegmenter().segment(frame);
        if (task == null) {
            callback.onMask(null);
            return;
        }
        task.addOnSuccessListener(new FrameEffectManager.MaskSuccessListener(frame, (foreground, mask) -> callback.onMask(mask)))
                .addOnFailureListener(e -> callback.onMask(null));
    }

    /**
     * @param end false while the timeline is dragged (the masks keep their last result), true
     *            when it stops or plays
     */
    public void seekScroll(boolean end) {
        suspended = !end;
        for (BeautyFrameListener listener : listeners) {
            listener.setMaskSuspended(suspended);
        }
    }

    public void release() {
        clear();
        SegmenterHelper.getInstance().releaseSegmenter();
        context = null;
    }

    private void attach(MediaObject media) {
        BeautyFrameListener listener = new BeautyFrameListener(context, media);
        listener.setMaskSuspended(suspended);
        media.setExtraDrawListener(listener);
        listeners.add(listener);
        analyzed.add(media);
    }

    private void clear() {
        for (int i = 0; i < analyzed.size(); i++) {
            analyzed.get(i).setExtraDrawListener(null);
            listeners.get(i).release();
        }
        listeners.clear();
        analyzed.clear();
    }

    public interface MaskCallback {
        void onMask(Bitmap mask);
    }
}
