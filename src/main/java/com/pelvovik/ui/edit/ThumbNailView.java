/*
 * Draws one clip cell of an edit track. The cell gets a background fill, a left-to-right row of
 * thumbnails, and a rounded badge in the top-left corner that shows the clip's duration in seconds
 * with one decimal. setMediaObject builds the list of sample times. drawThumbnails looks up each
 * time's bitmap in the shared BitmapCache under an MD5 key of the path plus the time. For image
 * media, it falls back to decoding the file itself. The thumbnail size comes from UiSizeConfig at
 * construction, and a single Paint serves every step, with its colour set before each use.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.cache.BitmapCache;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ThumbNailView extends View {

    public static final int TEXT_LR_DISTANCE = 20;
    public static final int TOP_DISTANCE = 30;
    public static final int PADDING_LR = 6;
    public static final int PADDING_TB = 10;
    public static final int RADIUS = 5;
    public static final int SHRINK_WIDTH = 1; // 缩进宽度

    private final DecimalFormat durationFormat = new DecimalFormat("0.0");
    private Paint paint;
    private int thumbWidth, thumbHeight; // 缩略图宽高
    private MediaObject mediaObject;

    private final RectF bgRect = new RectF();
    private final RectF thumbNailRect = new RectF();
    private final Rect rect = new Rect();
    private final Rect textRect = new Rect();

    private final ArrayList<Integer> times = new ArrayList<>();
    private int bgColor;
    private int textColor;

    public ThumbNailView(Context context) {
        this(context, null);
    }

    public ThumbNailView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbNailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public void fresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(bgColor);
        // bgRect is reused twice: first for the cell background, inset 1px on each side with zero
        // corner radius, and then for the duration badge.
        bgRect.set(1, 0, getWidth() - 1, getHeight());
        // 绘制背景
        canvas.drawRoundRect(bgRect, 0, 0, paint);

        drawThumbnails(canvas);
        if (null == mediaObject) return;

        // 测量文字宽高
        String text = durationFormat.format(mediaObject.getDuration()) + "s";

        Paint.FontMetrics fm = paint.getFontMetrics();
        paint.getTextBounds(text, 0, text.length(), textRect);
        // (bottom - top) / 2 - bottom is the distance from the text's vertical centre to its
        // baseline, so adding TOP_DISTANCE centres the text on y = TOP_DISTANCE.
        float baseY = (fm.bottom - fm.top) / 2 - fm.bottom + TOP_DISTANCE;

        // Because the paint is centre-aligned, x is the text centre. A 40px-wide label gives x =
        // 20 + 20 = 40, and the badge spans 40 - 26 = 14 to 40 + 26 = 66.
        float x = TEXT_LR_DISTANCE + textRect.width() / 2.0f;
        float paddingLRWidth = PADDING_LR + textRect.width() / 2.0f;
        float paddingTBHeight = PADDING_TB + textRect.height() / 2.0f;
        // baseY - (baseY - TOP_DISTANCE) reduces to TOP_DISTANCE, so the badge is centred
        // vertically on the same line as the text. It extends half the text height plus PADDING_TB
        // above and below that line.
        bgRect.set(x - paddingLRWidth, baseY - (baseY - TOP_DISTANCE) - paddingTBHeight, x + paddingLRWidth, baseY - (baseY - TOP_DISTANCE) + paddingTBHeight);
        canvas.drawRoundRect(bgRect, RADIUS, RADIUS, paint);

        // 绘制文字
        paint.setColor(textColor);
        canvas.drawText(text, x, baseY, paint);
    }

    // 绘制缩略图
    private void drawThumbnails(Canvas canvas) {
        if (null == mediaObject) return;

        boolean isImage = mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
        // For images, the file is decoded again on every draw and recycled once tiling ends.
        final Bitmap preview = isImage ? BitmapFactory.decodeFile(mediaObject.getMediaPath()) : null;

        // 开启离屏图层
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);

        // 设置绘制区域并绘制
        thumbNailRect.set(0, 0, thumbWidth, thumbHeight);

        // Tiles are drawn until one crosses the right edge; that tile is still drawn, and at least
        // one tile is always drawn. After the first pass the index is clamped to the last time, so
        // extra tiles repeat the last frame. For example, with 3 times and 5 tiles the indices are
        // 0, 1, 2, 2, 2.
        for (int i = 0; ; i = Math.min(i, times.size() - 1)) {
            int time = times.get(i);
            Bitmap thumb = getThumbBitmap(time);
            // A cache miss or a recycled bitmap leaves the tile empty, unless the media is an
            // image with a usable preview.
            if (null != thumb && !thumb.isRecycled()) {
                canvas.drawBitmap(thumb, null, thumbNailRect, paint);
            } else if (isImage && null != preview && !preview.isRecycled()) {
                canvas.drawBitmap(preview, null, thumbNailRect, paint);
            }

            if (thumbNailRect.right > getWidth()) {
                break;
            }
            thumbNailRect.right += thumbWidth;
            thumbNailRect.left += thumbWidth;
            i++;
        }

        canvas.restoreToCount(layer);

        if (null != preview && !preview.isRecycled()) {
            preview.recycle();
        }

    }

    private Bitmap getThumbBitmap(Integer time) {
        String key = getCacheKey(time);
        return BitmapCache.getInstance().get(key);

    }

    private String getCacheKey(int time) {
        // The key is the path with the time appended as decimal text, then hashed. A lookup finds
        // a bitmap only if it was cached under this same string.
        return MD5.getMD5(mediaObject.getMediaPath() + time);
    }

    // 初始化相关参数
    private void initPaint(Context context) {
        thumbWidth = UiSizeConfig.trackIconWidth;
        thumbHeight = UiSizeConfig.trackIconHeight;

        paint = new Paint();
        paint.setAntiAlias(true); // 抗锯齿
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(CoreUtils.dip2px(context, 8));
        paint.setTextAlign(Paint.Align.CENTER);

        bgColor = ContextCompat.getColor(context, R.color.bg_audio);
        textColor = Color.WHITE;
    }

    /**
     * 设置数据源
     *
     * @param large       是否大模式
     * @param mediaObject 媒体对象
     */
    public void setMediaObject(boolean large, MediaObject mediaObject) {
        this.mediaObject = mediaObject;
        // A null object is stored and the method returns without clearing times or invalidating;
        // drawing then skips the thumbnails and the badge.
        if (null == mediaObject) return;

        times.clear();
        if (large) {
            float scale = UiSizeConfig.trackIconSmallWidth * 1f / UiSizeConfig.trackIconWidth;
            // In large mode, the sampling step is TimeUtils.convert(1) scaled by the ratio of the
            // small icon width to the full icon width. Each sample sits at the middle of its step.
            int factor = (int) (TimeUtils.convert(1) * scale);

            int half = factor / 2;
            if (TimeUtils.isStill(this.mediaObject)) { // 静态
                times.add(half);
            } else { // 计算出缩略图时间点
                int total = TimeUtils.convert(this.mediaObject.getIntrinsicDuration());
                int count = total / factor;
                for (int i = 0; i < count; ++i) {
                    // Example: with a factor of 800 and a total of 2000, count is 2 and the
                    // samples are 400 and 1200. The remainder of 400 then adds 2000 - 200 = 1800,
                    // which is the middle of the leftover tail.
                    times.add(factor * i + half);
                }

                int remainder = total % factor;
                if (remainder > 0) {
                    times.add(total - (int) (remainder * .5));
                }
            }

        } else {

            if (TimeUtils.isStill(this.mediaObject)) {
                times.add(100);
            } else {
                int total = TimeUtils.convert(this.mediaObject.getIntrinsicDuration());
                // In normal mode, the step is a fixed 1000, with each sample 100 into its step. A
                // total of 3500 gives 100, 1100 and 2100, and the remainder of 500 adds 3500 - 250
                // = 3250.
                int count = total / 1000;
                for (int i = 0; i < count; ++i) {
                    times.add(1000 * i + 100);
                }
                int remainder = total % 1000;
                if (remainder > 0) {
                    times.add(total - (int) (remainder * .5));
                }
            }
        }

        invalidate();
    }

}
