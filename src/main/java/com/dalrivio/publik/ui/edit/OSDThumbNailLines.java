package com.dalrivio.publik.ui.edit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.listener.PlaybackTimeSource;
import com.dalrivio.publik.listener.PreparedListener;
import com.dalrivio.publik.model.ThumbCacheEntry;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.ProgressCallback;
import com.dalrivio.publik.ui.edit.thumb.ThumbRenderer;
import com.dalrivio.publik.ui.edit.thumb.ThumbRequest;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;
import com.dalrivio.publik.utils.DimensionConfig;
import com.dalrivio.publik.utils.EditConstants;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.cache.ThumbnailCache;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 字幕相关
 */
public class OSDThumbNailLines extends RangSeekBarBase {

    /**
     * Gets onFinish when a touch starts on a selection, onProgress with the item id and its start
     * and end in ms while the selected item changes, and onStart when a handle drag or long-press
     * move ends.
     */
    private ProgressCallback subtitleListener;
    public Paint maskPaint = new Paint();
    private float touchDownX, touchDownY;
    private float touchDownRawX;
    /**
     * Id of the tracked finger; ACTION_DOWN replaces the initial value with the id of the last
     * pointer, and ACTION_MOVE ignores events in which that id no longer has an index.
     */
    private int pointerId = 255;
    private int pointerIndex;
    private String TAG = "OSDThumbNailLines";
    /**
     * Vertical inset used for the item masks, the duration label and the background rectangle,
     * which is shrunk by rowOffset + 2 px at top and bottom.
     */
    public int rowOffset = 10;
    private int trackHeight;
    private Rect timeLabelRect = new Rect();
    /**
     * Pushes the thumbnail rectangles and the selection frame down from the top of the view.
     */
    private int topMargin = (int) getResources().getDimension(R.dimen.dp_6);
    //滑动的view对象
    private TimelineHorizontalScrollView scrollView;
    private boolean showMask = true;
    public Paint durationTextPaint = new Paint();// 标签文字
    /**
     * 0 for no handle, 1 for left, 2 for right; set by hitTestHandle on ACTION_DOWN and put back
     * to 0 in finishTouch when a handle drag ends.
     */
    private int pressedThumb;
    private boolean canTouch;
    /**
     * True while a handle is held with moveItem on; it is also what onTouchEvent returns, so it
     * decides whether later events of the gesture are consumed here.
     */
    private boolean draggingThumb;
    private boolean moveItem;
    private DragCallback dragCallback;
    private boolean longPressed;
    /**
     * Turns on long-press moving of the whole selected item and velocity tracking for the fling
     * that follows a plain drag.
     */
    private boolean needOverall;
    public boolean hasSelection;
    /**
     * When true, items may overlap: resize and move limits become the padding and getMaxRight
     * instead of the neighbouring items' edges.
     */
    private boolean enableRepeat;
    private VelocityTracker velocityTracker;
    private ArrayList<SubInfo> subInfos = new ArrayList<>();
    /**
     * Copy of the stored item with the same id; edits change both this copy and the stored entry,
     * and saveCurrent writes the copy's values back.
     */
    private SubInfo selectedSubInfo;
    private int textHeight;
    public Rect maskRect = new Rect();
    public Paint textPaint = new Paint();
    /**
     * Progress of the selection animation from 0 to 1; onDraw turns it into offsetY according to
     * expanding.
     */
    private float animFraction;

    private boolean expanding;//是否是展开动画
    private int offsetY;
    private ValueAnimator animator;
    private List<Scene> scenes = new ArrayList<>();
    public int currentTime;

    /**
     * Whole timeline length in ms, at least 100 once set; the divisor of every pixel and time
     * conversion.
     */
    private int durationMs = 1000;
    /**
     * Row height in px, also used as the height of new items and of the thumbnails.
     */
    private int itemHeightPx = (int) getResources().getDimension(R.dimen.dp_54);
    private Rect backgroundRect = new Rect();
    //整个Thumbs部分的宽高
    private int[] thumbSize = new int[2];
    /**
     * Source time in ms advanced per thumbnail in video mode; recomputed from
     * EditConstants.frameDuration at each draw.
     */
    private int frameWidthPx;
    private int frameCount;
    //单条缩略图所代表的时间
    private int itemTime = 100;
    private int maxCount = 40;
    private int visibleCount = 2;
    //视频或图像生成的缩略图的时间点集合
    private ArrayList<Integer> frameTimes = new ArrayList<>();
    private boolean staticMode;
    private boolean dragMode;

    /**
     * Gap between the finger and the dragged handle edge, stored on the first move so the edge
     * keeps that gap instead of jumping under the finger.
     */
    private int moveOffset;

    private boolean canLongPress;

    private boolean autoScrolling;
    private boolean autoScrollRunning;
    private float autoScrollSpeed;
    private boolean scrolling;

    /**
     * When false, edge auto-scroll is not started and a running tick loop stops on its next tick.
     */
    private boolean scrollable = true;
    /**
     * Direction of the last scroll step during a drag; finishTouch uses it as the sign of the
     * fling.
     */
    private boolean flingRight;
    private final float edgeRatio = 0.3f;
    private final int autoScrollStep = 60;
    private final float accelerationFactor = 1.2f;
    private final int minSpan = 100;
    private final int minDuration = 1000;

    private final int screenWidth;
    private int thumbWidth;
    private int thumbHeight;
    private final int strokeWidth = 6;
    private RectF thumbRect = new RectF();
    private final int metricsWidth;
    private float handleWidth;
    /**
     * Width of the screen minus one handle width; the edge zones and auto-scroll speeds in
     * onTouchEvent are fractions of it.
     */
    private float maxX;
    private DrawFilter drawFilter;

    /**
     * The 3 px stroke set here only lasts until the first draw of a selection, where onDraw sets
     * strokeWidth (6) on the same paint.
     */
    private void initBorderPaint() {
        borderPaint.reset();
        borderPaint.setColor(getResources().getColor(R.color.white));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setAntiAlias(true);
    }

    //判断，是否是第一次移动
    private boolean firstMove = true;

    private final static int MSG_INVALIDATE = 6;
    private final static int MSG_AUTO_SCROLL_START = 7;
    private final static int MSG_AUTO_SCROLL_END = 8;
    private final static int MSG_REFRESH = 9;

    /**
     * Bound to the main looper, so invalidation, refresh and auto-scroll ticks run on the main
     * thread whatever thread posts them; releaseResources clears all of its messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                case MSG_AUTO_SCROLL_START:
                    autoScrollStart();
                    break;
                case MSG_AUTO_SCROLL_END:
                    autoScrollEnd();
                    break;
                case MSG_REFRESH:
                    redraw();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hides the selection frame and stops its animation but keeps selectedSubInfo; ignored while
     * an edge auto-scroll runs so the item being moved keeps its frame.
     */
    public void setShowCurrentFalse() {
        //auto scroll 时不能更新 UI
        if (autoScrolling) {
            return;
        }
        setHideCurrent();
        invalidate();

    }

    public interface DragCallback {
        void onDragStart();
    }

    private PlaybackTimeSource callback;

    public OSDThumbNailLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Screen width used to skip thumbnails whose centre is more than one screen width away
        // from the scroll position.
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        frameWidthPx = TimeUtils.toMs(EditConstants.frameDuration);
        thumbWidth = EditConstants.thumbWidth;
        thumbHeight = itemHeightPx;
        bitmapWidth = thumbWidth;
        bitmapHeight = thumbHeight;
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Thumbnails sit between topMargin and the row height; left and right are filled in per
        // thumbnail while drawing.
        thumbRect.set(0, topMargin, 0, thumbHeight);

        maskPaint.setColor(getResources().getColor(R.color.vepub_main_orange_transparent_66));
        maskPaint.setAntiAlias(true);

        initBorderPaint();

        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_14));

        durationTextPaint.setColor(Color.BLACK);
        durationTextPaint.setAntiAlias(true);
        durationTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_12));
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_placeholder);
        // Scales the placeholder uniformly so its width equals one thumbnail width; its height
        // follows the image's own aspect ratio.
        float value = thumbWidth * 1.0f / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(value, value);
        placeholder = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        leftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ve_icon_hand_left_white);

        rightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ve_icon_hand_right);

        handleBitmapWidth = leftHandleBitmap.getWidth();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAntiAlias(true);

        textHeight = (int) getTextHeight(durationTextPaint);
        setCantouch(true);
        // Scales the time text from a base of 52 px: a dimension of 104 px gives a factor of 2 and
        // a text size of 36.
        double progress = getResources().getDimensionPixelSize(R.dimen.preview_intercept_margintop) / 52.0;
        timeTextPaint.setColor(Color.BLACK);
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setTextSize((int) (18 * progress));
        metricsWidth = CoreUtils.getMetrics().widthPixels;
        handleWidth = getResources().getDimension(R.dimen.dp_73);
        // With a 1080 px screen and a 219 px handle width, maxX is 861, which onTouchEvent turns
        // into edge zones below 477.3 px and above 821.7 px raw x.
        maxX = metricsWidth - handleWidth + 0f;
        // Adds anti-aliasing and bitmap filtering to every draw on the canvas, so scaled
        // thumbnails and handles are smoothed.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The detector's long-press callback sets longPressed, which switches a drag on the
        // selection from scrolling to moving the item.
        gestureDetector = new GestureDetector(context, new LongPressListener());
    }

    public void setMask(boolean rb) {
        showMask = rb;
        invalidate();
    }

    private boolean enableAnim = true;

    public void setEnableAnim(boolean enableAnim) {
        this.enableAnim = enableAnim;
    }

    /**
     * 左滑右滑的图片
     */
    private Bitmap leftHandleBitmap;
    private Bitmap rightHandleBitmap;
    /**
     * 选中边框
     */
    public Paint borderPaint = new Paint();
    public Paint backgroundPaint = new Paint();
    public Paint timeTextPaint = new Paint();
    public Paint highlightPaint = new Paint();
    private Rect leftHandleRect = new Rect();
    private Rect rightHandleRect = new Rect();

    /**
     * @return 0 未按下把手，1 左把手，2 右把手
     */
    public int getPressedThumb() {
        return pressedThumb;
    }

    /**
     * 是否需要长按拖动字幕
     */
    public void setNeedOverall(boolean needOverall) {
        this.needOverall = needOverall;
    }

    public void setCantouch(boolean cantouch) {
        canTouch = cantouch;
    }

    public void setMoveItem(boolean moveItem) {
        this.moveItem = moveItem;
    }

    public void setEnableRepeat(boolean enable) {
        enableRepeat = enable;
    }

    /**
     * Keeps the caller's list object itself; onDraw iterates it on every frame.
     */
    public void setSceneList(List<Scene> list) {
        scenes = list;
        invalidate();
    }

    public boolean isThumbPressed() {
        return pressedThumb == 2 || pressedThumb == 1 || pressedThumb == 0;
    }

    /**
     * 获取Thumb的宽度值
     *
     * @return int Thumb宽度值
     */
    private int getThumbWidthPx() {
        return thumbSize[0];
    }

    private Bitmap placeholder;
    private Paint bitmapPaint = new Paint();

    /**
     * Fills frameTimes for the scene's first media: one time at 100 ms for an image, else one per
     * whole second at second + 100 ms, plus one in the middle of any leftover part. For a 3500 ms
     * source this gives 100, 1100, 2100 and 3500 - 250 = 3250.
     */
    private void setScene(Scene scene) {
        if (scene == null) {
            return;
        }
        List<MediaObject> medias = scene.getAllMedia();
        MediaObject mediaObject = medias.get(0);
        frameTimes.clear();
        //如果是图片，只取一帧
        if (TimeUtils.isImage(mediaObject)) {
            frameTimes.add(100);
        } else {
            //如果是视频，每秒取一帧
            List<MediaObject> all = scene.getAllMedia();
            mediaObject = all.get(0);
            // Uses the untrimmed source length, so frame times cover the whole file and trimming
            // is applied later in drawVideoThumb.
            int duration = TimeUtils.toMs(mediaObject.getIntrinsicDuration());
            int length = duration / 1000;
            for (int i = 0; i < length; i++) {
                frameTimes.add(i * 1000 + 100);
            }
            int mod = duration % 1000;
            if (mod > 0) {
                frameTimes.add(duration - (int) (mod * 0.5));
            }

        }
    }

    public ArrayList<Integer> selectedIds = new ArrayList<>();
    public boolean showAll = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int scrollX = 0;
        // Reads the scroll position from the grandparent; if the layout is different the exception
        // is printed and scrollX stays 0, so visibility is measured from the row's start.
        try {
            scrollX = ((HorizontalScrollView) getParent().getParent()).getScrollX();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes the playback source's count to ThumbRequest before any request of this frame is
        // built.
        if (callback != null)
            ThumbRequest.setCount(callback.getCount());

        trackHeight = itemHeightPx;
        canvas.setDrawFilter(drawFilter);
        //画背景矩形
        canvas.drawRect(backgroundRect, backgroundPaint);

        Bitmap b = null;
        frameWidthPx = TimeUtils.toMs(EditConstants.frameDuration);
        // Single-frame mode lays out one slot of DimensionConfig.width per itemTime from the
        // padding onwards, using media-less cache keys. With durationMs 5300 and itemTime 1000
        // there are six slots at 0, 1000, 2000, 3000 and 4000 ms and a last one at lastFrameTime
        // 5000; missing bitmaps are requested and the slot stays empty this frame.
        if (staticMode) {
            int left = getpadding(), right;
            int leftTime;
            boolean isOverflow = durationMs % itemTime > 0;
            int h = frameWidthPx * visibleCount;
            int maxScrollX = h * 2 / 3;
            for (int i = 0, length = frameCount; i < length; i++) {
                if (isOverflow && i == length - 1) {
                    leftTime = lastFrameTime;
                } else {
                    leftTime = i * itemTime;
                }
                String keyStatic = getThumbKey(null, leftTime);
                b = getCachedBitmap(keyStatic);
                boolean drawThumb = b != null && !b.isRecycled();
                right = left + DimensionConfig.width;
                Rect dst = new Rect(left, 0, Math.min(right, thumbSize[0]), thumbSize[1]);
                if (drawThumb) {
                    canvas.drawBitmap(b, null, dst, bitmapPaint);
                } else {
                    loadImage(null, leftTime, 0, 0);
                }
                left = right;
            }

        } else {
            // Scene mode draws each scene after setScene has rebuilt its frame times; h sums the
            // untrimmed source lengths and sceneDuration the trimmed ones, passed on as the start
            // of each scene for thumbnail requests.
            int h = 0;
            int right;
            float resultLeft = 0;
            int sceneDuration = 0;
            for (int i = 0; i < scenes.size(); i++) {
                Scene scene = scenes.get(i);
                setScene(scene);
                List<MediaObject> medias = scene.getAllMedia();
                MediaObject mediaObject = medias.get(0);
                if (TimeUtils.isImage(mediaObject)) {
                    b = drawImageThumb(canvas, mediaObject, h, scrollX, i, sceneDuration);
                } else {
                    b = drawVideoThumb(canvas, mediaObject, h, scrollX, i, sceneDuration);
                }
                resultLeft = thumbRect.right;
                h += TimeUtils.toMs(mediaObject.getIntrinsicDuration());
                sceneDuration += TimeUtils.toMs(mediaObject.getDuration());
            }

            // Pads from the last thumbnail's right edge to the end of the thumb area with copies
            // of the last bitmap drawn. With the end at 1000, the last edge at 870 and thumbs 60
            // px wide, 130 px remain, 130 / 60 = 2 with a remainder, so three copies are drawn and
            // the third is clipped at 1000.
            if (b != null) {
                right = (int) (getThumbWidth() + getpadding());
                int w = (int) (right - resultLeft);
                //右侧剩余的空间需要填充
                int l = w / thumbWidth;
                if (w % thumbWidth != 0) {
                    l++;
                }
                for (int j = 0; j < l; j++) {
                    RectF rectF = new RectF(resultLeft, thumbRect.top, Math.min(resultLeft + thumbWidth, right), thumbRect.bottom);
                    canvas.drawBitmap(b, null, rectF, bitmapPaint);
                    resultLeft = rectF.right;
                }
            }
        }

        //画字幕
        int t;
        t = subInfos.size();

        // Recordings use the colour set by setIsAudio, taken from maskPaint before the loop
        // overwrites it; other rows use the resource mask colour.
        int color = audioMask ? maskPaint.getColor() : getResources().getColor(R.color.vepub_mask_color);
        for (int j = 0; j < t; j++) {
            SubInfo textInfo = subInfos.get(j);
            // The selected item is left out here because it is drawn later with its frame, text
            // and animation offset.
            if (hasSelection && selectedSubInfo != null) {
                if (selectedSubInfo.getId() == textInfo.getId()) {
                    continue;
                }
            }
            maskRect.set(textInfo.getRect().left, textInfo.getRect().top + topMargin / 6, textInfo.getRect().right, rowOffset + topMargin / 6);
            if (selectedIds.contains(textInfo.getId())) {
                maskPaint.setColor(color);
            } else if (textInfo.getTimelinefrom() <= currentTime && textInfo.getTimelineTo() >= currentTime
                    || showAll) {
                maskPaint.setColor(color);
            } else {
                maskPaint.setColor(color);
            }
            canvas.drawRect(maskRect, maskPaint);
        }

        if (hasSelection && selectedSubInfo != null) {
            Rect rect = selectedSubInfo.getRect();
            if (rect != null) {
                // While expanding, offsetY goes from -height to 0, so the frame slides in from
                // above; while collapsing it goes from 0 to -height. With a 100 px view at
                // fraction 0.25 that is -75 and -25 px. A finished collapse clears the selection,
                // resets the fraction and returns after asking for one more draw.
                if (expanding) {
                    offsetY = (int) ((animFraction - 1) * getHeight());
                } else {
                    if (animFraction < 1) {
                        offsetY = (int) (-animFraction * getHeight());
                    } else {
                        hasSelection = false;
                        selectedSubInfo = null;
                        animFraction = 0;
                        invalidate();
                        return;
                    }
                }
                //画选中区域
                int d = (int) (strokeWidth * 0.5);
                Rect mRect = new Rect(rect.left - d, rect.top + d + topMargin, rect.right + d, rect.bottom - d + offsetY);

                borderPaint.setStrokeWidth(strokeWidth);
                RectF rectF = new RectF();
                rectF.left = mRect.left;
                rectF.right = mRect.right;
                rectF.top = mRect.top;
                rectF.bottom = mRect.bottom;

                if (showMask) {
                    highlightPaint.setAntiAlias(true);
                    highlightPaint.setStyle(Paint.Style.FILL);
                    highlightPaint.setColor(getResources().getColor(R.color.transparent_blue));
                    canvas.drawRect(rectF, highlightPaint);
                }
                canvas.drawRect(rectF, borderPaint);
                // The duration label is placed only for items without text and only when text plus
                // 25 px fits inside the frame; it hugs the left edge while the left handle is
                // dragged and the right edge otherwise.
                if (TextUtils.isEmpty(selectedSubInfo.getStr())) {
                    // 计算时间标签的位置
                    int endTime = pxToTime(selectedSubInfo.getEnd());
                    int startTime = pxToTime(selectedSubInfo.getStart());
                    int diffTime = endTime - startTime;
                    if (diffTime > 0) {
                        String str = TimeFormatUtils.formatDuration(diffTime) + "S";
                        int textLen = (int) durationTextPaint.measureText(str);
                        int w = textLen + 25;
                        if (w < (mRect.right - mRect.left)) {
                            if (moveItem && draggingThumb && pressedThumb == 1) {
                                timeLabelRect.set(mRect.left + d + 5, mRect.top + rowOffset, mRect.left + w + d + 5,
                                        mRect.top + rowOffset + textHeight + 10);
                            } else {
                                timeLabelRect.set(mRect.right - w - 5 - d, mRect.top + rowOffset, mRect.right - 5 - d,
                                        mRect.top + rowOffset + textHeight + 10);
                            }
                        }
                    }
                }

                // Handles are drawn when items can be moved, except while a long-press drag runs
                // with needOverall on. The left handle ends at the frame's left edge and the right
                // one starts at its right edge; both rectangles are also what hitTestHandle tests,
                // so a handle can be hit only after it has been drawn once.
                if ((!needOverall || !dragMode) && moveItem) {
                    // 画左右条
                    int lw = leftHandleBitmap.getWidth();
                    int hOffset = (int) (strokeWidth * 0.5);
                    int offsetLeft = mRect.left - lw + hOffset;
                    int offsetTop = mRect.top - hOffset;
                    int offsetRight = offsetLeft + lw - hOffset;
                    int offsetBottom = mRect.bottom + hOffset;
                    leftHandleRect.set(offsetLeft, offsetTop, offsetRight, offsetBottom);
                    canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, null);

                    int w = mRect.width();
                    int margin = w - 2 * hOffset;
                    rightHandleRect.set(leftHandleRect.left + lw + margin + hOffset, leftHandleRect.top,
                            leftHandleRect.right + margin + lw, leftHandleRect.bottom);
                    canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, null);
                }
            }
            drawSubInfoText(selectedSubInfo, canvas);
        }
    }

    /**
     * Repeats the image's single frame across the scene's span, starting startPx to the right of
     * the padding and stopping before maxLeft, the end of the scene's span. With durationMs 10000,
     * a 1000 px thumb width and a scene at 2000 to 5000 ms, startPx is 200 and endPx 500.
     * Thumbnails far from the scroll position are not drawn, but the bitmap is still returned so
     * onDraw can pad the end.
     */
    private Bitmap drawImageThumb(Canvas canvas, MediaObject mediaObject, int timelineStart, int scrollX, int sceneIndex,
                                  int sceneStart) {
        if (mediaObject == null) {
            Log.e(TAG, "drawImage ==>mediaObject is  null");
            return null;
        }
        int left = getpadding();
        int thumbWidthPx = getThumbWidthPx();
        int[] range = getSceneRange(sceneIndex);
        int maxLeft = calcThumbWidth(range[1]) + getpadding();
        float widthF = thumbWidthPx;
        int startPx = (int) ((float) range[0] / durationMs * widthF);
        int endPx = (int) (widthF * ((float) range[1] / durationMs));
        int count = endPx / thumbWidth;
        if ((endPx - startPx) % thumbWidth != 0) {
            count++;
        }
        // Until the frame is cached, a render is requested and the placeholder is used in its
        // place.
        int frameTime = frameTimes.get(0);
        Bitmap bitmap = getFrameBitmap(mediaObject, frameTime);
        if (bitmap == null) {
            loadImage(mediaObject, frameTime, timelineStart, sceneStart);
            bitmap = placeholder;
        }
        Bitmap result = null;
        for (int i = 0; i < count && frameTimes.size() > 0; i++) {
            int thumbLeft = left + startPx;
            if (thumbLeft >= maxLeft) {
                break;
            }
            thumbRect.left = thumbLeft;
            thumbRect.right = thumbRect.left + thumbWidth;
            if (thumbRect.right > maxLeft) {
                thumbRect.right = maxLeft;
            }
            //只绘制屏幕附近的缩略图
            boolean visible = Math.abs(scrollX - thumbRect.centerX()) < screenWidth;
            if (bitmap != null) {
                if (visible) {
                    canvas.drawBitmap(bitmap, null, thumbRect, bitmapPaint);
                }
                result = bitmap;
            }
            left += thumbWidth;
        }
        return result;
    }

    private Bitmap getFrameBitmap(MediaObject mediaObject, Integer time) {
        return getCachedBitmap(getThumbKey(mediaObject, time.intValue()));
    }

    /**
     * Walks source time in steps of frameWidthPx times speed, floored to 100 ms, and draws a
     * thumbnail only for times inside the trim window, so trimmed-out steps do not move the next
     * thumbnail right. At speed 2 with a 1000 ms step, i = 3 gives 6100 ms.
     */
    private Bitmap drawVideoThumb(Canvas canvas, MediaObject mediaObject, int timelineStart, int scrollX, int sceneIndex,
                                  int sceneStart) {
        if (mediaObject == null) {
            Log.e(TAG, "drawVideoImage:  mediaobject is null");
            return null;
        }
        int trimStart = TimeUtils.toMs(mediaObject.getTrimStart());
        int intrinsicDuration = TimeUtils.toMs(mediaObject.getIntrinsicDuration());
        int left = getpadding();
        int[] range = getSceneRange(sceneIndex);
        int maxLeft = calcThumbWidth(range[1]) + getpadding();
        int lastIndex = frameTimes.size() - 1;
        int trimEnd = MiscUtils.s2ms(mediaObject.getTrimEnd());
        int startPx = (int) (getThumbWidthPx() * ((float) range[0] / durationMs));
        int step = (int) (frameWidthPx * mediaObject.getSpeed());
        float speed = mediaObject.getSpeed();
        // Number of steps scales the frame count down by speed and the zoom factor; 10 frame times
        // at speed 2 and scale 1 give 5 steps.
        int count = (int) (frameTimes.size() / speed / DimensionConfig.scale);
        Bitmap result = null;
        for (int i = 0; i < count; i++) {
            int frameTime = alignTo100(i * step + 100);
            if (trimStart <= frameTime && frameTime <= trimEnd) {
                //最后不足一秒的部分取最后一帧
                if (intrinsicDuration - frameTime < 1000) {
                    frameTime = frameTimes.get(lastIndex);
                }
                int thumbLeft = left + startPx;
                if (thumbLeft >= maxLeft) {
                    return result;
                }
                thumbRect.left = thumbLeft;
                thumbRect.right = thumbRect.left + thumbWidth;
                if (thumbRect.right > maxLeft) {
                    thumbRect.right = maxLeft;
                }
                Bitmap bitmap = getFrameBitmap(mediaObject, frameTime);
                // The first thumbnail is drawn whatever the scroll position; later ones only
                // within one screen width of it.
                boolean visible = Math.abs(scrollX - thumbRect.centerX()) < screenWidth || i == 0;
                // A missing frame is requested, and meanwhile the frame at 100 ms of the same
                // media is shown, or the placeholder if that is missing or recycled.
                if (bitmap == null) {
                    loadImage(mediaObject, frameTime, timelineStart, sceneStart);
                    bitmap = getFrameBitmap(mediaObject, alignTo100(100));
                    if (bitmap == null || bitmap.isRecycled()) {
                        bitmap = placeholder;
                    }
                }
                if (bitmap != null) {
                    if (visible) {
                        canvas.drawBitmap(bitmap, null, thumbRect, bitmapPaint);
                    }
                    result = bitmap;
                }
                left += thumbWidth;
            }
        }
        return result;
    }

    private static final long MIN_SCROLL_DELAY = 150L;


    /**
     * Floors a non-negative time to a multiple of 100 ms: 2150 gives 2100. Integer division
     * truncates towards zero, so -150 gives -100.
     */
    private int alignTo100(int ms) {
        return (ms / 100) * 100;
    }

    /**
     * Centres the text inside the item's pixel span. When it is too wide it retries at the smaller
     * size, and when two lines still cannot hold it, cuts it to as many characters as twice the
     * span divided by one sample character's width: a 90 px span and 30 px characters give 6. The
     * result is split in half and drawn on two lines at a third and two thirds of the row height,
     * moved by the animation offset.
     */
    private void drawSubInfoText(SubInfo selectedSubInfo, Canvas canvas) {
        // 画文字
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_14));
        int len = (int) textPaint.measureText(selectedSubInfo.getStr());
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int en = selectedSubInfo.getEnd();
        int st = selectedSubInfo.getStart();
        int w = en - st;
        if (len > w) {
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_12));
            int textLength = (int) textPaint.measureText(selectedSubInfo.getStr());
            String subInfoStr = selectedSubInfo.getStr();
            int twoWidth = 2 * w;
            if (twoWidth < textLength) {
                int wChar = (int) textPaint.measureText("\u4e32");
                //两行最多能放下的中文字符数
                int n = twoWidth / wChar;
                // When the count exceeds the text length, the cut ends one character before the
                // end.
                int end = n > subInfoStr.length() ? subInfoStr.length() - 1 : n;
                try {
                    subInfoStr = subInfoStr.substring(0, end);
                } catch (Exception e) {
                    e.printStackTrace();
                    subInfoStr = selectedSubInfo.getStr();
                }
            }

            int halfX = subInfoStr.length() / 2;
            for (int i = 0; i < 2; i++) {
                //绘制两行，每行绘制n/2个字符
                String drawString;
                if (i == 1) {
                    drawString = subInfoStr.substring(i * halfX);
                } else
                    drawString = subInfoStr.substring(i * halfX, (i + 1) * halfX);
                int textWidth = (int) textPaint.measureText(drawString);
                int space = ((en - st) - textWidth) / 2;
                int left = st + space;

                canvas.drawText(drawString, left,
                        (int) ((i + 1) * trackHeight / 3 + 0 + Math.abs(metrics.ascent) / 2f) - (int) Math.abs(metrics.descent) + offsetY,
                        textPaint);
            }

        } else {
            // Single-line case: the baseline sits near the middle of the row, corrected by half
            // the ascent and descent.
            int space = ((en - st) - len) / 2;
            int left = st + space;
            int top = (int) ((trackHeight / 2) + 0 + Math.abs(metrics.ascent) / 2) - (int) Math.abs(metrics.descent) / 2
                    + offsetY;
            canvas.drawText(selectedSubInfo.getStr(), left, top, textPaint);
        }
    }


    /**
     * Full line height from the font metrics, descent minus the negative ascent; 0 for a null
     * paint.
     */
    public float getTextHeight(Paint paint) {
        if (paint == null) {
            return 0;
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    /**
     * Converts both times to padded pixels and cuts the end at the next item's start, or at
     * getMaxRight when overlap is allowed. With a 10000 ms timeline, 1000 px of thumbs and 50 px
     * padding, 2000 to 4000 ms becomes 250 to 450 px, and a neighbour starting at 400 cuts it to
     * 400. The timeline end is capped at durationMs; the start is kept as given. The new item
     * becomes the selection without an animation.
     */
    public void addSubInfo(int timeStart, int timeEnd, String text, int fontId) {
        selectedSubInfo = null;
        int start = timeToPxWithPadding(timeStart);
        int end = timeToPxWithPadding(timeEnd);
        if (enableRepeat) {
            int maxRight = getMaxRight();
            if (end >= maxRight) {
                end = maxRight;
            }
        } else {
            int nextStart = findNextStart(start);
            if (end >= nextStart) {
                end = nextStart;
            }
        }
        SubInfo info = new SubInfo(start, end, itemHeightPx, text, fontId);
        info.setTimeLine(timeStart, timeEnd > durationMs ? durationMs : timeEnd);
        subInfos.add(info);

        // 当前添加的 字幕 设置为选中
        selectedSubInfo = new SubInfo(info, itemHeightPx);
        hasSelection = true;
        invalidate();
    }

    /**
     * Selects by id with the slide-in animation; an unknown id clears selectedSubInfo and leaves
     * hasSelection as it was.
     */
    public void selectSubInfo(int id) {
        int typeface = indexOfId(id);
        SubInfo info = getSubInfoAt(typeface);
        selectedSubInfo = null;
        if (info != null) {
            selectedSubInfo = new SubInfo(info, itemHeightPx);
            hasSelection = true;
            animateSelection(true);
        }
        invalidate();
    }

    /**
     * Writes the selected item's bounds and times back into the stored item with its id.
     */
    public void saveCurrent() {
        // When nothing is selected or the id is no longer stored, only a redraw happens.
        SubInfo info = selectedSubInfo == null ? null : getSubInfoAt(indexOfId(selectedSubInfo.getId()));
        if (info != null) {
            info.setStart(selectedSubInfo.getStart());
            info.setEnd(selectedSubInfo.getEnd());
            info.setTimeLine(selectedSubInfo.getTimelinefrom(), selectedSubInfo.getTimelineTo());
        }
        invalidate();
    }

    public void setHideCurrent() {
        hasSelection = false;
        cancelAnimation();
    }

    /**
     * Removing the selected item starts the collapse animation, so the frame slides out before
     * onDraw clears the selection; other removals and unknown ids just redraw.
     */
    public void removeSubInfo(int id) {
        int index = indexOfId(id);
        if (-1 < index && index <= subInfos.size() - 1) {
            SubInfo info = subInfos.remove(index);

            if (info != null && selectedSubInfo != null && info.getId() == selectedSubInfo.getId()) {
                deselect();
            } else {
                invalidate();
            }
        } else {
            invalidate();
        }
    }

    /**
     * Linear scan returning the index of the first item with the id, or -1.
     */
    private synchronized int indexOfId(int id) {
        int i = 0;
        for (int t = subInfos.size(); i < t; i++) {
            SubInfo info = subInfos.get(i);
            if (id == info.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null for -1 or any index past the end, so callers can pass indexOfId results
     * straight in.
     */
    private SubInfo getSubInfoAt(int index) {
        if (index < 0 || index > subInfos.size() - 1) {
            return null;
        }
        return subInfos.get(index);
    }

    /**
     * 当SubInfo被移除或弹出时执行
     *
     * @param expand 是否是弹出时触发的
     */
    private void animateSelection(boolean expand) {
        if (!enableAnim) {
            if (!expand) {
                hasSelection = false;
                selectedSubInfo = null;
            }
            return;
        }
        cancelAnimation();
        if (!hasSelection) {
            return;
        }
        expanding = expand;

        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(500);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animFraction = animation.getAnimatedFraction();
                    invalidate();
                }
            });
        }
        animator.start();
    }

    /**
     * Cancelling leaves animFraction at its last value; clearAnimation only clears a view
     * animation.
     */
    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            clearAnimation();
        }
    }

    /**
     * Stores the value as currentTime, which the mask loop compares with each item's timeline
     * range.
     */
    public void setDuration(int duration) {
        currentTime = duration;
        invalidate();
    }

    public void deselect() {
        animateSelection(false);
        invalidate();
    }

    /**
     * Music start in px from updateHeaderAndLast; -1 until a duration has been set.
     */
    private int getHeaderPx() {
        return headerPx;
    }

    private int getLastPx() {
        return lastPx;
    }

    /**
     * 获取 prevEnd 之前结束最晚的字幕（不含当前选中字幕）的结束位置
     *
     * @return int 结束位置，没有时返回起始位置
     */
    public int findPrevEnd(boolean value, int prevEnd) {
        int secondsSize = subInfos.size();
        SubInfo result = null;
        for (int j = 0; j < secondsSize; j++) {
            SubInfo info = subInfos.get(j);
            if (selectedSubInfo == null || selectedSubInfo.getId() != info.getId()) {
                if (prevEnd > info.getStart()) {
                    if (result == null || result.getEnd() < info.getEnd()) {
                        result = info;
                    }
                }
            }

        }
        if (result != null) {
            if (value) {
                return result.getEnd();
            }
            return result.getEnd();
        } else
            return getpadding() + getHeaderPx();
    }

    /**
     * Returns the smallest start greater than prevEnd among the items other than the selection
     * (all items when nothing is selected), or getMaxRight when none follows. With starts at 500
     * and 700 and prevEnd 450 it returns 500.
     */
    private int findNextStart(int prevEnd) {
        int len = subInfos.size();
        SubInfo result = null;
        boolean nofirstEnter = selectedSubInfo == null;
        for (int j = 0; j < len; j++) {
            SubInfo info = subInfos.get(j);
            if (nofirstEnter || selectedSubInfo.getId() != info.getId()) {
                if (prevEnd < info.getStart()) {
                    if (result == null || result.getStart() > info.getStart()) {
                        result = info;
                    }
                }
            }

        }
        if (result != null) {
            return result.getStart();
        } else {
            return getMaxRight();
        }
    }

    /**
     * Right limit for items: thumb width minus the music tail plus the padding, e.g. 1000 - 100 +
     * 50 = 950.
     */
    private int getMaxRight() {
        return thumbSize[0] - getLastPx() + getpadding();
    }

    /**
     * Get the thumb nail width
     */
    public double getThumbWidth() {
        // return the width of actual Thumbs instead of screen
        return thumbSize[0] + 0.0;
    }

    /**
     * 时间线上的像素位置转换为时间（ms）
     */
    public int pxToTime(int px) {
        return (int) (durationMs * ((px - getpadding()) / (thumbSize[0] + 0.0)));
    }

    /**
     * Convert the time to an offset of pixels on the time line.
     *
     * @return The absolute pixel offset.
     */
    private int timeToPx(long ms) {
        return (int) (getThumbWidth() * ms / durationMs);
    }

    /**
     * Pixel width of one second, the shortest an item may become when resizing; 100 px with the
     * numbers above.
     */
    private int getMin() {
        return timeToPx(1000);
    }

    /**
     * Convert the time to an offset of pixels on the time line, including the padding.
     */
    private int timeToPxWithPadding(long ms) {
        return timeToPx(ms) + this.getpadding();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * First pass records the finger and computes dx as the negative of the movement since
     * touchDownX, so moving the finger left gives a positive scroll. Without a selection, or with
     * touch off, the event only scrolls the grandparent and returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        if (needOverall) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
        }
        int touchX = 0;
        int dx = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pointerId = event.getPointerId(event.getPointerCount() - 1);
                pointerIndex = event.findPointerIndex(pointerId);
                touchDownX = event.getX(pointerIndex);
                touchDownY = event.getY(pointerIndex);
                touchDownRawX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                pointerIndex = event.findPointerIndex(pointerId);
                if (pointerIndex < 0) {
                    break;
                }
                touchX = (int) event.getX(pointerIndex);
                // 滑动的距离
                dx = -(int) (touchX - touchDownX);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                performClick();
                //没有选中时，up即结束
                if (!canTouch || !hasSelection) {
                    finishTouch();
                }
                break;
            default:
                break;
        }

        //没有选中时，只滚动父控件
        if (!canTouch || !hasSelection) {
            HorizontalScrollView view = (HorizontalScrollView) getParent().getParent();
            if (dx != 0) {
                view.smoothScrollBy(dx, 0);
            }
            return false;
        }
        switch (action) {
            // Resets every per-gesture flag, hit-tests the handles and decides whether a long
            // press may start: inside the selection or on a handle. A press inside the selection
            // but not on a handle enters dragMode and returns true to keep receiving the gesture.
            case MotionEvent.ACTION_DOWN:
                if (subtitleListener != null) {
                    subtitleListener.onFinish();
                }
                scrollable = true;
                autoScrolling = false;
                longPressed = false;
                scrolling = false;
                moveOffset = 0;
                firstMove = true;
                dragMode = false;
                scrollView.fling(0);
                updateTouchState(touchDownX, touchDownY);
                //需要长按拖动才进入判断
                if (hasSelection && needOverall && selectedSubInfo != null) {
                    if (selectedSubInfo.getStart() < touchDownX && selectedSubInfo.getEnd() > touchDownX) {
                        canLongPress = true;
                    } else {
                        canLongPress = pressedThumb == 2 || pressedThumb == 1;
                    }
                } else {
                    canLongPress = false;
                }
                //拖动模式
                if (!draggingThumb) {
                    if (needOverall && selectedSubInfo != null) {
                        if (touchDownX < selectedSubInfo.getEnd() && touchDownX > selectedSubInfo.getStart()) {
                            dragMode = true;
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (pointerIndex < 0) {
                    return false;
                }
                // Edge zones for auto-scroll: with maxX 861 and a 219 px handle, leftX is 477.3
                // and rightX 821.7. Speed is the distance past the edge over maxX, capped at 0.3
                // on the left; raw x 900 gives about 0.091, or roughly 5.5 px per tick.
                float edgeWidth = 0.3f * maxX;
                float leftX = edgeWidth + handleWidth;
                float rightX = (0.7f) * maxX + handleWidth;
                float rawX = (int) event.getRawX();

                if (!this.draggingThumb) {

                    // Before a long press, each move calls onDragStart; once the finger has moved
                    // 150 px or more the gesture becomes a scroll, and the long-press listener
                    // then refuses to start a move.
                    if (dragMode) {
                        if (!longPressed) {
                            if (dragCallback != null) {
                                dragCallback.onDragStart();
                            }
                            if (!scrolling) {
                                if (Math.abs(dx) >= MIN_SCROLL_DELAY) {
                                    scrolling = true;
                                    longPressed = false;
                                    return false;
                                } else {
                                    scrolling = false;
                                }
                            }
                        }
                        // After a long press, the whole item moves by the raw movement since the
                        // last event, keeping its width and staying between the padding and
                        // getMaxRight; near an edge it starts the autoScrollEnd tick loop instead.
                        // An item at 300 to 400 moved by +30 becomes 330 to 430.
                        if (longPressed) {
                            int index = indexOfId(selectedSubInfo.getId());
                            SubInfo movedInfo = getSubInfoAt(index);
                            if (movedInfo != null) {
                                float xx = (int) event.getRawX();

                                float x = xx - touchDownRawX;
                                float xRelative = event.getX(pointerIndex);
                                float y = event.getY(pointerIndex);
                                if (xx < leftX) {
                                    //靠近左边缘时自动滚动
                                    autoScrolling = true;
                                    autoScrollSpeed = -(Math.min(leftX - xx, edgeWidth) / maxX);
                                    if (!autoScrollRunning) {
                                        autoScrollRunning = true;
                                        autoScrollEnd();
                                    }
                                } else if (xx > rightX) {
                                    //靠近右边缘时自动滚动
                                    autoScrollSpeed = (xx - rightX) / maxX;
                                    autoScrolling = true;
                                    if (!autoScrollRunning) {
                                        autoScrollRunning = true;
                                        autoScrollEnd();
                                    }
                                } else {
                                    autoScrollSpeed = 0;
                                    autoScrolling = false;
                                    if (x != 0) {
                                        //x 移动的总距离
                                        int diffTime = movedInfo.getEnd() - movedInfo.getStart();
                                        int tmpStart = 0;
                                        int tmpEnd = 0;
                                        if (x > 0) {
                                            int maxRight = getMaxRight();
                                            tmpEnd = (int) (movedInfo.getEnd() + x);
                                            tmpEnd = Math.min(tmpEnd, maxRight);
                                            tmpStart = tmpEnd - diffTime;
                                        } else if (x < 0) {
                                            int padding = getpadding();
                                            tmpStart = (int) (movedInfo.getStart() + x);
                                            tmpStart = Math.max(padding, tmpStart);
                                            tmpEnd = tmpStart + diffTime;
                                        }
                                        movedInfo.setStart(tmpStart);
                                        movedInfo.setEnd(tmpEnd);
                                        int from = pxToTime(tmpStart);
                                        int to = pxToTime(tmpEnd);
                                        movedInfo.setTimeLine(from, to);
                                        subInfos.set(index, movedInfo);
                                        selectedSubInfo.setStart(tmpStart);
                                        selectedSubInfo.setEnd(tmpEnd);
                                        selectedSubInfo.setTimeLine(from, to);
                                    }
                                }
                                notifySubInfoChanged();
                                //更新字幕位移
                                invalidate();
                                // The current position becomes the new reference, so the next
                                // event moves the item only by its own delta.
                                touchDownRawX = xx;
                                //把当前坐标作为新的起点
                                touchDownX = xRelative;
                                touchDownY = y;
                            }
                        } else {
                            if (scrolling) {
                                HorizontalScrollView view = (HorizontalScrollView) getParent().getParent();
                                view.scrollBy(dx, 0);
                                //记录最后一次移动的方向，抬起时用于惯性滑动
                                flingRight = dx > 0 || dx == 0 && flingRight;
                                return false;
                            }
                        }
                        return true;
                    } else {
                        HorizontalScrollView view = (HorizontalScrollView) getParent().getParent();
                        view.smoothScrollBy(dx, 0);
                        return false;
                    }
                }

                // With a handle held near a screen edge, auto-scroll is armed with a speed that
                // grows with the distance past the edge; the tick loop starts only once per run
                // thanks to autoScrollRunning.
                if (scrollView != null && selectedSubInfo != null) {
                    if (pressedThumb == 1 || pressedThumb == 2) {
                        scrolling = true;
                        if (rawX < leftX) {
                            autoScrolling = true;
                            autoScrollSpeed = -(Math.min(leftX - rawX, edgeWidth) / maxX);

                        } else if (rawX > rightX) {
                            autoScrolling = true;
                            autoScrollSpeed = (rawX - rightX) / maxX;

                        } else {
                            autoScrolling = false;
                        }
                        touchDownRawX = rawX;
                    } else {
                        autoScrolling = false;
                    }
                } else {
                    autoScrolling = false;
                }
                if (autoScrolling && scrollable) {
                    if (!autoScrollRunning) {
                        autoScrollRunning = true;
                        autoScrollStart();
                    }
                } else if (Math.abs(dx) > 0) {
                    draggingThumb = dragSelection(touchX);
                }
                if (draggingThumb) {
                    notifySubInfoChanged();
                    invalidate();

                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishTouch();
                draggingThumb = false;
                break;
            default:
                draggingThumb = false;
                break;
        }
        return draggingThumb;
    }

    /**
     * Ends a handle drag or a long-press move by reporting the final bounds and calling onStart. A
     * plain drag in dragMode flings the grandparent instead: velocity in px/s capped at 8000,
     * flung only above 50, doubled and capped again, so 1500 gives 3000 and 5000 gives 8000, with
     * the sign from flingRight.
     */
    private void finishTouch() {
        autoScrolling = false;
        canLongPress = false;
        if (draggingThumb) {
            if (pressedThumb != 0) {
                notifySubInfoChanged();
                // Expects a ProgressCallback to have been set whenever a handle can be dragged.
                subtitleListener.onStart();
                pressedThumb = 0;
            }
        } else if (dragMode && longPressed) {
            notifySubInfoChanged();
            subtitleListener.onStart();
        } else if (dragMode) {
            if (velocityTracker != null) {
                velocityTracker.computeCurrentVelocity(1000, 8000);
                float xVelocity = Math.abs(velocityTracker.getXVelocity());
                if (xVelocity > 50) {
                    HorizontalScrollView parent = (HorizontalScrollView) getParent().getParent();
                    xVelocity = Math.min(xVelocity * 2, 8000);
                    if (flingRight) {
                        parent.fling((int) xVelocity);
                    } else {
                        parent.fling((int) -xVelocity);
                    }
                }

                velocityTracker.clear();
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        dragMode = false;
        invalidate();

    }

    /**
     * A handle counts as pressed only when items can be moved; otherwise pressedThumb stays 0 and
     * no handle drag starts.
     */
    private void updateTouchState(float x, float y) {
        pressedThumb = 0;
        if (moveItem) {
            pressedThumb = hitTestHandle(x, y);
        }
        draggingThumb = moveItem && pressedThumb != 0;
    }

    /**
     * Left handle: moving left stops at the end of the previous item, or the padding when overlap
     * is allowed, and stays put if the item is already under one second; moving right stops one
     * second before the end. With start 300, end 500 and a 100 px second, x = 450 is cut to 400.
     * Right handle mirrors this against the next start or getMaxRight and start plus one second.
     * Returns true for either handle and false when none is held.
     */
    private boolean dragSelection(int x) {
        if (selectedSubInfo == null) {
            return true;
        }

        if (1 == pressedThumb) {
            if (firstMove) {
                moveOffset = selectedSubInfo.getStart() - x;
                firstMove = false;
            }
            x += moveOffset;
            //move left
            if (x < selectedSubInfo.getStart()) {
                firstMove = false;
                int prevEnd;
                if (enableRepeat) {
                    prevEnd = getpadding();
                } else
                    prevEnd = findPrevEnd(false, selectedSubInfo.getEnd());
                if (x < prevEnd) {
                    x = prevEnd;
                    if (selectedSubInfo.getEnd() - selectedSubInfo.getStart() < getMin()) {
                        x = selectedSubInfo.getStart();
                    }
                }
                int index = indexOfId(selectedSubInfo.getId());
                SubInfo info = getSubInfoAt(index);
                if (info != null) {
                    info.setStart(x);
                    int from = pxToTime(x);

                    info.setTimeLine(from, info.getTimelineTo());
                    subInfos.set(index, info);

                    selectedSubInfo.setStart(x);
                    selectedSubInfo.setTimeLine(from, selectedSubInfo.getTimelineTo());
                }
            } else if (x > selectedSubInfo.getStart()) {
                int end = selectedSubInfo.getEnd() - getMin();
                if (selectedSubInfo.getStart() <= end) {
                    if (x > end)
                        x = end;
                    int index = indexOfId(selectedSubInfo.getId());
                    SubInfo info = getSubInfoAt(index);
                    if (info != null) {
                        info.setStart(x);
                        int from = pxToTime(x);
                        info.setTimeLine(from, info.getTimelineTo());
                        subInfos.set(index, info);

                        selectedSubInfo.setStart(x);
                        selectedSubInfo.setTimeLine(from, selectedSubInfo.getTimelineTo());
                    }
                }
            }
            return true;
        } else if (2 == pressedThumb) {
            if (firstMove) {
                moveOffset = x - selectedSubInfo.getEnd();
                firstMove = false;
            }
            x -= moveOffset;
            if (x > selectedSubInfo.getEnd()) {
                int nextStart;
                int maxRight;
                if (enableRepeat) {
                    maxRight = getMaxRight();
                } else {
                    nextStart = findNextStart(selectedSubInfo.getStart());
                    maxRight = nextStart;
                }
                // The next-start limit is applied only when it lies right of the item's start.
                if (maxRight > selectedSubInfo.getStart()) {
                    x = Math.min(maxRight, x);
                }
                int index = indexOfId(selectedSubInfo.getId());
                SubInfo info = getSubInfoAt(index);
                if (info != null) {
                    info.setEnd(x);
                    int to = pxToTime(x);

                    info.setTimeLine(info.getTimelinefrom(), to);
                    subInfos.set(index, info);

                    selectedSubInfo.setEnd(x);
                    selectedSubInfo.setTimeLine(selectedSubInfo.getTimelinefrom(), to);
                }
            } else if (x < selectedSubInfo.getEnd() &&
                    selectedSubInfo.getEnd() - selectedSubInfo.getStart() >= getMin()) {

                int index = indexOfId(selectedSubInfo.getId());
                SubInfo info = getSubInfoAt(index);
                if (info == null) {
                    return true;
                }
                int end = selectedSubInfo.getStart() + getMin();
                if (x < end) {
                    x = end;
                }
                info.setEnd(x);
                int to = pxToTime(x);

                info.setTimeLine(info.getTimelinefrom(), to);
                subInfos.set(index, info);

                selectedSubInfo.setEnd(x);
                selectedSubInfo.setTimeLine(selectedSubInfo.getTimelinefrom(), to);

            }
            return true;
        }
        return false;
    }

    /**
     * One auto-scroll step of a held handle: the edge moves by speed times an acceleration of 1 or
     * 1.2, within the same limits as dragSelection, and the new edge and its time go to both
     * copies. A speed of -5 with acceleration 1.2 moves the left edge 6 px left.
     */
    private boolean moveSelection(float speed) {
        float acceleration = 1.0f;
        if (selectedSubInfo == null) {
            return true;
        }
        if (1 == pressedThumb) {
            if (speed > 0) {
                // Speeds up by 1.2 when the finger, measured as scroll position plus raw x, lies
                // right of handle width plus half the parent width plus the item's start.
                if (touchDownRawX < metricsWidth && scrollView.getScrollX() + touchDownRawX > handleWidth + scrollView.getHalfParentWidth() +
                        selectedSubInfo.getStart()) {
                    acceleration = 1.0f * accelerationFactor;
                }

                float nextStart = Math.min(selectedSubInfo.getEnd() - getMin(), selectedSubInfo.getStart() + speed * acceleration);
                selectedSubInfo.setStart((int) nextStart);
                selectedSubInfo.setTimelinefrom(pxToTime(selectedSubInfo.getStart()));

                int index = indexOfId(selectedSubInfo.getId());
                SubInfo info = getSubInfoAt(index);
                if (info != null) {
                    info.setStart(selectedSubInfo.getStart());
                    info.setTimelinefrom(selectedSubInfo.getTimelinefrom());
                    subInfos.set(index, info);
                }
            } else if (speed < 0) {
                int prevEnd;
                if (enableRepeat) {
                    prevEnd = getpadding();
                } else {
                    final int end = selectedSubInfo.getEnd();
                    prevEnd = findPrevEnd(false, end);
                }
                float lowerBound = prevEnd;
                acceleration = getLeftAcceleration();
                float prevStart = selectedSubInfo.getStart() + speed * acceleration;
                float nextStart = Math.max(lowerBound, prevStart);
                selectedSubInfo.setStart((int) nextStart);
                selectedSubInfo.setTimelinefrom(pxToTime(selectedSubInfo.getStart()));

                int index = indexOfId(selectedSubInfo.getId());
                SubInfo info = getSubInfoAt(index);
                if (info != null) {
                    info.setStart(selectedSubInfo.getStart());
                    info.setTimelinefrom(selectedSubInfo.getTimelinefrom());
                    subInfos.set(index, info);
                }
            }
            return true;
        } else if (2 == pressedThumb) {
            if (speed > 0) {
                int prevEnd;
                int nextStart = selectedSubInfo.getStart();

                if (enableRepeat) {
                    prevEnd = getMaxRight();
                } else {
                    prevEnd = findNextStart(nextStart);
                }
                float upperBound = prevEnd;
                acceleration = getRightAcceleration();

                float prevEndF = selectedSubInfo.getEnd() + speed * acceleration;
                float nextEnd = Math.min(prevEndF, upperBound);
                selectedSubInfo.setEnd((int) nextEnd);
                selectedSubInfo.setTimelineTo(pxToTime(selectedSubInfo.getEnd()));

                int index = indexOfId(selectedSubInfo.getId());
                SubInfo info = getSubInfoAt(index);
                if (info != null) {
                    info.setEnd(selectedSubInfo.getEnd());
                    info.setTimelineTo(selectedSubInfo.getTimelineTo());
                    subInfos.set(index, info);
                }


            } else if (speed < 0) {
                float nextEndF;
                float nextEnd;
                float lowerBound = (selectedSubInfo.getStart() + getMin());
                if (touchDownRawX > handleWidth && scrollView.getScrollX() + touchDownRawX < handleWidth + scrollView.getHalfParentWidth() +
                        (selectedSubInfo.getEnd())) {
                    acceleration = 1.0f * accelerationFactor;
                }

                nextEndF = selectedSubInfo.getEnd() + speed * acceleration;
                nextEnd = Math.max(nextEndF, lowerBound);
                selectedSubInfo.setEnd((int) nextEnd);
                selectedSubInfo.setTimelineTo(pxToTime(selectedSubInfo.getEnd()));

                int index = indexOfId(selectedSubInfo.getId());
                SubInfo info = getSubInfoAt(index);
                if (info != null) {
                    info.setEnd(selectedSubInfo.getEnd());
                    info.setTimelineTo(selectedSubInfo.getTimelineTo());
                    subInfos.set(index, info);
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Factor 1.2 when the finger, in scroll position plus raw x, lies right of handle width plus
     * half the parent width plus the item's end; else 1.
     */
    private float getRightAcceleration() {
        if (touchDownRawX < metricsWidth && scrollView.getScrollX() + touchDownRawX > handleWidth + scrollView.getHalfParentWidth() +
                (selectedSubInfo.getEnd())) {
            return 1.0f * accelerationFactor;
        }
        return 1.0f;
    }

    /**
     * Factor 1.2 when the finger, in scroll position plus raw x, lies left of handle width plus
     * half the parent width plus the item's start; else 1.
     */
    private float getLeftAcceleration() {
        if (touchDownRawX > handleWidth && scrollView.getScrollX() + touchDownRawX < handleWidth + scrollView.getHalfParentWidth() +
                selectedSubInfo.getStart()) {
            return 1.0f * accelerationFactor;
        }
        return 1.0f;
    }


    /**
     * One auto-scroll step of a long-press move: the whole item shifts by speed times
     * acceleration, but never past the next item's start (or getMaxRight with overlap) on the
     * right or findPrevEnd's result on the left. An end at 900, a neighbour at 905 and a step of
     * 9.6 give a shift of 5.
     */
    private void offsetSelection(float speed) {
        if (0 != pressedThumb) {
            return;
        }
        if (speed > 0) {
            float upperBound;
            if (enableRepeat) {
                upperBound = getMaxRight();
            } else {
                int nextStart = selectedSubInfo.getStart();
                int prevEnd = findNextStart(nextStart);
                upperBound = prevEnd;
            }
            float acceleration = getRightAcceleration();
            float nextOffset = Math.min(upperBound - selectedSubInfo.getEnd(), speed * acceleration);
            selectedSubInfo.offset(nextOffset);
            selectedSubInfo.setTimeLine(pxToTime(selectedSubInfo.getStart()), pxToTime(selectedSubInfo.getEnd()));

            int index = indexOfId(selectedSubInfo.getId());
            SubInfo info = getSubInfoAt(index);
            if (info != null) {
                info.setEnd(selectedSubInfo.getEnd());
                info.setStart(selectedSubInfo.getStart());
                info.setTimeLine(selectedSubInfo.getTimelinefrom(), selectedSubInfo.getTimelineTo());
                subInfos.set(index, info);
            }

        } else if (speed < 0) {
            int lowerBound;
            final int end = selectedSubInfo.getEnd();
            lowerBound = findPrevEnd(false, end);
            float acceleration = getLeftAcceleration();
            float nextOffset = Math.max(lowerBound - selectedSubInfo.getStart(), speed * acceleration);
            selectedSubInfo.offset(nextOffset);
            selectedSubInfo.setTimeLine(pxToTime(selectedSubInfo.getStart()), pxToTime(selectedSubInfo.getEnd()));

            int index = indexOfId(selectedSubInfo.getId());
            SubInfo info = getSubInfoAt(index);
            if (info != null) {
                info.setEnd(selectedSubInfo.getEnd());
                info.setStart(selectedSubInfo.getStart());
                info.setTimeLine(selectedSubInfo.getTimelinefrom(), selectedSubInfo.getTimelineTo());
                subInfos.set(index, info);
            }
        }
    }

    /**
     * Tests the handle rectangles from the last draw; the left handle wins when both contain the
     * point, and no selection means 0.
     */
    private int hitTestHandle(float x, float y) {

        if (selectedSubInfo == null) {
            return 0;
        }
        boolean left = leftHandleRect.contains((int) x, (int) y);
        boolean right = rightHandleRect.contains((int) x, (int) y);
        if (left) {
            return 1;
        } else if (right) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * One tick for a held handle: the edge moves by 60 times the speed and the scroll view by the
     * same amount cut to int, then the next tick is posted 30 ms later. A speed of -0.3 gives -18
     * px per tick. The loop ends on the first tick after autoScrolling is cleared, which then
     * resets autoScrollRunning.
     */
    private void autoScrollStart() {
        if (autoScrolling) {
            float d = autoScrollStep * autoScrollSpeed;
            moveSelection(d);
            if (scrollable) {
                scrollView.autoScrollBy((int) d, true);
            } else {
                autoScrolling = false;
                autoScrollRunning = false;
            }
            if (autoScrolling) {
                //再下次动作
                handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL_START, 30);
            }
        } else {
            autoScrollRunning = false;
        }
    }

    /**
     * Same tick loop for a long-press move, shifting the whole item with offsetSelection instead
     * of one edge.
     */
    private void autoScrollEnd() {
        if (autoScrolling) {
            float x1 = autoScrollStep * autoScrollSpeed;
            offsetSelection(x1);
            if (scrollable) {
                scrollView.autoScrollBy((int) x1, true);
            } else {
                autoScrolling = false;
                autoScrollRunning = false;
            }
            if (autoScrolling) {
                //再下次动作
                handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL_END, 30);
            }
        } else {
            autoScrollRunning = false;
        }
    }

    /**
     * Reports the selection's bounds in ms; expects a ProgressCallback whenever an item is
     * selected.
     */
    private void notifySubInfoChanged() {
        if (selectedSubInfo != null) {
            subtitleListener.onProgress(selectedSubInfo.getId(), pxToTime(selectedSubInfo.getStart()), pxToTime
                    (selectedSubInfo.getEnd()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Returns new SubInfo objects whose times are computed from the pixel bounds, with those
     * bounds and the text copied in.
     */
    public ArrayList<SubInfo> getData() {
        ArrayList<SubInfo> list = new ArrayList<>();
        for (int i = 0; i < subInfos.size(); i++) {
            SubInfo info = subInfos.get(i);
            SubInfo rang = new SubInfo(pxToTime(info.getStart()), pxToTime(info.getEnd()), info.getId());
            rang.setStart(info.getStart());
            rang.setEnd(info.getEnd());
            rang.setStr(info.getStr());
            list.add(rang);
        }
        return list;
    }

    /**
     * Stores the given objects themselves and, for items with a timeline end, recomputes their
     * rectangles from their times, so a duration must be set first; items with an end of 0 keep
     * their rectangles.
     */
    public void setSubInfos(ArrayList<SubInfo> data) {
        subInfos.clear();
        for (SubInfo info : data) {
            //有时间线数据时，根据时间重新计算字幕的位置
            if (info.getTimelineTo() != 0) {
                int start = timeToPxWithPadding(info.getTimelinefrom());
                int end = timeToPxWithPadding(info.getTimelineTo());
                info.getRect().set(start, 0, end, itemHeightPx);
            }
            subInfos.add(info);
        }
        invalidate();
    }

    /**
     * 返回字幕的时间范围
     *
     * @param id
     * @return time
     */
    public int[] getSubInfoBounds(int id) {
        try {
            if (selectedSubInfo != null && selectedSubInfo.getId() == id) {
                int timelineTo, timelinefrom;
                timelineTo = pxToTime(selectedSubInfo.getEnd());
                timelinefrom = pxToTime(selectedSubInfo.getStart());
                return new int[]{timelinefrom, timelineTo};
            } else {
                int typeface = indexOfId(id);
                SubInfo textInfo = getSubInfoAt(typeface);
                if (textInfo != null) {
                    Rect rect = textInfo.getRect();
                    int timelineTo, timelinefrom;
                    timelineTo = pxToTime(rect.right);
                    timelinefrom = pxToTime(rect.left);
                    return new int[]{timelinefrom, timelineTo};
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Text is written to the stored item and, when selected, to its separate copy so the frame
     * shows the new text.
     */
    public void setSubInfoText(int id, String text) {
        int typeface = indexOfId(id);
        if (-1 < typeface && typeface <= subInfos.size() - 1) {
            SubInfo info = subInfos.get(typeface);
            info.setStr(text);
            subInfos.set(typeface, info);
        }
        if (selectedSubInfo != null && selectedSubInfo.getId() == id) {
            selectedSubInfo.setStr(text);
        }
        invalidate();
    }


    /**
     * @param id
     * @param st  （时间为逻辑中时间模型ms）
     * @param end （时间为逻辑中时间模型ms）
     */
    public void setSubInfoTime(int id, int st, int end) {
        int typeface = indexOfId(id);
        int start = timeToPxWithPadding(st);
        int ends = timeToPxWithPadding(end);
        if (-1 < typeface && typeface <= subInfos.size() - 1) {
            SubInfo info = subInfos.get(typeface);
            info.setStart(start);
            info.setEnd(ends);
            info.setTimeLine(st, end);
            subInfos.set(typeface, info);
        }
        if (selectedSubInfo != null && selectedSubInfo.getId() == id) {
            selectedSubInfo.setStart(start);
            selectedSubInfo.setEnd(ends);
            selectedSubInfo.setTimeLine(st, end);
        }
        invalidate();
    }

    public SubInfo updateSubInfoTime(int id, long st, long end) {
        return updateSubInfo(id, (int) st, (int) end);
    }

    /**
     * Same as setSubInfoTime but returns the stored item, or null for an unknown id;
     * updateSubInfoTime casts its long times to int first.
     */
    public SubInfo updateSubInfo(int id, int st, int end) {
        SubInfo result = null;
        int typeface = indexOfId(id);
        int start = timeToPxWithPadding(st);
        int ends = timeToPxWithPadding(end);
        if (-1 < typeface && typeface <= subInfos.size() - 1) {
            result = subInfos.get(typeface);
            result.setStart(start);
            result.setEnd(ends);
            result.setTimeLine(st, end);
            subInfos.set(typeface, result);
        }
        if (selectedSubInfo != null && selectedSubInfo.getId() == id) {
            selectedSubInfo.setStart(start);
            selectedSubInfo.setEnd(ends);
            selectedSubInfo.setTimeLine(st, end);
        }
        invalidate();
        return result;
    }

    /**
     * 设置时长，返回缩略图部分的宽高
     *
     * @param duration 视频时长
     * @return
     */
    public int[] setTimelineDuration(int duration, int viewWidth) {
        durationMs = Math.max(100, duration);
        itemTime = (int) (1000 * DimensionConfig.scale);
        maxCount = Math.max(1, durationMs / itemTime);

        thumbSize[0] = DimensionConfig.width * maxCount;
        thumbSize[1] = itemHeightPx;

        int overflowTime = durationMs % itemTime;
        if (overflowTime > 0) {
            lastFrameTime = durationMs - (int) (itemTime * 0.3);
            //不足一个单位的部分按比例加上宽度
            thumbSize[0] = (int) (thumbSize[0] + overflowTime * 1.0f / itemTime * DimensionConfig.width);
            frameCount = maxCount + 1;
        } else {
            frameCount = maxCount;
        }

        // Number of slots that fit on the screen plus one.
        visibleCount = (CoreUtils.getMetrics().widthPixels / DimensionConfig.width) + 1;

        backgroundRect.set(getpadding(), rowOffset + 2, thumbSize[0] + getpadding(), DimensionConfig.width - rowOffset - 2);
        Log.e(TAG, "setDuration: " + durationMs + " itemTime:" + itemTime + " maxCount:" + maxCount + " >" + Arrays.toString(thumbSize));
        updateHeaderAndLast();
        return thumbSize;
    }

    /**
     * Pixel width of a duration with the same slot rule as setTimelineDuration: 2500 ms at 1000 ms
     * per slot is 2.5 slots. When there is a remainder it also sets lastFrameTime, from durationMs
     * rather than the argument.
     */
    private int calcThumbWidth(int duration) {
        duration = Math.max(100, duration);
        int item = (int) (1000 * DimensionConfig.scale);
        int count = Math.max(1, duration / item);
        int resultWidth = DimensionConfig.width * count;

        int lastLength = duration % item;
        if (lastLength > 0) {
            lastFrameTime = durationMs - (int) (item * 0.3);
            resultWidth += (int) (lastLength * 1.0f / item * DimensionConfig.width);
        }
        return resultWidth;
    }

    /**
     * 根据场景索引获取时间范围
     */
    private int[] getSceneRange(int sceneIndex) {
        int index = Math.max(0, Math.min(sceneIndex, scenes.size() - 1));

        int startTime = 0;
        for (int i = 0; i < index; i++) {
            startTime += TimeUtils.toMs(scenes.get(i).getDuration());
        }
        int endTime = startTime + TimeUtils.toMs(scenes.get(index).getDuration());
        return new int[]{startTime, endTime};
    }

    private int headerPx = -1, lastPx = -1;

    /**
     * Converts the music start and trim times to pixels over the thumb width: 1000 ms of 10000 on
     * 1000 px gives 100.
     */
    private void updateHeaderAndLast() {
        headerPx = (int) (TimelineStore.getInstance().getMusicStartTime() /
                (durationMs + 0.0) * thumbSize[0]);
        lastPx = (int) (TimelineStore.getInstance().getMusicTrimTime() /
                (durationMs + 0.0) * thumbSize[0]);
    }

    /**
     * Switches to scene mode, starts loading with postRefresh as the ready callback, primes
     * frameTimes from the first scene, which must exist, and schedules a fallback redraw after 500
     * ms.
     */
    public void reloadScenes() {
        staticMode = false;
        loadThumbs(scenes, this::postRefresh);

        setScene(scenes.get(0));
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
        invalidate();
    }

    /**
     * Drops any pending refresh so one immediate redraw replaces the delayed one.
     */
    private void postRefresh() {
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void loadThumbs(List<Scene> scenes, PreparedListener listener) {
        loader.load(context, scenes, listener);
    }

    private void redraw() {
        invalidate();
    }

    private ThumbRenderer loader = new ThumbRenderer();
    private Context context;

    private static final String IGNORE = "null";
    private int bitmapWidth;
    private int bitmapHeight;
    private int lastFrameTime = -1;

    /**
     * Requests a frame unless it is cached or already loading, marking it loading first so later
     * draws do not request it again. In scene mode the render time is the timeline position plus
     * the time; the callback time maps the frame into the trimmed clip: scene start 5000, time
     * 2100 and trim 1000 to 4000 give 6100, and frames outside the trim window keep 0. In
     * single-frame mode both are the time itself.
     */
    private void loadImage(MediaObject obj, int time, int offset, int duration) {
        String cachedKey = getThumbKey(obj, time);
        Bitmap temp = getCachedBitmap(cachedKey);
        int callbackTime = 0;
        boolean cached = temp != null && !temp.isRecycled();
        if (cached) {
            return;
        }

        ThumbCacheEntry entry = ThumbnailCache.getInstance().getEntry(cachedKey);
        if (entry != null && entry.loading) {
            return;
        }

        ThumbCacheEntry newEntry = new ThumbCacheEntry(null);
        newEntry.setLoading(true);

        int key = offset + time;
        if (!staticMode && obj != null) {
            if (callback != null) {
                //根据裁切时间换算缩略图对应的时间
                int currentFrame = time;
                int cropStart = TimeUtils.toMs(Math.abs(obj.getTrimStart()));
                currentFrame -= cropStart;
                int cropEnd = TimeUtils.toMs(obj.getTrimEnd());
                if ((cropStart == 0 && cropEnd == 0) || (currentFrame >= -2 && cropStart >= 0 &&
                        time <= cropEnd)) {
                    callbackTime = duration + currentFrame;
                }
            }
        } else {
            callbackTime = key;
        }

        ThumbRequest request = new ThumbRequest(key, time, () -> generateThumb(key, cachedKey), callbackTime);

        ThumbnailCache.getInstance().putEntry(cachedKey, newEntry);

        loader.submit(request);
    }

    /**
     * Renders the frame into a new bitmap of thumbnail size; on success it is cached and a redraw
     * is posted, and on failure the entry is reset to not loading, so a later draw asks again, and
     * the bitmap is recycled.
     */
    private void generateThumb(int keyTime, String cachedKey) {
        Bitmap b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        boolean success = loader.renderFrame(getContext(), keyTime, b, highQuality);
        if (success) {
            cacheBitmap(cachedKey, b, !staticMode);
            handler.sendEmptyMessage(MSG_INVALIDATE);
        } else {
            ThumbCacheEntry newEntry = new ThumbCacheEntry(null);
            newEntry.setLoading(false);
            ThumbnailCache.getInstance().putEntry(cachedKey, newEntry);
            b.recycle();
        }
    }

    private void cacheBitmap(String cachedKey, Bitmap b, boolean mode) {
        ThumbnailCache.getInstance().putBitmap(cachedKey, b, mode);
    }

    private Bitmap getCachedBitmap(String key) {
        return ThumbnailCache.getInstance().getBitmap(key);
    }

    /**
     * Key is the MD5 of the media path, or the literal "null" for single-frame thumbnails,
     * followed by the time in ms.
     */
    private String getThumbKey(MediaObject object, int time) {
        String s = object != null ? object.getMediaPath() : IGNORE;
        return MD5.getMD5(s + time);
    }


    public void clearThumbs() {
        releaseResources(false);
    }

    private boolean highQuality;

    /**
     * 释放资源
     *
     * @param all 同时释放左右把手的图片
     */
    public void releaseResources(boolean all) {
        if (all) {
            if (null != leftHandleBitmap && !leftHandleBitmap.isRecycled()) {
                leftHandleBitmap.recycle();
                leftHandleBitmap = null;
            }
            if (null != rightHandleBitmap && !rightHandleBitmap.isRecycled()) {
                rightHandleBitmap.recycle();
                rightHandleBitmap = null;
            }
        }

        currentTime = 0;
        animFraction = 0;
        expanding = false;
        handler.removeCallbacksAndMessages(null);
        loader.release();
    }


    private GestureDetector gestureDetector;

    public void setScrollView(TimelineHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setSubtitleThumbNailListener(ProgressCallback subtitleListener) {
        this.subtitleListener = subtitleListener;
    }

    public void setCallBack(PlaybackTimeSource callback) {
        this.callback = callback;
    }

    /**
     * Set on down and cleared on up or cancel before any other handling, so it is tracked with or
     * without a selection.
     */
    private boolean touching;

    /**
     * @return whether a finger is on the row
     */
    public boolean isTouching() {
        return touching;
    }

    /**
     * Whether a drag at the screen's edge may scroll the timeline on; off while the code itself
     * moves an item.
     */
    public void setCanFastMove(boolean canFastMove) {
        scrollable = canFastMove;
    }

    private boolean audioMask;

    /**
     * Items of the row are recordings: they show in the audio colour.
     */
    public void setIsAudio(boolean audio) {
        // Recordings get a fixed colour; other rows go back to the resource colour.
        audioMask = audio;
        maskPaint.setColor(audio ? Color.parseColor("#A626C281")
                : getResources().getColor(R.color.vepub_main_orange_transparent_66));
        invalidate();
    }

    /**
     * Frames come from the snapshot video by time along the whole timeline, not scene by scene.
     */
    public void enableSingleFrame() {
        staticMode = true;
        invalidate();
    }

    /**
     * The video the frames are taken from in single-frame mode.
     */
    public void setVirtualVideo(VirtualVideo video) {
        loader.setVirtualVideo(video);
    }

    /**
     * Clears items and selection at once, without the collapse animation.
     */
    public void clearAll() {
        subInfos.clear();
        selectedSubInfo = null;
        hasSelection = false;
        invalidate();
    }

    /**
     * The line's size given by the host instead of measured from the duration.
     *
     * @param size width and height in px
     */
    public void setLineSize(int duration, int[] size) {
        // Lays the timeline out from the duration first, then overrides the size with the caller's
        // values and recomputes the background and music limits for the new width.
        setTimelineDuration(duration, size[0]);
        thumbSize[0] = size[0];
        thumbSize[1] = size[1];
        backgroundRect.set(getpadding(), rowOffset + 2, thumbSize[0] + getpadding(), DimensionConfig.width - rowOffset - 2);
        updateHeaderAndLast();
    }

    /**
     * Whether a new item of at least a second fits at pos (ms): inside the part between head and
     * tail, on no other item and before the next one by a second at least (unless items may
     * overlap).
     */
    public boolean canAddItem(int pos, int duration, int width, int head, int tail) {
        // With a 10000 ms timeline and a 1000 ms tail, pos 8500 fails because 8500 + 1000 passes
        // 9000.
        if (pos < head || pos + minDuration > duration - tail || width <= 0) {
            return false;
        }
        if (enableRepeat) {
            return true;
        }
        // A point on an item's start counts as inside it, one on its end does not; the gap to the
        // next item is measured in pixels against one second.
        int px = timeToPxWithPadding(pos);
        for (SubInfo info : subInfos) {
            if (px >= info.getStart() && px < info.getEnd()) {
                return false;
            }
        }
        return findNextStart(px) - px >= getMin();
    }

    /**
     * A long press becomes a move only when the press began inside the selection or on a handle
     * and no scroll started; it vibrates for 50 ms and redraws. onDown reports every down as
     * handled.
     */
    public class LongPressListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (!canLongPress) {
                longPressed = false;

                return;
            }
            if (!scrolling) {
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(50);
                }

                longPressed = true;
                invalidate();
            } else {
                //如果发生了滑动,取消长按处理
                longPressed = false;
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

    }
}
