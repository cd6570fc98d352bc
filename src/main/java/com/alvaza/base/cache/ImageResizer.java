/*
 * Loads pictures into ImageViews off the main thread, trying the memory cache, then the disk
 * cache, then a decode. loadImage records each view's latest item in a weak map and shows a memory
 * hit at once, or else the loading image. It then runs a pool task that waits while work is
 * paused, reads the disk cache or calls processBitmap, stores the result and posts it to the main
 * thread. The task and the posted step both check that the view still wants the same item, so a
 * reused list row never shows an older picture. Subclasses override keyOf and processBitmap to
 * load other kinds of items.
 */
package com.alvaza.base.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into image views in the background, decoded down to the fetcher's size and kept in
 * an {@link ImageCache}. A view shows the loading image until its latest request is done; a view
 * reused for another item drops the older result.
 */
public class ImageResizer {

    /** Called on the main thread when an image is shown in its view. */
    public interface OnImageLoadListener {
        void onLoad();
    }

    protected final Context context;
    protected int imageWidth;
    protected int imageHeight;
    private ImageCache imageCache;
    private Bitmap loadingBitmap;
    private boolean exitTasksEarly = false;
    private boolean pauseWork = false;
    private final Object pauseLock = new Object();
    /**
     * Weak keys let a discarded view drop its entry. The value is the view's most recent item,
     * compared with equals.
     */
    private final Map<ImageView, Object> requests = new WeakHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageResizer(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        // Keeps the application context when there is one, so the fetcher holds no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        setImageSize(imageWidth, imageHeight);
    }

    public void setImageSize(int width, int height) {
        // Sizes below one become one, so keys and sampling never work with zero.
        imageWidth = Math.max(1, width);
        imageHeight = Math.max(1, height);
    }

    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public void addImageCache(Context context, ImageCache.ImageCacheParams params) {
        // Until this is called there is no caching, and every load decodes again.
        imageCache = new ImageCache(params);
    }

    /** Pauses (true) or resumes the background decoding, e.g. while a list flings. */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) {
                // Wakes the pool tasks that are blocked in the pause wait.
                pauseLock.notifyAll();
            }
        }
    }

    /** true: pending loads end without decoding (the screen is going away). */
    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        // Also resumes work, so tasks waiting while paused wake, see the exit flag and end.
        setPauseWork(false);
    }

    public void flushCache() {
        // The disk cache writes each file when it is added; nothing waits to be written.
    }

    public void cleanUpCache() {
        if (imageCache != null) {
            // Only the memory cache is emptied; the disk files stay.
            imageCache.close();
        }
        synchronized (requests) {
            requests.clear();
        }
    }

    public void clearCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }

    public void loadImage(Object data, ImageView imageView) {
        loadImage(data, imageView, null);
    }

    public void loadImage(final Object data, final ImageView imageView, final OnImageLoadListener listener) {
        if (data == null || imageView == null) {
            return;
        }
        final String key = keyOf(data);
        // Only the memory cache is read on the calling thread; the disk is read later in the task.
        Bitmap cached = imageCache != null ? imageCache.getBitmapFromMemCache(key) : null;
        synchronized (requests) {
            // Recorded before either early return, so a task still running for this view's older
            // item sees that it is stale.
            requests.put(imageView, data);
        }
        if (cached != null) {
            imageView.setImageBitmap(cached);
            if (listener != null) {
                listener.onLoad();
            }
            return;
        }
        if (loadingBitmap != null) {
            imageView.setImageBitmap(loadingBitmap);
        }
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                synchronized (pauseLock) {
                    // Waits until setPauseWork(false), and an exit request also ends the wait. An
                    // interrupt ends the task without loading.
                    while (pauseWork && !exitTasksEarly) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                // Skips the work when the view has since asked for another item.
                if (exitTasksEarly || !isCurrent(imageView, data)) {
                    return;
                }
                Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromDiskCache(key) : null;
                if (bitmap == null) {
                    bitmap = processBitmap(data);
                    if (bitmap != null && imageCache != null) {
                        imageCache.addBitmapToCache(key, bitmap);
                    }
                } else if (imageCache != null) {
                    imageCache.addBitmapToCache(key, bitmap);
                }
                final Bitmap result = bitmap;
                if (result == null) {
                    return;
                }
                // Views may be changed only on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the view may have been reused while the decode
                        // ran.
                        if (!exitTasksEarly && isCurrent(imageView, data)) {
                            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), result));
                            if (listener != null) {
                                listener.onLoad();
                            }
                        }
                    }
                });
            }
        });
    }

    private boolean isCurrent(ImageView view, Object data) {
        synchronized (requests) {
            Object current = requests.get(view);
            return current != null && current.equals(data);
        }
    }

    /** @return the cache key of an item */
    protected String keyOf(Object data) {
        // Gives keys such as "/sdcard/a.jpg_200x200". The size is part of the key, so fetchers of
        // different sizes don't share entries.
        return String.valueOf(data) + "_" + imageWidth + "x" + imageHeight;
    }

    /** Runs on a pool thread: decodes the item (a file path here) down to the fetcher's size. */
    protected Bitmap processBitmap(Object data) {
        if (data instanceof String) {
            return decodeSampledBitmapFromFile((String) data, imageWidth, imageHeight);
        }
        if (data instanceof Integer) {
            // An Integer is taken as a drawable resource id and decoded at full size.
            return BitmapFactory.decodeResource(context.getResources(), (Integer) data);
        }
        return null;
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the bounds and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** @return the largest power of two that keeps both sides at least as large as asked */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Take a 4000x3000 image asked for at 200x200. The halves are 2000x1500, and at
            // samples 1, 2 and 4 both divided halves stay at least 200, so the sample doubles each
            // time. At 8, 1500/8 is 187, which stops the loop. The result is 8, decoding to
            // 500x375.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}
