/*
 * Builds a shared editor timeline from picture-in-picture clips and renders small thumbnails from
 * it on a pool of worker threads, caching each bitmap under its clip key. attach must run first to
 * set the context and create the pool. loadCollage then rebuilds the timeline, computes each
 * clip's thumbnail times, and queues capture tasks through loadThumbs and submitThumbTask. A
 * read-write lock lets workers take snapshots at the same time, while loadCollage and release hold
 * it alone to reset or free the editor and stop the pool. The listener is told each time a new
 * thumbnail lands in the cache.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvovik.listener.PreparedListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.utils.cache.BitmapCache;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CollageThumbnailManager {

    /**
     * Passed as the last argument of every getSnapshot call in generateThumbnail.
     */
    private final boolean allowReuse = false;
    /**
     * 核心线程池的数量，同时能够执行的线程数量
     */
    private final int corePoolSize = 5;
    /**
     * 最大线程数量
     */
    private final int maxPoolSize = 10;
    /**
     * 线程池维护线程所允许的空闲时间
     */
    private final int keepAliveSeconds = 20;
    /**
     * 线程池对拒绝任务的处理策略
     * RejectedExecutionHandler 默认取值为ThreadPoolExecutor.AbortPolicy（丢弃新来的任务，并抛出RejectedExecutionException异常）。还有以下几种选择
     * ThreadPoolExecutor.DiscardPolicy : 也是丢弃任务，但是不抛出异常。
     * ThreadPoolExecutor.DiscardOldestPolicy : 丢弃队列最前面的任务，然后重新尝试执行任务（重复此过程）
     * ThreadPoolExecutor.CallerRunsPolicy : 由调用线程处理该任务
     */
    private ThreadPoolExecutor executor;
    /**
     * 按优先级排序的任务缓冲队列。
     * 当前线程数量已达到核心线程数量时，保存等待执行的任务
     */
    private BlockingQueue<Runnable> taskQueue = new PriorityBlockingQueue<>();
    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile CollageThumbnailManager instance;
    private VirtualVideo virtualVideo;
    private Context context;
    private PreparedListener listener;
    /**
     * True while loadCollage is rebuilding the timeline; submitThumbTask drops requests during
     * that window.
     */
    private boolean loading = false;
    /**
     * Readers are the snapshot workers; writers are loadCollage and release, which reset or free
     * virtualVideo and the pool, so no capture runs against an editor being changed.
     */
    private final ReentrantReadWriteLock editorLock = new ReentrantReadWriteLock();

    private CollageThumbnailManager() {
    }

    private void cacheBitmap(String key, Bitmap bitmap) {
        BitmapCache.getInstance().put(key, bitmap);
    }

    private Bitmap getCachedBitmap(String key) {
        return BitmapCache.getInstance().get(key);
    }

    public static CollageThumbnailManager getInstance() {
        if (instance == null) {
            synchronized (CollageThumbnailManager.class) {
                if (instance == null) {
                    instance = new CollageThumbnailManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on a pool thread. The cache is checked again here because the same key can be queued
     * more than once before the first task finishes. The new bitmap is cached, and the listener
     * notified, only when the snapshot succeeds, so the listener is called on a worker thread.
     */
    private void generateThumbnail(String key, int time) {
        Bitmap bitmap = getCachedBitmap(key);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(UiSizeConfig.trackIconSmallWidth, UiSizeConfig.trackIconSmallHeight, Bitmap.Config.ARGB_8888);
            boolean captured;
            editorLock.readLock().lock();
            try {
                // shutdownNow interrupts running workers, so an interrupted task skips the
                // capture; a null editor after release also gives false.
                captured = virtualVideo != null && !Thread.currentThread().isInterrupted()
                        && virtualVideo.getSnapshot(context, TimeUtils.getThumbPath(time), bitmap, allowReuse);
            } finally {
                editorLock.readLock().unlock();
            }
            if (captured) {
                cacheBitmap(key, bitmap);
                if (listener != null) {
                    listener.prepared();
                }
            }
        }
    }

    /**
     * Fills info with the clip-local millisecond times to capture. Each slot spans the share of
     * one second that a small icon is of a full icon's width, and each time sits in the middle of
     * its slot. For example, if one second is 1000 ms and the small icon is half as wide, a slot
     * is 500 ms: a 1200 ms video gets 250 and 750 for its two full slots, and its 200 ms tail adds
     * 1200 - 100 = 1100.
     */
    private void computeThumbTimes(CollageInfo info, MediaObject mediaObject) {
        ArrayList<Integer> thumbTimes = new ArrayList<>();

        //每张缩略图对应的时长
        int imageDuration = (int) (TimeUtils.toMillis(1f) * (UiSizeConfig.trackIconSmallWidth * 1f / UiSizeConfig.trackIconWidth));
        //展示图片与展示图片起始时间减半，达到居中效果
        int imageDurationHalf = imageDuration / 2;

        // A still image gets one time, at the middle of the first slot.
        if (TimeUtils.isImage(mediaObject)) {//图片取缩略图间隔中心点时刻
            thumbTimes.add(imageDurationHalf);
        } else {
            int alldurationMillis = TimeUtils.toMillis(mediaObject.getIntrinsicDuration());
            int count = alldurationMillis / imageDuration;
            //计算缩略图时间戳
            for (int i = 0; i < count; i++) {
                int per = i * imageDuration;
                thumbTimes.add(per + imageDurationHalf);
            }

            if (alldurationMillis % imageDuration > 0) {
                thumbTimes.add(alldurationMillis - (int) ((alldurationMillis % imageDuration) * 0.5));
            }
        }
        info.setTime(thumbTimes);
    }

    /**
     * 加载画中画缩略图集
     *
     * @param collageInfos 画中画clip列表
     * @param currentIndex 当前画中画clip索引
     */
    public synchronized void loadCollage(Context context, List<CollageInfo> collageInfos, int currentIndex, PreparedListener listener) {
        // The listener is replaced even when the call then returns early.
        this.listener = listener;

        // Requires attach to have run, because the context field stays null until then; the
        // context parameter is used only to build the MediaObjects.
        if (this.context == null || collageInfos == null || collageInfos.size() <= 0) {
            return;
        }

        // Set before the pool is torn down, so submitThumbTask ignores requests until every scene
        // is added.
        loading = true;

        // The write lock waits for in-flight snapshots to release their read locks before the
        // editor is reset; shutdownNow then drops the queued tasks and interrupts the running
        // ones.
        editorLock.writeLock().lock();
        try {
            if (virtualVideo != null) {
                virtualVideo.reset();
            } else {
                virtualVideo = new VirtualVideo();
            }

            if (taskQueue != null) {
                taskQueue.clear();
                taskQueue = null;
            }

            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        } finally {
            editorLock.writeLock().unlock();
        }

        // The priority queue is unbounded, so extra tasks wait in it instead of starting threads
        // beyond corePoolSize.
        taskQueue = new PriorityBlockingQueue<>();
        /**
         * 初始化线程池executor，传入corePoolSize, maxPoolSize, keepAliveSeconds, taskQueue
         */
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds,
                TimeUnit.SECONDS, taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());

        if (virtualVideo != null) {
            for (int i = 0; i < collageInfos.size(); i++) {
                Scene scene = VirtualVideo.createScene();
                try {
                    CollageInfo info = collageInfos.get(i);
                    // Stores the editor's duration before this clip's scene is added; loadThumbs
                    // later passes each clip-local time through getThumbTime.
                    info.setThumbTime(TimeUtils.toMillis(virtualVideo.getDuration()));

                    // A new MediaObject built from the clip's media path goes into the timeline,
                    // not the clip's own object.
                    MediaObject mediaObject = new MediaObject(context, info.getMediaObject().getMediaPath());
                    scene.addMedia(mediaObject);
                    virtualVideo.addScene(scene);

                    computeThumbTimes(info, mediaObject);

                } catch (InvalidArgumentException e) {
                    // Failures are only logged; the remaining clips are still added.
                    e.printStackTrace();
                }
            }
        }

        loading = false;

        // An index outside the list loads every clip; otherwise only the current clip is queued.
        if (currentIndex < 0 || currentIndex >= collageInfos.size()) {
            for (int i = 0; i < collageInfos.size(); i++) {
                loadThumbs(collageInfos.get(i));
            }
        } else {
            loadThumbs(collageInfos.get(currentIndex));
        }
    }

    /**
     * 加载画中画缩略图
     *
     * @param info 画中画clip信息
     */
    public void loadThumbs(CollageInfo info) {
        // Clips without computed times are ignored.
        if (info == null) {
            return;
        }

        final ArrayList<Integer> thumbTimes = info.getTime();
        if (thumbTimes == null) {
            return;
        }

        // Images need one frame. For video, the last time is queued first at priority 5, then
        // every time inside the trim window at priority 2. The last time may therefore be queued
        // twice, and generateThumbnail's cache check absorbs the repeat.
        if (TimeUtils.isImage(info.getMediaObject())) {
            if (thumbTimes.size() > 0) {
                submitThumbTask(info.getThumbTime(thumbTimes.get(0)), info.getKey(thumbTimes.get(0)), 5);
            }
        } else {
            //重点加载最后一帧
            int pos = thumbTimes.size() - 1;
            submitThumbTask(info.getThumbTime(thumbTimes.get(pos)), info.getKey(thumbTimes.get(pos)), 5);

            // 渲染当前片段时间段内的缩略图
            int trimStart = TimeUtils.toMillis(info.getMediaObject().getTrimStart() - 2);
            int trimEnd = TimeUtils.toMillis(info.getMediaObject().getTrimEnd() + 2);
            for (int i = 0; i < thumbTimes.size(); i++) {
                int time = thumbTimes.get(i);
                if (time >= trimStart && time <= trimEnd) {
                    submitThumbTask(info.getThumbTime(time), info.getKey(time), 2);
                }
            }
        }
    }

    public void submitThumbTask(int time, final String key, int priority) {
        // Requests are dropped before attach, while loadCollage rebuilds, and when the cache
        // already holds a live bitmap.
        if (context == null || loading) {
            return;
        }

        Bitmap bitmap = getCachedBitmap(key);
        if (bitmap == null || bitmap.isRecycled()) {
            // 生成缩略图
            if (executor != null) {
                // execute puts the RunnablePriority itself in the priority queue, so the queue
                // order comes from that class; the lambda receives a time from it.
                executor.execute(new RunnablePriority(priority, time, thumbTime -> generateThumbnail(key, thumbTime)));
            }
        }
    }

    /**
     * Creates only the pieces that are missing, so it can be called again and rebuilds the pool
     * after release; only the application context is kept on the singleton.
     */
    public void attach(Context context) {
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        if (taskQueue == null) {
            taskQueue = new PriorityBlockingQueue<>();
        }
        if (executor == null) {
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds,
                    TimeUnit.SECONDS, taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        this.context = context.getApplicationContext();
    }

    /**
     * Takes the write lock, so it waits for running snapshots. Afterwards submitThumbTask finds no
     * executor and does nothing until attach, while context stays set.
     */
    public void release() {
        editorLock.writeLock().lock();
        try {
            if (virtualVideo != null) {
                virtualVideo.release();
                virtualVideo = null;
            }

            if (taskQueue != null) {
                taskQueue.clear();
                taskQueue = null;
            }

            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        } finally {
            editorLock.writeLock().unlock();
        }
    }
}
