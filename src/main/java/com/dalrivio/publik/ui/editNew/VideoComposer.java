/*
 * A lazily created singleton that builds a VirtualVideo from the first media of each scene and
 * serves snapshot frames from it. prepareAsync copies the scene list and hands a task to
 * ThreadPoolUtils.executeEx. That task's onBackground builds the video and swaps it in; its onEnd
 * notifies the listener and then schedules the old video for release after a short wait.
 * releaseCount serves as a generation counter: if releaseVideo runs while a build is pending, the
 * finished build is released instead of being installed.
 */
package com.dalrivio.publik.ui.editNew;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoComposer {

    private VirtualVideo virtualVideo;
    /**
     * Set by prepareAsync and cleared once the build has been stored; getSnapshot returns false
     * while it is set. A null list returns before this flag is set.
     */
    private boolean busy = false;
    /**
     * Incremented by releaseVideo and read under the instance lock.
     */
    private int releaseCount = 0;

    private static volatile VideoComposer instance;

    private VideoComposer() {
    }

    public static VideoComposer getInstance() {
        if (instance == null) {
            synchronized (VideoComposer.class) {
                if (instance == null) {
                    instance = new VideoComposer();
                }
            }
        }
        return instance;
    }

    public void prepareAsync(Context context, List<Scene> list, PreparedListener listener) {
        if (list == null) return;
        busy = true;
        // The copy means later changes to the caller's list do not affect the build.
        ArrayList<Scene> list1 = new ArrayList<>(list);
        final int releaseMark;
        synchronized (this) {
            // Example: if 2 is captured here and releaseVideo raises the count to 3 during the
            // build, then 2 != 3, so the build goes to video for release and virtualVideo stays
            // null.
            releaseMark = releaseCount;
        }
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Holds the video that releaseDelayed frees.
            VirtualVideo video;
            Object lock = new Object();

            // wait briefly, then release the previous video
            private void releaseDelayed() {
                synchronized (lock) {
                    try {
                        // Waits up to 200 ms. Nothing calls notify on lock, so this is a fixed
                        // delay unless the thread is interrupted.
                        lock.wait(200);
                    } catch (InterruptedException ignored) {
                    }
                }
                // This is whatever onBackground set aside: either the replaced video or the unused
                // build.
                BaseVirtual old = video;
                if (old != null) {
                    old.release();
                    video = null;
                }
            }

            @Override
            public void onBackground() {
                VirtualVideo built = buildVideo(list1, context);
                synchronized (VideoComposer.this) {
                    if (releaseMark == releaseCount) {
                        video = virtualVideo;
                        virtualVideo = built;
                    } else {
                        video = built;
                    }
                }
                busy = false;
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (listener != null) listener.prepared();
                // The release runs as its own task after the listener has been told, so the old
                // video is freed only after the new one is in place.
                ThreadPoolUtils.executeEx(() -> releaseDelayed());
            }
        });
    }

    private VirtualVideo buildVideo(ArrayList<Scene> list, Context context) {
        VirtualVideo video = new VirtualVideo();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Scene scene = VirtualVideo.createScene();
                try {
                    List<MediaObject> sceneMediaObjects = list.get(i).getAllMedia();
                    // Scenes with no media are skipped, so the video can have fewer scenes than
                    // the list.
                    if (sceneMediaObjects == null || sceneMediaObjects.size() <= 0) continue;
                    // Only the path of the first media is used, and a new MediaObject is created
                    // from it.
                    MediaObject mediaObject = new MediaObject(context, sceneMediaObjects.get(0).getMediaPath());
                    if (TimeUtils.isImage(mediaObject)) {
                        // Images get a fixed range from 0 to 3.
                        mediaObject.setTimeRange(0f, 3f);
                        mediaObject.setIntrinsicDuration(3f);
                    }
                    scene.addMedia(mediaObject);
                    video.addScene(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return video;
    }

    public boolean getSnapshot(Context context, int position, Bitmap bitmap, boolean exact) {
        // Reading the field once means the null check and the call use the same object, even if
        // releaseVideo clears the field in between.
        BaseVirtual current = virtualVideo;
        if (current != null && !busy) {
            return current.getSnapshot(context, TimeUtils.toSnapshotTime(position), bitmap, exact);
        } else return false;
    }

    public void releaseVideo() {
        BaseVirtual current;
        synchronized (this) {
            // Raising the count makes any pending build discard its result. The field is cleared
            // under the lock, and the release happens outside it.
            releaseCount++;
            current = virtualVideo;
            virtualVideo = null;
        }
        if (current != null) {
            current.release();
        }
    }
}
