package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alvaza.VirtualVideo;

/**
 * The trim screens' strip of frames: the view's width is filled with frames of a video, taken at
 * even steps over its length, side by side at the video's aspect ratio. The frames are taken on a
 * worker thread and drawn as they come; a frame not taken yet shows as a grey cell.
 */
public class VideoThumbNailAlterView extends View {

    private final Paint placeholderPaint = new Paint();
    private final Rect dst = new Rect();
    private VirtualVideo video;
    private float aspect = 1f;
    private boolean loadEnabled = true;
    private boolean clipMode;
    private Bitmap[] thumbs = new Bitmap[0];
    private Thread loader;

    public VideoThumbNailAlterView(Context context) {
        this(context, null);
    }

    public VideoThumbNailAlterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeholderPaint.setColor(Color.DKGRAY);
    }

    /**
     * The video the frames are taken from, whose frames are aspect (width / height) wide.
     */
    public void setVirtualVideo(float aspect, VirtualVideo video) {
        stopLoading();
        this.aspect = aspect > 0 ? aspect : 1f;
        this.video = video;
    }

    /**
     * Whether setStartThumb takes frames (true until set otherwise); without, the cells stay
     * grey.
     */
    public void setLoadEnabled(boolean enabled) {
        loadEnabled = enabled;
    }

    /**
     * The video is made of clipped parts: frames are taken exactly at their times rather than at
     * the nearest key frame, which would fall outside a part.
     */
    public void setClipMode(boolean clipMode) {
        this.clipMode = clipMode;
    }

    /**
     * Starts taking the frames, once the view has its size.
     */
    public void setStartThumb() {
        if (getWidth() == 0 || getHeight() == 0) {
            post(this::setStartThumb);
            return;
        }
        stopLoading();
        int cellWidth = Math.max(1, (int) (getHeight() * aspect));
        int count = (getWidth() + cellWidth - 1) / cellWidth;
        thumbs = new Bitmap[count];
        invalidate();
        final VirtualVideo source = video;
        if (!loadEnabled || source == null) {
            return;
        }
        // Frames are taken at a height of at most 160 px; drawing scales them to the cell.
        final int height = Math.min(getHeight(), 160);
        final int width = Math.max(1, (int) (height * aspect));
        final Bitmap[] target = thumbs;
        final boolean exact = clipMode;
        final Context context = getContext();
        loader = new Thread(() -> {
            float duration = source.getDuration();
            for (int i = 0; i < target.length && !Thread.currentThread().isInterrupted(); i++) {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(2, width & ~1), Math.max(2, height & ~1), Bitmap.Config.ARGB_8888);
                float time = duration * (i + 0.5f) / target.length;
                if (source.getSnapshot(context, time, bitmap, exact, true, Color.BLACK)) {
                    final int index = i;
                    post(() -> {
                        if (thumbs == target) {
                            target[index] = bitmap;
                            invalidate();
                        } else {
                            bitmap.recycle();
                        }
                    });
                } else {
                    bitmap.recycle();
                }
            }
        }, "VideoThumbNail");
        loader.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = thumbs.length;
        if (count == 0) {
            return;
        }
        int cellWidth = Math.max(1, (int) (getHeight() * aspect));
        for (int i = 0; i < count; i++) {
            dst.set(i * cellWidth, 0, (i + 1) * cellWidth, getHeight());
            Bitmap bitmap = thumbs[i];
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, dst, null);
            } else {
                // 1 px gaps keep the grey cells apart
                dst.right -= 1;
                canvas.drawRect(dst, placeholderPaint);
            }
        }
    }

    private void stopLoading() {
        if (loader != null) {
            loader.interrupt();
            loader = null;
        }
        for (Bitmap bitmap : thumbs) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        thumbs = new Bitmap[0];
    }

    /**
     * Stops the loading and frees the frames; the video stays the caller's.
     */
    public void recycle() {
        stopLoading();
        video = null;
        invalidate();
    }
}
