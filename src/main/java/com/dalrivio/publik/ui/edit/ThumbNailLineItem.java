/*
 * Draws one scene's thumbnail strip on the editing timeline and keeps its thumbnails loading as
 * the strip scrolls. setScene (or bindScene) takes the scene's first media object, builds the list
 * of media times to sample and sizes the view. preloadRange then passes the times near the visible
 * position to requestThumb. requestThumb stores a loading entry in the cache from
 * ThumbnailCache.getInstance() and hands a ThumbRequest to the renderer, whose task renderThumb
 * renders into a new bitmap and caches it. Finished or already-cached thumbnails post message 100
 * to a main-thread Handler, which invalidates, and onDraw reads the cache again to tile the strip
 * and draw the speed, duration and mute badges.
 */
package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.content.res.Resources;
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

import androidx.core.content.ContextCompat;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.PlaybackTimeSource;
import com.dalrivio.publik.model.ThumbCacheEntry;
import com.dalrivio.publik.ui.edit.thumb.ThumbRequest;
import com.dalrivio.publik.ui.edit.thumb.ThumbRenderer;
import com.dalrivio.publik.utils.DimensionConfig;
import com.dalrivio.publik.utils.EditConstants;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.cache.ThumbnailCache;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ThumbNailLineItem extends View {

	/**
	 * Width and height passed to setMeasuredDimension; the width comes from the scene duration
	 * measured in tiles, and the height is thumbHeight.
	 */
	private int[] size = new int[2];
	/**
	 * 场景
	 */
	private Scene scene;
	/**
	 * Media times in milliseconds at which thumbnails are sampled; each value also forms part of
	 * the cache key, so drawing must look up exactly the values setScene put here.
	 */
	private ArrayList<Integer> times = new ArrayList<>();
	private final ThumbRenderer renderer;

	private Paint paint, pTxt, pTxtSmall, pBgd;
	/**
	 * frameWidth is the milliseconds of media covered by one tile of thumbWidth pixels, taken from
	 * EditConstants.scale seconds.
	 */
	private int thumbWidth, thumbHeight, frameWidth, screenWidth;
	//缩略图使用占位图
	private Bitmap bitmap;
	private RectF thumbRect = new RectF();
	@SuppressWarnings("FieldCanBeLocal")
	private boolean selected = false, endingSelected = false;
	/**
	 * 时间
	 */
	private DecimalFormat df = new DecimalFormat("0.0");
	private Rect bounds = new Rect();
	private int sceneStart, timeOffset;
	private RectF rect = new RectF();
	/**
	 * 结束页
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private boolean ending = false;
	/**
	 * 图片位移
	 */
	private float imageTrim = 0;
	/**
	 * Copy of a cached thumbnail found by drawImage, used for tiles whose own thumbnail is not
	 * cached yet; setScene clears it.
	 */
	private Bitmap fixedInfo;
	/**
	 * Counts redraws made while no thumbnail at all was available; drawImage stops scheduling
	 * retries once it reaches MAX_COUNT.
	 */
	private int nCount = 0;
	@SuppressWarnings("FieldCanBeLocal")
	private final int MAX_COUNT = 10;
	private boolean mute = false;
	private Bitmap bmpMute;
	private RectF rcMute;
	/**
	 * Static, so every instance shares and overwrites it; preloadRange uses it as the number of
	 * samples to request on each side of the position.
	 */
	public static int visibleCount = 6;
	private MediaObject media;
	private Context context;
	private boolean exMode = false;
	private final PlaybackTimeSource timeSource;
	private final int thumbCount;
	private String TAG = "ThumbNailLineItem";

	public ThumbNailLineItem(Context context, AttributeSet attrs, ThumbRenderer renderer, PlaybackTimeSource timeSource) {
		super(context, attrs);
		this.renderer = renderer;
		this.timeSource = timeSource;
		screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		this.context = context;
		frameWidth = TimeUtils.secondsToMs(EditConstants.scale);
		thumbWidth = EditConstants.thumbWidth;
		thumbHeight = EditConstants.thumbHeight;
		thumbRect.set(0, 0, 0, thumbHeight);
		// Half the screen in tiles plus two: a 1080 px screen with 100 px tiles gives 1080 / 100 /
		// 2 + 2 = 7.
		visibleCount = screenWidth / thumbWidth / 2 + 2;
		// For the same example this is 10 tiles; drawImage starts its draw window three times this
		// many tiles before the position and spans seven times this many.
		thumbCount = (int) Math.ceil(screenWidth / thumbWidth);
		// The placeholder is scaled to thumbWidth wide, keeping its aspect ratio, and the decoded
		// original is then recycled.
		Bitmap placeholderOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_placeholder);
		//要和 thumbRect 达到同样的宽高比
		float ratio = thumbWidth * 1.0f / placeholderOriginal.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		bitmap = Bitmap.createBitmap(placeholderOriginal, 0, 0, placeholderOriginal.getWidth(), placeholderOriginal.getHeight(), matrix, false);
		if (!placeholderOriginal.isRecycled()) {
			placeholderOriginal.recycle();
		}

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		pTxt = new Paint();
		pTxt.setAntiAlias(true);
		pTxt.setStyle(Paint.Style.FILL);
		pTxt.setTextSize(CoreUtils.dip2px(this.context, 10));
		pTxt.setTextAlign(Paint.Align.CENTER);
		pTxt.setColor(Color.WHITE);
		pTxtSmall = new Paint();
		pTxtSmall.setAntiAlias(true);
		pTxtSmall.setTextSize(CoreUtils.dip2px(this.context, 8));
		pTxtSmall.setTextAlign(Paint.Align.CENTER);
		pTxtSmall.setColor(Color.WHITE);
		pBgd = new Paint();
		pBgd.setAntiAlias(true);
		pBgd.setStyle(Paint.Style.FILL);
		pBgd.setColor(ContextCompat.getColor(this.context, R.color.vepub_bg_audio));
		bmpMute = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ic_mute_n);
		rcMute = new RectF();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size comes from setScene or bindScene rather than the measure spec, so the view
		// measures 0 wide until a scene is set.
		setMeasuredDimension(size[0], size[1]);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The background is inset 6 px on each side; drawImage clips its tiles to the same 6 px
		// margins.
		rect.set(6, 0, getWidth() - 6, getHeight());
		canvas.drawRoundRect(rect, 0, 0, pBgd);
		// Re-read on every draw, so a zoom change alters the time span of each tile; the view's
		// width changes only when reloadScale rebinds the scene.
		frameWidth = TimeUtils.secondsToMs(EditConstants.scale);

		// A true result means there was no media or no sample times, and in that case no badges
		// are drawn either.
		if (drawImage(canvas)) {
			return;
		}
		// start is the x where the next badge begins; each drawLabel returns the x after its
		// badge, so the badges line up from left to right.
		float start = 20;
		//结束页时 显示 片尾
		if (ending && !endingSelected) {
			start = drawLabel(canvas, start, context.getString(R.string.edit_menu_ending), pTxtSmall);
		} else if (selected) {
			start = drawLabel(canvas, start, df.format(scene.getDuration()) + "s", pTxt);
		}
		//视频显示倍数
		if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && !ending) {
			if (media.getSpeed() != 1) {
				start = drawLabel(canvas, start, df.format(media.getSpeed()) + "x", pTxt);
			}
			if (mute) {
				// The mute icon follows the last badge, or sits at x = 20 when no badge was drawn.
				rcMute.set(start, 10, start + bmpMute.getWidth(), 10 + bmpMute.getHeight());
				canvas.drawBitmap(bmpMute, null, rcMute, null);
			}
		}

	}

	/**
	 * 绘制图片
	 * @param canvas 画布
	 * @return 是否出错
	 */
	private boolean drawImage(Canvas canvas) {
		if (media == null) {
			Log.e(TAG, "drawImage: mMediaObject is null " + this.toString());
			return true;
		}


		if (timeSource != null) {
			// Publishes the current playback position to ThumbRequest, as preloadRange also does.
			ThumbRequest.setCurrentPosition(timeSource.getCount());
		}
		//缩略图最终显示区域
		int mCanvasWidth = getWidth();
		int first = 6;

		// Tiles are drawn into a separate layer, which is restored on each return path below.
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
		// Fallback bitmap: fixedInfo if it is still usable, otherwise a copy of the thumbnail for
		// the last sample time, otherwise a copy of the first cached one found by scanning back
		// from the end.
		Bitmap cacheReference = fixedInfo;
		if (cacheReference == null || cacheReference.isRecycled()) {
			if (times == null || times.size() == 0) {
				canvas.restoreToCount(saveCount);
				return true;
			}
			cacheReference = getCachedThumb(times.get(times.size() - 1));
			if (cacheReference == null) {
				for (int i = times.size() - 1; i >= 0; i--) {
					cacheReference = getCachedThumb(alignToSecond(frameWidth * i) + 100);
					if (cacheReference != null) {
						break;
					}
				}
				if (cacheReference != null) {
					cacheReference = fixedInfo = Bitmap.createBitmap(cacheReference);
				}
			} else {
				cacheReference = fixedInfo = Bitmap.createBitmap(cacheReference);
			}
		}
		// With nothing cached yet, the placeholder stands in and the view redraws every 800 ms,
		// stopping after MAX_COUNT (10) attempts until setScene or bindScene resets nCount.
		if (cacheReference == null || cacheReference.isRecycled()) {
			LogUtil.w(TAG, "drawImage: xxxx " + cacheReference + " obj:" + this.toString() + " mFixedInfo:" + fixedInfo + " nCount:" + nCount);
			if (bitmap != null) {
				cacheReference = bitmap;
			}
			nCount++;
			if (nCount < MAX_COUNT) {
				postInvalidateDelayed(800);
			}
		}
		int w = getWidth();
		//最后绘制的图片，用于补齐右侧
		Bitmap lastDrawn = null;
		// An image has one thumbnail, repeated across the width and shifted left by imageTrim.
		if (TimeUtils.isImage(media)) {
			// The loop runs until a tile starts past the right edge or the right-edge tile sets
			// index to -100. With thumbWidth 100, imageTrim 30 and width 250: tile -130..-30 is
			// skipped, tile -30..70 is clipped to 6..70 using source x 36..100, tile 70..170 is
			// drawn whole, and tile 170..270 is cut to 170..244 using source x 0..74, which ends
			// the loop.
			for (int index = -1; index >= -1; ) {
				Rect rect = new Rect(0, 0, thumbWidth, thumbHeight);
				float startX = index * thumbWidth - imageTrim;
				float endX = (++index) * thumbWidth - imageTrim;
				if (endX <= first) {
					continue;
				}
				if (startX <= first) {
					startX = first;
					rect.left = (int) (thumbWidth - (endX - startX));
				}
				if (startX >= mCanvasWidth) {
					break;
				}
				if (startX < mCanvasWidth && endX >= mCanvasWidth - 6) {
					rect.set(0, 0, (int) (thumbWidth - (endX - (mCanvasWidth -
							6))), thumbHeight);
					endX = mCanvasWidth - 6;
					index = -100;
				}
				thumbRect.left = startX;
				thumbRect.right = endX;
				if (cacheReference.isRecycled()) {
					if (bitmap != null) {
						canvas.drawBitmap(bitmap, rect, thumbRect, paint);
						lastDrawn = bitmap;
					}
				} else {
					canvas.drawBitmap(cacheReference, rect, thumbRect, paint);
					lastDrawn = cacheReference;
				}
			}
		} else {
			// Both bounds are in milliseconds of the media's own timeline; trimEnd here is the
			// full intrinsic length, not the trim end.
			int trimStart = TimeUtils.secondsToMs(Math.abs(media.getTrimStart()));
			int trimEnd = TimeUtils.secondsToMs(media.getIntrinsicDuration());

			// Shifts the strip left by the pixel width of the trimmed head: trimStart 2000 ms,
			// frameWidth 1000, speed 1 and thumbWidth 100 give -200 px, so tile 2 starts at x 0.
			int fXOffset = -(int) (trimStart / (float) frameWidth / media.getSpeed() * thumbWidth);
			// Media milliseconds per tile; at speed 2 each tile advances two seconds of source.
			float mFrameWidth = frameWidth * media.getSpeed();
			// Tile count is derived from the one-per-second sample list, divided by speed and by
			// DimensionConfig.scale.
			int mFrameCount = (int) (times.size() / media.getSpeed() / DimensionConfig.scale);

			int startIndex = 0;
			int endIndex = mFrameCount;

			if (timeSource != null) {
				int timePos = timeSource.getCount();
				// The draw window starts three screens of tiles before the playback position
				// within this scene, moved along by the trimmed tiles, and spans seven screens.
				// Example: position 30000, timeOffset 10000, frameWidth 1000, thumbCount 10 and
				// trimStart 2000 give max(0, 20 - 30) + 2 = 2, so tiles 2 to 71 are considered.
				startIndex = (int) (Math.max(0, (timePos - timeOffset) / frameWidth - thumbCount * 3) + trimStart / frameWidth / media.getSpeed());
				endIndex = startIndex + thumbCount * 7;
			}

			int i;
			for (i = startIndex; i >= 0 && i < mFrameCount && i < endIndex; i++) {

				// Rounds the tile's media time down to a whole second and adds 100, so it equals
				// one of the setScene keys: tile 3 at 1000 ms per tile looks up 3100.
				int time = alignToSecond((int) (i * mFrameWidth)) + 100;

				//如果时间不对就不绘制
				//trim start之前的过滤掉
				if (time < trimStart - 5 * mFrameWidth) {
					continue;
				}
				// Within the last second, the lookup switches to the final sample, which setScene
				// places inside the partial last second.
				if (trimEnd - time < 1000) {
					time = times.get(times.size() - 1);
				}
				//获取图片
				Bitmap thumb = getCachedThumb(time);
				if (thumb == null) {
					thumb = cacheReference;
				}
				if (thumb != null) {
					int start = i * thumbWidth + fXOffset;
					int end = thumbWidth + start;
					Rect rect = new Rect(0, 0, thumbWidth, thumbHeight);
					// Tiles lying wholly left of the 6 px margin are skipped; a tile straddling
					// the margin is cut and takes the right part of the source.
					if (end < first) {
						continue;
					}
					if (start <= first) {
						rect.left = thumbWidth - (end - first);
						start = 6;
					}
					// The tile that reaches the right margin is cut to end at w - 6 and stops the
					// loop.
					if (start <= w && end >= w - 6) {
						rect.right = thumbWidth - (end - (w -
								6));
						end = w - 6;
						//i++ 之后为 -1，结束循环
						i = -2;
					}
					thumbRect.left = start;
					thumbRect.right = end;
					if (thumb.isRecycled()) {
						if (bitmap != null) {
							canvas.drawBitmap(bitmap, rect, thumbRect, paint);
							lastDrawn = bitmap;
						}
					} else {
						canvas.drawBitmap(thumb, rect, thumbRect, paint);
						lastDrawn = thumb;
					}
				}
			}
			//到达绘制范围末尾时不补齐
			if (i >= endIndex) {
				// When the loop ran off the end of the draw window instead of reaching the right
				// margin, the rest of the view is not padded.
				lastDrawn = null;
			}
		}
		// Pads from the last tile's right edge to the view's right edge with the last drawn
		// bitmap, in thumbWidth steps with a shorter final piece: a 250 px gap with 100 px tiles
		// gives count 3 and widths 100, 100 and 50.
		if (lastDrawn != null) {
			//需要补齐的数量
			int nn = (int) (mCanvasWidth - thumbRect.right);
			int count = nn / thumbWidth;
			if (nn % thumbWidth != 0) {
				count += 1;
			}
			float thumbRectLeft = thumbRect.right;
			for (int i = 0; i < count; i++) {
				RectF rect = new RectF(thumbRectLeft, thumbRect.top,
						Math.min(thumbWidth + thumbRectLeft, mCanvasWidth),
						thumbRect.bottom);
				canvas.drawBitmap(lastDrawn, null, rect, paint);
				thumbRectLeft = rect.right;
			}
		}
		canvas.restoreToCount(saveCount);


		return false;
	}

	/**
	 * 绘制背景
	 *
	 * @param canvas 画布
	 * @param start  开始位置
	 * @param text   文字
	 * @param paint  绘制参数
	 * @return 文字结束位置
	 */
	private float drawLabel(Canvas canvas, float start, String text, Paint paint) {
		// Centres the text on the same line as the mute icon, bmpMute height / 2 + 10 from the
		// top, over a rounded badge padded 6 px sideways and 10 px vertically.
		final Paint.FontMetrics fm = paint.getFontMetrics();
		pTxt.getTextBounds(text, 0, text.length(), bounds);
		//居中的话 要偏移 fm.bottom - fm.top
		float dy = (fm.bottom - fm.top) / 2 - fm.bottom;
		//mute bmp 高度 / 2 + padding
		float ty = bmpMute.getHeight() / 2f + 10 + dy;
		float textX = bounds.width() / 2f + start;
		float textRight = textX + bounds.width() / 2f + 6;
		// The returned x lies 20 px past the text width, which leaves an 8 px gap between badges
		// because each badge reaches 6 px beyond its text.
		start = start + bounds.width() + 20;
		rect.set(textX - bounds.width() / 2f - 6, ty - dy - bounds.height() / 2f - 10, textRight, ty - dy + bounds.height() / 2f + 10);
		canvas.drawRoundRect(rect, 5, 5, pBgd);
		canvas.drawText(text, textX, ty, paint);
		return start;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
		invalidate();
	}

	/**
	 * 设置当前选中
	 * @param selected 是否选中
	 * @param endingSelected 结束背景是否选中
	 */
	public void setSelect(boolean selected, boolean endingSelected) {
		this.selected = selected;
		this.endingSelected = endingSelected;
		invalidate();
	}

	public Scene getScene() {
		return scene;
	}

	/**
	 * A null scene is ignored. Otherwise the view is resized from the current frameWidth while the
	 * sample list and fixedInfo are kept; the width is rounded up here but truncated in setScene.
	 */
	public void bindScene(Scene scene) {
		if (scene == null) {
			return;
		}
		nCount = 0;
		this.scene = scene;
		media = scene.getAllMedia().get(0);
		int duration = TimeUtils.secondsToMs(scene.getDuration());
		// Example: 7450 ms at 2000 ms per tile with 100 px tiles gives ceil(372.5) = 373 px.
		size[0] = (int) Math.ceil(duration / (float) frameWidth * thumbWidth);
		size[1] = thumbHeight;
		setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
		invalidate();
	}

	/**
	 * Call this after EditConstants.scale changes, so the width follows the new time span per
	 * tile.
	 */
	public void reloadScale() {
		frameWidth = TimeUtils.secondsToMs(EditConstants.scale);
		bindScene(scene);
	}

	public void setEnding(boolean ending) {
		this.ending = ending;
		invalidate();
	}

	/**
	 * Accumulates the shift and keeps it under one tile with Java's remainder, which keeps the
	 * sign: 90 + 30 gives 20 with 100 px tiles, and -130 gives -30.
	 */
	public void setImageTrimDistance(float imageTrimDistance) {
		imageTrim += imageTrimDistance;
		imageTrim = imageTrim % thumbWidth;
	}

	public void setTimeInfo(int sceneStart, int videoTimeOffset) {
		this.sceneStart = sceneStart;
		this.timeOffset = videoTimeOffset;
	}

	public void preloadRange(int startX, int sceneStart, int videoTimeOffset) {
		if (timeSource != null) {
			ThumbRequest.setCurrentPosition(timeSource.getCount());
		}
		setTimeInfo(sceneStart, videoTimeOffset);
		if (TimeUtils.isImage(media)) {
			// An image needs only its single sample.
			requestThumb(times.get(0));
			return;
		}
		// Converts the trim points to indices in the one-per-second sample list: a trim start of 3
		// s gives (3000 - 100) / 1000 = 2.
		int startIndex = (TimeUtils.secondsToMs(media.getTrimStart()) - 100) / 1000;
		int endIndex = (TimeUtils.secondsToMs(media.getTrimEnd()) - 100) / 1000;


		// A negative startX requests only the sample at the trim end index, or the last sample
		// when that index is past the list.
		if (startX < 0) {
			if (endIndex < times.size()) {
				requestThumb(times.get(endIndex));
			} else {
				requestThumb(times.get(times.size() - 1));
			}
			return;
		}
		// At speed 2 or more only every step-th sample is requested and the window widens by the
		// same factor; speeds below 2 use step 1.
		int step = (int) Math.max(1, media.getSpeed());
//		从开始到结束
		int visibleCount = this.visibleCount * step;
		int time = startIndex + (int) (startX * media.getSpeed() / 1000f);
		// The window is clamped to at most two samples outside the trim range and never goes below
		// 0.
		int start = Math.max(Math.max(startIndex - 2, time - visibleCount), 0);
		int end = Math.max(Math.min(endIndex + 2, time + visibleCount), 0);
		boolean immediate = false;
		// A jump of more than refreshThreshold since the last redraw triggers an immediate redraw
		// and suppresses the delayed refreshes below.
		if (timeSource != null) {
			int progress = timeSource.getCount();
			int diff = Math.abs(lastProgress - progress);
			if (diff > refreshThreshold) {
				handler.removeMessages(msgRefresh);
				updateProgress(progress);
				immediate = true;
			}
		}
		for (int i = start; i < times.size() && i < end; i += step) {
			int thumbTime = times.get(i);
			ThumbCacheEntry entry = ThumbnailCache.getInstance().getEntry(cacheKey(thumbTime));

			// Requests a sample when no entry exists, or when its entry has no usable bitmap and
			// is not loading, so a failed render is retried but a render already in flight is not
			// repeated.
			if (entry == null || (entry.getBitmap() == null || entry.getBitmap().isRecycled()) && !entry.isLoading()) {
				requestThumb(thumbTime);
			} else if (!immediate) {
				scheduleRefresh();
			}
		}
	}

	public void setExMode(boolean exMode) {
		this.exMode = exMode;
	}


	/**
	 * Rebuilds the sample list and size for a new scene; a null scene only zeroes the stored width
	 * and keeps the old scene and samples.
	 */
	public void setScene(Scene scene) {
		size[0] = 0;
		size[1] = thumbHeight;
		if (scene == null) {
			return;
		}

		nCount = 0;
		this.scene = scene;
		media = scene.getAllMedia().get(0);
		fixedInfo = null;
		times.clear();
		if (TimeUtils.isImage(media)) {
			times.add(100);
		} else {
			int intrinsicDuration = TimeUtils.secondsToMs(media.getIntrinsicDuration());
			// Takes one sample per whole second, 100 ms into it: 3.4 s gives 100, 1100 and 2100,
			// then one halfway into the leftover 400 ms, at 3400 - 200 = 3200.
			int count = intrinsicDuration / 1000;
			for (int i = 0; i < count; i++) {
				int time = 1000 * i + 100;
				times.add(time);
			}
			int nCount = intrinsicDuration % 1000;
			if (nCount > 0) {
				times.add(intrinsicDuration - (int) (0.5 * nCount));
			}
		}

		int duration = TimeUtils.secondsToMs(scene.getDuration());
		size[0] = (int) (duration / (float) frameWidth * thumbWidth);
		setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
	}

	/**
	 * Truncates to whole seconds, so 2750 becomes 2000.
	 */
	private int alignToSecond(int timeMs) {
		return timeMs / 1000 * 1000;
	}

	/**
	 * Returns the first cached thumbnail found at the per-tile times, or the placeholder when none
	 * is cached.
	 */
	public Bitmap getThumb() {
		for (int i = 0; i < times.size(); i++) {
			Bitmap value = getCachedThumb(alignToSecond(frameWidth * i) + 100);
			if (value != null) {
				return value;
			}
		}
		return bitmap;
	}

	private void cacheThumb(Integer mediaTime, Bitmap image) {
		ThumbnailCache.getInstance().putBitmap(cacheKey(mediaTime), image, true);
	}

	private Bitmap getCachedThumb(Integer mediaTime) {
		return ThumbnailCache.getInstance().getBitmap(cacheKey(mediaTime));
	}

	/**
	 * Keys combine the media path with the sample time, so views showing the same file share
	 * entries in the cache.
	 */
	private String cacheKey(int mediaTime) {
		return MD5.getMD5(media.getMediaPath() + "" + mediaTime);
	}

	/**
	 * A cached, usable thumbnail only schedules a redraw. Otherwise a loading entry is stored
	 * first, so preloadRange will not queue the same time again while it renders.
	 */
	private void requestThumb(final int mediaTimeMs) {
		Bitmap cached = getCachedThumb(mediaTimeMs);
		if (cached != null && !cached.isRecycled()) {
			scheduleRefresh();
		} else {
			ThumbCacheEntry entry = new ThumbCacheEntry(null);
			entry.setLoading(true);
			ThumbnailCache.getInstance().putEntry(cacheKey(mediaTimeMs), entry);
			// timeMs is the position on the whole timeline, while key stays the media time, so the
			// result is stored under the key drawImage looks up.
			final int timeMs = sceneStart + mediaTimeMs;
			final int key = mediaTimeMs;
			int trimStart = TimeUtils.secondsToMs(Math.abs(media.getTrimStart()));
			final int videoTime;
			// videoTime is timeOffset plus the distance from the trim start, or 0 when the sample
			// lies outside the trim. Example with trimStart 2000, trimEnd 8000 and timeOffset
			// 10000: sample 5100 gives 13100, and sample 1100 gives 0.
			if (timeSource != null) {
				int mTimePos = mediaTimeMs - trimStart;
				int trimEnd = TimeUtils.secondsToMs(media.getTrimEnd());
				if ((trimStart != 0 || trimEnd != 0) && (mTimePos < -2 || trimStart < 0 || mediaTimeMs > trimEnd)) {
					videoTime = 0;
				} else {
					videoTime = timeOffset + mTimePos;
				}
			} else {
				videoTime = 0;
			}
			ThumbRequest request = new ThumbRequest(timeMs, key, () -> renderThumb(timeMs, key), videoTime);
			renderer.submit(request);
		}

	}

	/**
	 * Runs as the request's task. On success the bitmap goes into the cache and a redraw is posted
	 * at once. On failure a non-loading empty entry replaces the loading one, so a later
	 * preloadRange can request it again, and the unused bitmap is recycled.
	 */
	private void renderThumb(int time, int key) {
		Bitmap bitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);

		boolean result = renderer.renderFrame(context, time, bitmap, exMode);
		if (result) {
			cacheThumb(key, bitmap);
			refreshThumb();
		} else {
			ThumbCacheEntry entry = new ThumbCacheEntry(null);
			entry.setLoading(false);
			ThumbnailCache.getInstance().putEntry(cacheKey(key), entry);
			bitmap.recycle();
		}
	}

	/**
	 * Bound to the main looper, so invalidate runs on the UI thread whichever thread sends the
	 * message; 100 is msgRefresh.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				int progress = timeSource != null ? timeSource.getCount() : 0;
				updateProgress(progress);
			}
		}
	};

	private int lastProgress;
	/**
	 * Distance, in the units of timeSource.getCount(), beyond which preloadRange redraws
	 * immediately instead of waiting for a scheduled refresh.
	 */
	private int refreshThreshold = 20000;
	private final int msgRefresh = 100, msgRefreshDelay = 100;

	/**
	 * Removing pending messages first makes a burst of finished renders collapse into one redraw.
	 */
	private void refreshThumb() {
		handler.removeMessages(msgRefresh);
		handler.sendEmptyMessage(msgRefresh);
	}

	/**
	 * Delayed by 150 ms; each call pushes the redraw back, so a steady stream of calls holds it
	 * off until the calls pause.
	 */
	private void scheduleRefresh() {
		handler.removeMessages(msgRefresh);
		handler.sendEmptyMessageDelayed(msgRefresh, msgRefreshDelay + 50);
	}

	/**
	 * lastProgress records the position of the last redraw for the threshold check in
	 * preloadRange.
	 */
	private void updateProgress(int progress) {
		lastProgress = progress;
		invalidate();
	}


	/**
	 * Drops pending redraws and recycles the placeholder; fixedInfo and the cached thumbnails are
	 * left alone.
	 */
	public void release() {
		handler.removeCallbacksAndMessages(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

}
