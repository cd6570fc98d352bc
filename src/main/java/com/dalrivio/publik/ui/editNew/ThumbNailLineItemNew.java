/*
 * Draws one scene of a timeline as a strip of thumbnails from the scene's first media object, each
 * covering unitDuration milliseconds in unitWidth pixels. setScene builds frameTimes, the
 * per-second sample times, and sizes the view from the scene duration. preloadThumbs picks frame
 * times around the scroll position and queues snapshot tasks. downloadThumb stores each result in
 * the shared ThumbnailCache under an MD5 of media path plus time, then asks refreshHandler to
 * redraw. onDraw tiles cached thumbnails across the window around scrollOffset, which
 * updateScrollOffset sets, falling back to a first thumbnail or placeholder; still images repeat
 * one thumbnail shifted by trimOffset.
 */
package com.dalrivio.publik.ui.editNew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.publik.R;
import com.dalrivio.publik.cache.ThumbnailCache;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.UiConfig;
import com.synerel.ChangeLanguageHelper;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 视频剪辑view
 */
public class ThumbNailLineItemNew extends View {

    private Scene scene;
    private Context context;
    /**
     * Milliseconds covered by one thumbnail, taken from UiConfig.scale; re-read in onDraw and
     * refreshScene so zoom changes apply.
     */
    private int unitDuration;
    /**
     * unitWidth is the pixel width of one time unit and thumbWidth is set equal to it, so the
     * source-rect clipping in drawThumbs can use screen pixel offsets directly on the bitmap.
     */
    private int unitWidth, thumbWidth;
    private int unitHeight, thumbHeight;
    private int screenWidth;
    private Bitmap placeholderBitmap, localizedPlaceholder;//缩略图的占位图
    private Paint bitmapPaint;
    private Paint labelPaint;
    private Paint textPaint;
    private Paint backgroundPaint;
    private MediaObject mediaObject;
    private Bitmap muteIcon;
    /**
     * Fallback drawn for tiles whose frame is not cached; cleared by setScene.
     */
    private Bitmap firstThumbBitmap;
    private Bitmap speedIcon, antiShakeIcon, morphIcon;
    private boolean mute = false;
    private RectF iconRect;
    private final RectF rectA = new RectF();
    private final RectF rectB = new RectF();
    /**
     * Message code that refreshHandler answers with invalidate.
     */
    private final int refreshWhat = 6;
    /**
     * Width and height returned from onMeasure, filled by setScene and bindScene.
     */
    private final int[] measuredSize = new int[2];
    private final RectF drawRect = new RectF();
    private final Rect srcRect = new Rect();
    private boolean selected = false;
    private boolean highlighted = false;
    private Bitmap keyframeSelectedBitmap, keyframeBitmap;
    private final DecimalFormat timeFormat = new DecimalFormat("0.0");
    private int keyframeHalfWidth, keyframeHalfHeight;
    private KeyframeListener keyframeListener;
    private final Rect bounds = new Rect();
    private final RectF backgroundRect = new RectF();
    private boolean ending = false;
    /**
     * Horizontal shift of the repeated image tiles, kept strictly between -thumbWidth and
     * thumbWidth by setImageTrimDistance.
     */
    private float trimOffset = 0;
    private final RectF leftRect = new RectF();
    private final RectF rightRect = new RectF();
    private final ArrayList<?> keyframeList = new ArrayList<>();
    private final RectF textRect = new RectF();
    private float textHeight = 0;
    /**
     * Centre of the drawn window, compared against the media duration in milliseconds; set by
     * updateScrollOffset.
     */
    private int scrollOffset = 0;
    private boolean muteChanged = false;
    private boolean selectChanged = false;
    private boolean dirty = false;
    private int sceneIndex = 0;
    /**
     * Unpainted gap in pixels at each side; setNum sets it to 0 at the ends of the strip.
     */
    private int leftPadding = 6;
    private int rightPadding = 6;
    private boolean hideKeyframe = false;
    /**
     * Shared by all instances and recomputed by each one in initResources; sizes the preload range
     * in preloadThumbs.
     */
    public static int visibleThumbCount = 6;
    public static int frameLimit;
    private boolean exMode = false;
    /**
     * Sample times in media milliseconds: each whole second plus 100, and for a partial last
     * second a time halfway into it, so index i corresponds to second i.
     */
    private final ArrayList<Integer> frameTimes = new ArrayList<>();
    /**
     * Timeline offset from preloadThumbs, added to each queued task's time in requestThumb.
     */
    private int startTime = 0;
    /**
     * Uses the main looper so a finished snapshot can request invalidate on the UI thread,
     * whatever thread the executor task ran on.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshWhat) {
                invalidate();
            }
        }
    };

    public ThumbNailLineItemNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public ThumbNailLineItemNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    private Bitmap getCachedBitmap(Integer timeMs) {
        return ThumbnailCache.getInstance().getBitmap(buildCacheKey(timeMs));
    }

    private void cacheBitmap(Integer timeMs, Bitmap image) {
        ThumbnailCache.getInstance().putBitmap(buildCacheKey(timeMs), image, true);
    }

    /**
     * The key hashes the path string followed by the decimal time, for example path + "1100".
     */
    private String buildCacheKey(int timeMs) {
        return MD5.getMD5(mediaObject.getMediaPath() + timeMs);
    }

    /**
     * Queues a snapshot only when the frame is missing from the cache or its bitmap was recycled;
     * number is passed through as the task's first argument.
     */
    private void requestThumb(int timeMs, int number) {
        boolean download = true;
        Bitmap image = getCachedBitmap(timeMs);
        if (image != null && !image.isRecycled()) {
            download = false;
        }
        if (download) {
            // The requested time is clamped to the media length: still images use half their
            // intrinsic duration, motion images their motion duration.
            int duration;
            if (mediaObject.isMotionImage()) {
                duration = Math.min(timeMs, TimeUtils.secondsToMs(mediaObject.getMotionIntrinsicDuration()));
            } else {
                duration = TimeUtils.secondsToMs(mediaObject.getIntrinsicDuration());
                if (TimeUtils.isImage(mediaObject)) {
                    duration = Math.min(timeMs, duration / 2);
                } else {
                    duration = Math.min(timeMs, duration);
                }
            }
            // The queued time includes startTime. downloadThumb subtracts that same startTime again
            // before touching the cache, under the media path of the request.
            int timeMin = startTime + duration;
            int finalDuration = duration;
            final String path = mediaObject.getMediaPath();
            PriorityTaskExecutor.getInstance().execute(new PriorityTask(number, timeMin, number1 -> downloadThumb(timeMin, timeMs, finalDuration, number1, path)));
        }
    }

    private void downloadThumb(int number, int timeMs, int min, int value, String path) {
        // Worked through: startTime 5000 and clamped time 3100 queue 8100, and a value of 8100
        // gives 8100 - 8100 + 3100 = 3100 as the cache time.
        int newTime = value - number + min;
        Bitmap bitmap = ThumbnailCache.getInstance().getBitmap(MD5.getMD5(path + newTime));
        // Checks the cache again, as the frame may have been stored since the task was queued.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
            // The snapshot is taken at value into a freshly allocated thumbWidth by thumbHeight
            // bitmap; only a successful snapshot is cached and triggers a redraw.
            if (VideoComposer.getInstance().getSnapshot(context, value, bitmap, exMode)) {
                ThumbnailCache.getInstance().putBitmap(MD5.getMD5(path + newTime), bitmap, true);
                if (refreshHandler != null) {
                    refreshHandler.sendEmptyMessage(refreshWhat);
                }
            } else {
                Log.e("ThumbNailLineItemNew", "downloadImage:failed, " + this + " >" + value + " st:" + number + " " + startTime + " />" + timeMs + " min:" + min + " mMediaObject:" + mediaObject.getMediaPath() + " time:" + frameTimes);
            }
        }
    }

    private void initResources(Context context) {
        this.context = context;
        unitDuration = TimeUtils.secondsToMs(UiConfig.scale);
        unitWidth = UiConfig.toolbarItemWidth;
        unitHeight = UiConfig.toolbarItemHeight;

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        thumbWidth = unitWidth;
        thumbHeight = unitHeight;
        drawRect.set(0, 0, 0, thumbHeight);
        // Half the screen in thumbnails plus two, e.g. 1080 / 120 / 2 + 2 = 6.
        visibleThumbCount = screenWidth / thumbWidth / 2 + 2;

        Bitmap input = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_placeholder);
        // Uniform scale so the placeholder is unitWidth wide and keeps its aspect ratio.
        float sx = unitWidth * 1f / input.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sx);
        placeholderBitmap = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, false);
        if (!input.isRecycled())
            input.recycle();

        try {
            // Language-specific placeholder drawn when the media file no longer exists; if the
            // asset fails to load it stays unset and the error is only printed.
            InputStream is = this.context.getAssets().open(ChangeLanguageHelper.isZh(context) ? "placeholder.png" : "placeholder_en.png");
            Bitmap assetBitmap = BitmapFactory.decodeStream(is);
            sx = unitWidth * 1f / assetBitmap.getWidth();
            matrix = new Matrix();
            matrix.postScale(sx, sx);
            localizedPlaceholder = Bitmap.createBitmap(assetBitmap, 0, 0, assetBitmap.getWidth(), assetBitmap.getHeight(), matrix, false);
            if (!assetBitmap.isRecycled())
                assetBitmap.recycle();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapPaint.setColor(getResources().getColor(R.color.black));

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.WHITE);
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        textHeight = fm.bottom - fm.top;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.black));

        muteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_mute_n);
        iconRect = new RectF();

        speedIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nail_line_speed);
        antiShakeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_anti_shake);
        morphIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_morph_nail);
        keyframeSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyframe_p);
        keyframeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyframe_n);

        keyframeHalfWidth = keyframeSelectedBitmap.getWidth() / 2;
        keyframeHalfHeight = keyframeSelectedBitmap.getHeight() / 2;
        frameLimit = 50;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background spans the view minus the side gaps; with zero corner radius it is a plain
        // rectangle.
        backgroundRect.set(leftPadding, 0, getWidth() - rightPadding, getHeight());
        canvas.drawRoundRect(backgroundRect, 0, 0, backgroundPaint);

        // Re-read every frame so a zoom change draws with the new unit.
        unitDuration = TimeUtils.secondsToMs(UiConfig.scale);
        if (drawThumbs(canvas)) {
            return;
        }
    }

    /**
     * Returns true only when nothing was drawn because there is no media, or no frame times and no
     * fallback thumbnail.
     */
    private boolean drawThumbs(Canvas canvas) {
        if (mediaObject == null) {
            return true;
        }
        // Offscreen layer; every return path below restores to this count so the canvas save stack
        // stays balanced.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), bitmapPaint, Canvas.ALL_SAVE_FLAG);

        Bitmap firstThumbnail = null;
        if (firstThumbBitmap != null && !firstThumbBitmap.isRecycled()) {
            firstThumbnail = firstThumbBitmap;
        } else {
            if (frameTimes.size() == 0) {
                canvas.restoreToCount(layer);
                return true;
            }
            int lastTime = frameTimes.get(frameTimes.size() - 1);
            Bitmap image = getCachedBitmap(lastTime);
            if (image == null) {
                for (int i = frameTimes.size() - 1; i >= 0; i--) {
                    // Maps index i to a whole-second time plus 100 ms, matching frameTimes
                    // entries: unitDuration 1000 and i 3 give 3100. The scan runs from the last
                    // index down and keeps the first cached frame.
                    int lastTimeMs = ((unitDuration * i / 1000) * 1000) + 100;
                    image = getCachedBitmap(lastTimeMs);
                    if (image != null) {
                        firstThumbnail = Bitmap.createBitmap(image);
                        firstThumbBitmap = firstThumbnail;
                        break;
                    }
                }
            } else {
                firstThumbnail = Bitmap.createBitmap(image);
                firstThumbBitmap = firstThumbnail;
            }

        }


        if (firstThumbnail == null || firstThumbnail.isRecycled()) {
            firstThumbnail = placeholderBitmap;
        }


        // Time span of one screen of thumbnails: 1080 / 120 = 9 units of 1000 ms gives 9000, so
        // scrollOffset 20000 draws 11000 to 29000, capped at the media duration.
        int fillTs = (screenWidth / thumbWidth) * unitDuration;
        int ms1 = Math.max(scrollOffset - fillTs, 0);
        int ms2 = Math.min(scrollOffset + fillTs, TimeUtils.secondsToMs(mediaObject.getDuration()));
        // An empty window, such as scrollOffset beyond the duration plus fillTs, leaves only the
        // background.
        if (ms2 <= ms1) {
            canvas.restoreToCount(layer);
            return false;
        }

        Bitmap image = null;

        if (!TimeUtils.isImage(mediaObject)) {
            int trimStart = TimeUtils.secondsToMs(mediaObject.getTrimStart());
            int duration;

            if (mediaObject.isMotionImage()) {
                duration = TimeUtils.secondsToMs(mediaObject.getMotionIntrinsicDuration());
            } else {
                duration = TimeUtils.secondsToMs(mediaObject.getIntrinsicDuration());
            }
            // Shifts the tiling left by the trimmed-away start in pixels: trimStart 2500 ms,
            // unitDuration 1000, speed 1 and unitWidth 120 give -300.
            int leftOffset = -(int) (trimStart / (unitDuration + 0.f) / mediaObject.getSpeed() * unitWidth);
            int totalOffset = leftOffset;
            // Index of the tile at ms1 in source time: ms1 11000 with trimStart 2500 and speed 1
            // gives 13.
            int offset = (int) ((ms1 * mediaObject.getSpeed() + trimStart) / unitDuration / mediaObject.getSpeed());
            while (offset >= 0) {
                // Source time of the tile, wrapped modulo the intrinsic duration, then snapped to
                // the frameTimes grid of second * 1000 + 100.
                int t = (int) (unitDuration * offset * mediaObject.getSpeed() % duration);
                int m = ((t / 1000) * 1000) + 100;

                // Stops once the tile lies 2 s of source time past the window end.
                if (m > ms2 * mediaObject.getSpeed() + trimStart + 2000f) {
                    break;
                }
                // Inside the last second the per-second grid may have no entry, so the last frame
                // time, the midpoint of the partial second, is used.
                if (duration - m < 1000) {
                    m = frameTimes.get(frameTimes.size() - 1);
                }
                image = getCachedBitmap(m);
                Bitmap drawBitmap;
                if (image == null) {
                    drawBitmap = firstThumbnail;
                } else {
                    drawBitmap = image;
                }

                srcRect.set(0, 0, thumbWidth, thumbHeight);
                if (drawBitmap != null) {
                    int startX = totalOffset + offset * unitWidth;
                    offset++;
                    int endX = totalOffset + offset * unitWidth;
                    // Tiles wholly left of the gap are skipped; offset was already advanced.
                    if (endX < leftPadding) {
                        continue;
                    }
                    if (startX <= leftPadding) {
                        startX = leftPadding;
                        // Clips the left tile: endX 40 with leftPadding 6 and thumbWidth 120 uses
                        // source 86..120, 34 px, matching the 6..40 destination.
                        srcRect.left = (int) (thumbWidth - endX + leftPadding);
                    }
                    if (startX <= getWidth() && endX >= getWidth() - rightPadding) {
                        // Clips the tile crossing the right edge: width 600, rightPadding 6 and
                        // endX 660 give source right 54, matching destination 540..594.
                        srcRect.right = (int) (thumbWidth - endX + getWidth() - rightPadding);
                        endX = getWidth() - rightPadding;
                        // last visible thumbnail, stop after drawing it
                        offset = -1;
                    }
                    drawRect.left = startX;
                    drawRect.right = endX;
                    // A missing media file draws the localized placeholder; a recycled bitmap
                    // draws the generic one.
                    if (FileUtils.isExist(context, mediaObject.getMediaPath())) {
                        if (drawBitmap.isRecycled()) {
                            canvas.drawBitmap(placeholderBitmap, srcRect, drawRect, bitmapPaint);
                        } else {
                            canvas.drawBitmap(drawBitmap, srcRect, drawRect, bitmapPaint);
                        }
                    } else {
                        canvas.drawBitmap(localizedPlaceholder, srcRect, drawRect, bitmapPaint);
                    }
                } else {
                    offset++;
                }
            }
        } else {
            // Still images repeat firstThumbnail starting at tile -1, so a positive trimOffset
            // still covers the left edge; the loop ends only when a tile reaches the right edge
            // and sets offset to -100.
            for (int offset = -1; offset >= -1; offset++) {
                srcRect.set(0, 0, thumbWidth, thumbHeight);
                // Example: trimOffset 30 and unitWidth 120 put tile -1 at -150..-90, which is
                // skipped, and tile 0 at -30..90, clipped to start at the gap.
                float startX = offset * unitWidth - trimOffset;
                float endX = (offset + 1) * unitWidth - trimOffset;
                if (endX <= leftPadding) {
                    continue;
                }
                if (startX <= leftPadding) {
                    startX = leftPadding;
                    srcRect.left = (int) (thumbWidth - endX + leftPadding);
                }
                // Also ends when a single tile covers the whole width.
                if ((startX < getWidth() && endX >= getWidth() - rightPadding) || endX - startX >= getWidth()) {
                    srcRect.right = (int) (thumbWidth - endX + getWidth() - rightPadding);
                    endX = getWidth() - rightPadding;
                    offset = -100;
                }
                drawRect.left = startX;
                drawRect.right = endX;
                if (FileUtils.isExist(context, mediaObject.getMediaPath())) {
                    if (firstThumbnail.isRecycled()) {
                        canvas.drawBitmap(placeholderBitmap, srcRect, drawRect, bitmapPaint);
                    } else {
                        canvas.drawBitmap(firstThumbnail, srcRect, drawRect, bitmapPaint);
                    }
                } else {
                    canvas.drawBitmap(localizedPlaceholder, srcRect, drawRect, bitmapPaint);
                }
            }
        }
        canvas.restoreToCount(layer);

        return false;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints and uses the size computed from the scene duration.
        setMeasuredDimension(measuredSize[0], measuredSize[1]);
    }


    /**
     * Resizes for the scene without rebuilding frameTimes or clearing the fallback thumbnail; a
     * null scene leaves everything unchanged.
     */
    public void bindScene(Scene scene) {
        if (scene == null) {
            return;
        }
        this.scene = scene;
        mediaObject = scene.getAllMedia().get(0);

        measuredSize[0] = 0;
        measuredSize[1] = unitHeight;

        int duration = TimeUtils.secondsToMs(scene.getDuration());
        // The width rounds up: 7500 ms at 1000 ms per 120 px gives 900 px.
        measuredSize[0] = (int) Math.ceil((duration / (unitDuration + 0.f)) * unitWidth);
        setLayoutParams(new FrameLayout.LayoutParams(measuredSize[0], measuredSize[1]));

        invalidate();
    }

    /**
     * Re-reads the zoom unit and resizes for the current scene.
     */
    public void refreshScene() {
        unitDuration = TimeUtils.secondsToMs(UiConfig.scale);
        bindScene(scene);
    }

    public ArrayList<?> getKeyframeList() {
        return keyframeList;
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * Same lookup as the drawThumbs fallback, but it scans indices upward and does not store the
     * result; returns the placeholder when nothing is cached.
     */
    public Bitmap getThumb() {
        if (frameTimes.size() <= 0) {
            return placeholderBitmap;
        }
        int lastTime = frameTimes.get(frameTimes.size() - 1);
        Bitmap image = getCachedBitmap(lastTime);
        Bitmap firstThumbnail = null;
        if (image == null) {
            for (int i = 0; i < frameTimes.size(); i++) {
                int lastTimeMs = ((unitDuration * i / 1000) * 1000) + 100;
                image = getCachedBitmap(lastTimeMs);
                if (image != null) {
                    firstThumbnail = image;
                    break;
                }
            }
        } else {
            firstThumbnail = image;
        }
        if (firstThumbnail == null) {
            return placeholderBitmap;
        }
        return firstThumbnail;
    }

    /**
     * Stores the window centre, redraws only when the window would be non-empty, and returns the
     * media duration in ms; a media object must already be bound.
     */
    public int updateScrollOffset(int offsetT, int originWidth) {
        scrollOffset = offsetT - originWidth;
        int fillTs = (screenWidth / thumbWidth) * unitDuration;
        int ms1 = Math.max(scrollOffset - fillTs, 0);
        int ms2 = Math.min(scrollOffset + fillTs, TimeUtils.secondsToMs(mediaObject.getDuration()));
        if (ms2 > ms1) {
            invalidate();
        }
        return TimeUtils.secondsToMs(mediaObject.getDuration());
    }

    /**
     * Records offsetT as the base time for queued tasks, then requests the frames likely to be
     * drawn; floor is passed to every request.
     */
    public void preloadThumbs(int startOffset, int offsetT, int floor) {
        startTime = offsetT;
        if (frameTimes.size() <= 0) {
            return;
        }
        if (TimeUtils.isImage(mediaObject)) {
            requestThumb(frameTimes.get(0), floor);
        } else {
            Scene scene = this.scene;
            MediaObject mediaObject = scene.getAllMedia().get(0);
            // Converts trim start and end to frameTimes indices: 2500 ms gives (2500 - 100) / 1000
            // = 2. A trim end below 1100 ms gives 0 and falls back to the full duration.
            int st = (TimeUtils.secondsToMs(mediaObject.getTrimStart()) - 100) / 1000;
            int et = (TimeUtils.secondsToMs(mediaObject.getTrimEnd()) - 100) / 1000;
            if (et == 0) {
                et = (TimeUtils.secondsToMs(mediaObject.getDuration()) - 100) / 1000;
            }
            // A negative start offset requests only the frame at the trim end, or the last frame
            // when that index is past the list.
            if (startOffset < 0 && et >= 0) {
                if (et < frameTimes.size()) {
                    requestThumb(frameTimes.get(et), floor);
                } else {
                    requestThumb(frameTimes.get(frameTimes.size() - 1), floor);
                }
            } else {
                // Above speed 1, every r-th frame is requested and the range widens by the same
                // factor.
                int r = (int) Math.max(1, this.mediaObject.getSpeed());
                int count = visibleThumbCount * r;
                int index = st + (int) (startOffset * this.mediaObject.getSpeed() / 1000);
                int start = Math.max(Math.max(st - 2, index - count), 0);
                // Example: visibleThumbCount 6, speed 1, st 2, et 20, startOffset 5000 give index
                // 7, count 6, start max(0, 1) = 1 and end min(22, 19) = 19, so frames 1 to 18 are
                // requested.
                int end = Math.max(Math.min(et + 2, index + count * 2), 0);
                for (int i = start; i < frameTimes.size() && i < end; i += r) {
                    requestThumb(frameTimes.get(i), floor);
                }
            }
        }
    }

    public void setEnding(boolean value) {
        ending = value;
        invalidate();
    }

    public void setImageTrimDistance(float offset) {
        // Accumulates modulo thumbWidth with the sign Java's % keeps: for width 120, 100 + 50
        // gives 30 and -150 gives -30. No redraw is requested here.
        trimOffset = (trimOffset + offset) % thumbWidth;
    }

    /**
     * A media object with mix factor 0 shows as muted even when value is false; redraws only on a
     * change.
     */
    public void setMute(boolean value) {
        resetMuteFlag(value);
        if (!value) {
            value = mediaObject.getMixFactor() == 0;
        }
        if (value != mute) {
            mute = value;
            invalidate();
        }
    }

    private void resetMuteFlag(boolean value) {
        if (sceneIndex == 0) {
            muteChanged = false;
        }
    }

    /**
     * Only the first scene drops its left gap and only the last its right gap; the others keep 6
     * px on both sides. Does not redraw.
     */
    public void setNum(int index, int size) {
        if (index == 0) {
            leftPadding = 0;
        } else {
            leftPadding = 6;
        }

        if (index == size - 1) {
            rightPadding = 0;
        } else {
            rightPadding = 6;
        }
    }

    public void setBtnKeyframe(KeyframeListener value) {
        keyframeListener = value;
    }

    /**
     * Full rebind: clears the fallback thumbnail, takes mute from the mix factor, rebuilds
     * frameTimes and sizes the view; a null scene only resets measuredSize.
     */
    public void setScene(Scene scene, int index) {
        sceneIndex = index;
        measuredSize[0] = 0;
        measuredSize[1] = unitHeight;
        if (scene == null) {
            return;
        }
        this.scene = scene;
        mediaObject = scene.getAllMedia().get(0);
        firstThumbBitmap = null;
        mute = mediaObject.getMixFactor() == 0;
        frameTimes.clear();
        if (TimeUtils.isImage(mediaObject)) {
            frameTimes.add(100);
        } else {
            int duration;
            if (mediaObject.isMotionImage()) {
                duration = TimeUtils.secondsToMs(scene.getAllMedia().get(0).getMotionIntrinsicDuration());
            } else {
                duration = TimeUtils.secondsToMs(scene.getAllMedia().get(0).getIntrinsicDuration());
            }
            // Example: an intrinsic 3500 ms gives 100, 1100 and 2100, then for the 500 ms
            // remainder 3500 - 250 = 3250.
            int count = duration / 1000;
            for (int i = 0; i < count; i++) {
                int l = (1000 * i) + 100;
                frameTimes.add(l);
            }
            int l = duration % 1000;
            if (l > 0) {
                frameTimes.add(duration - (int) (l * 0.5));
            }
        }
        int duration = TimeUtils.secondsToMs(scene.getDuration());
        // The width truncates here, where bindScene rounds up.
        measuredSize[0] = (int) ((duration / (unitDuration + 0.f)) * unitWidth);
        setLayoutParams(new FrameLayout.LayoutParams(measuredSize[0], measuredSize[1]));
    }

    public void setSelect(boolean value, boolean bl) {
        selected = value;
        highlighted = bl;
        resetSelectFlag();
        invalidate();
    }

    private void resetSelectFlag() {
        if (sceneIndex == 0) {
            selectChanged = false;
        }
    }

    public interface KeyframeListener {
    }

    /**
     * Passed to each snapshot request in downloadThumb.
     */
    public void setExMode(boolean exMode) {
        this.exMode = exMode;
    }

    public void setHideKeyframe(boolean hideKeyframe) {
        this.hideKeyframe = hideKeyframe;
    }
}
