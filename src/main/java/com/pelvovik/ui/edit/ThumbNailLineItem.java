/*
 * Draws one timeline strip for a scene: a row of thumbnail tiles taken from the scene's first
 * media object, with keyframe markers and label overlays on top. A caller sets it up with
 * setScene, which builds the list of thumbnail times and sizes the view, then calls
 * startLoadPicture to queue thumbnail renders and setPosition as the playhead moves; changeScene
 * and changeZoom resize an existing strip. downloadThumb renders thumbnails on executor threads
 * into the shared BitmapCache, keyed by an MD5 of media path plus time, and posts a message to a
 * main-looper handler that redraws the view. onDraw reads that cache through drawThumbs, falls
 * back to placeholders, and then draws keyframes and overlays.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.content.res.AssetManager;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.KeyframeInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.PictureDownloader;
import com.pelvovik.utils.cache.BitmapCache;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TaskExecutor;
import com.pelvovik.utils.UiSizeConfig;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.synerel.ChangeLanguageHelper;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ThumbNailLineItem extends View {

    /**
     * Pixel constants for the overlay labels: RADIUS rounds their backgrounds, PADDING_LR and
     * PADDING_TB pad text inside its background, TEXT_LR_DISTANCE is the horizontal gap between
     * labels and TOP_DISTANCE is their top edge.
     */
    public static final int RADIUS = 5;
    public static final int SHRINK_WIDTH = 6;

    /**
     * Extra vertical gap, added to one text line height, when drawOverlays moves the time label
     * below the first row.
     */
    public static final int UP_AND_DOWN = 18;
    public static final int TEXT_LR_DISTANCE = 20;
    public static final int TOP_DISTANCE = 15;

    public static final int PADDING_TB = 10;
    public static final int PADDING_LR = SHRINK_WIDTH;

    /**
     * Padding kept at inner strip edges; setNum drops it to 0 on the outer side of the first and
     * last strip.
     */
    private final int defaultPadding = SHRINK_WIDTH;

    private Context context;

    private Scene scene;

    /**
     * viewWidth is derived from the screen in init, not from the measured width, and sets how many
     * tiles fit on screen; getWidth() is used for clipping instead.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Pixel width of one zoomLevel span of time, which is also the width of one thumbnail tile.
     */
    private int unitWidth;

    /**
     * placeholderBitmap fills tiles with no usable cached frame; assetPlaceholderBitmap fills
     * every tile when the media file does not exist.
     */
    private Bitmap placeholderBitmap;
    private Bitmap assetPlaceholderBitmap;

    /**
     * Fallback frame that drawThumbs finds once in the cache and then reuses for tiles whose own
     * frame is not cached yet, until it is recycled.
     */
    private Bitmap cachedThumb;

    private int thumbWidth;
    private int thumbHeight;
    private Paint bitmapPaint;

    private Paint endingTextPaint;
    private Paint timePaint;
    private Bitmap muteBitmap;
    private Bitmap morphBitmap;
    private Bitmap speedIcon;
    private Bitmap antiShakeBitmap;
    private Paint maskPaint;
    private Bitmap keyframeSelectedBitmap;
    private Bitmap keyframeBitmap;

    private RectF muteRect;
    private boolean muted = false;
    private final RectF antiShakeRect = new RectF();
    private final RectF morphRect = new RectF();

    /**
     * Set by setScene; resetPending and resetDeselected change their flags only while this is 0.
     */
    private int mode = 0;


    /**
     * Width and height that onMeasure reports; the width comes from the scene duration at the
     * current zoom.
     */
    private final int[] itemSize = new int[2];
    /**
     * Milliseconds of timeline per tile, re-read from UiSizeConfig.scale in init, changeZoom and
     * at the start of every onDraw.
     */
    private int zoomLevel;

    private final RectF clipRect = new RectF();
    private final Rect srcRect = new Rect();

    private boolean selected = false;
    private boolean focused = false;
    private boolean hideKeyframe = false;

    /**
     * pending hides the mute icon, deselected lifts the time label to the first row and drops the
     * speed label, and hideTime hides the time label.
     */
    private boolean pending = false;
    private boolean deselected = false;
    private boolean hideTime = false;
    /**
     * Main-looper handler that calls invalidate on message 6; downloadThumb posts to it and
     * recycler clears it.
     */
    private Handler handler;

    private int keyframeHalfWidth;
    private int keyframeHalfHeight;

    private int leftPadding = defaultPadding;
    private int rightPadding = defaultPadding;

    private boolean exMode = false;

    /**
     * Source times of the frames to load: one per whole second at +100 ms, plus one inside the
     * final partial second, or just 100 for an image.
     */
    private final ArrayList<Integer> thumbTimes = new ArrayList<>();
    /**
     * Start time last given to startLoadPicture; requestThumb adds it to the clamped source time
     * it passes to the task.
     */
    private int loadOffset = 0;

    private MediaObject media;

    /**
     * Static, so every instance shares it, and each init overwrites it; startLoadPicture uses it
     * to size its request window.
     */
    public static int NAIL_NUM = 6;

    /**
     * Both constructors build the same redraw handler before init, so download callbacks can
     * invalidate from the main thread.
     */
    public ThumbNailLineItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 6:
                        invalidate();
                        break;
                    default:
                        break;
                }
            }
        };
        init(context);
    }

    /**
     * Writes under the same key that getCachedThumb reads, built from the current media path and
     * time.
     */
    private void cacheThumb(Integer time, Bitmap bitmap) {
        BitmapCache.getInstance().put(cacheKey(time), bitmap);
    }

    /**
     * Maps a time in ms to pixels: with zoomLevel 1000 and trackIconWidth 60, 2500 ms gives 2500 /
     * 1000 * 60 = 150.
     */
    private int timeToPixel(int time) {
        return (int) (time * 1.0f / TimeUtils.s2ms(UiSizeConfig.scale) * UiSizeConfig.trackIconWidth);
    }

    /**
     * Queues a render only when the frame for this time is missing or recycled. The time is
     * clamped to the source length, and an image uses at most half its duration; for example, a
     * 4000 ms image clamps 5000 to 2000.
     */
    private void requestThumb(int time, int priority) {
        Bitmap thumb = getCachedThumb(time);
        if (thumb == null || thumb.isRecycled()) {
            final int loadedTime;

            if (media.isMotionImage())
                loadedTime = Math.min(time, TimeUtils.s2ms(media.getMotionIntrinsicDuration()));
            else {
                int duration = TimeUtils.s2ms(media.getIntrinsicDuration());
                if (TimeUtils.isImage(media)) {
                    loadedTime = Math.min(time, duration / 2);
                } else
                    loadedTime = Math.min(time, duration);
            }

            // The task receives this offset start together with the priority; downloadThumb later
            // subtracts it back to rebuild the cache time.
            int startTime = loadOffset + loadedTime;
            // The path is captured now so the cache key matches the media that was requested, even
            // if setScene swaps media before the task runs.
            final String mediaPath = media.getMediaPath();

            TaskExecutor.getInstance().execute(new RunnablePriority(priority, startTime, t -> downloadThumb(startTime, time, loadedTime, t, mediaPath)));
        }
    }

    /**
     * Returns true when nothing can be drawn (no media, or no thumb times and no fallback frame),
     * which makes onDraw skip keyframes and overlays; otherwise it returns false.
     */
    private boolean drawThumbs(Canvas canvas) {
        if (media == null) return true;
        // Tiles are drawn into an offscreen layer, and every exit path restores to this count so
        // the canvas save stack stays balanced.
        int state = canvas.saveLayer(0, 0, getWidth(), getHeight(), bitmapPaint, Canvas.ALL_SAVE_FLAG);
        Bitmap bitmap;
        if (cachedThumb != null && !cachedThumb.isRecycled()) {
            bitmap = cachedThumb;
        } else {
            if (thumbTimes.size() == 0) {
                canvas.restoreToCount(state);
                return true;
            }
            // The fallback is the last thumb time's frame if cached; otherwise the search walks
            // back through keys i * zoomLevel / 1000 * 1000 + 100, e.g. i = 3 at zoom 2000 gives
            // 6100.
            bitmap = getCachedThumb(thumbTimes.get(thumbTimes.size() - 1));
            if (bitmap == null) {
                for (int i = thumbTimes.size() - 1; i >= 0; i--) {
                    Bitmap cacheBitmap = getCachedThumb(i * zoomLevel / 1000 * 1000 + 100);
                    if (cacheBitmap != null) {
                        // The result is kept in cachedThumb, so later frames skip this search.
                        bitmap = Bitmap.createBitmap(cacheBitmap);
                        cachedThumb = bitmap;
                        break;
                    }
                }
            } else {
                bitmap = Bitmap.createBitmap(bitmap);
                cachedThumb = bitmap;
            }
        }

        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = placeholderBitmap;
        }


        // Visible time window on each side of the playhead: a 1080 px screen with 60 px tiles and
        // zoom 1000 gives 18 * 1000 = 18000 ms.
        int scope = viewWidth / thumbWidth * zoomLevel;
        int startTime = Math.max(currentTime - scope, 0);
        int endTime = Math.min(currentTime + scope, TimeUtils.s2ms(media.getDuration()));
        // An empty window draws no tiles but returns false, so keyframes and overlays are still
        // drawn.
        if (endTime <= startTime) {
            canvas.restoreToCount(state);
            return false;
        }


        // Video branch: one tile per notch, each showing the source second that the notch maps to
        // after trim and speed.
        if (!TimeUtils.isImage(media)) {
            int clipVal = TimeUtils.s2ms(media.getTrimStart());
            int validDuration;
            if (media.isMotionImage()) {
                validDuration = TimeUtils.s2ms(media.getMotionIntrinsicDuration());
            } else
                validDuration = TimeUtils.s2ms(media.getIntrinsicDuration());
            // Shifts tiles left by the trimmed start in pixels: trim 2500 ms, zoom 1000, speed 1
            // and 60 px tiles give -150.
            int drawStartPos = -(int) ((clipVal + 0.0f) / zoomLevel / media.getSpeed() * unitWidth);

            // First notch that can be visible, counted from the start of the untrimmed source.
            int notch = (int) ((startTime * media.getSpeed() + clipVal) / zoomLevel / media.getSpeed());

            while (notch >= 0) {

                // Source time rounded to whole seconds +100 to match thumbTimes, and wrapped by
                // the source length: notch 5, zoom 1000, speed 1 and a 3400 ms source give 5000 %
                // 3400 = 1600, so 1100.
                int videoTime = (int) (notch * zoomLevel * media.getSpeed() % validDuration) / 1000 * 1000 + 100;
                // Stops once the source time passes the window end, mapped through speed and trim,
                // by more than 2 s.
                if (videoTime > endTime * media.getSpeed() + clipVal + 2 * 1000) {
                    break;
                }

                // Inside the source's last second the rounded key would miss, so the final entry
                // of thumbTimes (the partial-second frame) is used.
                if (validDuration - videoTime < 1000) {
                    videoTime = thumbTimes.get(thumbTimes.size() - 1);
                }
                final Bitmap thumb = getCachedThumb(videoTime);
                final Bitmap drawBitmap = thumb != null ? thumb : bitmap;
                srcRect.set(0, 0, thumbWidth, thumbHeight);
                if (drawBitmap != null) {
                    // notch is advanced here, before the skip below, so a skipped tile still moves
                    // the loop forward.
                    int clipLeft = notch * unitWidth + drawStartPos;
                    notch++;
                    int clipRight = notch * unitWidth + drawStartPos;

                    if (clipRight < leftPadding) {
                        continue;
                    }
                    // Crops the tile's left part so its right part stays aligned: thumbWidth 60,
                    // clipRight 40 and padding 6 give srcRect.left 26, so source 26..60 maps to
                    // 6..40.
                    if (clipLeft <= leftPadding) {
                        clipLeft = leftPadding;
                        srcRect.left = thumbWidth - clipRight + leftPadding;
                    }
                    // The tile crossing the right edge is cropped to end at the padding, and notch
                    // = -1 ends the loop after it is drawn.
                    if (clipLeft <= getWidth() && clipRight >= getWidth() - rightPadding) {
                        srcRect.right = thumbWidth - clipRight + getWidth() - rightPadding;
                        clipRight = getWidth() - rightPadding;
                        notch = -1;
                    }
                    clipRect.left = clipLeft;
                    clipRect.right = clipRight;
                    // A missing media file shows the asset placeholder; a recycled frame shows the
                    // generic placeholder.
                    if (FileUtils.isExist(context, media.getMediaPath()))
                        if (drawBitmap.isRecycled()) {
                            canvas.drawBitmap(placeholderBitmap, srcRect, clipRect, bitmapPaint);
                        } else
                            canvas.drawBitmap(drawBitmap, srcRect, clipRect, bitmapPaint);
                    else
                        canvas.drawBitmap(assetPlaceholderBitmap, srcRect, clipRect, bitmapPaint);
                } else {
                    notch++;
                }
            }

        } else {
            // Image branch: one bitmap repeated, offset by imageTrimOffset. Starting at index -1
            // leaves no gap on the left when a negative offset shifts tiles right.
            int index = -1;
            while (index >= -1) {

                srcRect.set(0, 0, thumbWidth, thumbHeight);
                float clipLeft = index * unitWidth - imageTrimOffset;
                float clipRight = (index + 1) * unitWidth - imageTrimOffset;

                if (clipRight <= leftPadding) {
                    index++;
                    continue;
                }

                if (clipLeft <= leftPadding) {
                    clipLeft = leftPadding;
                    srcRect.left = (int) (thumbWidth - clipRight + leftPadding);
                }
                // The second test catches a view narrower than one tile; setting index to -100
                // ends the loop after the increment below.
                if (clipLeft < getWidth() && clipRight >= getWidth() - rightPadding || clipRight - clipLeft >= getWidth()) {
                    // This resets the source left edge to 0, replacing any left crop set above.
                    srcRect.set(0, 0, (int) (thumbWidth - clipRight + getWidth() - rightPadding), thumbHeight);
                    clipRight = getWidth() - rightPadding;
                    index = -100;
                }
                clipRect.left = clipLeft;
                clipRect.right = clipRight;
                if (FileUtils.isExist(context, media.getMediaPath()))
                    if (bitmap.isRecycled()) {
                        canvas.drawBitmap(placeholderBitmap, srcRect, clipRect, bitmapPaint);
                    } else
                        canvas.drawBitmap(bitmap, srcRect, clipRect, bitmapPaint);
                else
                    canvas.drawBitmap(assetPlaceholderBitmap, srcRect, clipRect, bitmapPaint);
                index++;
            }
        }

        canvas.restoreToCount(state);

        return false;
    }

    /**
     * Marks the strip as the ending; drawOverlays then shows the ending label in place of the time
     * and hides the video icons.
     */
    private boolean ending = false;

    public void setEnding(boolean ending) {
        this.ending = ending;
        invalidate();
    }

    /**
     * Accumulated image tile shift in pixels, kept within one tile width.
     */
    private float imageTrimOffset = 0.0f;

    public void setImageTrimDistance(float imageTrimOffset) {
        // Adds the delta modulo thumbWidth: 50 + 20 with 60 px tiles gives 10. Java's % keeps the
        // sign, so the result can be negative.
        this.imageTrimOffset = (this.imageTrimOffset + imageTrimOffset) % thumbWidth;
    }

    /**
     * Uses the same fallback order as drawThumbs but scans ascending and returns the cached bitmap
     * itself; it never returns null.
     */
    public Bitmap getThumb() {
        if (thumbTimes.size() <= 0) return placeholderBitmap;
        Bitmap bitmap = getCachedThumb(thumbTimes.get(thumbTimes.size() - 1));
        if (bitmap == null) {
            for (int i = 0; i < thumbTimes.size(); i++) {
                Bitmap cacheBitmap = getCachedThumb(i * zoomLevel / 1000 * 1000 + 100);
                if (cacheBitmap != null) {
                    bitmap = cacheBitmap;
                    break;
                }
            }
        }
        return bitmap != null ? bitmap : placeholderBitmap;
    }

    private final Rect textBounds = new Rect();
    private final RectF bgRect = new RectF();
    /**
     * Playhead time relative to this strip's start, set by setPosition.
     */
    private int currentTime = 0;

    /**
     * Returns whether it drew anything, so drawOverlays can advance past bgRect. Only bgRect's
     * horizontal bounds are set here, so its vertical extent comes from the previous label.
     */
    private boolean drawMuteIcon(Canvas canvas, float x, float y) {
        if (pending || !muted) return false;
        muteRect.set(x, y, x + muteBitmap.getWidth(), y + muteBitmap.getHeight());

        bgRect.left = muteRect.left - PADDING_LR;
        bgRect.right = muteRect.right + PADDING_LR;

        canvas.drawRoundRect(bgRect, RADIUS, RADIUS, maskPaint);
        canvas.drawBitmap(muteBitmap, null, muteRect, null);
        return true;
    }


    /**
     * The anti-shake and morph icons are placed in a box the size of the mute icon.
     */
    private boolean drawAntiShakeIcon(Canvas canvas, float x, float y) {
        if (media == null || media.getShakeConfig() == null) return false;
        antiShakeRect.set(x, y, x + muteBitmap.getWidth(), y + muteBitmap.getHeight());

        bgRect.left = antiShakeRect.left - PADDING_LR;
        bgRect.right = antiShakeRect.right + PADDING_LR;
        canvas.drawRoundRect(bgRect, RADIUS, RADIUS, maskPaint);
        canvas.drawBitmap(antiShakeBitmap, null, antiShakeRect, null);
        return true;
    }

    private void drawMorphIcon(Canvas canvas, float x, float y) {
        if (media == null)
            return;
        // The tag is cast to VideoOb; a null tag skips the icon.
        VideoOb videoOb = (VideoOb) media.getTag();
        if (videoOb == null || !videoOb.isImportMorph())
            return;

        morphRect.set(x, y, x + muteBitmap.getWidth(), y + muteBitmap.getHeight());

        bgRect.left = morphRect.left - PADDING_LR;
        bgRect.right = morphRect.right + PADDING_LR;

        canvas.drawRoundRect(bgRect, RADIUS, RADIUS, maskPaint);
        canvas.drawBitmap(morphBitmap, null, morphRect, null);
    }

    private final RectF speedRect = new RectF();


    /**
     * Draws the speed icon, then either the curve name (for a nonzero curve id) or the speed
     * formatted like "2.0x", on a shared rounded background. It returns the x where the next label
     * starts.
     */
    private float drawSpeedLabel(Canvas canvas, float startX, MediaObject mediaObject) {
        Object videoOb = mediaObject.getTag();
        CurveInfo curveInfo = null;
        if (videoOb instanceof VideoOb) {
            curveInfo = ((VideoOb) videoOb).getCurveInfo();
        }


        String time = null;


        speedRect.set(startX, TOP_DISTANCE, startX + speedIcon.getWidth(), TOP_DISTANCE + speedIcon.getHeight());

        // The text starts after the icon plus leftPadding, so on the first strip it touches the
        // icon.
        startX = startX + (speedIcon.getWidth() + leftPadding);

        if (curveInfo != null && curveInfo.getId() != 0) {
            time = curveInfo.getName();
        } else {
            time = speedFormat.format(mediaObject.getSpeed()) + "x";
        }

        Paint.FontMetrics fontMetrics = timePaint.getFontMetrics();
        timePaint.getTextBounds(time, 0, time.length(), textBounds);
        // Distance from the text's vertical centre to its baseline, used to centre the text on the
        // icon's centre line.
        float baseLineOffset = (fontMetrics.bottom - fontMetrics.top) / 2.0f - fontMetrics.bottom;
        float baseLineY = speedRect.centerY() + baseLineOffset;
        float centerX = startX + textBounds.width() / 2.0f;

        float width = PADDING_LR + textBounds.width() / 2.0f;
        float height = PADDING_TB + textBounds.height() / 2.0f;

        float centerY = baseLineY - baseLineOffset;
        // The background runs from just left of the icon to just right of the text, and sits
        // vertically around the text.
        bgRect.set(speedRect.left - PADDING_LR, centerY - height, width + centerX, centerY + height);

        canvas.drawRoundRect(bgRect, RADIUS, RADIUS, maskPaint);
        canvas.drawText(time, centerX, baseLineY, timePaint);
        canvas.drawBitmap(speedIcon, null, speedRect, null);
        // The next overlay starts one TEXT_LR_DISTANCE after this background.
        return bgRect.right + TEXT_LR_DISTANCE;
    }

    private final DecimalFormat speedFormat = new DecimalFormat("0.0");

    /**
     * Text is measured with timePaint even when another paint draws it; both paints use an 8 dp
     * text size.
     */
    private void drawLabel(Canvas canvas, float startX, float startY, String text, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        timePaint.getTextBounds(text, 0, text.length(), textBounds);
        float baseLineOffset = (fontMetrics.bottom - fontMetrics.top) / 2.0f - fontMetrics.bottom;
        // Centres the text on the same line as a mute-icon-sized box placed at startY. Since the
        // paints are centre-aligned, centerX is half the text width right of startX.
        float baseLineY = startY + muteBitmap.getHeight() / 2.0f + baseLineOffset;
        float centerX = startX + textBounds.width() / 2.0f;


        float width = PADDING_LR + textBounds.width() / 2.0f;
        float height = PADDING_TB + textBounds.height() / 2.0f;

        float centerY = baseLineY - baseLineOffset;
        bgRect.set(centerX - width, centerY - height, width + centerX, centerY + height);
        canvas.drawRoundRect(bgRect, RADIUS, RADIUS, maskPaint);

        canvas.drawText(text, centerX, baseLineY, paint);
    }

    /**
     * One entry per drawn keyframe, refreshed each frame and exposed through getKeyframeList.
     */
    private final ArrayList<KeyframeInfo> keyframeList = new ArrayList<>();
    private NailLineItemListener btnKeyframeListener;

    /**
     * Places a keyframe marker at the pixel for atTime. Markers fully off the view are skipped
     * without touching keyframeList, and an index past the list's end appends a new entry.
     */
    private void drawKeyframe(Canvas canvas, int atTime, int index) {
        float centerX = timeToPixel(atTime);
        keyframeRect.left = centerX - keyframeHalfWidth;
        keyframeRect.right = centerX + keyframeHalfWidth;
        if (keyframeRect.right <= 0 || keyframeRect.left >= getWidth()) {
            return;
        }
        if (index >= keyframeList.size()) {
            keyframeList.add(new KeyframeInfo(atTime, keyframeRect));
        } else
            keyframeList.get(index).upData(atTime, keyframeRect);

        // A marker within KEYFRAME_RANGE ms of the playhead is drawn as selected and tells the
        // listener to hide its add button, overriding the true sent earlier in onDraw.
        if (currentTime >= 0 && Math.abs(currentTime - atTime) < KEYFRAME_RANGE) {
            selectedKeyframeRect.set(keyframeRect);
            canvas.drawBitmap(keyframeSelectedBitmap, null, keyframeRect, null);
            if (btnKeyframeListener != null) {
                btnKeyframeListener.drawAdd(false);
            }
        } else {
            canvas.drawBitmap(keyframeBitmap, null, keyframeRect, null);
        }
    }

    private final RectF keyframeRect = new RectF();
    private final RectF selectedKeyframeRect = new RectF();
    /**
     * Static and set to 50 by init.
     */
    public static int KEYFRAME_RANGE;

    /**
     * Lays overlays out left to right, each one starting after the previous background.
     */
    private void drawOverlays(Canvas canvas) {
        MediaObject header = scene.getAllMedia().get(0);

        float textStartX = TEXT_LR_DISTANCE;

        // Keeps labels inside the visible part of a long strip: 20000 ms at 60 px per second is
        // 1200 px; minus half of a 1080 px screen gives 660, so labels start at 680.
        if (selected && currentTime > 0) {
            textStartX = timeToPixel(currentTime) - viewWidth / 2.0f;

            if (textStartX < 0)
                textStartX = TEXT_LR_DISTANCE;
            else
                textStartX = textStartX + TEXT_LR_DISTANCE;
        }

        // The ending label wins over the time label unless the strip is focused.
        if (ending && !focused) {
            drawLabel(canvas, textStartX, TOP_DISTANCE, context.getString(R.string.edit_menu_ending), endingTextPaint);
        } else if (selected && !hideTime) {
            String time = getTime((int) (scene.getDuration() * 1000));
            // The time goes on a second row, one text line plus UP_AND_DOWN lower, unless
            // deselected lifts it to the top row.
            drawLabel(canvas, textStartX, (deselected ? TOP_DISTANCE : (TOP_DISTANCE + textHeight + UP_AND_DOWN)), time, timePaint);
        }

        // Speed, mute, anti-shake and morph overlays apply only to video media and are hidden on
        // the ending strip.
        if (header.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            if (!ending) {
                if (!deselected) {
                    textStartX = drawSpeedLabel(canvas, textStartX, header);
                } else if (!hideTime) {
                    textStartX = bgRect.right + TEXT_LR_DISTANCE;
                }


                if (drawMuteIcon(canvas, textStartX, TOP_DISTANCE)) {
                    textStartX = bgRect.right + TEXT_LR_DISTANCE;
                }

                if (drawAntiShakeIcon(canvas, textStartX, TOP_DISTANCE)) {
                    textStartX = bgRect.right + TEXT_LR_DISTANCE;
                }

                drawMorphIcon(canvas, textStartX, TOP_DISTANCE);
            }
        }
    }

    /**
     * Line height of timePaint, used to push the time label down one row.
     */
    private float textHeight = 0;

    /**
     * Reads sizes from UiSizeConfig, scales both placeholders to one tile width, and decodes the
     * icon bitmaps. The view is unusable for drawing until this has run.
     */
    private void init(Context context) {
        this.context = context;
        zoomLevel = TimeUtils.s2ms(UiSizeConfig.scale);

        unitWidth = UiSizeConfig.trackIconWidth;
        viewHeight = UiSizeConfig.trackIconHeight;


        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // On a pad the strip width uses the longer screen side minus the toolbar, so it holds in
        // both orientations, and the height is 40 dp.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {

            if (metrics.widthPixels < metrics.heightPixels) {//改变横竖屏
                viewWidth = metrics.heightPixels - UiSizeConfig.toolbarHeight;
            } else {
                viewWidth = metrics.widthPixels - UiSizeConfig.toolbarHeight;
            }
            viewHeight = CoreUtils.dip2px(context, 40);
        } else {
            viewWidth = metrics.widthPixels;
        }


        thumbWidth = unitWidth;
        thumbHeight = viewHeight;

        clipRect.set(0.0f, 0.0f, 0.0f, thumbHeight);

        // Tiles per half screen plus two: 1080 / 60 / 2 + 2 = 11.
        NAIL_NUM = viewWidth / thumbWidth / 2 + 2;

        Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);

        // Scales uniformly so the width equals one tile; the height follows the image's aspect
        // ratio. The decoded original is then recycled.
        float placeholderScale = unitWidth * 1.0f / placeholder.getWidth();
        Matrix placeholderMatrix = new Matrix();
        placeholderMatrix.postScale(placeholderScale, placeholderScale);
        placeholderBitmap = Bitmap.createBitmap(placeholder, 0, 0, placeholder.getWidth(), placeholder.getHeight(), placeholderMatrix, false);
        if (!placeholder.isRecycled())
            placeholder.recycle();

        AssetManager assetManager = this.context.getAssets();

        InputStream placeholderStream;
        try {
            // The missing-file placeholder image is chosen by the UI language.
            String assetName = ChangeLanguageHelper.isZh(context) ? "placeholder.png" : "placeholder_en.png";
            placeholderStream = assetManager.open(assetName);
            Bitmap assetBitmap = BitmapFactory.decodeStream(placeholderStream);
            float assetScale = unitWidth * 1.0f / assetBitmap.getWidth();
            Matrix assetMatrix = new Matrix();
            assetMatrix.postScale(assetScale, assetScale);

            assetPlaceholderBitmap = Bitmap.createBitmap(assetBitmap, 0, 0, assetBitmap.getWidth(), assetBitmap.getHeight(), assetMatrix, false);
            if (!assetBitmap.isRecycled())
                assetBitmap.recycle();
            placeholderStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapPaint.setColor(getResources().getColor(R.color.black));

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setStyle(Paint.Style.FILL);
        timePaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setColor(Color.WHITE);

        Paint.FontMetrics fontMetrics = timePaint.getFontMetrics();
        textHeight = fontMetrics.bottom - fontMetrics.top;

        endingTextPaint = new Paint();
        endingTextPaint.setAntiAlias(true);
        endingTextPaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        endingTextPaint.setTextAlign(Paint.Align.CENTER);
        endingTextPaint.setColor(Color.WHITE);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(ContextCompat.getColor(this.context, R.color.black));

        muteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mute_n);

        muteRect = new RectF();
        speedIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nail_line_speed);

        antiShakeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_anti_shake);
        morphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_morph_nail);
        keyframeSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyframe_p);
        keyframeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyframe_n);

        // Half sizes centre each keyframe marker on its time and on the strip's middle.
        keyframeHalfWidth = keyframeSelectedBitmap.getWidth() / 2;
        keyframeHalfHeight = keyframeSelectedBitmap.getHeight() / 2;
        KEYFRAME_RANGE = 50;
    }

    /**
     * Runs on a TaskExecutor thread. It rebuilds the cache time from destTime, renders into a
     * fresh tile-sized bitmap and, on success, caches it and asks the main thread to redraw.
     */
    private void downloadThumb(int startTime, int cacheTime, int loadedTime, int destTime, String mediaPath) {


        // The cache key subtracts the loadOffset that was in effect when the thumb was requested,
        // and uses the media path captured at that time.
        int thumbTime = destTime - startTime + loadedTime;
        Bitmap bitmap = BitmapCache.getInstance().get(MD5.getMD5(mediaPath + thumbTime));
        if (bitmap == null || bitmap.isRecycled()) {
            Bitmap downloadBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
            // getThumbnail fills the supplied bitmap, and its boolean decides whether the bitmap
            // is cached; exMode is read at run time, not at request time.
            boolean downloaded = PictureDownloader.getInstance().getThumbnail(context, destTime, downloadBitmap, exMode);
            if (downloaded) {
                BitmapCache.getInstance().put(MD5.getMD5(mediaPath + thumbTime), downloadBitmap);
                // The field is read once into a local, because recycler may clear it on the main
                // thread while this runs.
                Handler handler = this.handler;
                if (handler != null) {
                    handler.sendEmptyMessage(6);
                }
            } else {
                // A failed render caches nothing, so a later requestThumb for the same time queues
                // it again.
                Log.e("ThumbNailLineItem", "downloadImage:failed, " + this + " >" + destTime + " st:" + startTime + " " + loadOffset + " />" + cacheTime + " min:" + loadedTime + " mMediaObject:" + media.getMediaPath() + " time:" + thumbTimes);
            }
        }


    }

    /**
     * Clears pending only in mode 0; the argument does not affect the result.
     */
    private void resetPending(boolean deleteStatus) {
        if (mode == 0)
            pending = false;
    }

    private void resetDeselected() {
        if (mode == 0)
            deselected = false;
    }

    /**
     * The parent measurement is replaced by itemSize, so the strip is exactly as wide as its scene
     * duration at the current zoom.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(itemSize[0], itemSize[1]);
    }


    /**
     * Swaps in a scene and resizes it, rounding up: 3400 ms at zoom 1000 with 60 px tiles gives
     * ceil(204.0) = 204. Unlike setScene, it keeps thumbTimes, muted and mode.
     */
    public void changeScene(Scene scene1) {
        if (scene1 == null) return;

        scene = scene1;
        media = scene.getAllMedia().get(0);
        itemSize[0] = 0;
        itemSize[1] = viewHeight;

        int duration = TimeUtils.s2ms(scene1.getDuration());
        itemSize[0] = (int) Math.ceil(duration / (zoomLevel + 0.0f) * unitWidth);
        setLayoutParams(new FrameLayout.LayoutParams(itemSize[0], itemSize[1]));

        invalidate();
    }

    /**
     * Re-reads the zoom and resizes; with no scene yet, changeScene returns without change.
     */
    public void changeZoom() {
        zoomLevel = TimeUtils.s2ms(UiSizeConfig.scale);
        changeScene(scene);
    }


    public Scene getScene() {
        return scene;
    }

    /**
     * Stores the playhead relative to the strip (time 5000 with start 3000 gives 2000) and redraws
     * only when the visible window is not empty. It returns the media duration in ms.
     */
    public int setPosition(int time, int startTime) {
        currentTime = time - startTime;

        int durationMs = TimeUtils.s2ms(media.getDuration());
        int scope = viewWidth / thumbWidth * zoomLevel;
        int startPos = 0;

        int newStart = Math.max(currentTime - scope, startPos);
        int ferry = Math.min(currentTime + scope, durationMs);
        if (ferry > newStart) invalidate();


        return durationMs;
    }

    /**
     * The size is reset before the null check, but with a null scene no layout params are applied
     * and the other state is kept.
     */
    public void setScene(Scene scene1, int mode1) {
        mode = mode1;

        itemSize[0] = 0;
        itemSize[1] = viewHeight;

        if (scene1 == null) return;

        scene = scene1;
        media = scene.getAllMedia().get(0);
        // A mix factor of 0 counts as muted.
        muted = media.getMixFactor() == 0;
        thumbTimes.clear();
        if (TimeUtils.isImage(media)) {
            thumbTimes.add(100);
        } else {
            int duration;
            if (media.isMotionImage()) {
                duration = TimeUtils.s2ms(scene.getAllMedia().get(0).getMotionIntrinsicDuration());
            } else
                duration = TimeUtils.s2ms(scene.getAllMedia().get(0).getIntrinsicDuration());
            // A 3400 ms source gives 100, 1100 and 2100, then 3400 - 400 * 0.5 = 3200 for the
            // partial last second.
            for (int i = 0; i < duration / 1000; i++) {
                thumbTimes.add(i * 1000 + 100);
            }
            int mill = duration % 1000;
            if (mill > 0) {
                //判断最后一帧时间点
                int ms = (int) (mill * 0.5);
                thumbTimes.add(duration - ms);
            }
        }


        int durationMs = TimeUtils.s2ms(scene1.getDuration());
        // The width is truncated here, where changeScene rounds up: 3410 ms at zoom 1000 with 60
        // px tiles gives 204.6, so 204.
        itemSize[0] = (int) (durationMs / (zoomLevel + 0.0f) * unitWidth);
        setLayoutParams(new FrameLayout.LayoutParams(itemSize[0], itemSize[1]));
    }


    /**
     * Setting the selection also clears deselected in mode 0 and redraws.
     */
    public void setSelect(boolean isChecked, boolean focused) {
        selected = isChecked;
        this.focused = focused;
        resetDeselected();
        invalidate();
    }


    public ArrayList<KeyframeInfo> getKeyframeList() {
        return keyframeList;
    }

    /**
     * Drops pending redraw messages and clears the handler, so later downloads no longer
     * invalidate this view.
     */
    public void recycler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public String getTime(int duration) {
        return TimeFormatter.formatTime(duration, true, true);
    }

    private Bitmap getCachedThumb(Integer time) {
        return BitmapCache.getInstance().get(cacheKey(time));
    }

    /**
     * Built from the current media's path, so media must be set by setScene or changeScene before
     * any lookup.
     */
    private String cacheKey(int time) {
        return MD5.getMD5(media.getMediaPath() + time);
    }

    /**
     * Order: black background, tiles, keyframes (only when selected), then overlays. If drawThumbs
     * reports nothing drawable, only the background remains.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        bgRect.set(leftPadding, 0, getWidth() - rightPadding, getHeight());

        canvas.drawRoundRect(bgRect, 0, 0, maskPaint);

        // Re-reading the zoom on every frame keeps tile math in step with UiSizeConfig even when
        // changeZoom has not been called.
        zoomLevel = TimeUtils.s2ms(UiSizeConfig.scale);

        if (drawThumbs(canvas)) return;
        boolean hasNotMorphAnim = true;
        // The add button is shown first; drawKeyframe hides it when a marker sits at the playhead.
        if (btnKeyframeListener != null && selected)
            btnKeyframeListener.drawAdd(true);
        if (!hideKeyframe && selected && media != null) {
            VideoOb videoOb = (VideoOb) media.getTag();
            // Keyframes are drawn only for a VideoOb tag with no imported morph and no animation
            // info.
            if (videoOb != null && !videoOb.isImportMorph() && videoOb.getAnimInfo() == null) {
                keyframeRect.set(0, getHeight() / 2.0f - keyframeHalfHeight, 0, getHeight() / 2.0f + keyframeHalfHeight);
                List<AnimationGroup> groupList = media.getAnimGroupList();

                if (groupList != null && groupList.size() > 0) {
                    AnimationGroup group = groupList.get(0);
                    List<AnimationObject> objectList = group.getAnimationObjectList();
                    if (objectList != null) {
                        for (KeyframeInfo keyframeInfo : keyframeList) {
                            keyframeInfo.reset();
                        }
                        // Only the first animation group is read, and its first and last objects
                        // get no marker.
                        for (int index = 1; index < objectList.size() - 1; index++) {
                            AnimationObject animationObject = objectList.get(index);
                            int atTime = TimeUtils.s2ms(animationObject.getAtTime());
                            drawKeyframe(canvas, atTime, index);
                        }
                        hasNotMorphAnim = false;
                    }
                }
            }
        }
        // Without drawn animation objects the list is emptied, so getKeyframeList reports nothing.
        if (hasNotMorphAnim) {
            keyframeList.clear();
        }

        drawOverlays(canvas);
    }

    /**
     * Lets the owner show or hide its add-keyframe button as onDraw runs.
     */
    public interface NailLineItemListener {
        void drawAdd(boolean visible);
    }

    public void setBtnKeyframe(NailLineItemListener btnKeyframeListener) {
        this.btnKeyframeListener = btnKeyframeListener;
    }

    /**
     * Queues thumbnail renders around a playhead offset of durationMs into the strip. An image
     * needs one frame, and a negative durationMs loads only the trim-end frame.
     */
    public void startLoadPicture(int durationMs, int startTime, int highPriority) {
        loadOffset = startTime;
        if (thumbTimes.size() <= 0) return;
        if (TimeUtils.isImage(media)) {
            requestThumb(thumbTimes.get(0), highPriority);
            return;
        }


        MediaObject object = scene.getAllMedia().get(0);

        // Turns trim times into thumbTimes indices: a trim start of 2500 ms gives (2500 - 100) /
        // 1000 = 2.
        int trimStartMill = (TimeUtils.s2ms(object.getTrimStart()) - 100) / 1000;
        int trimEndMill = (TimeUtils.s2ms(object.getTrimEnd()) - 100) / 1000;

        // A trim end of index 0 falls back to the full duration.
        if (trimEndMill == 0) trimEndMill = (TimeUtils.s2ms(object.getDuration()) - 100) / 1000;
        if (durationMs < 0 && trimEndMill >= 0) {

            if (trimEndMill < thumbTimes.size()) {
                requestThumb(thumbTimes.get(trimEndMill), highPriority);
            } else {
                requestThumb(thumbTimes.get(thumbTimes.size() - 1), highPriority);
            }
            return;
        }

        // At speeds above 1, every step-th second is loaded, since tiles then skip source seconds;
        // slower speeds load every second.
        int step = (int) Math.max(1, media.getSpeed());

        // Source second under the playhead, e.g. trim index 2, durationMs 5000 and speed 2 give 2
        // + 10 = 12.
        int pos = trimStartMill + (int) (durationMs * media.getSpeed() / 1000);

        // Loads from NAIL_NUM steps behind to twice that ahead, kept within two entries of the
        // trim range: pos 12 with NAIL_NUM 11 and step 2 gives indices 0 up to min(trimEnd + 2,
        // 56).
        int minNail = Math.max(trimStartMill - 2, pos - NAIL_NUM * step);
        int start = Math.max(minNail, 0);
        int end = Math.max(Math.min(trimEndMill + 2, pos + NAIL_NUM * step * 2), 0);
        for (int i = start; i < thumbTimes.size() && i < end; i += step) {
            int time = thumbTimes.get(i);
            requestThumb(time, highPriority);
        }

    }

    /**
     * Strip index and count decide edge padding: a single strip (index 0, size 1) gets no padding
     * on either side.
     */
    public void setNum(int index, int size) {
        if (index == 0) {
            leftPadding = 0;
        } else {
            leftPadding = defaultPadding;
        }
        if (index == size - 1) {
            rightPadding = 0;
        } else {
            rightPadding = defaultPadding;
        }
    }


    /**
     * A true argument forces the mute icon on; false falls back to the media's mix factor. The
     * view redraws only when the state changes.
     */
    public void setMute(boolean muted) {
        resetPending(muted);

        boolean mute;
        if (!muted)
            mute = media.getMixFactor() == 0;
        else
            mute = true;

        if (mute != this.muted) {
            this.muted = mute;
            invalidate();
        }
    }

    /**
     * Read by downloadThumb when a render runs, so it affects only renders that have not started
     * yet.
     */
    public void setExMode(boolean exMode) {
        this.exMode = exMode;
    }

    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    public void setHideKeyframe(boolean hideKeyframe) {
        this.hideKeyframe = hideKeyframe;
    }

    public ThumbNailLineItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 6:
                        invalidate();
                        break;
                    default:
                        break;
                }
            }
        };
        init(context);
    }

}
