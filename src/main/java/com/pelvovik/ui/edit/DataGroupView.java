package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.timedata.TimeDataCollage;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.helper.DataGroupViewHelper;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.tradplus.ads.MediaObjectHelper2;
import com.tradplus.ads.EditDataHandler;
import com.tradplus.ads.MediaSourceResolver;
import com.tradplus.ads.KeyFrameTracker;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DataGroupView extends View {
    /**
     * Items in draw and hit-test order; selectedIndex, overlap checks and snapping all index into
     * this list, so replacing or reordering it must keep selectedIndex pointing at the same item.
     */
    private ArrayList<TimeDataInfo> dataList = new ArrayList<>();
    private Paint timeTextPaint;
    private Paint whitePaint;
    private Paint borderPaint;
    /**
     * Icon drawn beside the left handle when the selected item's data is a KeyFrameTracker with
     * tracking enabled.
     */
    private Bitmap trackingBitmap;
    private OnThumbNailListener listener;
    private Paint blackPaint = new Paint();
    private Bitmap durationBgBitmap;
    /**
     * Screen-space handle rectangles written by drawItem and read by onTouchDown and
     * onSingleTapConfirmed; an all-zero rectangle can never pass hitHandle, because y must lie
     * strictly between top and bottom.
     */
    private final RectF leftHandRect = new RectF();
    private final RectF rightHandRect = new RectF();
    private final RectF boundsRect = new RectF();
    /**
     * -1 means nothing is selected; every reader range-checks the index against dataList before
     * using it.
     */
    private int selectedIndex = -1;//defineUL 当前选中项索引
    public static final int MOVE_NO = 0;//defineUL 无移动
    public static final int MOVE_LEFT = 1;//defineUL 左侧手柄拖动
    public static final int MOVE_RIGHT = 2;//defineUL 右侧手柄拖动
    public static final int MOVE_LONG = 3;//defineUL 长按移动
    private Bitmap leftHandBitmap, rightHandBitmap;
    private Paint selectBorderPaint;
    /**
     * Reused on each frame for the selection frame, inset vertically from the item's row and
     * shifted by scrollY.
     */
    private final RectF clipRect = new RectF();
    /**
     * Height stays zero from init; drawItem widens it to the view width before the DST_OUT pass.
     */
    private final RectF fullRect = new RectF();
    /**
     * Reference width for the time origin (timeToPx adds viewWidth / 2) and for the edge zones
     * that start auto-scrolling.
     */
    private int viewWidth;
    private RectF innerRect = new RectF();
    private Context context;
    private Paint textPaint;
    private int keyFrameNormalRes, keyFrameSelectedRes;
    public static final int RADIUS = 10;
    private final RectF textRect = new RectF();
    private final Rect tmpRect = new Rect();
    private float textHeight;
    /**
     * Highest row in use, at least 2 after start; it bounds vertical scrolling, and levelCount + 1
     * is the deepest row a long-press drag can reach.
     */
    private int levelCount = 2;
    /**
     * Vertical scroll in px, subtracted from row tops when drawing and added to touch y when
     * hit-testing items.
     */
    private int scrollY = 0;
    /**
     * Timeline length in ms, not px; it drives onMeasure and caps right trims and moves.
     */
    private int totalWidth = 0;
    /**
     * Item edited in single-row mode; multi-row mode works on the item at selectedIndex instead.
     */
    private TimeDataInfo currentInfo;
    /**
     * Also the snap distance in ms and the shortest length a trim keeps, e.g. a left trim stops
     * 100 ms before the item's end.
     */
    public static final int CORRECTION_TIME = 100;//defineUL 修正位置的时间间距
    private GestureDetector gestureDetector;
    private float downX;
    private float downY;//defineUL 用于判断纵向滑动
    /**
     * One decimal for the duration label, e.g. 2500 ms is shown as 2.5.
     */
    private final DecimalFormat timeFormat = new DecimalFormat("0.0");
    private boolean isDeluxe = true;//defineUL 字面意思,通道模式,区别于普通模式
    private boolean isPad = true;//defineUL Pad 模式UI
    public static final int TIME_PADDING = 20;
    /**
     * The placement loops in start and update, and the clamp in updateTimeline, use the same cap
     * of 100.
     */
    public static final int MAX_LEVEL = 100;//defineUL 最长支持100层
    private int lastItemY = 0;//最后一个item的开始y
    private int lastItemLevel = 0;//最后一个item的层级
    /**
     * Translucent fill laid over an item while it is being moved by long press.
     */
    private Paint maskPaint;
    private HorizontalEditMenuView editMenuView;
    private ImageView keyframeButton;
    /**
     * DST_OUT erases destination pixels wherever it paints; it is only used inside the saveLayer
     * in drawItem.
     */
    private Xfermode xfermode;
    /**
     * Each case re-posts its own message only while its flag holds, and every send is preceded by
     * removeMessages, so at most one message per code is pending.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 31://defineUL 自动滚动
                    // Runs while a handle or move drag sits in an edge zone; onTouchMove clears
                    // autoScrolling when the finger leaves it, and vibrate, clampMin and clampMax
                    // clear it when the item reaches a snap point or a limit.
                    if (autoScrolling) {
                        // autoScrollSpeed is within -1..1, so each pass shifts the drag by up to
                        // 40 px; a speed of 0.75 adds 30 px.
                        dragDeltaX += autoScrollSpeed * 40;
                        //defineUL 过滤左边界
                        if (scrollXAtTouch + dragDeltaX - rawDeltaX < 0) {
                            return false;
                        }
                        // updateTimeline applies the accumulated drag; if it cleared
                        // autoScrolling, the loop ends here and canSeek is reset below.
                        if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
                            updateTimeline();
                            invalidate();
                            if (autoScrolling) {
                                if (canSeek) {
                                    TimeDataInfo info = (!isDeluxe && !isPad) ? currentInfo : getItem(selectedIndex);
                                    // Stops once the item can no longer move in the drag
                                    // direction: a left trim needs more than CORRECTION_TIME of
                                    // length and an end above 0, a right trim needs that length
                                    // and an end below totalWidth, a move needs a start above 0
                                    // and an end below totalWidth.
                                    if (moveMode == MOVE_LEFT) {
                                        if (!(info.getTime() > CORRECTION_TIME && info.getTimelineEnd() > 0)) {
                                            return false;
                                        }
                                    } else if (moveMode == MOVE_RIGHT) {
                                        if (!(info.getTime() > CORRECTION_TIME && info.getTimelineEnd() < totalWidth)) {
                                            return false;
                                        }
                                    } else if (moveMode == MOVE_LONG) {
                                        if (!(info.getTimelineStart() > 0 && info.getTimelineEnd() < totalWidth)) {
                                            return false;
                                        }
                                    }
                                    // Marks that the scroll position is following the drag, so
                                    // snapTimeline skips playhead snaps and onTouchUp reports the
                                    // item's edge rather than the playhead.
                                    seeking = true;
                                    // The target is the scroll at touch-down plus how far the
                                    // content has moved under the finger, dragDeltaX minus
                                    // rawDeltaX; with the finger held still (rawDeltaX 0) after
                                    // 300 px of auto-scroll, the container scrolls by 300 px.
                                    listener.getScroll().appScrollTo((int) (scrollXAtTouch + dragDeltaX - rawDeltaX), true);
                                    listener.onSeekTo(listener.getScroll().getProgress(), false);
                                    // Sending with no delay repeats the loop on every pass of the
                                    // main loop until one of the stop conditions above is met.
                                    handler.removeMessages(31);
                                    handler.sendEmptyMessage(31);
                                    return false;
                                }
                            }
                            canSeek = true;
                        }
                    }
                    break;
                case 32://defineUL 自动换行
                    // Row loop started by updateTimeline when a long-press drag comes near the top
                    // or bottom edge; moveLevel shifts the view and the item by one row per pass.
                    if (levelScrolling) {
                        if (isDeluxe || isPad) {
                            moveLevel();
                        }
                        if (selectedIndex >= 0 && selectedIndex < dataList.size() && levelScrolling) {
                            TimeDataInfo info = getItem(selectedIndex);
                            // At levelCount + 1 the item is on the deepest allowed row, so the
                            // listener is told and the loop stops; otherwise it repeats every 800
                            // ms.
                            if (info.getLevel() >= levelCount + 1) {
                                listener.maxLevel(true);
                            } else {
                                listener.maxLevel(false);
                                handler.removeMessages(32);
                                handler.sendEmptyMessageDelayed(32, 800);
                            }
                        }
                    }
                    break;
                case 33:
                    // Posted by start 100 ms after placement, so the row recorded in lastItemY is
                    // scrolled into view.
                    autoScrollTo(lastItemY);
                    break;
            }
            return false;
        }
    });
    /**
     * Set to a handle mode on touch down or to MOVE_LONG by a long press, and reset to MOVE_NO on
     * touch up.
     */
    private int moveMode = MOVE_NO;
    /**
     * Chooses the dragged-handle bitmap variant in single-row mode; onTouchDown and setMove set
     * these flags.
     */
    private boolean leftHandMove;
    private boolean rightHandMove;
    /**
     * Time of touch-down; a hold longer than 500 ms without a handle drag hands scrolling to the
     * container.
     */
    private long pressTime = 0L;
    /**
     * Horizontal drag in view px since touch-down plus any auto-scroll additions; updateTimeline
     * turns it into a ms offset.
     */
    private float dragDeltaX = 0;
    /**
     * Vertical drag in px since touch-down, used only by long-press moves to choose a row.
     */
    private float dragDeltaY = 0;
    /**
     * The item's rectangle at the long press, restored if the drop lands on an occupied span.
     */
    private final RectF dragStartRect = new RectF();
    /**
     * scrollY at touch-down, the base for vertical drags.
     */
    private int startYAtTouch = 0;
    /**
     * Latches once the finger first reaches the outer sixteenth of the width; auto-scroll speed is
     * only computed after that.
     */
    private boolean edgeScroll = false;
    private boolean seeking = false;
    /**
     * Negative scrolls left, positive right, 0 stops; only the outer quarters of the width produce
     * non-zero values.
     */
    private float autoScrollSpeed = 0;
    private boolean autoScrolling = false;
    /**
     * The container's scroll x at touch-down, the base for auto-scroll targets.
     */
    private int scrollXAtTouch = 0;
    /**
     * Finger movement on screen since touch-down, which unlike dragDeltaX does not include
     * scrolling.
     */
    private float rawDeltaX = 0;
    private float rawDownX = 0;
    private boolean canSeek = true;
    /**
     * True while the finger is within a quarter of a row height of the top or bottom edge during a
     * move.
     */
    private boolean nearEdge = false;
    private boolean levelScrolling = false;
    private boolean scrollUp = false;
    /**
     * Rows shifted by moveLevel during this drag; updateTimeline adds it to the item's old level.
     */
    private int levelDelta = 0;
    /**
     * Set when a long press selected an item while nothing was selected before; that selection is
     * cleared on touch up.
     */
    private boolean deselectPending = false;
    /**
     * Set by updateTimeline; touch up only commits a move or trim when it is true.
     */
    private boolean moved = false;
    /**
     * Latches for the rest of the gesture once vertical movement exceeds horizontal movement
     * without a handle drag.
     */
    private boolean verticalDrag = false;
    /**
     * Refreshed from the item's isCanMove on every move; when false the move events are left
     * unhandled.
     */
    private boolean canMove = false;//defineUL 是否可移动
    /**
     * Last vibration time, used to throttle vibrate to once per 600 ms.
     */
    private long lastVibrateTime = 0L;

    public DataGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    /**
     * 设置关键帧按钮
     *
     * @param hef key frame trigger
     */
    public void setBtnKeyframe(HorizontalEditMenuView hef) {
        // Pad mode sets this view's drawables from keyFrameNormalRes or keyFrameSelectedRes; the
        // other multi-row mode uses the ImageView overload.
        this.editMenuView = hef;
    }

    public void setBtnKeyframe(ImageView btnKeyframe) {
        this.keyframeButton = btnKeyframe;
    }

    public void setListener(OnThumbNailListener listener) {
        this.listener = listener;
    }

    /**
     * Resource ids that onDraw swaps onto the keyframe button depending on the drawn item's
     * isSelectKey.
     */
    public void setKeyFrame(int keyframeNomal, int keyframeSelect) {
        this.keyFrameNormalRes = keyframeNomal;
        this.keyFrameSelectedRes = keyframeSelect;
    }

    /**
     * Reads the UI mode from the SDK config, sizes viewWidth, and creates every paint, bitmap and
     * the gesture detector used by drawing and touch handling.
     */
    private void init(Context context) {
        isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        this.context = context;
        DisplayMetrics metrics = CoreUtils.getMetrics(context);
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            // Taking the longer screen side keeps viewWidth the same in both orientations.
            if (metrics.widthPixels < metrics.heightPixels) {
                viewWidth = metrics.heightPixels - UiSizeConfig.padReservedWidth;
            } else {
                viewWidth = metrics.widthPixels - UiSizeConfig.padReservedWidth;
            }
            // Writes the shared row height in UiSizeConfig, which every reader of levelHeight
            // sees, not only this view.
            UiSizeConfig.levelHeight = CoreUtils.dip2px(context, 30);
        } else {
            viewWidth = metrics.widthPixels;
        }
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(4);
        trackingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_track_n);
        whitePaint.setColor(ContextCompat.getColor(context, R.color.white));
        whitePaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.pad_bg_color_20));
        borderPaint.setStyle(Paint.Style.STROKE);

        // 80 dp wide and zero high until drawItem widens it to the view.
        fullRect.set(0, 0, CoreUtils.dip2px(context, 80), 0);
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(ContextCompat.getColor(context, R.color.transparent_black_20));
        maskPaint.setStyle(Paint.Style.FILL);
        timeTextPaint = new Paint();
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setStyle(Paint.Style.FILL);
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        timeTextPaint.setTextSize(CoreUtils.dip2px(context, 10));

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.white));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(CoreUtils.dip2px(context, 10));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Label box height is 1.2 times the font's ascent-to-descent height.
        textHeight = fontHeight(textPaint) * 1.2f;

        selectBorderPaint = new Paint();
        selectBorderPaint.setAntiAlias(true);
        selectBorderPaint.setStrokeWidth(6);
        selectBorderPaint.setColor(ContextCompat.getColor(context, R.color.pad_bg_color_20));
        selectBorderPaint.setStyle(Paint.Style.STROKE);
        // Multi-row modes use separate left and right handle images; in single-row mode drawItem
        // replaces these per item.
        if (isPad || isDeluxe) {
            leftHandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left);
            rightHandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right);
        } else {
            leftHandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_pip);
            rightHandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_pip);
        }
        durationBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_duration_bg_white);
        // MyGestureDetector supplies taps, double taps and long presses; onTouchEvent feeds it
        // every single-pointer event.
        gestureDetector = new GestureDetector(this.context, new MyGestureDetector());
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Width covers the whole timeline at itemWidth px per itemDuration plus a screen width, which
     * leaves room for the viewWidth / 2 offset that timeToPx adds before time zero; 12000 ms at
     * 100 px per 1000 ms gives 1200 px plus the screen width. The height spec is passed through
     * unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (totalWidth > 0) {
            int width = (int) Math.ceil(
                    totalWidth * 1.0f / TimeUtils.s2ms(UiSizeConfig.itemDuration) * UiSizeConfig.itemWidth);
            int screenWidth = CoreUtils.getMetrics(getContext()).widthPixels;
            setMeasuredDimension(width + screenWidth, heightMeasureSpec);
        } else {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * With a null info, the first item whose getId equals type is renamed; otherwise info itself
     * is renamed, whether or not it is in the list.
     */
    public void updateName(TimeDataInfo info, int type, String name) {
        if (info == null) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getId() == type) {
                    dataList.get(i).setName(name);
                    break;
                }
            }
        } else {
            info.setName(name);
        }
        invalidate();
    }

    /**
     * Everything the view needs from its host: playback position and duration, the scroll
     * container, the editor video and scene list, and callbacks for selection, trimming, rows,
     * undo steps and drafts.
     */
    public interface OnThumbNailListener {
        void onMaxTime(int totalWidth);

        void onChangeTrim(boolean changeTrim);

        int getCurrentPosition();

        /**
         * Callers in this view pass timeline positions in ms, such as an item edge or a keyframe
         * time.
         */
        void onSeekTo(int scrollX, boolean isPlay);

        void maxLevel(boolean maxLevel);

        void onFastMove();

        void onHandle(boolean handle);

        void onUp(int onUp);

        void onChangeLevel();

        void saveStep(int type);

        void saveDraft(int type);

        /**
         * Called with the selected index (or -1), an item type, and an id or -1.
         */
        void onIndex(int index, int index1, int type);

        void setIndex(int index);

        VirtualVideo getEditorVideo();

        void onEdit(TimeDataInfo data);

        int getDuration();

        void changeWidth(int totalWidth);

        ThumbHorizontalScrollView getScroll();

        List<Scene> getSceneList();

        int getXiaoBtnH();
    }

    /**
     * Rebuilds the list and places every item. totalWidth starts at the listener's duration minus
     * the handler's getNoneIndex() and only grows from there.
     */
    public void start(EditDataHandler handler, TimeDataInfo item) {
        // Without a handler nothing is rebuilt, and the previous list and layout stay.
        if (handler == null) {
            return;
        }
        lastItemY = 0;
        // Clearing the selection first means overlaps compares each item with every other item.
        setSelect(-1);
        ArrayList<TimeDataInfo> list = handler.buildTimeData();
        levelCount = 2;
        totalWidth = listener.getDuration() - handler.getNoneIndex();
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        // Items with a negative level are set aside and placed after all others, starting from row
        // 0, so they take the first free row.
        ArrayList<TimeDataInfo> infos = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            {
                int y;
                TimeDataInfo info = getItem(i);
                // Each item draws itself offset by the current vertical scroll.
                info.setStartY(scrollY);
                if (info.getLevel() < 0) {
                    infos.add(info);
                    continue;
                }
                // x and w are the left and right edges in px; w is not a width.
                int x = timeToPx(info.getTimelineStart());
                int w = timeToPx(info.getTimelineEnd());
                // Pushes the item down one row at a time until its span overlaps nothing on that
                // row according to the rectangles the items currently hold, stopping at row 100.
                if (isDeluxe || isPad) {
                    y = info.getLevel() * UiSizeConfig.levelHeight;
                    while (overlaps(x, w, y)) {
                        info.setLevel(info.getLevel() + 1);
                        y = info.getLevel() * UiSizeConfig.levelHeight;
                        if (info.getLevel() >= 100) {
                            break;
                        }
                    }
                } else {
                    // Single-row mode keeps every item at y 0.
                    y = 0;
                }
                info.setRealLevel(info.getLevel());
                // Items of type 32, 33, 34 or 300 never lengthen the timeline.
                if (info.getType() != 32 && info.getType() != 33 && info.getType() != 34 && info.getType() != 300) {
                    totalWidth = Math.max(totalWidth, info.getTimelineEnd());
                }
                // levelCount only grows here, so it ends as the highest placed row or 2.
                levelCount = Math.max(info.getLevel(), levelCount);
                info.setShowRectF(x, y, w, y + UiSizeConfig.levelHeight);
            }
        }
        for (int i = 0; i < infos.size(); i++) {
            int y;
            TimeDataInfo info = infos.get(i);
            info.setLevel(0);
            int x = timeToPx(info.getTimelineStart());
            int w = timeToPx(info.getTimelineEnd());
            if (isDeluxe || isPad) {
                y = info.getLevel() * UiSizeConfig.levelHeight;
                while (overlaps(x, w, y)) {
                    info.setLevel(info.getLevel() + 1);
                    y = info.getLevel() * UiSizeConfig.levelHeight;
                    if (info.getLevel() >= 100) {
                        break;
                    }
                }
            } else {
                y = 0;
            }
            info.setRealLevel(info.getLevel());
            if (info.getType() != 32 && info.getType() != 33 && info.getType() != 34 && info.getType() != 300) {
                totalWidth = Math.max(totalWidth, info.getTimelineEnd());
            }
            levelCount = Math.max(info.getLevel(), levelCount);
            info.setShowRectF(x, y, w, y + UiSizeConfig.levelHeight);
            // lastItemY ends as the row of the last set-aside item, or stays 0 when there is none;
            // message 33 later scrolls to it.
            lastItemY = y;
            lastItemLevel = info.getLevel();
        }
        // onMaxTime is reported only when some item reaches past the base length.
        int minDuration = listener.getDuration() - handler.getNoneIndex();
        if (totalWidth > minDuration) {
            if (listener != null) listener.onMaxTime(totalWidth);
        }
        currentInfo = item;
        invalidate();
        // Replacing any pending 33 means only the latest start triggers the scroll.
        this.handler.removeMessages(33);
        this.handler.sendEmptyMessageDelayed(33, 100);
    }

    private TimeDataInfo<Object> getItem(int position) {
        return getItem(position, false);
    }

    /**
     * getItem
     *
     * @param position    item position
     * @param isReturnNUL whether to return null
     * @return time data
     */
    private TimeDataInfo getItem(int position, boolean isReturnNUL) {
        // Never returns null unless isReturnNUL is set: an out-of-range position falls back to the
        // first item, or to a new empty sticker when the list is empty, so callers can dereference
        // the result directly.
        if (position >= 0 && position < dataList.size()) {
            return dataList.get(position);
        }
        if (!isReturnNUL) {
            if (dataList.size() > 0) {
                return dataList.get(0);
            } else {
                return new TimeDataSticker(context, new StickerInfo(), 0);
            }
        }
        return null;
    }

    /**
     * 最高图层
     *
     * @return level
     */
    private int getMaxLevel() {
        int level = 0;
        for (TimeDataInfo info : dataList) {
            if (level < info.getLevel()) {
                level = info.getLevel();
            }
        }
        return level;
    }

    /**
     * Tests the span x..w in px against every other item whose rectangle top is exactly y,
     * skipping the selected item so it is never compared with itself. Edges that only touch do not
     * count: an item at 100–200 px and a span of 200–300 px pass none of the four tests, so
     * adjacent items can share a row.
     */
    private boolean overlaps(float x, float w, float y) {
        for (int j = 0; j < dataList.size(); j++) {
            if (j != selectedIndex) {
                RectF rect = dataList.get(j).getShowRectF();
                if (rect.top == y) {
                    boolean is = (rect.left >= x && rect.left < w) ||
                            (rect.right > x && rect.right <= w) ||
                            (rect.left <= x && rect.right >= w) ||
                            (rect.left > x && rect.right < w);
                    if (is) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Re-places one item after restore(), using the same row search as start; in single-row mode
     * the item also becomes currentInfo. Out-of-range indexes do nothing.
     */
    public void update(int index) {
        if (index < dataList.size() && index >= 0) {
            TimeDataInfo info = dataList.get(index);
            info.restore();
            info.setStartY(scrollY);
            int x = timeToPx(info.getTimelineStart());
            int w = timeToPx(info.getTimelineEnd());
            int y = 0;
            if (isDeluxe || isPad) {
                y = info.getLevel() * UiSizeConfig.levelHeight;
                while (overlaps(x, w, y)) {
                    info.setLevel(info.getLevel() + 1);
                    y = info.getLevel() * UiSizeConfig.levelHeight;
                    if (info.getLevel() >= 100) {
                        break;
                    }
                }
            }
            info.setRealLevel(info.getLevel());
            if (info.getType() != 32 && info.getType() != 33 && info.getType() != 34 && info.getType() != 300) {
                totalWidth = Math.max(totalWidth, info.getTimelineEnd());
            }
            levelCount = Math.max(info.getLevel(), levelCount);
            info.setShowRectF(x, y, w, y + UiSizeConfig.levelHeight);
            if (!isDeluxe && !isPad) {
                currentInfo = info;
            }
            invalidate();
        }
    }

    /**
     * Multi-row mode draws unselected items first and the selected one last so it lies on top,
     * then refreshes the keyframe button from it; drawItem adds the selection frame afterwards.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isDeluxe || isPad) {
            for (int i = 0; i < dataList.size(); i++) {
                if (selectedIndex != i) {
                    TimeDataInfo data = dataList.get(i);
                    data.onDraw(canvas, getWidth(), getHeight());
                }
            }
            if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
                TimeDataInfo data = dataList.get(selectedIndex);
                data.setSelected(true);
                data.onDraw(canvas, getWidth(), getHeight());
                if (isPad) {
                    if (this.editMenuView != null) {
                        this.editMenuView.setDrawables(data.isSelectKey() ? keyFrameSelectedRes : keyFrameNormalRes);
                    }
                } else {
                    if (this.keyframeButton != null) {
                        this.keyframeButton.setBackgroundResource(data.isSelectKey() ? keyFrameSelectedRes : keyFrameNormalRes);
                    }
                }
            }
        } else {
            if (this.currentInfo != null) {
                this.currentInfo.onDraw(canvas, getWidth(), getHeight());
                this.keyframeButton.setBackgroundResource(currentInfo.isSelectKey() ? keyFrameSelectedRes : keyFrameNormalRes);
            }
        }
        drawItem(canvas);
    }



    /**
     * Draws the selection overlay for the edited item and stores the handle rectangles that touch
     * handling tests, so handles can only be grabbed where they were last drawn.
     */
    private void drawItem(Canvas canvas) {
        TimeDataInfo info = null;
        if (isDeluxe || isPad) {
            if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
                info = getItem(selectedIndex);
            }
        } else {
            info = currentInfo;
        }
        if (info == null) {
            return;
        }
        RectF rect = info.getShowRectF();
        if (!isDeluxe && !isPad) {
            // Single-row mode stretches the item's rectangle to the full view height.
            rect.bottom = getHeight();
        }
        final float l = rect.left;
        final float r = rect.right;

        // During a long-press move the item gets a translucent mask and no handles; emptying the
        // rectangles stops handle hits until the next draw.
        if (moveMode == MOVE_LONG) {
            clipRect.set(rect.left + 1, rect.top + 4 - scrollY, rect.right - 1,
                    rect.bottom - 4 - scrollY);
            canvas.drawRoundRect(clipRect, RADIUS, RADIUS, maskPaint);
            // 句柄隐藏，设为空矩形即不绘制
            leftHandRect.set(0, 0, 0, 0);
            rightHandRect.set(0, 0, 0, 0);
        } else {
            if (isPad) {
                clipRect.set(rect.left, rect.top + 6 - scrollY, rect.right,
                        rect.bottom - 6 - scrollY);
            } else {
                clipRect.set(rect.left, rect.top + 4 - scrollY, rect.right,
                        rect.bottom - 4 - scrollY);
            }
            // The frame lies entirely above the view after vertical scrolling, so nothing is drawn
            // and the handle rectangles keep their previous values.
            if (clipRect.bottom <= 0) {
                return;
            }
            // The offscreen layer confines the DST_OUT pass below to what is drawn inside it;
            // restoreToCount then composites it onto the canvas.
            int id = canvas.saveLayer(0, 0, getWidth(), getHeight(), timeTextPaint, Canvas.ALL_SAVE_FLAG);
            if (isPad || isDeluxe) {
                innerRect.set(clipRect.left + 3, clipRect.top + 2, clipRect.right - 3, clipRect.bottom - 2);
                canvas.drawRect(innerRect, selectBorderPaint);

                whitePaint.setColor(ContextCompat.getColor(context, R.color.white));
                canvas.drawRect(clipRect, whitePaint);
            } else {
                // In single-row mode the frame colour comes from DataGroupViewHelper for this
                // item.
                whitePaint.setColor(DataGroupViewHelper.getColor(getContext(), info));
                canvas.drawRect(clipRect, whitePaint);
            }

            drawDuration(canvas, info.getTime(), rect);

            if (info.isDrawHand()) {
                // Each handle is 0.6 of its bitmap's width, hanging outside the item's edge and
                // overlapping it by 1 px; the pad variant is inset 4 px from the row instead of 2.
                if (isPad) {
                    leftHandRect.set(
                            l - leftHandBitmap.getWidth() * 0.6f + 8,
                            rect.top + 4 - scrollY,
                            l + 1,
                            rect.bottom - 4 - scrollY);
                } else {
                    leftHandRect.set(
                            l - leftHandBitmap.getWidth() * 0.6f + 1 + 4,
                            rect.top + 2 - scrollY,
                            l + 1,
                            rect.bottom - 2 - scrollY);
                }
                if (isPad || isDeluxe) {
                    leftHandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left);
                } else {
                    // Single-row handles come from the helper, with a separate image while that
                    // handle is dragged; a null result keeps the previous bitmap.
                    Bitmap bitmap = null;
                    if (leftHandMove) {
                        bitmap = DataGroupViewHelper.getMoveLeftHandBmp(getContext(), info);
                    } else {
                        bitmap = DataGroupViewHelper.getLeftHandBmp(getContext(), info);
                    }
                    if (bitmap != null) {
                        leftHandBitmap = bitmap;
                    }
                }
                canvas.drawBitmap(leftHandBitmap, null, leftHandRect, whitePaint);
                if (isPad) {
                    rightHandRect.set(
                            r - 1, rect.top + 4 - scrollY,
                            r - 1 + rightHandBitmap.getWidth() * 0.6f - 8,
                            rect.bottom - 4 - scrollY);
                } else {
                    rightHandRect.set(
                            r - 1, rect.top + 2 - scrollY,
                            r - 1 + rightHandBitmap.getWidth() * 0.6f - 4,
                            rect.bottom - 2 - scrollY);
                }

                if (isPad || isDeluxe) {
                    rightHandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right);
                } else {
                    Bitmap bitmap = null;
                    if (rightHandMove) {
                        bitmap = DataGroupViewHelper.getMoveRightBmp(getContext(), info);
                    } else {
                        bitmap = DataGroupViewHelper.getRightHand(getContext(), info);
                    }
                    if (bitmap != null) {
                        rightHandBitmap = bitmap;
                    }
                }
                canvas.drawBitmap(rightHandBitmap, null, rightHandRect, whitePaint);
            } else {
                leftHandRect.set(0, 0, 0, 0);
                rightHandRect.set(0, 0, 0, 0);
            }
            // DST_OUT erases layer pixels under fullRect, now as wide as the view; the mode is
            // reset afterwards so later whitePaint drawing paints normally.
            whitePaint.setXfermode(xfermode);
            fullRect.right = getWidth();
            canvas.drawRoundRect(fullRect, RADIUS, RADIUS, whitePaint);
            whitePaint.setXfermode(null);
            canvas.restoreToCount(id);
            Object o = info.getData();
            // The tracking icon is drawn after the layer is restored, so the erase pass never
            // affects it.
            if (o instanceof KeyFrameTracker) {
                if (((KeyFrameTracker) o).isEnableTracking()) {
                    drawTrackingIcon(canvas);
                }
            }
        }
    }

    /**
     * Draws the item length in seconds with one decimal, e.g. 2500 ms as "2.5s", in a dark box 12
     * px inside the item's right end and 14 px below its top; nothing is drawn when the label plus
     * 30 px padding is not narrower than the item.
     */
    private void drawDuration(Canvas canvas, int duration, RectF rect) {
        if (rect == null || rect.width() == 0) {
            return;
        }
        String seconds = timeFormat.format(TimeUtils.ms2s(duration));
        String label = seconds + "s";
        int w = (int) textPaint.measureText(label) + 30;
        if (w < rect.width()) {
            textRect.set(rect.right - w - 12, rect.top + 8 + 6 - scrollY, rect.right - 12, rect.top + 8 + textHeight + 6 - scrollY);
            textPaint.setColor(ContextCompat.getColor(context, R.color.black_15));
            canvas.drawRect(textRect, textPaint);
            textPaint.setColor(ContextCompat.getColor(context, R.color.white));
            // The baseline is lifted from the box bottom by a third of the font ascent.
            canvas.drawText(label, textRect.centerX(), textRect.bottom + textPaint.getFontMetrics().ascent / 3, textPaint);
        }
    }

    /**
     * A 16 dp square placed 25 px right of and 5 px below the top of the left handle, so it
     * follows the handle.
     */
    private void drawTrackingIcon(Canvas canvas) {
        RectF rect = new RectF();
        rect.left = (int) (leftHandRect.right + 25f);
        rect.top = (int) (leftHandRect.top + 5f);
        int width = CoreUtils.dpToPixel(16);
        rect.right = rect.left + width;
        rect.bottom = rect.top + width;
        canvas.drawBitmap(trackingBitmap, null, rect, null);
    }

    /**
     * Returning false without a listener or items lets touches fall through to the parent;
     * multi-pointer events are consumed and ignored so pinches never drag items.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || dataList.size() <= 0) {
            return false;
        }
        final int action = event.getAction();
        if (event.getPointerCount() != 1) {
            return true;
        }
        // The detector sees each event before the switch, so a long press can change moveMode
        // before later move events arrive.
        gestureDetector.onTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // onTouchMove returns true when this view gives up the gesture, and that is
                // reported as unhandled.
                return !onTouchMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onChangeTrim(false);
                }
                onTouchUp(event);
                performClick();
                break;
        }
        return true;
    }

    /**
     * Resets all per-gesture state and records where the touch started, including the container's
     * scroll x, then tests the current selection's handles; the left handle wins when both would
     * match.
     */
    private void onTouchDown(MotionEvent event) {
        moved = false;
        moveMode = MOVE_NO;
        downX = event.getX();
        downY = event.getY();
        dragDeltaX = 0;
        dragDeltaY = 0;
        pressTime = System.currentTimeMillis();
        nearEdge = false;
        levelScrolling = false;
        startYAtTouch = scrollY;
        levelDelta = 0;
        verticalDrag = false;
        deselectPending = false;
        canSeek = true;
        edgeScroll = false;
        seeking = false;
        rawDeltaX = 0;
        autoScrolling = false;
        rawDownX = event.getRawX();
        scrollXAtTouch = listener.getScroll().getScrollX();
        canMove = true;
        if (selectedIndex != -1) {
            if (hitHandle(downX, downY, leftHandRect)) {
                leftHandMove = true;
                rightHandMove = false;
                moveMode = MOVE_LEFT;
                listener.onHandle(true);
                vibrate();
                invalidate();
            } else if (hitHandle(downX, downY, rightHandRect)) {
                moveMode = MOVE_RIGHT;
                leftHandMove = false;
                rightHandMove = true;
                listener.onHandle(false);
                vibrate();
                invalidate();
            }

        }
        // Tells the selected item a handle drag has begun so it can reflect that state.
        if (moveMode != MOVE_NO && selectedIndex >= 0 && selectedIndex < dataList.size()) {
            TimeDataInfo info = dataList.get(selectedIndex);
            info.setTouchStatue(TimeDataInfo.TOUCH_STATUE_DOWN);
            info.setMoveStatue(moveMode);
        }
    }

    /**
     * Returns true when the gesture is not handled here (the item cannot move, or a plain drag is
     * handed to the scroll container) and false otherwise.
     */
    private boolean onTouchMove(MotionEvent event) {
        if (moveMode != MOVE_NO && selectedIndex >= 0 && selectedIndex < dataList.size()) {
            //defineUL 更新状态
            TimeDataInfo info = dataList.get(selectedIndex);
            info.setTouchStatue(TimeDataInfo.TOUCH_STATUE_MOVE);
            canMove = info.isCanMove();
        }
        if (!canMove) {
            return true;
        }
        if (moveMode != MOVE_NO) {
            // dragDeltaX is measured in view coordinates and so includes any scrolling since
            // touch-down; rawDeltaX is pure finger movement on screen.
            dragDeltaX = event.getX() - downX;
            rawDeltaX = event.getRawX() - rawDownX;
            // With viewWidth 1600 the edge zones are rawX below 100 or above 1500.
            if (!edgeScroll) {
                if (event.getRawX() < viewWidth / 16f || event.getRawX() > viewWidth / 16f * 15) {
                    edgeScroll = true;
                }
            }
            // After latching, speed ramps across the outer quarters: rawX 1500 of 1600 gives (1500
            // - 1200) / 400 = 0.75, and rawX 200 gives 200 / 400 - 1 = -0.5.
            if (edgeScroll) {
                if (event.getRawX() > viewWidth / 4f * 3) {
                    autoScrollSpeed = (event.getRawX() - viewWidth / 4f * 3) / (viewWidth / 4f);
                } else if (event.getRawX() < viewWidth / 4f) {
                    autoScrollSpeed = (event.getRawX() / (viewWidth / 4f)) - 1;
                } else {
                    autoScrollSpeed = 0;
                }
            } else {
                autoScrollSpeed = 0;
            }
            if (moveMode == MOVE_LEFT || moveMode == MOVE_RIGHT) {
                // Handle drags ignore the first 10 px, so tapping a handle does not trim.
                if (Math.abs(dragDeltaX) > 10f || moved) {
                    if (autoScrollSpeed != 0) {//defineUL 边界自动滑动
                        if (!autoScrolling) {//defineUL 启动滑动
                            autoScrolling = true;
                            handler.removeMessages(31);//defineUL 移除之前发送的消息
                            handler.sendEmptyMessage(31);
                        }
                    } else {
                        autoScrolling = false;
                        updateTimeline();
                        invalidate();
                    }
                }
            } else if (moveMode == MOVE_LONG) {
                dragDeltaY = event.getY() - downY;
                // Within a quarter of a row height of the top or bottom edge the finger counts as
                // near an edge; updateTimeline then starts the row loop, and leaving the zone
                // stops it.
                if (event.getY() < UiSizeConfig.levelHeight / 4f) {
                    nearEdge = true;
                    scrollUp = true;
                } else if (event.getY() > getHeight() - UiSizeConfig.levelHeight / 4f) {
                    scrollUp = false;
                    nearEdge = true;
                } else {
                    nearEdge = false;
                    levelScrolling = false;
                }

                if (autoScrollSpeed != 0) {
                    if (!autoScrolling) {
                        autoScrolling = true;
                        handler.removeMessages(31);//defineUL 移除之前发送的消息
                        handler.sendEmptyMessage(31);
                    }
                } else {
                    autoScrolling = false;
                    updateTimeline();
                    invalidate();
                }

            }
        } else {
            //判断垂直上下滚动
            if (!verticalDrag && Math.abs(event.getX() - downX) < Math.abs(event.getY() - downY)) {
                verticalDrag = true;
            }
            if (verticalDrag) {//defineUL 上下滚动
                // Dragging the finger up increases scrollY.
                int y = (int) (startYAtTouch + downY - event.getY());
                if (isPad) {
                    // On pad the scroll stays between 0 and levelCount - 1 rows.
                    y = Math.max(0, Math.min(y, (levelCount - 1) * UiSizeConfig.levelHeight));
                } else {
                    // Other modes cap scrollY at (levelCount + 1) rows minus the view height plus
                    // 58 dp, then floor it at 0; with 90 px rows, levelCount 2, height 400 and 174
                    // px for 58 dp, the cap is 44.
                    int xiaoH = CoreUtils.dip2px(context, 58);
                    if (y > (levelCount + 1) * UiSizeConfig.levelHeight - getHeight() + xiaoH) {
                        y = Math.min(y, (levelCount + 1) * UiSizeConfig.levelHeight - getHeight() + xiaoH);
                    }
                    y = Math.max(0, y);
                }
                setStartY(y);
                invalidate();
            } else {
                // A drag over 10 px or a hold over 500 ms without a handle or long-press move
                // hands scrolling to the container through setIntercept.
                if (moveMode == MOVE_NO && (Math.abs(event.getX() - downX) > 10 ||
                        Math.abs(event.getY() - downY) > 10 || System.currentTimeMillis() - pressTime > 500)) {
                    listener.getScroll().setIntercept(true);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Gesture callbacks run from onTouchEvent; they change the selection, seek to keyframes, open
     * items for editing and start long-press moves.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            final int x = (int) event.getX();//defineUL 相对起始位置
            final int y = (int) event.getY();
            int selected = selectedIndex;
            if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
                //defineUL 点击的是不是关键帧
                TimeDataInfo info = dataList.get(selectedIndex);
                // A non-negative result is taken as the tapped keyframe's time in ms.
                int key = info.onClickKeyframe(x, y);
                if (key >= 0) {//defineUL 滑动到此关键帧
                    listener.onSeekTo(key, false);
                    // The container's scroll x for a time leaves out the viewWidth / 2 that
                    // timeToPx adds, so the time lines up half a view width into the visible area.
                    int left = (int) (key * 1f / TimeUtils.s2ms(UiSizeConfig.itemDuration) * UiSizeConfig.itemWidth);
                    listener.getScroll().smoothScrollTo(left, 0);
                    return true;
                }
            }
            if (isDeluxe || isPad) {
                // Taps that land on a handle never change the selection.
                if (!hitHandle(x, y, leftHandRect) && !hitHandle(x, y, rightHandRect)) {
                    int j = 0;
                    for (j = 0; j < dataList.size(); j++) {
                        TimeDataInfo info = dataList.get(j);
                        // Item rectangles are in content coordinates, so touch y is shifted by
                        // scrollY.
                        if (info.getShowRectF().contains(x, y + scrollY)) {
                            // Tapping the selected item again deselects it, except on pad, where
                            // it stays selected and no callback is sent.
                            if (selectedIndex == j) {
                                if (isPad) {
                                    return true;
                                }
                                setSelect(-1);
                            } else {
                                setSelect(j);
                            }
                            break;
                        }
                    }
                    // j reaching the end means the tap missed every item, which clears the
                    // selection.
                    if (selectedIndex != -1 && j == dataList.size()) {
                        setSelect(-1);
                    }
                    // When nothing is selected afterwards, the previous selection's type is
                    // reported, or 0 if there was none.
                    listener.onIndex(selectedIndex, selectedIndex == -1 ?
                            (selected >= 0 && selected < dataList.size() ? dataList.get(selected).getType() : 0) :
                            dataList.get(selectedIndex).getType(), -1);
                }
            }

            invalidate();
            return true;
        }

        /**
         * Double-tapping the selected item opens it for editing, first moving the playhead 50 ms
         * inside the item if it was outside; anywhere else it behaves like a single tap.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
                TimeDataInfo info = dataList.get(selectedIndex);
                if (info.getShowRectF().contains(e.getX(), e.getY() + scrollY)) {
                    //defineUL 是否调整布局seek点
                    int time = listener.getCurrentPosition();
                    if (time < info.getTimelineStart()) {
                        listener.onSeekTo(info.getTimelineStart() + 50, true);
                    } else if (time > info.getTimelineEnd()) {
                        listener.onSeekTo(info.getTimelineEnd() - 50, true);
                    }
                    listener.onEdit(info);
                } else {
                    onSingleTapConfirmed(e);
                }
            } else {
                onSingleTapConfirmed(e);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Ignored while a handle drag is active. Otherwise it selects the item under the finger
         * and switches to MOVE_LONG, keeping its rectangle in dragStartRect for a revert; if
         * nothing was selected beforehand, the selection lasts only for this move.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (moveMode != MOVE_NO) {
                return;
            }
            boolean deselectPrevious = (selectedIndex == -1);
            int x = (int) e.getX();//defineUL 相对起始位置
            int y = (int) e.getY();
            for (int i = 0; i < dataList.size(); i++) {
                TimeDataInfo info = dataList.get(i);
                if (info.getShowRectF().contains(x, y + scrollY)) {
                    setSelect(i);
                    break;
                }
            }
            if (selectedIndex != -1) {
                leftHandMove = false;
                rightHandMove = false;
                deselectPending = deselectPrevious;
                moveMode = MOVE_LONG;
                TimeDataInfo info = dataList.get(selectedIndex);
                info.setMoveStatue(moveMode);
                dragStartRect.set(info.getShowRectF());
                vibrate();
                invalidate();
            }
        }
    }

    /**
     * Returns the selected item, or null when the list is empty or nothing is selected.
     */
    public TimeDataInfo<Object> getCurrentData() {
        if (dataList.size() <= 0) {
            return null;
        }
        if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
            int index = Math.min(dataList.size(), Math.max(0, selectedIndex));
            return getItem(index);
        }
        return null;
    }

    /**
     * Linear search by id; returns null when no item matches.
     */
    public TimeDataInfo getCurrentData(int id) {
        for (int i = 0; i < dataList.size(); i++) {
            if (id == dataList.get(i).getId()) {
                return dataList.get(i);
            }
        }
        return null;
    }

    private float fontHeight(Paint paint) {
        if (paint == null) {
            return 0;
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }

    /**
     * One step of the row loop: scrolls a row up or down, moves the item a row with it, and
     * records the shift in levelDelta so later updateTimeline calls keep it. Downward steps stop
     * at levelCount + 1 and undo their scroll; upward steps stop once scrollY reaches 0.
     */
    private void moveLevel() {
        if (selectedIndex >= 0 && selectedIndex < dataList.size()
                && levelScrolling) {
            TimeDataInfo info = getItem(selectedIndex);
            int level = info.getLevel();
            if (level < levelCount + 1 || scrollUp) {
                if (scrollUp) {
                    if (scrollY <= 0) {
                        return;
                    }
                    setStartY(Math.max(0, scrollY - UiSizeConfig.levelHeight));
                    levelDelta--;
                    level--;
                    level = Math.max(0, level);
                } else {
                    setStartY(scrollY + UiSizeConfig.levelHeight);
                    levelDelta++;
                    level++;
                    if (level > levelCount + 1) {
                        level = levelCount + 1;
                        setStartY(scrollY - UiSizeConfig.levelHeight);
                    }
                }
                // These two loops keep the item within the three rows visible from scrollY; with
                // scrollY at two rows the level ends between 2 and 4.
                while (level * UiSizeConfig.levelHeight < scrollY) {//defineUL 总是同步到下面
                    level += 1;
                }
                while ((level + 1) * UiSizeConfig.levelHeight >
                        scrollY + UiSizeConfig.levelHeight * 3) {//defineUL 总是同步到上面
                    level -= 1;
                }
                info.setLevel(level);
                RectF rect = info.getShowRectF();
                info.setShowRectF(rect.left, level * UiSizeConfig.levelHeight,
                        rect.right, (level + 1) * UiSizeConfig.levelHeight);
                vibrate();
                invalidate();
            }
        }
    }

    /**
     * Clamps to rows 0..levelCount - 2; with levelCount 5, level 4 scrolls to row 3.
     */
    private void scrollToLevel(int level) {
        if (level > levelCount - 2) {
            level = levelCount - 2;
        } else if (level < 0) {
            level = 0;
        }
        setStartY(level * UiSizeConfig.levelHeight);
        invalidate();
    }

    /**
     * Caps a right trim at the item's getTimeMax when that is positive and within max, and stops
     * edge auto-scroll when the cap applies; max 9000 with getTimeMax 8000 returns 8000, and
     * getTimeMax 0 leaves 9000.
     */
    private int clampMax(TimeDataInfo info, int max) {
        int timeMax = info.getTimeMax();
        if (timeMax > 0 && timeMax <= max) {
            max = timeMax;
            autoScrolling = false;
        }
        return max;
    }

    /**
     * Raises a left trim to getTimeMin whenever that is at or above the proposed start, and stops
     * edge auto-scroll when it applies; start 1200 with getTimeMin 1500 returns 1500.
     */
    private int clampMin(TimeDataInfo info, int min) {
        int timeMin = info.getTimeMin();
        if (timeMin >= min) {
            min = timeMin;
            autoScrolling = false;
        }
        return min;
    }

    /**
     * Allows 15 px of slack on each side horizontally and none vertically.
     */
    private boolean hitHandle(float x, float y, RectF handleRect) {
        return handleRect.left - 15 < x && handleRect.right + 15 > x &&
                handleRect.top < y && handleRect.bottom > y;
    }

    /**
     * Drops every pending handler message, recycles the handle and duration bitmaps and empties
     * the list when the view is discarded.
     */
    public void recycler() {
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (this.leftHandBitmap != null) {
            this.leftHandBitmap.recycle();
            this.leftHandBitmap = null;
        }
        if (this.rightHandBitmap != null) {
            this.rightHandBitmap.recycle();
            this.rightHandBitmap = null;
        }
        if (this.durationBgBitmap != null) {
            this.durationBgBitmap.recycle();
            this.durationBgBitmap = null;
        }
        dataList.clear();
    }

    public void setMove(boolean left, boolean right) {
        this.leftHandMove = left;
        this.rightHandMove = right;
    }

    /**
     * Keeps each item's selected flag in line with the index, and empties the handle rectangles on
     * deselection so handles that are no longer drawn cannot be hit.
     */
    private void setSelect(int index) {
        this.selectedIndex = index;
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).setSelected(i == selectedIndex);
        }
        if (index == -1) {
            leftHandRect.set(0, 0, 0, 0);
            rightHandRect.set(0, 0, 0, 0);
        }
    }

    /**
     * ms
     *
     * @param ms   index of the item
     * @param left default upper bound
     * @return trim boundary
     */
    public int[] getNear(int ms, int left) {
        // Among items on the same row, returns the latest end before the item and the earliest
        // start at or after its end, with 0 and left as defaults; neighbours ending at 2000 and
        // starting at 7000 around an item at 3000–6000 give {2000, 7000}.
        TimeDataInfo info = getItem(ms);
        int timelineStart = info.getTimelineStart();
        int timelineEnd = info.getTimelineEnd();
        int[] data = new int[]{0, left};
        for (int i = 0; i < dataList.size(); i++) {
            TimeDataInfo data1 = dataList.get(i);
            //defineUL 相同层级裁剪范围才启用
            if (data1.getLevel() == info.getLevel() || data1 == info) {
                if (data1.getTimelineEnd() < timelineStart) {
                    data[0] = Math.max(data[0], data1.getTimelineEnd());
                }
                if (data1.getTimelineStart() >= timelineEnd) {
                    data[1] = Math.min(data[1], data1.getTimelineStart());
                }
            }
        }
        return data;
    }

    /**
     * Unlike setSelect it only changes the index and redraws, leaving items' selected flags and
     * the handle rectangles as they were; it returns the position, or -1 with the selection
     * untouched when the id is absent.
     */
    public int setSelectIndex(int id) {
        if (id == -1) {
            selectedIndex = -1;
            invalidate();
            return selectedIndex;
        }
        int pos = -1;
        for (int i = 0; i < dataList.size(); i++) {
            if (id == dataList.get(i).getId()) {
                selectedIndex = i;
                invalidate();
                pos = i;//defineUL 选中返回pos
                break;
            }
        }
        return pos;
    }

    public boolean setSelectId(int id) {
        return setSelectId(id, true);
    }

    /**
     * Selecting the index that is already selected does nothing and sends no callback.
     */
    public void setIndex(int index) {
        if (selectedIndex == index) {
            return;
        }
        this.setSelect(index);
        if (listener != null) {
            listener.setIndex(index);
        }
        invalidate();
    }

    /**
     * Returns true when the id is found, even if it is already selected, in which case nothing
     * changes; a new selection also becomes currentInfo and is scrolled to its row. A missing id
     * clears the selection.
     */
    public boolean setSelectId(int id, boolean callback) {
        for (int i = 0; i < dataList.size(); i++) {
            TimeDataInfo info = getItem(i);
            if (info.getId() == id) {
                if (i != selectedIndex) {
                    setSelect(i);
                    currentInfo = info;
                    if (callback) {
                        listener.onIndex(selectedIndex, info.getType(), id);
                    }
                    scrollToLevel(getItem(selectedIndex).getLevel());
                }
                return true;
            }
        }
        setSelect(-1);
        if (callback) {
            listener.onIndex(-1, 0, -1);
        }
        invalidate();
        return false;
    }

    /**
     * Ends both loops, then commits only if the gesture actually moved the item: moves go through
     * finishMove and a recount of levelCount, trims through finishTrim. The temporary selection is
     * cleared only after that, so overlaps still skips the moved item.
     */
    private void onTouchUp(MotionEvent event) {
        autoScrolling = false;
        levelScrolling = false;
        handler.removeMessages(31);
        handler.removeMessages(32);
        if (moveMode != MOVE_NO && selectedIndex >= 0 && selectedIndex < dataList.size()) {
            dataList.get(selectedIndex).setTouchStatue(TimeDataInfo.TOUCH_STATUE_UP);
            if (moved) {
                //defineUL 调整完自动计算新的轴长
                TimeDataInfo info = (isDeluxe || isPad) ? getItem(selectedIndex) : currentInfo;
                if (moveMode == MOVE_LONG) {
                    finishMove(info);
                    //defineUL 调整后把层级数修改了
                    levelCount = 2;
                    for (int i = 0; i < dataList.size(); i++) {
                        TimeDataInfo info1 = getItem(i);
                        levelCount = Math.max(info1.getLevel(), levelCount);
                    }
                } else {
                    finishTrim(info);
                }
                if (deselectPending) {
                    deselectPending = false;
                    setSelect(-1);
                }
                if (seeking) {
                    if (moveMode == MOVE_LEFT) {
                        listener.onUp(info.getTimelineStart());
                    } else if (moveMode == MOVE_RIGHT) {
                        listener.onUp(info.getTimelineEnd());
                    } else if (moveMode == MOVE_LONG) {
                        // For moves the reported time is the finger's x converted like pxToTime,
                        // but without its floor at 0.
                        listener.onUp((int) ((event.getX() - viewWidth / 2f)
                                / UiSizeConfig.itemWidth * TimeUtils.s2ms(UiSizeConfig.itemDuration)));
                    }
                } else {
                    //defineUL 不执行拖的时候,也精确Seek一下
                    listener.onUp(listener.getCurrentPosition());
                }
            }
        }
        // Also clears a temporary selection when the long press never moved the item.
        if (deselectPending) {
            setSelect(-1);
            deselectPending = false;
        }
        seeking = false;
        listener.maxLevel(false);
        moveMode = MOVE_NO;
        // The timeline length is reset to the player's duration on each touch up, replacing any 20
        // s extensions made while dragging, and requestLayout remeasures the width.
        if (listener.getDuration() != totalWidth) {
            totalWidth = listener.getDuration();
            listener.changeWidth(totalWidth);
            requestLayout();
        }
        invalidate();
        dragDeltaX = 0;
    }

    /**
     * In multi-row mode a drop that overlaps another item on its row is reverted with restore()
     * and dragStartRect; otherwise saveStep runs before apply(true) and saveDraft after it.
     */
    private void finishMove(TimeDataInfo info) {
        if (overlaps(info.getShowRectF().left,
                info.getShowRectF().right, info.getShowRectF()
                        .top) && (isDeluxe || isPad)) {
            info.restore();
            info.setShowRectF(dragStartRect);
        } else {
            notifySaveStep(info.getType());
            listener.onChangeLevel();
            info.apply(true);
            notifySaveDraft(info.getType());
        }
    }

    /**
     * Total length and tick interval in ms of the CountDownTimer in autoScrollTo.
     */
    static final int AUTO_SCROLL_DURATION = 500;
    static final int AUTO_SCROLL_INTERVAL = 100;

    /**
     * Scrolls only when the row at y would end below the view height minus getXiaoBtnH. endY shows
     * the last set-aside item's row just above that area; the scroll starts one row height (or
     * endY, if smaller) short of it.
     */
    private void autoScrollTo(int y) {
        final int endY = (lastItemLevel + 1) * UiSizeConfig.levelHeight - getHeight() + listener.getXiaoBtnH();
        final float startY = endY < UiSizeConfig.levelHeight ? endY : UiSizeConfig.levelHeight;
        if (y + UiSizeConfig.levelHeight > getHeight() - listener.getXiaoBtnH()) {
            new CountDownTimer(AUTO_SCROLL_DURATION, AUTO_SCROLL_INTERVAL) {
                int count = 0;

                @Override
                public void onTick(long millisUntilFinished) {
                    // With 90 px rows and endY 300 the ticks set roughly 210, 228, 246 and so on,
                    // and onFinish lands exactly on 300.
                    setStartY((int) (endY - startY + startY / 5 * count));
                    count++;
                    invalidate();
                }

                @Override
                public void onFinish() {
                    setStartY(endY);
                    invalidate();
                }
            }.start();
        }
    }

    /**
     * Reverts like finishMove on overlap. Otherwise a collage whose media resolves to a source
     * media is given the copy from MediaObjectHelper2, removed from and reinserted into the editor
     * video, and a toast is shown, all before apply(false).
     */
    private void finishTrim(TimeDataInfo info) {
        if (overlaps(info.getShowRectF().left,
                info.getShowRectF().right,
                info.getShowRectF().top) && (isDeluxe || isPad)) {
            info.restore();
            info.setShowRectF(dragStartRect);
        } else {
            notifySaveStep(info.getType());
            if (info instanceof TimeDataCollage) {
                CollageInfo collageInfo = ((TimeDataCollage) info).getCollageInfo();
                MediaObject obj = collageInfo.getMediaObject();
                //defineUL 判断裁剪过速度,取消过速度
                if (MediaSourceResolver.resolve(obj).getSrcMedia() != null) {
                    obj = MediaObjectHelper2.copyWithSrcMedia(getContext(), obj);
                    if (obj != null) {
                        DataManager.removeCollage(listener.getEditorVideo(), collageInfo, false);
                        collageInfo.setMedia(obj, collageInfo.getThumbPath());
                        DataManager.upInsertCollage(listener.getEditorVideo(), collageInfo);
                        TimeUtils.showToast(getContext(), R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                    }
                }
            }
            info.apply(false);
            notifySaveDraft(info.getType());
        }
    }

    private void notifySaveDraft(int type) {
        if (listener != null) {
            listener.saveDraft(type);
        }
    }

    private void notifySaveStep(int type) {
        if (listener != null) {
            listener.saveStep(type);
        }
    }

    /**
     * Throttled to once per 600 ms with a 40 ms pulse; each call that gets past the throttle
     * clears autoScrolling, which ends the edge loop, so reaching a snap point halts auto-scroll.
     */
    private void vibrate() {
        if (System.currentTimeMillis() - lastVibrateTime < 600) {
            return;
        }
        lastVibrateTime = System.currentTimeMillis();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            autoScrolling = false;
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(40);
        }
        autoScrolling = false;
    }

    /**
     * Recomputes the dragged item's times, row and rectangle from the cumulative drag, then lets
     * judgmentCorrect push it off same-row neighbours and snapTimeline snap it; it is called from
     * touch moves and from each auto-scroll pass.
     */
    private void updateTimeline() {
        synchronized (DataGroupView.this) {
            if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
                moved = true;
                TimeDataInfo info = (isDeluxe || isPad) ? getItem(selectedIndex) : currentInfo;
                TimeDataInfo old = info.copy();
                // With itemWidth 100 px per 1000 ms, dragDeltaX 150 px gives an offset of 1500 ms.
                int offset = (int) (dragDeltaX / UiSizeConfig.itemWidth * TimeUtils.s2ms(UiSizeConfig.itemDuration));
                //defineUL 如果超过总时长,自动加长20S
                if (offset > 0 && old.isChangeWidth()) {
                    if (info.getTimelineEnd() >= totalWidth) {
                        totalWidth += 20000;
                        listener.changeWidth(totalWidth);
                        listener.onFastMove();
                        requestLayout();
                        invalidate();
                    }
                }
                // offset is cumulative from touch-down, so it is added to getOldStart and
                // getOldEnd rather than to the current timeline.
                int start = old.getOldStart();
                int end = old.getOldEnd();
                // Rows round to the nearest one: with 90 px rows, old level 1 and a 150 px drag,
                // 1.67 + 1 truncates to 2, and the 60 px remainder exceeds 45, giving 3.
                float dragDeltaY = this.dragDeltaY / UiSizeConfig.levelHeight;
                dragDeltaY += old.getOldLevel() + levelDelta;
                dragDeltaY = Math.min(100, Math.max(0, dragDeltaY));
                int level = (int) (dragDeltaY);
                if (this.dragDeltaY % UiSizeConfig.levelHeight > UiSizeConfig.levelHeight / 2f) {
                    level += 1;
                }
                if (!isDeluxe && !isPad) {
                    level = 0;
                }
                if (moveMode == MOVE_LEFT) {
                    // A left trim stays at or above 0, at most end - CORRECTION_TIME, and within
                    // the player duration, before clampMin.
                    start = Math.max(Math.min(start + offset, Math.min(end - CORRECTION_TIME, listener.getDuration())), 0);
                    start = clampMin(old, start);
                } else if (moveMode == MOVE_RIGHT) {
                    // A right trim stays within totalWidth and at least CORRECTION_TIME after
                    // start, before clampMax.
                    end = Math.max(Math.min(end + offset, totalWidth), start + CORRECTION_TIME);
                    end = clampMax(old, end);
                } else if (moveMode == MOVE_LONG) {
                    // A move keeps the item's length; at 0 or totalWidth the far edge is set from
                    // that length.
                    int time = info.getTime();
                    start = Math.max(start + offset, 0);
                    end = Math.min(end + offset, totalWidth);
                    if (start <= 0) {
                        start = 0;
                        end = time + start;
                    } else if (end >= totalWidth) {
                        end = totalWidth;
                        start = end - time;
                    }
                    // The row loop starts 100 ms after the finger first enters an edge zone.
                    if (nearEdge && !levelScrolling) {
                        levelScrolling = true;
                        handler.removeMessages(32);
                        handler.sendEmptyMessageDelayed(32, 100);
                    }
                }
                if (isDeluxe || isPad) {
                    while (level * UiSizeConfig.levelHeight < scrollY) {//defineUL 总是同步到下面
                        level += 1;
                    }
                    while ((level + 1) * UiSizeConfig.levelHeight >
                            scrollY + UiSizeConfig.levelHeight * 3) {//defineUL 总是同步到上面
                        level -= 1;
                    }
                    // Moving to a higher row clears the listener's max-level state.
                    if (old.getLevel() > level) {
                        listener.maxLevel(false);
                    }
                    info.setLevel(level);
                }
                // points holds start and end in ms followed by their px edges, which become the
                // rectangle's left and right.
                int[] points = judgmentCorrect(false, selectedIndex, start, end);
                info.setTimeLine(points[0], points[1]);
                if (moveMode == MOVE_LEFT && info instanceof TimeDataCollage) {
                    ((TimeDataCollage) info).setImageTrimDistance(points[2]);
                }
                info.setShowRectF(points[2], level * UiSizeConfig.levelHeight, points[3], (level + 1) * UiSizeConfig.levelHeight);
                // snapTimeline may still override these edges with a snap point.
                snapTimeline(old);
                if (!isDeluxe && !isPad) {
                    if (listener != null) {
                        listener.onChangeTrim(true);
                    }
                }
            }
        }
    }

    /**
     * Inverse of timeToPx, floored at 0; with viewWidth 1000 and 100 px per 1000 ms, 750 px gives
     * 2500 ms and 400 px gives 0.
     */
    private int pxToTime(float left) {
        return (int) Math.max((left - viewWidth / 2f) / UiSizeConfig.itemWidth * TimeUtils.s2ms(UiSizeConfig.itemDuration), 0);
    }

    /**
     * With viewWidth 1000 and 100 px per 1000 ms, 2500 ms maps to 250 + 500 = 750 px.
     */
    private int timeToPx(int time) {
        return (int) (time * 1f / TimeUtils.s2ms(UiSizeConfig.itemDuration) * UiSizeConfig.itemWidth) + viewWidth / 2;
    }

    /**
     * Replaces the item at index while keeping its rectangle, scroll offset and selected state.
     */
    public void setDataItem(TimeDataInfo data, int index) {
        if (index < dataList.size() && index >= 0) {
            RectF rect = dataList.get(index).getShowRectF();
            data.setShowRectF(rect);
            data.setStartY(scrollY);
            data.setSelected(selectedIndex == index);
            dataList.set(index, data);
            invalidate();
        }
    }

    /**
     * Snaps the edited item's edges, in order of priority, to the playhead, to 0 or the duration,
     * to edges of items on the same row, to items on other rows, and finally to scene boundaries;
     * the first match wins and returns. old is the item as it was before this update, used only to
     * decide whether to vibrate.
     */
    private void snapTimeline(TimeDataInfo old) {
        if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
            final TimeDataInfo info = (isDeluxe || isPad) ? getItem(selectedIndex) : currentInfo;
            int left = info.getTimelineStart();
            int right = info.getTimelineEnd();
            int time = info.getTime();
            final RectF f = info.getShowRectF();
            int p = listener.getCurrentPosition();
            int duration = listener.getDuration();
            int o = old.getTimelineStart();
            int e = old.getTimelineEnd();
            // No snapping happens while the playhead or the duration already coincides with either
            // edge.
            if (p != left && p != right && duration != left && duration != right) {
                if (moveMode == MOVE_LEFT) {
                    // Vibration fires only when the old edge was farther than CORRECTION_TIME
                    // away, so it buzzes on entering the zone; a start of 4950 with the playhead
                    // at 5000 snaps to 5000.
                    if (Math.abs(p - left) < CORRECTION_TIME && !seeking) {
                        if (Math.abs(p - o) > CORRECTION_TIME) {
                            vibrate();
                        }
                        info.setTimelineStart(p);
                        f.left = timeToPx(info.getTimelineStart());
                        return;
                    } else if (left < CORRECTION_TIME) {
                        if (o > CORRECTION_TIME) {
                            vibrate();
                        }
                        info.setTimelineStart(0);
                        f.left = timeToPx(info.getTimelineStart());
                        return;
                    }
                } else if (moveMode == MOVE_RIGHT) {
                    if (Math.abs(p - right) < CORRECTION_TIME && !seeking) {
                        if (Math.abs(p - e) > CORRECTION_TIME) {
                            vibrate();
                        }
                        info.setTimelineEnd(p);
                        f.right = timeToPx(info.getTimelineEnd());
                        return;
                    } else if (Math.abs(duration - right) < CORRECTION_TIME) {
                        if (Math.abs(duration - e) > CORRECTION_TIME) {
                            vibrate();
                        }
                        info.setTimelineEnd(duration);
                        f.right = timeToPx(info.getTimelineEnd());
                        return;
                    }
                } else if (moveMode == MOVE_LONG) {
                    // Moves snap to the playhead only when the scroll is not following the drag,
                    // and they keep the item's length.
                    if (!seeking) {
                        if (Math.abs(p - left) < CORRECTION_TIME) {
                            if (Math.abs(p - o) > CORRECTION_TIME) {
                                vibrate();
                            }
                            info.setTimelineStart(p);
                            info.setTimelineEnd(p + time);
                            f.left = timeToPx(info.getTimelineStart());
                            f.right = timeToPx(info.getTimelineEnd());
                            return;
                        } else if (Math.abs(p - right) < CORRECTION_TIME) {
                            if (Math.abs(p - e) > CORRECTION_TIME) {
                                vibrate();
                            }
                            info.setTimelineEnd(p);
                            info.setTimelineStart(p - time);
                            f.left = timeToPx(info.getTimelineStart());
                            f.right = timeToPx(info.getTimelineEnd());
                            return;
                        }
                    }
                    if (Math.abs(duration - right) < CORRECTION_TIME) {
                        if (Math.abs(duration - e) > CORRECTION_TIME) {
                            vibrate();
                        }
                        info.setTimelineStart(duration - info.getTime());
                        info.setTimelineEnd(duration);
                        f.left = timeToPx(info.getTimelineStart());
                        f.right = timeToPx(info.getTimelineEnd());
                        return;
                    } else if (left < CORRECTION_TIME) {
                        if (o > CORRECTION_TIME) {
                            vibrate();
                        }
                        info.setTimelineStart(0);
                        info.setTimelineEnd(time);
                        f.left = timeToPx(info.getTimelineStart());
                        f.right = timeToPx(info.getTimelineEnd());
                        return;
                    }
                }
                // Same-row snaps: a left edge joins a neighbour's end, a right edge joins a
                // neighbour's start, and a move does either while keeping its length.
                for (int j = 0; j < dataList.size(); j++) {
                    TimeDataInfo item = getItem(j);
                    if (selectedIndex == j) {
                        continue;
                    }
                    if (info.getLevel() == item.getLevel()) {
                        if (moveMode == MOVE_LEFT) {
                            if (Math.abs(left - item.getTimelineEnd()) <
                                    CORRECTION_TIME) {
                                if (Math.abs(o - item.getTimelineEnd()) >=
                                        CORRECTION_TIME) {
                                    vibrate();
                                }
                                info.setTimelineStart(item.getTimelineEnd());
                                f.left = timeToPx(info.getTimelineStart());
                                return;
                            }
                        } else if (moveMode == MOVE_RIGHT) {
                            if (Math.abs(item.getTimelineStart() - right) <
                                    CORRECTION_TIME) {
                                if (Math.abs(item.getTimelineStart() - e) >=
                                        CORRECTION_TIME) {
                                    vibrate();
                                }
                                info.setTimelineEnd(item.getTimelineStart());
                                f.right = timeToPx(info.getTimelineEnd());
                                return;
                            }
                        } else if (moveMode == MOVE_LONG) {
                            if (Math.abs(left - item.getTimelineEnd()) <
                                    CORRECTION_TIME) {
                                //defineUL 调整左边
                                if (Math.abs(o - item.getTimelineEnd()) >=
                                        CORRECTION_TIME) {
                                    vibrate();
                                }
                                info.setTimelineStart(item.getTimelineEnd());
                                info.setTimelineEnd(item.getTimelineEnd() + time);
                                f.left = timeToPx(info.getTimelineStart());
                                f.right = timeToPx(info.getTimelineEnd());
                                return;
                            } else if (Math.abs(item.getTimelineStart() - right) <
                                    CORRECTION_TIME) {
                                //defineUL 调整右边
                                if (Math.abs(item.getTimelineStart() - e) >=
                                        CORRECTION_TIME) {
                                    vibrate();
                                }
                                info.setTimelineStart(item.getTimelineStart() - time);
                                info.setTimelineEnd(item.getTimelineStart());
                                f.left = timeToPx(info.getTimelineStart());
                                f.right = timeToPx(info.getTimelineEnd());
                                return;
                            }
                        }
                    }
                }
                for (int j = 0; j < dataList.size(); j++) {
                    TimeDataInfo item = getItem(j);
                    if (selectedIndex == j) {
                        continue;
                    }
                    if (info.getLevel() != item.getLevel()) {
                        if (snapToRange(old, item.getTimelineStart(), item.getTimelineEnd())) {
                            return;
                        }
                    }
                }
                // Scene boundaries accumulate; scenes of 3 s and 2 s give ranges 0–3000 and
                // 3000–5000.
                int timelineStart = 0;
                for (Scene scene : listener.getSceneList()) {
                    int timelineEnd = timelineStart + TimeUtils.s2ms(scene.getDuration());
                    if (snapToRange(old, timelineStart, timelineEnd)) {
                        return;
                    }
                    timelineStart = timelineEnd;
                }
            }
        }
    }

    /**
     * Snaps the live selected item to either end of a range: trims move only their own edge, moves
     * keep the length and try start-to-start, end-to-end, start-to-end and end-to-start in that
     * order. info supplies the old edges for the vibration check; returns true when a snap was
     * applied.
     */
    private boolean snapToRange(TimeDataInfo info, int rangeStart, int rangeEnd) {
        final TimeDataInfo currentInfo = getItem(selectedIndex);
        final RectF f = currentInfo.getShowRectF();
        int left = currentInfo.getTimelineStart();
        int right = currentInfo.getTimelineEnd();
        int oldLeft = info.getTimelineStart();
        int oldRight = info.getTimelineEnd();
        if (moveMode == MOVE_LEFT) {
            if (Math.abs(left - rangeStart) < CORRECTION_TIME) {
                if (Math.abs(oldLeft - rangeStart) >= CORRECTION_TIME) {
                    vibrate();
                }
                currentInfo.setTimelineStart(rangeStart);
                f.left = timeToPx(currentInfo.getTimelineStart());
                return true;
            } else if (Math.abs(left - rangeEnd) < CORRECTION_TIME) {
                if (Math.abs(oldLeft - rangeEnd) >= CORRECTION_TIME) {
                    vibrate();
                }
                currentInfo.setTimelineStart(rangeEnd);
                f.left = timeToPx(currentInfo.getTimelineStart());
                return true;
            }
        } else if (moveMode == MOVE_RIGHT) {
            if (Math.abs(right - rangeEnd) < CORRECTION_TIME) {
                if (Math.abs(oldRight - rangeEnd) >= CORRECTION_TIME) {
                    vibrate();
                }
                currentInfo.setTimelineEnd(rangeEnd);
                f.right = timeToPx(currentInfo.getTimelineEnd());
                return true;
            } else if (Math.abs(right - rangeStart) < CORRECTION_TIME) {
                if (Math.abs(oldRight - rangeStart) >= CORRECTION_TIME) {
                    vibrate();
                }
                currentInfo.setTimelineEnd(rangeStart);
                f.right = timeToPx(currentInfo.getTimelineEnd());
                return true;
            }
        } else if (moveMode == MOVE_LONG) {
            if (Math.abs(left - rangeStart) < CORRECTION_TIME) {
                if (Math.abs(oldLeft - rangeStart) >= CORRECTION_TIME) {
                    vibrate();
                }
                int time = currentInfo.getTime();
                currentInfo.setTimelineStart(rangeStart);
                currentInfo.setTimelineEnd(rangeStart + time);
                f.left = timeToPx(currentInfo.getTimelineStart());
                f.right = timeToPx(currentInfo.getTimelineEnd());
                return true;
            } else if (Math.abs(right - rangeEnd) < CORRECTION_TIME) {
                if (Math.abs(oldRight - rangeEnd) >= CORRECTION_TIME) {
                    vibrate();
                }
                currentInfo.setTimelineStart(rangeEnd - currentInfo.getTime());
                currentInfo.setTimelineEnd(rangeEnd);
                f.left = timeToPx(currentInfo.getTimelineStart());
                f.right = timeToPx(currentInfo.getTimelineEnd());
                return true;
            } else if (Math.abs(left - rangeEnd) < CORRECTION_TIME) {
                if (Math.abs(oldLeft - rangeEnd) >= CORRECTION_TIME) {
                    vibrate();
                }
                int time = currentInfo.getTime();
                currentInfo.setTimelineStart(rangeEnd);
                currentInfo.setTimelineEnd(rangeEnd + time);
                f.left = timeToPx(currentInfo.getTimelineStart());
                f.right = timeToPx(currentInfo.getTimelineEnd());
                return true;
            } else if (Math.abs(right - rangeStart) < CORRECTION_TIME) {
                if (Math.abs(oldRight - rangeStart) >= CORRECTION_TIME) {
                    vibrate();
                }
                currentInfo.setTimelineStart(rangeStart - currentInfo.getTime());
                currentInfo.setTimelineEnd(rangeStart);
                f.left = timeToPx(currentInfo.getTimelineStart());
                f.right = timeToPx(currentInfo.getTimelineEnd());
                return true;
            }
        }
        return false;
    }

    /**
     * 功能：判断修正位置..
     * stick：为 true 时，夹在中间的情况总是修正起点
     */
    public int[] judgmentCorrect(boolean stick, int index, int start, int end) {
        // Returns start ms, end ms, start px and end px. Moves and single-row mode get them back
        // unchanged; trims are pushed off every same-row neighbour in list order.
        int startX;
        int endX = timeToPx(end);// 结束的位置
        startX = timeToPx(start);
        int time[] = new int[]{start, end, startX, endX};
        //defineUL 移动的时候,不要判断重叠
        if ((isDeluxe || isPad) && moveMode != MOVE_LONG) {
            if (index >= 0 && index < dataList.size()) {
                TimeDataInfo info = getItem(index);
                for (int i = 0; i < dataList.size(); i++) {
                    TimeDataInfo data = getItem(i);
                    //defineUL 同层级才判断
                    if (i == index || data.getLevel() != info.getLevel()) {
                        continue;
                    }
                    RectF rect = data.getShowRectF();
                    //判断range是否在时间范围内
                    if (rect.right > startX && startX > rect.left) {// 自动吸附移动
                        startX = (int) rect.right;
                        time[0] = pxToTime(startX);
                        time[2] = startX;
                    } else if (rect.left < endX && rect.right > endX) {// 右侧
                        endX = (int) rect.left;
                        time[1] = pxToTime(endX);
                        time[3] = endX;
                    } else if (rect.left >= startX && rect.right <= endX) {// 夹在中间
                        if (moveMode == MOVE_LEFT || stick) {
                            startX = (int) rect.right;
                            time[0] = pxToTime(startX);
                            time[2] = startX;
                        } else {
                            endX = (int) rect.left;
                            time[1] = pxToTime(endX);
                            time[3] = endX;
                        }
                    }
                }
            }
        }
        return time;
    }

    /**
     * Redraws only when the selected item reports that its keyframes changed for this type.
     */
    public void freshKeyframe(int type) {
        if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
            if (dataList.get(selectedIndex).isFreshKeyframe(type)) {
                invalidate();
            }
        }
    }

    /**
     * Lengthens the timeline by the ending duration; onMeasure uses the new length on the next
     * layout.
     */
    public void setEnding() {
        totalWidth += TimeUtils.s2ms(UiSizeConfig.endingDuration);
    }

    /**
     * Returns the selected item's delete result, or -1 when nothing is selected.
     */
    public int delete() {
        if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
            return getItem(selectedIndex).delete();
        }
        return -1;
    }

    public int getIndex() {
        return selectedIndex;
    }

    public void setStartY() {
        setStartY(0);
    }

    public int getStartY() {
        return scrollY;
    }

    /**
     * Single-row mode, and pad mode with exactly one item, always stay at 0; every item receives
     * the same offset because each draws itself with it.
     */
    public void setStartY(int y) {
        scrollY = y;
        if (!isDeluxe && !isPad) {
            scrollY = 0;
        }
        if (isPad && dataList.size() == 1) {
            scrollY = 0;
        }
        for (TimeDataInfo info : dataList) {
            info.setStartY(scrollY);
        }
    }
}
