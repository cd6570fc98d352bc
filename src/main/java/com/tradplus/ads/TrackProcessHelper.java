/*
 * Tracks an object through a range of a video. It first finds the object in one frame, then takes
 * snapshots from the timeline's start to its end and hands each one to a single worker thread. The
 * worker asks the ObjectTracker for a result and feeds each result's rect into the next frame.
 * startTrack resets the shared state, shows a progress dialog and runs the frame loop on a pool
 * thread. The task for the last frame dismisses the dialog and passes the collected results to the
 * callback. Cancelling from the dialog shuts the worker down, and the next startTrack replaces it.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.pelvovik.R;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TrackProcessHelper {

    /**
     * volatile because the dialog's cancel sets it on the UI thread while the frame loop and the
     * worker read it.
     */
    private volatile boolean cancelled = false;
    private final AtomicInteger threadCounter = new AtomicInteger();

    private final ThreadFactory threadFactory = r -> newThread(r);
    /**
     * A single worker thread processes frames in the order they were queued, which the time check
     * in TrackTask and the chain of lastTrackRect rely on.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(threadFactory);
    private Context context;
    private KeyFrameTracker timeline;
    private TrackCallback callback;
    private List<TrackResult> results = new ArrayList<>();
    private float lastProgress = Float.NEGATIVE_INFINITY;
    private ObjectTracker tracker;
    private LoadingDialog loadingDialog;
    private RectF lastTrackRect;

    public TrackProcessHelper(Context context, KeyFrameTracker timeline,
                              TrackCallback callback, ObjectTracker tracker) {
        this.context = context;
        this.timeline = timeline;
        this.callback = callback;
        this.tracker = tracker;
    }

    private Activity getActivity() {
        // context must be an Activity, because dialog updates go through its UI thread.
        return (Activity) context;
    }

    private Thread newThread(Runnable r) {
        // The counter keeps running across recreated executors, so thread names don't repeat.
        return new Thread(r, "Track thread pool" + "-" + threadCounter.getAndIncrement());
    }

    private void cancelTracking() {
        cancelled = true;
        // Interrupts the worker and makes later execute calls throw; runTracking catches that and
        // recycles the frame.
        executor.shutdownNow();
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    private void runTracking(int width, int height, VirtualVideo virtualVideo, float time,
                             RectF srcRectF, float progress) {
        //center
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The object is first located in a frame at the selected time. Without a match nothing is
        // tracked and the dialog is closed.
        Rect rect = null;
        if (virtualVideo.getSnapshot(context, time, bitmap, true)) {
            rect = detectRect(bitmap);
        }
        if (rect == null) {
            bitmap.recycle();
            postDismiss();
            virtualVideo.reset();
            return;
        }

        // Offset of the detected center from the source rect's center, as a fraction of the frame,
        // so srcRectF is in 0 to 1 units. For example, a detected center at x 540 in a 1080-wide
        // frame, against a source center of 0.4, gives 0.1.
        float relativeX = rect.centerX() * 1F / bitmap.getWidth()
                - srcRectF.centerX();
        float relativeY = rect.centerY() * 1F / bitmap.getHeight()
                - srcRectF.centerY();
        bitmap.recycle();

        postProgress(0f);
        long start = System.currentTimeMillis();
        float startSecond = TimeUtils.millisToSeconds(timeline.getTimeLineFrom());
        float endSecond = TimeUtils.millisToSeconds(timeline.getTimeLineTo());
        float duration = endSecond - startSecond;
        // The progress argument becomes the sampling step in seconds: doubled and never below 0.1.
        // So 0.02 gives 0.1, and 0.2 gives 0.4.
        progress = Math.max(0.1f, progress * 2);
        for (float shot = startSecond; shot <= endSecond && !cancelled; ) {
            long timeMs = System.currentTimeMillis();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (virtualVideo.getSnapshot(context, shot, bitmap, true)) {
                try {
                    // Each task receives its percent of the range, (shot - start) * 100 /
                    // duration, and a last flag when this is the end frame.
                    executor.execute(new TrackTask(bitmap, shot, srcRectF, relativeX, relativeY,
                            shot >= endSecond, (shot - startSecond) * 100 / duration));
                } catch (RuntimeException e) {
                    bitmap.recycle();
                    e.printStackTrace();
                }
            } else {
                bitmap.recycle();
                // If the end frame can't be captured, a final task queued behind the others still
                // delivers the results gathered so far.
                if (shot >= endSecond) {
                    try {
                        executor.execute(() -> {
                            if (!cancelled) {
                                postDismiss();
                                callback.onTracked(results);
                            }
                        });
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
            float offSetSecond = endSecond - shot;
            LogUtil.i("TrackProcessHelper", "startTrack: " + shot + "  " +
                    (System.currentTimeMillis() - timeMs) + "ms");
            // Stepping by the smaller of the step and the remaining time makes the last shot land
            // exactly on endSecond. For example, from 0 to 1 with a step of 0.4 the shots are 0,
            // 0.4, 0.8 and 1.0, and then the loop stops.
            if (!(offSetSecond > 0)) {
                break;
            }
            shot += Math.min(progress, offSetSecond);
        }

        LogUtil.i("TrackProcessHelper", "startTrack: "
                + duration + "S,  du:" + (System.currentTimeMillis() - start) + " ms");
        virtualVideo.reset();
    }

    private void reportProgress(float progress) {
        if (!cancelled) {
            // Rounds half up to two decimals before the value is formatted into the dialog text;
            // for example, 33.3333 becomes 33.33.
            progress = new BigDecimal(progress).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            showProgress(progress);
        }
    }

    private Rect detectRect(Bitmap bitmap) {
        return tracker.getTrackedRect(bitmap);
    }

    private void postDismiss() {
        getActivity().runOnUiThread(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        });
    }

    private void postProgress(float progress) {
        getActivity().runOnUiThread(() -> reportProgress(progress));
    }

    public void showProgress(float progress) {
        // Built lazily, and built again after postDismiss or cancelTracking nulls it. Its listener
        // is the path by which tracking is cancelled.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(context)
                    .setCancelable(false).setCanceledOnTouchOutside(true)
                    .setListener(() -> {
                        cancelTracking();
                    })
                    .create();
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        loadingDialog.setProgress(context.getString(R.string.vemultitrack_tracking_processing,
                progress));
    }

    public void startTrack(VirtualVideo virtualVideo, float time, int width, int height,
                           RectF srcRectF, float progress) {
        // Per-run state is reset before the loop starts. Setting lastProgress to negative infinity
        // lets the first frame's result through.
        cancelled = false;
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(threadFactory);
        }
        showProgress(0f);
        results.clear();
        lastProgress = Float.NEGATIVE_INFINITY;
        lastTrackRect = null;
        ThreadPoolUtils.executeEx(() -> {
            runTracking(width, height, virtualVideo, time, srcRectF, progress);
        });
    }

    /**
     * Handles one frame on the worker thread. It owns the frame's bitmap and recycles it on every
     * path.
     */
    class TrackTask implements Runnable {

        private Bitmap bitmap;
        private float time;
        private RectF rect;
        private float centerXOffset;
        private float centerYOffset;
        private boolean last;
        private float progress;

        public TrackTask(Bitmap bitmap, float time, RectF rect, float centerXOffset,
                         float centerYOffset, boolean last, float progress) {
            this.bitmap = bitmap;
            this.time = time;
            this.rect = rect;
            this.centerXOffset = centerXOffset;
            this.centerYOffset = centerYOffset;
            this.last = last;
            this.progress = progress;
        }

        @Override
        public void run() {
            TrackResult result = tracker.getTrackResult(timeline, bitmap, time, rect,
                    centerXOffset, centerYOffset, lastTrackRect);
            LogUtil.i("TrackProcessHelper", "run: --------------->" + time
                    + " nLast:" + lastProgress + last + "<>" + result);
            // lastProgress holds the time of the last accepted frame. A frame that is not later
            // than it is discarded with only a log line.
            if (time > lastProgress) {
                lastProgress = time;
                if (result != null) {
                    // Each accepted result's rect seeds tracking of the next frame.
                    lastTrackRect = result.rect;
                    results.add(result);
                }
                bitmap.recycle();

                postProgress(progress);

                if (last) {
                    if (!cancelled) {
                        postDismiss();
                        // The callback runs on the worker thread, not on the UI thread.
                        callback.onTracked(results);
                    }
                }
            } else {
                bitmap.recycle();
                Log.e("TrackProcessHelper", "run: error......." + time + " " + result);
            }
        }

    }

    /**
     * Receives the run's results list itself, in order of frame time.
     */
    public interface TrackCallback {
        void onTracked(List<TrackResult> results);
    }

}
