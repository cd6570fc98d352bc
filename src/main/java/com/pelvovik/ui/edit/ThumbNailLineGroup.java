/*
 * Shows a horizontally scrolling strip of scene thumbnails, one ThumbNailLineItem child per scene,
 * laid out half a screen in from each end. Over the children it paints the cover tile, mute
 * button, transition buttons, selection frame with trim handles, an add-ending tile and, while
 * reordering, a strip of dragged thumbnails. onTouchEvent feeds onActionDown, onActionMove and
 * actionUp plus a GestureDetector: taps select scenes or fire listener callbacks, dragging a
 * handle trims the selected media, and a long press enters swap mode, which reorders items and the
 * listener's scene list together. items, itemRects, transitionRects and the child views are
 * parallel by index and change together. The OnThumbNailListener owns the scene list, the scroll
 * view and playback; a Handler re-posts messages to auto-scroll while a drag sits near a screen
 * edge.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.KeyframeInfo;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.utils.BitmapUtils2;
import com.pelvovik.utils.PictureDownloader;
import com.pelvovik.utils.TaskExecutor;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.caption.CaptionLiteObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class ThumbNailLineGroup extends ViewGroup implements PositionListener {

    /**
     * Row height for the children and the transition icons; starts as UiSizeConfig.trackIconHeight
     * in init and is replaced in onMeasure by the tallest measured child.
     */
    private int itemHeight;
    /**
     * Reference width for layout: half of it is blank space before the first item and after the
     * last. On pads it is the larger display side minus the toolbar height, so it is the same in
     * either orientation; setScreenWidth can override it.
     */
    private int screenWidth;
    /**
     * Width from the latest measure spec; drawCover compares it with contentWidth plus screenWidth
     * to decide whether the spare area on the right needs a background fill.
     */
    private int viewWidth;
    /**
     * Sum of the children's measured widths, without the half-screen margins; the add-ending tile
     * starts just after contentWidth plus half the screen.
     */
    private int contentWidth;
    /**
     * One item per scene in timeline order. Index i must match child view i, itemRects i,
     * transitionRects i and listener scene i, so every insert, delete and reorder updates them
     * together.
     */
    private ArrayList<ThumbNailLineItem> items = new ArrayList<>();
    /**
     * Item bounds in this view's coordinates, rewritten by onLayout; used for tap, long-press and
     * handle hit tests and to decide which items load pictures.
     */
    private ArrayList<RectF> itemRects = new ArrayList<>();
    /**
     * Width of the mute bitmap; while it is zero drawMuteButton draws nothing.
     */
    private int muteIconWidth = 0;
    private Bitmap muteOnBitmap;
    private Bitmap muteOffBitmap;
    private Bitmap transitionOnBitmap;
    private Bitmap transitionAddBitmap;
    private Bitmap addMusicIcon;
    /**
     * Size of the add-transition bitmap, used as the box for both transition icons.
     */
    private int addIconWidth;
    private int addIconHeight;
    /**
     * muteRect holds the icon; muteTouchRect is wider, spanning the label and reaching 40 px below
     * it, and is the one taps are tested against.
     */
    private Rect muteRect = new Rect();
    private Rect muteTouchRect = new Rect();
    /**
     * Selected scene index, -1 for none. During a swap it moves one step at a time as the dragged
     * thumbnail passes neighbours and ends at the drop slot.
     */
    private int selectedIndex = -1;
    private RectF transitionRect = new RectF();
    private RectF selectionRect = new RectF();
    /**
     * Entry i is the transition button between items i and i + 1. drawTransitions zeroes the
     * entries it does not draw so taps cannot hit them; the last entry is never set there and
     * stays as created.
     */
    private ArrayList<RectF> transitionRects = new ArrayList<>();
    private HorizontalEditMenuView keyframeMenuView;//动画按钮
    private ImageView keyframeImageView;
    private int keyframeOnRes;
    private int keyframeOffRes;
    private RectF innerSelectionRect = new RectF();
    /**
     * When true, trim handles and keyframe markers are hidden, onTouchEvent ignores input and the
     * detector's onDown returns false. zoomChange sets it and only setHideHandle clears it.
     */
    private boolean handleHidden = false;
    /**
     * Decoded cover image cached between frames; cleared by freshCoverBitmap, or in drawCover when
     * the listener has no cover, so the next draw decodes again.
     */
    private Bitmap coverBitmap;
    private String coverText;
    private RectF coverRect = new RectF();
    /**
     * Starts as the text bounds of coverText; drawCover rewrites it with padding the first time
     * coverRect is laid out, and half its width is the wrap width for the cover label.
     */
    private RectF coverTextRect = new RectF();
    private Rect coverSrcRect = new Rect();
    private String openAudioText;
    private String closeAudioText;
    private String endingText;
    private RectF endingRect = new RectF();
    /**
     * Created only in pad mode; drawTips returns before touching it otherwise.
     */
    private RectF tipsRect;
    private boolean showTips = true;

    private Paint tipsPaint;
    private int tipsHeight;
    private Paint dashPaint;

    /**
     * Offset added to a centre y to get a baseline that centres fillPaint text vertically,
     * computed once from fillPaint's metrics at its 8 dp size.
     */
    private float textBaseline;
    private String tipsText;
    private Paint fillPaint;
    private TextPaint coverTextPaint;
    private Paint whiteStrokePaint;
    private Paint borderPaint;
    private Paint backgroundPaint;
    private RectF endingIconRect = new RectF();
    private RectF backgroundRect = new RectF();
    private Context context;
    private Bitmap handLeftBitmap;
    private Bitmap handRightBitmap;
    private Bitmap placeholderBitmap;
    private OnThumbNailListener listener;

    /**
     * Trim handle bounds from the last drawn frame. dispatchDraw empties them each frame and only
     * drawSelection sets them, so with handles hidden or the swap preview shown, prepareDrag and
     * tap tests find nothing there.
     */
    private final RectF rightHandleRect = new RectF();
    private final RectF leftHandleRect = new RectF();
    public static final int LINE = 4;

    public static final int CORRECTION_WIDTH = 30;
    public static final int RADIUS = 10;

    /**
     * Horizontal pixels of the current trim drag. applyDragDelta turns it into seconds and then
     * rewrites it to the clamped result, so it does not run past a trim limit; during a left trim
     * it also shifts the layout and the time passed to items.
     */
    private float dragOffset;
    /**
     * X of the press. In swap mode swapDragItem moves it by one thumbnail width per swap, so it
     * marks where the dragged thumbnail's current slot began.
     */
    private float touchX;
    private float touchY;
    /**
     * Frame count handed to startLoadPicture; starts at 2 and grows by one per downloader
     * callback, stopping at 50000.
     */
    private int loadSeekCount = 2;
    /**
     * While set, touches are ignored and dispatchDraw draws only the pad tips.
     */
    private boolean baseMode = false; // 底层时无法编辑

    /**
     * Snapshot of the selected scene's first media, taken at press time. Trim math starts from
     * these press-time values, so each move sets the total change since the press rather than
     * adding up per-event steps.
     */
    private MediaObject draggingMedia;

    /**
     * prepareDrag picks a scale mode from a handle hit, onLongPress picks MODE_SWAP, and actionUp
     * returns it to MODE_STANDARD.
     */
    private int dragMode = MODE_STANDARD;//缩放模式

    //标准模式
    private static final int MODE_STANDARD = 0;
    //缩放左侧
    private static final int MODE_SCALE_LEFT = 1;
    //缩放右侧
    private static final int MODE_SCALE_RIGHT = 2;
    //交换模式
    private static final int MODE_SWAP = 3;

    private int originalIndex = 0;//用于记录缩放或交换时的初始位置

    /**
     * dragOffset at the last snap. Snapping stays off until the drag moves more than 10 px from
     * here, so a handle resting on a snap time vibrates once.
     */
    private float lastSnapOffset = 0;
    private float dragCenterX = 0;//仅交换模式中有效。被交换缩略图的中心x

    /**
     * Whether the right handle may snap to a time from timeList; cleared on each snap.
     */
    private boolean timeSnapEnabled = true;

    /**
     * Start of the selected scene on the timeline in ms, read at press time; seekToLocal adds
     * scene-local times to it.
     */
    private int sceneStartTime;
    /**
     * Handle's screen x on the previous move; comparing it with the new position detects the
     * handle entering the centre band from outside.
     */
    private float lastRawX;
    /**
     * -100 means the sort strip is not anchored. The first drawSortPreview after a press stores
     * the strip's leftmost x here, and later frames lay neighbours out from it so they stay put
     * while the dragged thumbnail moves.
     */
    private int drawStartX = -100;
    /**
     * The list order is the pending new order: swapDragItem swaps entries as the drag passes
     * neighbours.
     */
    private final ArrayList<Bitmap> sortBitmaps = new ArrayList<>();//交换模式缩略图列表
    private final Rect drawRect = new Rect();
    /**
     * Raw x movement since the press; subtracted when a scroll position is derived from
     * scrollStartX and dragOffset.
     */
    private float deltaX;
    /**
     * Snapshot of the listener's time list in timeline seconds, copied at each press; the right
     * handle snaps to these.
     */
    private ArrayList<Float> timeList = new ArrayList<>();
    /**
     * Layout variants; TYPE_PAD also enables the drag tips and changes colours and handle offsets.
     */
    public static final int TYPE_STANDARD = 0; // 标准模式
    public static final int TYPE_PAD = 1; // 平板模式

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowType {
    }

    /**
     * 10 dp, counted twice in the add-ending tile width.
     */
    private int padding;
    private boolean muted = false;//是否为静音状态
    private float rawDownX;
    /**
     * False while a left trim is held at trimStartOffset after the extra left width was applied;
     * becomes true once the drag goes beyond that offset.
     */
    private boolean trimTriggered = false;
    /**
     * True while the trim handle is pinned to the screen centre. The pin is released after 2
     * seconds or when the handle moves more than 30 px from the centre.
     */
    private boolean edgeScrolling;
    /**
     * Press time, later reused as the moment the centre pin began; reset to zero when the pin is
     * released.
     */
    private long pressTime = 0;
    private boolean sortMode = false;//交换模式
    /**
     * Auto-scroll rate: between -1 and 1 in trim mode, depending on how deep the finger is in an
     * edge fifth of the screen; exactly -1, 0 or 1 in swap mode.
     */
    private float autoScrollSpeed = 0;
    private boolean autoScrolling = false;
    /**
     * True until ACTION_DOWN and again after a release; onLongPress does nothing while it is set.
     */
    private boolean ignoreTouch = true;
    /**
     * Scroll x at press time, re-read when the left extension is applied; scroll positions during
     * a trim are computed from it.
     */
    private int scrollStartX = 0;
    /**
     * Extra pixels added to the measured width during a left trim so the content can scroll far
     * enough; actionUp scrolls back by this amount when the extension is removed.
     */
    private float trimLeftLength = 0;
    /**
     * Extra pixels added to the measured width during a right trim: the room the right handle can
     * travel plus one screen width.
     */
    private int trimRightLength = 0;
    /**
     * Drag offset recorded when the left extension was applied; until the drag passes it,
     * applyDragDelta holds the offset there.
     */
    private float trimStartOffset = 0f;
    private float handleTouchOffset;//按下点相对手柄的距离
    /**
     * Keeps the trim step from being reported to onSaveMediaStep more than once per press.
     */
    private boolean longPressHandled = false;
    /**
     * When non-zero, the absolute x at which onLayout ends the selected child, so its right edge
     * stays fixed while the left handle moves.
     */
    private float itemWidthOverride = 0;
    private int padMode = TYPE_STANDARD;
    /**
     * Set once the finger moves more than 10 px in a trim; until then auto-scroll speed is forced
     * to zero.
     */
    private boolean moved = false;
    /**
     * Set when the finger first passes the touch slop; actionUp commits a trim only when it is
     * set, and single taps are ignored after it.
     */
    private boolean moveStarted = false;
    /**
     * True when the listener's onLongBegin accepted a trim drag; onTouchEvent then returns false
     * for the rest of the gesture and clears it on release.
     */
    private boolean dragging = false;
    private GestureDetector gestureDetector;
    /**
     * Drives auto-scroll. Message 31 serves trims: each adds autoScrollSpeed times 50 px to
     * dragOffset, reapplies the trim and posts itself again at once, stopping when the speed is
     * zero or autoScrolling was cleared. Message 32 serves swaps: it scrolls a third of that
     * distance, moves the drag centre by the same amount so the thumbnail keeps up, and repeats
     * every 30 ms.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // At speed 0.5 a trim step is 25 px; a swap step is a third of that.
            float offset = autoScrollSpeed * 50;
            if (msg.what == 31) {
                if (autoScrolling) {
                    if (autoScrollSpeed != 0) {
                        dragOffset += offset;
                        applyDragDelta();
                        // Removing before sending leaves exactly one message pending, so repeated
                        // starts don't stack loops.
                        handler.removeMessages(31);
                        handler.sendEmptyMessage(31);
                    } else {
                        autoScrolling = false;
                    }
                }
            } else if (msg.what == 32) {
                if (autoScrolling) {
                    offset = offset / 3;
                    listener.getScroll().appScrollTo((int) (listener.getScroll().getScrollX() + offset), true);

                    dragCenterX += offset;
                    swapDragItem();

                    invalidate();

                    handler.removeMessages(32);
                    handler.sendEmptyMessageDelayed(32, 30);
                }
            }
            return false;
        }
    });

    public ThumbNailLineGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThumbNailLineGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Resets every per-gesture field, records the press position, time and scroll, then lets
     * prepareDrag pick a trim mode if a handle was hit. prepareDrag runs last because it reads
     * touchX and touchY and sets trim state that the resets above would otherwise clear.
     */
    private void onActionDown(MotionEvent event) {
        dragMode = MODE_STANDARD;
        touchX = event.getX();
        touchY = event.getY();
        // Kept so a swap or trim can compare the final index with the one at press time.
        originalIndex = selectedIndex;
        drawStartX = -100;
        trimLeftLength = 0;
        pressTime = System.currentTimeMillis();
        sortMode = false;
        moved = false;
        scrollStartX = listener.getScroll().getScrollX();
        dragOffset = 0;
        deltaX = 0;
        autoScrolling = false;
        rawDownX = event.getRawX();
        longPressHandled = false;
        itemWidthOverride = 0;
        trimRightLength = 0;
        trimStartOffset = 0;
        lastRawX = event.getRawX();
        edgeScrolling = false;
        moveStarted = false;

        prepareDrag();
    }

    /**
     * Returns true when the move is handed off: to the listener after it claims a trim, or to the
     * scroll view in standard mode. The first move past the touch slop starts the drag; after
     * that, trim modes update dragOffset, swap mode moves the dragged thumbnail and standard mode
     * gives up the gesture.
     */
    private boolean onActionMove(MotionEvent event) {
        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // 判断滑动开始的初始动作
        if (!moveStarted) {
            boolean isTouch = Math.abs(event.getX() - touchX) > touchSlop ||
                    Math.abs(event.getY() - touchY) > touchSlop;
            if (isTouch) {
                // A trim or swap is reported through notifyMediaStep before its first change is
                // applied.
                if (dragMode == MODE_SCALE_LEFT || dragMode == MODE_SCALE_RIGHT || dragMode == MODE_SWAP) {
                    notifyMediaStep(true);
                }
                // startDragMode adds extra measured width and, for a trim, asks the listener via
                // onLongBegin; a true result means the listener took the drag, so this event is
                // consumed.
                boolean longIntercept = startDragMode();

                moveStarted = true;
                if (longIntercept) {
                    return true;
                }
            }
        }

        if (dragMode == MODE_SCALE_LEFT || dragMode == MODE_SCALE_RIGHT) {
            if (moveStarted) {
                // The edge fifths of the screen set auto-scroll speed. With screenWidth 1000, raw
                // x 900 gives (900 - 800) / 200 = 0.5 and raw x 50 gives 50 / 200 - 1 = -0.75; the
                // middle three fifths give 0.
                if (event.getRawX() > screenWidth / 5f * 4) {
                    autoScrollSpeed = (event.getRawX() - screenWidth / 5f * 4) / (screenWidth / 5f);
                } else if (event.getRawX() < screenWidth / 5f) {
                    autoScrollSpeed = event.getRawX() / (screenWidth / 5f) - 1;
                } else {
                    autoScrollSpeed = 0;
                }

                deltaX = event.getRawX() - rawDownX;
                if (!moved) {
                    boolean isTouch = Math.abs(event.getX() - touchX) > 10;
                    if (isTouch) {
                        moved = true;
                    }
                }

                if (!moved) {
                    autoScrollSpeed = 0;
                }

                // Screen x of the handle edge itself: the finger's raw x minus its distance from
                // that edge at the press.
                float handleX = event.getRawX() - handleTouchOffset;
                // The centre pin ends after 2 seconds or once the handle is more than 30 px from
                // the centre.
                if (edgeScrolling && (
                        System.currentTimeMillis() - pressTime > 2000 ||
                                Math.abs(handleX - screenWidth / 2f) > 30)) {
                    edgeScrolling = false;
                    pressTime = 0;
                }

                float dx2 = 0;

                //划过边线屏幕中心左右各30像素范围，则出现震动效果
                if (edgeScrolling || (Math.abs(lastRawX - screenWidth / 2f) > 30 && Math.abs(handleX - screenWidth / 2f) < 30)) {
                    // When the handle enters the centre band from outside, dx2 shifts the drag so
                    // the handle lands exactly on the centre: with centre 540 and handle at 525,
                    // dx2 is 15. Auto-scroll stops and the pin begins with one vibration.
                    dx2 = (screenWidth / 2f - handleX);

                    autoScrollSpeed = 0;
                    if (!edgeScrolling) {//未在滑动的情况下才会跟新滑动时间

                        pressTime = System.currentTimeMillis();
                        vibrate();
                    }

                    edgeScrolling = true;
                }

                // Stored after the check so the next move can tell whether the handle came from
                // outside the band.
                lastRawX = handleX;

                //自动滑动
                if (autoScrollSpeed != 0) {
                    // Inside an edge zone the message-31 loop moves dragOffset itself; this starts
                    // it once.
                    if (!autoScrolling) {
                        autoScrolling = true;
                        handler.removeMessages(31);
                        handler.sendEmptyMessage(31);
                    }
                } else {
                    // Outside the edge zones dragOffset follows the finger directly, plus any
                    // centre-pin shift.
                    dragOffset = (event.getX() - touchX) + dx2;

                    autoScrolling = false;
                    applyDragDelta();
                }
            }
        } else if (dragMode == MODE_SWAP) {
            // In swap mode the dragged thumbnail's centre follows the finger's x in view
            // coordinates.
            dragCenterX = event.getX();

            //自动滑动
            float deltaX = UiSizeConfig.trackIconWidth / 2f;
            // The local deltaX is half a thumbnail width; the finger must move that far from
            // touchX before a swap or auto-scroll is considered.
            if ((Math.abs(dragCenterX - touchX) > deltaX) && selectedIndex >= 0 && selectedIndex < sortBitmaps.size()) {
                //交换时自动滚动位置
                if (selectedIndex > 0 && selectedIndex < sortBitmaps.size() - 1) {
                    // Auto-scroll runs only while the dragged thumbnail is neither first nor last
                    // in the strip, at full speed in either edge fifth.
                    if (event.getRawX() < screenWidth / 5f) {
                        autoScrollSpeed = -1;
                    } else if (event.getRawX() > screenWidth / 5f * 4) {
                        autoScrollSpeed = 1;
                    } else {
                        autoScrollSpeed = 0;
                    }
                } else {
                    autoScrollSpeed = 0;
                }

                if (autoScrollSpeed == 0) {
                    autoScrolling = false;
                    handler.removeMessages(32);
                } else if (!autoScrolling) {
                    autoScrolling = true;

                    handler.removeMessages(32);
                    handler.sendEmptyMessage(32);
                }

                swapDragItem();
            } else {
                // Near the press point, auto-scroll is stopped only for the first or last slot;
                // elsewhere a running loop keeps going.
                if (selectedIndex <= 0 || selectedIndex >= sortBitmaps.size() - 1) {
                    autoScrolling = false;
                }
            }

            invalidate();
        } else if (dragMode == MODE_STANDARD) {//标准模式超出10像素或按下超过500毫秒则交给滚动
            if (Math.abs(event.getX() - touchX) > 10 || Math.abs(event.getY() - touchY) > 10 || System.currentTimeMillis() - pressTime > 500) {
                listener.getScroll().setIntercept(true);
                return true;
            }
        }

        return false;
    }

    /**
     * Applies dragOffset to the selected scene's live media. The offset becomes seconds as
     * dragOffset / trackIconWidth × ms per icon × speed: 50 px with 100 px icons, 1 s per icon and
     * speed 2 gives 1 s. Videos move trimStart or trimEnd; images change intrinsic duration. Each
     * branch clamps, writes the clamped distance back into dragOffset and may snap the right edge
     * to a timeList entry; auto-scroll and refresh follow. Nothing happens when selectedIndex is
     * out of range.
     */
    private void applyDragDelta() {
        if (selectedIndex < 0 || selectedIndex >= listener.getSceneList().size()) {
            return;
        }
        // After the left extension was applied, the drag is held at trimStartOffset and the view
        // scrolled to match until the drag's size passes that offset; trimTriggered then ends the
        // hold.
        if (trimLeftLength > 0 && !trimTriggered) {
            if (Math.abs(dragOffset) < Math.abs(trimStartOffset)) {
                dragOffset = trimStartOffset;
                int d = (int) (scrollStartX - deltaX + trimLeftLength + dragOffset);

                listener.getScroll().scrollTo(d, 0);
            } else {
                trimTriggered = true;
            }
        }

        float delta = TimeUtils.msToSeconds((int) (dragOffset / UiSizeConfig.trackIconWidth
                * TimeUtils.secondsToMs(UiSizeConfig.scale) * draggingMedia.getSpeed()));

        MediaObject src;
        //动画时间调节
        if (draggingMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            // Both limits come from the press-time copy, so delta is the total change since the
            // press.
            float start = draggingMedia.getTrimStart();
            float end = draggingMedia.getTrimEnd();

            if (dragMode == MODE_SCALE_LEFT) {
                start = draggingMedia.getTrimStart() + delta;
                boolean reachEdge = false;
                // trimStart stays between 0 and 0.1 s before trimEnd. With trimStart 2, trimEnd 5
                // and delta 4, start becomes 6 and is clamped to 4.9.
                if (start <= 0) {
                    autoScrolling = false;
                    start = 0;
                } else if (start >= draggingMedia.getTrimEnd() - 0.1f) {
                    start = draggingMedia.getTrimEnd() - 0.1f;
                    reachEdge = true;
                }
                // Converting the clamped change back to pixels, the inverse of delta's formula,
                // keeps the handle from visually running past the limit.
                dragOffset = (start - draggingMedia.getTrimStart()) / UiSizeConfig.scale * UiSizeConfig.trackIconWidth / draggingMedia.getSpeed();
                if (reachEdge) {
                    scrollTrimEdge(true);
                }
            } else if (dragMode == MODE_SCALE_RIGHT) {
                end = draggingMedia.getTrimEnd() + delta;
                boolean reachEdge = false;
                // trimEnd stays between trimStart plus 0.1 s and the media's intrinsic duration.
                if (end >= draggingMedia.getIntrinsicDuration()) {
                    end = draggingMedia.getIntrinsicDuration();
                    reachEdge = true;
                } else if (end <= draggingMedia.getTrimStart() + 0.1f) {
                    end = draggingMedia.getTrimStart() + 0.1f;
                    autoScrolling = false;
                }

                dragOffset = (end - draggingMedia.getTrimEnd()) / UiSizeConfig.scale * UiSizeConfig.trackIconWidth / draggingMedia.getSpeed();
                if (reachEdge) {
                    scrollTrimEdge(false);
                }

                // Snapping resumes once the drag has moved more than 10 px from the last snap.
                if (!timeSnapEnabled && Math.abs(dragOffset - lastSnapOffset) > 10){
                    timeSnapEnabled = true;
                }
                if (timeSnapEnabled) {
                    for (int i = 0; i < timeList.size(); i++) {
                        // relTime is a timeList entry relative to this scene's start, and sceneEnd
                        // is the trimmed span divided by speed, its length on the timeline. Within
                        // 0.1 s they snap: scene start 4 s and entry 10 s give relTime 6; with
                        // trimStart 1, speed 2 and end 12.9, sceneEnd 5.95 snaps end to 6 × 2 + 1
                        // = 13.
                        float relTime = timeList.get(i) - getSceneRange(selectedIndex)[0] / 1000f;
                        float sceneEnd = (end - draggingMedia.getTrimStart()) / draggingMedia.getSpeed();
                        if (sceneEnd >= relTime - 0.1 && sceneEnd <= relTime + 0.1) {
                            timeSnapEnabled = false;
                            lastSnapOffset = dragOffset;
                            vibrate();
                            end = relTime * draggingMedia.getSpeed() + draggingMedia.getTrimStart();
                            break;
                        }
                    }
                }
            }
            // The write goes to the live media in the listener's scene list, not to the copy, and
            // keyframes are then rebuilt from the copy.
            src = listener.getSceneList().get(selectedIndex).getAllMedia().get(0);
            Log.e("ThumbNailLineGroup","changeTrim: "+start+" "+end+" src:"+src);
            src.setTimeRange(start, end);

            adjustAnimations(src, draggingMedia);

            // The preview seeks to the edge being dragged, passing the new trim start or end in ms
            // to seekToLocal.
            if (dragMode == MODE_SCALE_LEFT) {
                seekToLocal(TimeUtils.secondsToMs(start));
            } else if (dragMode == MODE_SCALE_RIGHT) {
                seekToLocal(TimeUtils.secondsToMs(end));
            }

        } else {
            // Images change intrinsic duration instead, floored at 0.1 and capped at 30000.
            // Dragging the left handle right shortens the image, so the left branch subtracts
            // delta and negates the offset it writes back.
            float duration = 0.1f;
            if (dragMode == MODE_SCALE_LEFT) {
                float target = draggingMedia.getIntrinsicDuration() - delta;
                boolean reachEdge = false;
                if (target <= 0.1f) {
                    autoScrolling = false;
                } else if (target >= 30000f) {
                    duration = 30000f;
                    reachEdge = true;
                } else {
                    duration = target;
                }
                dragOffset = -(duration - draggingMedia.getIntrinsicDuration()) / UiSizeConfig.scale * UiSizeConfig.trackIconWidth;
                if (reachEdge) {
                    scrollTrimEdge(true);
                }
            } else {
                float target = draggingMedia.getIntrinsicDuration() + delta;
                boolean reachEdge = false;
                // At or below 0.1 the duration keeps its 0.1 default and the edge scroll is
                // applied.
                if (target <= 0.1f) {
                    reachEdge = true;
                } else if (target >= 30000f) {
                    autoScrolling = false;
                    duration = 30000f;
                } else {
                    duration = target;
                }
                dragOffset = (duration - draggingMedia.getIntrinsicDuration()) / UiSizeConfig.scale * UiSizeConfig.trackIconWidth;
                if (reachEdge) {
                    scrollTrimEdge(false);
                }

                if (!timeSnapEnabled && Math.abs(dragOffset - lastSnapOffset) > 10){
                    timeSnapEnabled = true;
                }
                if (timeSnapEnabled) {
                    for (int i = 0; i < timeList.size(); i++) {
                        float relTime = timeList.get(i) - getSceneRange(selectedIndex)[0] / 1000f;
                        // Image durations are compared with relTime directly, since speed is not
                        // applied in this branch.
                        if (duration >= relTime - 0.1 && duration <= relTime + 0.1) {
                            vibrate();
                            timeSnapEnabled = false;
                            lastSnapOffset = dragOffset;
                            duration = relTime;
                            break;
                        }
                    }
                }
            }
            if (dragMode == MODE_SCALE_LEFT) {
                //计算扩展长度=图片原时长-当前时长
                MediaObject object = listener.getSceneList().get(selectedIndex).getAllMedia().get(0);
                // object still holds the duration applied on the previous move, because
                // setIntrinsicDuration runs below; the difference in pixels goes to the item.
                float imageCorrectionWidth = (object.getIntrinsicDuration() - duration) / UiSizeConfig.scale * UiSizeConfig.trackIconWidth;
                ThumbNailLineItem item = items.get(selectedIndex);
                item.setImageTrimDistance(imageCorrectionWidth);
            }
            src = listener.getSceneList().get(selectedIndex).getAllMedia().get(0);
            src.setIntrinsicDuration(duration);

            if (dragMode == MODE_SCALE_LEFT) {
                adjustAnimations(src, draggingMedia);
            }
        }

        // The first time auto-scroll runs during a left trim with an extension, the scroll view
        // receives the extension, scrollStartX is re-read and the hold at the current offset is
        // armed.
        if (autoScrolling && trimStartOffset == 0 && dragMode == MODE_SCALE_LEFT && trimLeftLength != 0) {
            listener.getScroll().setTrimLeft(trimLeftLength);
            scrollStartX = listener.getScroll().getScrollX();
            trimTriggered = false;
            trimStartOffset = dragOffset;
        }

        // While auto-scrolling, the scroll position tracks the drag as scrollStartX + dragOffset -
        // deltaX.
        if (autoScrolling) {
            int d = (int) (scrollStartX + dragOffset - deltaX);
            listener.getScroll().appScrollTo(d, false);
        }

        // refresh copies the updated scene back into the selected item and requests layout, which
        // moves the handles.
        refresh();
    }

    /**
     * Called when a trim reaches a limit. If auto-scroll was running, one last scroll lands 20 px
     * beyond the computed position, right for the left edge and left for the right edge;
     * auto-scroll is then stopped, which ends the message loop at its next message.
     */
    private void scrollTrimEdge(boolean left) {
        // 保持当前滚动
        if (autoScrolling) {
            int d = (int) (scrollStartX + dragOffset - deltaX);
            listener.getScroll().appScrollTo(d + (left ? 20 : -20), false);
        }
        autoScrolling = false;
    }

    /**
     * 单行不补足
     */
    public Vector<String> getTextLinesVector(TextPaint paint, String text, float rectHeight, float rectWidth) {
        // Greedy wrap by character: each width is rounded up and summed. When the sum passes
        // rectWidth the line ends before that character and i-- runs it again on a new line; a
        // newline also ends a line. With 8 px characters and rectWidth 20, each line holds two.
        // Wrapping stops after maxLines, the number of font heights that fit in rectHeight.
        Vector<String> lines = new Vector<>();
        int maxLines = (int) (rectHeight / getTextHeight(paint));
        int length = text.length();
        int startPos = 0, subPos = 0, currentTextWidth = 0, lineCount = 0;
        for (int i = 0; i < length; i++) {
            char cc = text.charAt(i);
            float[] widths = new float[1];
            String str = String.valueOf(cc);
            paint.getTextWidths(str, widths);
            if ('\n' == cc) {
                subPos = i;
                currentTextWidth = 0;
                ++lineCount;
                lines.addElement(text.substring(startPos, subPos));
                startPos = subPos + 1;
            } else {
                currentTextWidth += (int) (Math.ceil(widths[0]));
                if (currentTextWidth > rectWidth) {
                    lineCount++;
                    subPos = i;
                    currentTextWidth = 0;
                    lines.addElement(text.substring(startPos, subPos));
                    startPos = subPos;
                    i--;
                } else if (i == length - 1) {
                    ++lineCount;
                    lines.addElement(text.substring(startPos, length));
                }
            }
            if (lineCount == maxLines) break;
        }
        return lines;
    }

    private float getTextHeight(TextPaint paint) {
        // Line height from the font's top extent to its bottom extent.
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    /**
     * Returns a scene's start and end on the timeline in ms by summing the durations before it.
     * The index is clamped into the list, so the list must not be empty. Durations 2, 3.5 and 1 s
     * with index 2 give [5500, 6500].
     */
    private int[] getSceneRange(int index) {
        int start = 0;
        int end = 0;
        index = Math.max(0, Math.min(index, listener.getSceneList().size() - 1));
        for (int i = 0; i < index; i++) {
            start += TimeUtils.secondsToMs(listener.getSceneList().get(i).getDuration());
        }
        end = start + TimeUtils.secondsToMs(listener.getSceneList().get(index).getDuration());
        return new int[]{start, end};
    }

    /**
     * Sizes, bitmaps, paints and strings are prepared once here; pad mode also gets the tips
     * paint, dashed border and tips rectangle.
     */
    private void init(Context context) {
        padding = CoreUtils.dpToPixel(10);
        this.context = context;
        DisplayMetrics metrics = CoreUtils.getMetrics(context);
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            padMode = TYPE_PAD;
            if (metrics.widthPixels < metrics.heightPixels) {
                screenWidth = metrics.heightPixels - UiSizeConfig.toolbarHeight;
            } else {
                screenWidth = metrics.widthPixels - UiSizeConfig.toolbarHeight;
            }
        } else {
            screenWidth = metrics.widthPixels;
        }
        itemHeight = UiSizeConfig.trackIconHeight;

        transitionAddBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transition_add);
        transitionOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transition_on);
        addMusicIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_music);
        addIconWidth = transitionAddBitmap.getWidth();
        addIconHeight = transitionAddBitmap.getHeight();

        muteOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_enable_mute);
        muteOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_unable_mute);
        muteIconWidth = muteOnBitmap.getWidth();

        openAudioText = getResources().getString(R.string.vemultitrack_open_audio);
        closeAudioText = getResources().getString(R.string.vemultitrack_close_audio);

        handLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left);
        handRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right);

        Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
        // The placeholder is scaled so its width equals one thumbnail width, keeping the swap
        // strip spacing even where a thumbnail is absent.
        float scale = UiSizeConfig.trackIconWidth * 1.0f / placeholder.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale,scale);
        placeholderBitmap = Bitmap.createBitmap(placeholder,0,0,placeholder.getWidth(),placeholder.getHeight(),matrix,false);
        if(!placeholder.isRecycled()){
            placeholder.recycle();
        }


        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.bg_audio));
        backgroundPaint.setStyle(Paint.Style.FILL);

        whiteStrokePaint = new Paint();
        whiteStrokePaint.setAntiAlias(true);
        whiteStrokePaint.setStrokeWidth(4);
        whiteStrokePaint.setColor(ContextCompat.getColor(context, R.color.white));
        whiteStrokePaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(6);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.pad_bg_color_20));
        borderPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setTextAlign(Paint.Align.LEFT);
        fillPaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        fillPaint.setStyle(Paint.Style.FILL);

        coverTextPaint = new TextPaint();
        coverTextPaint.setAntiAlias(true);
        coverTextPaint.setTextAlign(Paint.Align.CENTER);
        coverTextPaint.setColor(Color.WHITE);
        coverTextPaint.setTextSize(CoreUtils.dip2px(this.context, 10));

        if (padMode == TYPE_PAD) {
            tipsText = context.getString(R.string.vemultitrack_drag_the_material);
            tipsHeight = CoreUtils.dip2px(context, 50);
            tipsPaint = new Paint();
            tipsPaint.setAntiAlias(true);
            tipsPaint.setColor(getResources().getColor(R.color.pad_tips_text_color));
            tipsPaint.setTextAlign(Paint.Align.LEFT);
            tipsPaint.setTextSize(CoreUtils.dip2px(this.context, 14));
            tipsPaint.setStyle(Paint.Style.FILL);

            dashPaint = new Paint();
            dashPaint.setAntiAlias(true);
            dashPaint.setColor(context.getResources().getColor(R.color.pad_tips_text_color));
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setStrokeWidth(1);
            dashPaint.setPathEffect(new DashPathEffect(new float[]{15, 5}, 0));

            tipsRect = new RectF();
        }

        coverText = this.context.getString(R.string.setting_cover);
        Rect rect = new Rect();
        coverTextPaint.getTextBounds(coverText, 0, coverText.length(), rect);
        coverTextRect.set(rect);

        endingText = this.context.getString(R.string.add_ending);

        // With metrics top -10 and bottom 3 the offset is 6.5 - 3 = 3.5, which puts the baseline
        // below the centre so the text box is centred.
        Paint.FontMetrics fm = fillPaint.getFontMetrics();
        textBaseline = (fm.bottom - fm.top) / 2 - fm.bottom;

        // The listener field is still null during construction, so registration happens in
        // setListener.
        if (listener != null) {
            listener.registerPositionListener(this);
        }

        gestureDetector = new GestureDetector(this.context, new MyGestureDetector());
    }

    /**
     * In base mode only the tips are drawn and touches are ignored.
     */
    public void setBase(boolean base) {
        baseMode = base;

        invalidate();
    }

    /**
     * Drops the cached cover so the next draw decodes it again; invalidate is posted to the view's
     * message queue.
     */
    public void freshCoverBitmap() {
        coverBitmap = null;
        post(this::invalidate);
    }

    /**
     * Rebinds items to the given scenes by index; the list may not be longer than items.
     */
    public void onChange(List<Scene> sceneList) {
        for (int i = 0; i < sceneList.size(); i++) {
            items.get(i).changeScene(sceneList.get(i));
        }
        refreshView();
    }

    /**
     * Registering makes onGetPosition receive playback times.
     */
    public void setListener(OnThumbNailListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.registerPositionListener(this);
        }
    }

    /**
     * Gives each item the playback time in ms. During a left trim the time is pulled back by the
     * drag's time value so the shifted layout stays aligned: 50 px with 100 px icons at 1 s per
     * icon subtracts 500 ms. Negative times become zero, and each item's returned value is added
     * to the start passed to the next item.
     */
    @Override
    public void onGetPosition(int time) {
        if (dragMode == MODE_SCALE_LEFT) {
            time -= dragOffset / UiSizeConfig.trackIconWidth * TimeUtils.secondsToMs(UiSizeConfig.scale);
        }
        if (time < 0) {
            time = 0;
        }
        int start = 0;
        int end = 0;
        for (int i = 0; i < items.size(); i++) {
            end = items.get(i).setPosition(time, start);
            start += end;
        }
    }

    /**
     * Lays children edge to edge from half a screen in, shifted by dragOffset during a left trim.
     * With an override the selected child runs from left to itemWidthOverride, so left 600 and
     * override 900 give 300 px, and the next child starts at the override.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int left = screenWidth / 2;
        if (dragMode == MODE_SCALE_LEFT) {
            left = (int) Math.round(left + dragOffset);
        }
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            if (selectedIndex == i && itemWidthOverride != 0) {
                child.layout(left, 0, (int) itemWidthOverride, itemHeight);
                itemRects.get(i).set(left, 0, (int) itemWidthOverride, itemHeight);
                left = (int) itemWidthOverride;
            } else {
                child.layout(left, 0, left + width, itemHeight);
                itemRects.get(i).set(left, 0, left + width, itemHeight);
                left += width;
            }
        }
    }

    /**
     * Width is all children plus one screen width, half on each side; height is the tallest child.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        int width = 0;
        int height = 0;
        View child;
        int dw;
        int dh;
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            dw = child.getMeasuredWidth();
            dh = child.getMeasuredHeight();
            width += dw;
            height = Math.max(height, dh);
        }
        contentWidth = width;

        // 总节目总长 + 两侧宽度(一半一半)
        width += screenWidth;

        itemHeight = height;
        // Trims widen the view so the scroll can reach past the current ends: left trims add
        // dragOffset and trimLeftLength, right trims add trimRightLength.
        if (dragMode == MODE_SCALE_LEFT) {
            width = (int) ((int) (width + dragOffset) + trimLeftLength);
        } else if (dragMode == MODE_SCALE_RIGHT) {
            width += trimRightLength;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Inserts the view and item at index. The new rects are appended because onLayout and drawing
     * overwrite them by index; only the list sizes must match. All items are renumbered and
     * thumbnails reloaded after the task queue is cleared.
     */
    public void addScene(int index, Scene sceneT) {
        ThumbNailLineItem item = new ThumbNailLineItem(context, null);
        addView(item, index);
        item.setScene(sceneT, padMode);
        item.setBtnKeyframe(this::setKeyframe);
        items.add(index, item);
        itemRects.add(new RectF());
        transitionRects.add(new RectF());

        for (int j = 0; j < items.size(); j++) {
            items.get(j).setNum(j, items.size());
        }
        if (listener != null) {
            TaskExecutor.getInstance().clearQueue();
            setThumbNail(listener.getSceneList());
        }
        refreshView();
    }

    /**
     * Batch form of addScene that also clears the selection.
     */
    public void addSceneList(List<Scene> sceneList, int index) {
        if (sceneList != null && sceneList.size() > 0) {
            for (int i = 0; i < sceneList.size(); i++) {
                ThumbNailLineItem item = new ThumbNailLineItem(context, null);
                addView(item, index + i);
                item.setScene(sceneList.get(i), padMode);
                item.setBtnKeyframe(this::setKeyframe);
                items.add(index + i, item);
                itemRects.add(new RectF());
                transitionRects.add(new RectF());
            }
        }
        for (int j = 0; j < items.size(); j++) {
            items.get(j).setNum(j, items.size());
        }
        if (listener != null) {
            TaskExecutor.getInstance().clearQueue();
            setThumbNail(listener.getSceneList());
        }
        setIndex(-1);
        refreshView();
    }

    /**
     * The ending is the last item.
     */
    public void removeEnding() {
        if (hasEnding()) {
            delete(items.size() - 1);
        }
    }

    public void addEnding(Scene scene) {
        addScene(items.size(), scene);
        items.get(items.size()-1).setEnding(true);
    }

    /**
     * Removes the item, its rects and its child view at the same index, renumbers the rest and
     * reloads thumbnails.
     */
    public void delete(int index) {
        items.remove(index);
        itemRects.remove(index);
        transitionRects.remove(index);
        if (listener != null) {
            setThumbNail(listener.getSceneList());
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setNum(i, items.size());
        }
        removeViewAt(index);
        TaskExecutor.getInstance().clearQueue();
        refreshView();
    }

    /**
     * The old item, view and rects are removed before addScene builds fresh ones at the same
     * index.
     */
    public void replace(int index, Scene scene) {
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            removeViewAt(index);
            itemRects.remove(index);
            transitionRects.remove(index);
            addScene(index, scene);
            setIndex(selectedIndex);
        }
    }

    /**
     * The selected item takes pre and a new item for after is inserted right after it. Thumbnails
     * reload and the view refreshes only when isSave is true.
     */
    public void split(Scene pre, Scene after, boolean isSave) {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            items.get(selectedIndex).changeScene(pre);
            ThumbNailLineItem item = new ThumbNailLineItem(context, null);
            addView(item, selectedIndex + 1);
            item.setScene(after, padMode);
            item.setBtnKeyframe(this::setKeyframe);
            items.add(selectedIndex + 1, item);
            itemRects.add(new RectF());
            transitionRects.add(new RectF());

            for (int j = 0; j < items.size(); j++) {
                items.get(j).setNum(j, items.size());
            }

            if (isSave) {
                if (listener != null) {
                    TaskExecutor.getInstance().clearQueue();
                    setThumbNail(listener.getSceneList());
                }
                refreshView();
            }
        }
    }

    /**
     * Rebinds the selected item to the listener's scene at the same index and relays out; does
     * nothing without a listener or a selection.
     */
    public void refresh() {
        if (listener == null)
            return;
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            List<Scene> sceneList = listener.getSceneList();
            items.get(selectedIndex).changeScene(sceneList.get(selectedIndex));
            requestLayout();
            invalidate();
        }
    }

    /**
     * Input is ignored while a menu shows, in base mode or with handles hidden. Single-pointer
     * events go to the action handlers and then to the gesture detector, whose result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null && !listener.isShowMenu() && !baseMode && !handleHidden) {
            int touch = event.getAction();
            int pointerCount = event.getPointerCount();
            // After the listener claimed a trim, the rest of the gesture is left alone until it
            // ends.
            if (dragging) {
                if (touch == MotionEvent.ACTION_CANCEL || touch == MotionEvent.ACTION_UP)
                    dragging = false;
                return false;
            }

            // On any ACTION_UP, or a cancel with several pointers, presses stop counting and an
            // open swap strip is closed.
            if (pointerCount > 1 && touch == MotionEvent.ACTION_CANCEL || touch == MotionEvent.ACTION_UP) {
                ignoreTouch = true;
                if (sortBitmaps.size() > 0) {
                    actionUp();
                }
            }

            if (pointerCount == 1) {
                switch (touch) {
                    case MotionEvent.ACTION_DOWN: {
                        ignoreTouch = false;
                        // Snap times are copied per press so one drag works on a fixed list.
                        ArrayList<Float> timeList = listener.getTimeList();
                        this.timeList.clear();
                        if (timeList != null && timeList.size() > 0) {
                            this.timeList.addAll(timeList);
                        }

                        onActionDown(event);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if(onActionMove(event)){
                            return true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        dragging = false;
                        actionUp();

                        // performClick runs on each single-pointer release for accessibility.
                        performClick();
                        break;
                    }
                }
                return gestureDetector.onTouchEvent(event);
            }
        }

        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Turns the touch stream into taps, flings and long presses.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true claims the press so later taps and long presses are detected; with
            // handles hidden the press is declined.
            return !handleHidden;
        }

        /**
         * Taps are resolved in order: ignored after a drag, swallowed on a trim handle, then mute,
         * cover, ending tile, the selected item's keyframe markers, and finally transition buttons
         * and items.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (moveStarted) {
                return true;
            }
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (selectedIndex >= 0 && selectedIndex < items.size()) {
                if (leftHandleRect.contains(x, y) || rightHandleRect.contains(x, y)) {
                    return true;
                }
            }
            if (muteTouchRect.contains(x, y)) {
                setMute(!muted);
                listener.onMute(muted);
                return true;
            }

            if (coverRect.contains(x, y)) {
                listener.onClickCover();
                return true;
            }

            if (endingRect.contains(x, y)) {
                listener.onEnding();
                return true;
            }

            if (selectedIndex >= 0 && selectedIndex < items.size()) {
                ArrayList<KeyframeInfo> keyframeInfos = items.get(selectedIndex).getKeyframeList();
                // Keyframe rects are relative to the item, so x is taken relative to its left
                // edge.
                float px = x - itemRects.get(selectedIndex).left;
                if (keyframeInfos.size() > 0) {
                    for (KeyframeInfo keyframeInfo : keyframeInfos) {
                        if (keyframeInfo.getRectF().contains(px, y)) {
                            int time = keyframeInfo.getTime() + listener.getIndexStartTime(selectedIndex);
                            listener.onSeekTo(time);
                            // A keyframe at 2500 ms with 1 s per 100 px icon scrolls to x 250.
                            int targetX = (int) (time * 1f / TimeUtils.secondsToMs(UiSizeConfig.scale) * UiSizeConfig.trackIconWidth);
                            listener.getScroll().smoothScrollTo(targetX, 0);
                            return true;
                        }
                    }
                }
            }

            // At each index the transition button is tested before the item. Tapping a transition
            // clears the selection; tapping the selected item deselects it, tapping another
            // selects it, and each item learns whether it or its predecessor is selected.
            for (int t = 0; t < itemRects.size(); t++) {
                if (transitionRects.get(t).contains(x, y)) {
                    listener.onTransition(t);
                    selectedIndex = -1;
                    invalidate();
                    break;
                } else if (itemRects.get(t).contains(x, y)) {
                    if (!handleHidden && selectedIndex == t) {
                        selectedIndex = -1;
                    } else {
                        selectedIndex = t;
                    }
                    listener.onScene(selectedIndex);
                    for (int j = 0; j < items.size(); j++) {
                        items.get(j).setSelect(selectedIndex == j, j > 0 && selectedIndex == j - 1);
                    }
                    invalidate();
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling hands scrolling to the scroll view.
            listener.getScroll().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        /**
         * With nothing selected, the item under the finger, excluding the ending, becomes the
         * dragged one, and sortMode makes the selection clear on release. With a selection in
         * standard mode, pressing inside the selected item drags it. The listener is told,
         * thumbnails are copied into sortBitmaps and the children are hidden so only the sort
         * strip is drawn.
         */
        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
            if (ignoreTouch) {
                return;
            }
            if (selectedIndex == -1) {
                int count = itemRects.size();
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (hasEnding()) {
                    count--;
                }
                for (int i = 0; i < count; i++) {
                    if (itemRects.get(i).contains(x, y)) {
                        selectedIndex = i;
                        break;
                    }
                }
                if (selectedIndex != -1) {
                    dragMode = MODE_SWAP;
                    sortMode = true;
                    originalIndex = selectedIndex;
                    dragCenterX = touchX;
                    sortBitmaps.clear();
                }
            } else if (dragMode == MODE_STANDARD && (!hasEnding() || selectedIndex < items.size() - 1)) {
                if (itemRects.get(selectedIndex).contains((int) touchX, (int) touchY)) {
                    dragMode = MODE_SWAP;
                    dragCenterX = touchX;
                    originalIndex = selectedIndex;
                    sortBitmaps.clear();
                }
            }

            if (dragMode != MODE_SWAP) {
                return;
            }

            listener.onLongBegin(originalIndex);

            int size;
            if (dragMode == MODE_SWAP) {
                // The ending's view is hidden too, but it gets no thumbnail, so it cannot be
                // moved.
                size = hasEnding() ? items.size() - 1 : items.size();
                if (hasEnding()) {
                    items.get(items.size() - 1).setVisibility(GONE);
                }
                for (int i = 0; i < size; i++) {
                    ThumbNailLineItem child = items.get(i);
                    sortBitmaps.add(child.getThumb());
                    child.setVisibility(GONE);
                }
            }
            postInvalidate();

            vibrate();
        }
    }

    public int getIndex() {
        return selectedIndex;
    }

    /**
     * Setting the current index again does nothing; otherwise every item's selection state is
     * updated.
     */
    public void setIndex(int index) {
        if (selectedIndex == index) {
            return;
        }

        selectedIndex = index;
        for (int i = 0; i < items.size(); i++) {
            ThumbNailLineItem item = items.get(i);
            item.setSelect(selectedIndex == i, i > 0 && selectedIndex == i - 1);
        }
        invalidate();
    }

    private void setThumbNail(List<Scene> list) {
        // startLoadPictureSeek is passed to the downloader as its callback.
        PictureDownloader.getInstance().load(context, list, this::startLoadPictureSeek);
    }

    /**
     * Trims are reported once per press, swaps on every call; the numbers 1 and 36 are passed as
     * they are.
     */
    private void notifyMediaStep(boolean scale) {
        if (scale) {
            if (!longPressHandled) {
                longPressHandled = true;
                listener.onSaveMediaStep(context.getString(R.string.preview_trim), 1);
            }
        } else {
            listener.onSaveMediaStep(context.getString(R.string.prompt_swap), 36);
        }
    }

    /**
     * Host side of the strip: it owns the scene list, the scroll view and playback, and receives
     * the edits made here.
     */
    public interface OnThumbNailListener {

        boolean isShowMenu();

        boolean isCanvasCover();

        List<Scene> getSceneList();

        ArrayList<Float> getTimeList();

        void onMute(boolean is);

        void onClickCover();

        CaptionLiteObject getCover();

        void onEnding();

        MediaObject getEnding();

        void onScene(int index);

        void onTransition(int index);

        void onLongSort(int sceneIndex, int tempIndex);

        /**
         * Also called at the start of a trim; a true result makes this view stop handling the
         * gesture.
         */
        boolean onLongBegin(int index);

        void onLongUp(boolean start, int index);

        void onSaveDraft(int type);

        void onLoad(int index, boolean start);

        void onSeekTo(int index);

        void onSaveMediaStep(String text, int mediaIndex);

        int getIndexStartTime(int index);

        void registerPositionListener(PositionListener listener);

        void unregisterPositionListener(PositionListener listener);

        /**
         * Scroll view hosting this group; drags and taps scroll it directly.
         */
        ThumbHorizontalScrollView getScroll();
    }

    /**
     * Ends a gesture. Trims that moved get transition limits and onLongUp, and refresh and a draft
     * save follow even if nothing moved. A moved swap is committed to items and the scene list.
     * Shared state is reset at the end, and a swap started with no selection clears the selection.
     */
    public void actionUp() {
        itemWidthOverride = 0;
        trimRightLength = 0;
        autoScrolling = false;
        if (dragMode == MODE_SCALE_LEFT) {
            if (moveStarted) {
                applyTransitionLimits();

                ThumbHorizontalScrollView scroll = listener.getScroll();
                // Removing the extension shrinks the content by trimLeftLength, so the scroll is
                // pulled back by the same amount to keep the view in place.
                scroll.setTrimLeft(0);

                //重新设置位置
                scroll.appScrollTo((int) (scrollStartX - trimLeftLength), false);

                listener.onLongUp(true, selectedIndex);
            }

            dragMode = MODE_STANDARD;
            refresh();
            listener.onSaveDraft(1);
        } else if (dragMode == MODE_SCALE_RIGHT) {
            if (moveStarted) {
                applyTransitionLimits();

                listener.onLongUp(false, selectedIndex);
            }
            dragMode = MODE_STANDARD;
            refresh();
            listener.onSaveDraft(1);
        } else if (dragMode == MODE_SWAP) {
            for (int i = 0; i < items.size(); i++) {
                ThumbNailLineItem child = items.get(i);
                child.setVisibility(VISIBLE);
            }
            sortBitmaps.clear();
            dragMode = MODE_STANDARD;

            // The moved scene walks to its new slot by adjacent swaps in items and the scene list,
            // keeping the others in order: from 1 to 3 it swaps 1 with 2, then 2 with 3.
            if (originalIndex != selectedIndex) {
                notifyMediaStep(false);
                int t;
                if (originalIndex > selectedIndex) {
                    t = originalIndex;
                    while (t > selectedIndex) {
                        if (t > 0) {
                            Collections.swap(items, t, t - 1);
                            Collections.swap(listener.getSceneList(), t, t - 1);
                        }
                        t--;
                    }
                } else {
                    t = originalIndex;
                    while (t < selectedIndex) {
                        Collections.swap(items, t, t + 1);
                        Collections.swap(listener.getSceneList(), t, t + 1);
                        t++;
                    }
                }

                //重新调整所有转场
                List<Scene> sceneList = listener.getSceneList();
                // pre is the previous transition's duration. Each transition is capped at its
                // scene's duration minus pre, then at 1 s before the ending, or else at half the
                // next scene. A 2 s scene with pre 0.5 and a 2 s transition gives 1.5, and a 2 s
                // next scene cuts it to 1.
                float pre = 0f;
                for (int i = 0; i < sceneList.size() - 1; i++) {
                    Scene scene = sceneList.get(i);
                    Transition transition = scene.getTransition();
                    float d = transition != null ? transition.getDuration() : 0f;
                    if (d > 0f) {
                        float maxDue = scene.getDuration() - pre;
                        if (d > maxDue) {
                            transition.setDuration(maxDue);
                            d = transition.getDuration();
                        }
                        if (hasEnding() && i == sceneList.size() - 2) {
                            if (1f < d) {
                                transition.setDuration(1f);
                                d = transition.getDuration();// 片尾转场为1
                            }
                        } else {
                            maxDue = sceneList.get(i + 1).getDuration();
                            if (maxDue < d * 2f) {
                                transition.setDuration(maxDue / 2f);
                                d = transition.getDuration();
                            }
                        }
                    }
                    pre = d;
                }

                // Children are re-added in the new order and renumbered.
                removeAllViews();
                for (int i = 0; i < items.size(); i++) {
                    ThumbNailLineItem item = items.get(i);
                    addView(item);
                    item.setNum(i, items.size());
                }
                //重新加载缩略图
                setThumbNail(listener.getSceneList());
                refresh();
            } else {
                invalidate();
            }

            // Reported whether or not the position changed.
            listener.onLongSort(selectedIndex, originalIndex);
        }
        setHideKeyframe(false);
        dragOffset = 0;
        if (sortMode) {
            selectedIndex = -1;//交互模式
            sortMode = false;
            listener.onScene(-1);
        }

        drawStartX = -100;

        trimLeftLength = 0;
        moveStarted = false;
    }

    /**
     * Stops the auto-scroll loop, unregisters from the listener, recycles bitmaps and items, and
     * empties the lists.
     */
    public void recycler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (listener != null) {
            listener.unregisterPositionListener(this);
        }
        itemRects.clear();
        transitionRects.clear();
        if (transitionAddBitmap != null) {
            transitionAddBitmap.recycle();
            transitionAddBitmap = null;
        }
        if (transitionOnBitmap != null) {
            transitionOnBitmap.recycle();
            transitionOnBitmap = null;
        }
        if (handLeftBitmap != null) {
            handLeftBitmap.recycle();
            handLeftBitmap = null;
        }
        if (handRightBitmap != null) {
            handRightBitmap.recycle();
            handRightBitmap = null;
        }
        if (muteOnBitmap != null) {
            muteOnBitmap.recycle();
            muteOnBitmap = null;
        }
        if (muteOffBitmap != null) {
            muteOffBitmap.recycle();
            muteOffBitmap = null;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).recycler();
        }
        items.clear();
    }

    /**
     * The task queue is cleared past 500 entries, and each callback raises the frame count by one
     * up to 50000.
     */
    public void startLoadPictureSeek() {
        if (TaskExecutor.getInstance().getQueueSize() > 500) {
            TaskExecutor.getInstance().clearQueue();
        }
        if (loadSeekCount < 50000) {
            ++loadSeekCount;
        }
        startLoadPicture(loadSeekCount);
    }

    /**
     * Loads pictures only for items near the screen centre: an edge within half a screen of it, or
     * the centre inside the item. imageStart is the ms offset of the centre inside the item, 0
     * when the centre lies left of it. start runs over scenes: fixed-duration media count 3000 ms,
     * motion images their motion duration, others their intrinsic duration.
     */
    public void startLoadPicture(int frameCount) {
        if (listener == null) {
            return;
        }
        List<Scene> sceneList = listener.getSceneList();
        if (sceneList == null || sceneList.size() <= 0 || items.size() != sceneList.size()) {
            return;
        }
        if (listener == null || listener.getScroll() == null) {
            return;
        }
        // Content x under the screen centre.
        float centerX = listener.getScroll().getScrollX() + screenWidth / 2f;
        int start = 0;
        for (int i = 0; i < itemRects.size(); i++) {
            if (i >= items.size()) {
                break;
            }
            RectF itemRect = itemRects.get(i);

            if (Math.abs(centerX - itemRect.left) < screenWidth / 2f ||
                    Math.abs(centerX - itemRect.right) < screenWidth / 2f ||
                    (centerX > itemRect.left && centerX < itemRect.right)
            ) {
                int imageStart = (int) (Math.max((centerX - itemRect.left) / UiSizeConfig.trackIconWidth * TimeUtils.secondsToMs(UiSizeConfig.scale), 0));
                items.get(i).startLoadPicture(imageStart, start, frameCount);
            }
            MediaObject src = sceneList.get(i).getAllMedia().get(0);
            if (TimeUtils.isFixedDuration(src)) {
                start += 3000;
            } else {
                start += src.isMotionImage() ? TimeUtils.secondsToMs(src.getMotionIntrinsicDuration()) : TimeUtils.secondsToMs(src.getIntrinsicDuration());
            }
        }
    }

    /**
     * Asks every item to load with no centre offset and 500 frames, then the first item again from
     * 0 with 4; skipped when the counts differ.
     */
    public void startLoadPicture(List<Scene> sceneList) {
        if (sceneList != null && sceneList.size() > 0 && items.size() == sceneList.size()) {
            int start = 0;
            for (int i = 0; i < items.size(); i++) {
                items.get(i).startLoadPicture(-1, start, 500);
                MediaObject src = sceneList.get(i).getAllMedia().get(0);
                if (TimeUtils.isFixedDuration(src)) {
                    start += 3000;
                } else {
                    start += src.isMotionImage() ? TimeUtils.secondsToMs(src.getMotionIntrinsicDuration()) : TimeUtils.secondsToMs(src.getIntrinsicDuration());
                }
            }
            items.get(0).startLoadPicture(0, 0, 4);
        }
    }

    /**
     * Requires the listener to be set.
     */
    private boolean hasEnding() {
        return listener.getEnding() != null;
    }

    /**
     * On a press, picks a trim mode if a handle of the selected item was hit and snapshots the
     * selected media. Items wider than seven handle widths use a zone of 1.5 handle widths either
     * side of each handle centre within its height, so a 20 px handle gives ±30 px; narrower items
     * need a hit inside the handle. The ending is never trimmed.
     */
    private void prepareDrag() {
        if (selectedIndex == -1 || (hasEnding() && selectedIndex >= items.size() - 1)) {
            return;
        }
        boolean moveToLeft = false;
        boolean moveToRight = false;
        trimTriggered = true;
        itemWidthOverride = 0;
        RectF itemRect = itemRects.get(selectedIndex);
        if (itemRect.width() > leftHandleRect.width() * 7f) {
            //当item足够宽时，判断距离两侧手柄的距离；否则判断是否落在手柄内。
            if (Math.abs(leftHandleRect.centerX() - touchX) < leftHandleRect.width() * 1.5f && touchY > leftHandleRect.top && touchY < leftHandleRect.bottom) {
                moveToLeft = true;
            } else if (Math.abs(rightHandleRect.centerX() - touchX) < rightHandleRect.width() * 1.5f && touchY > rightHandleRect.top && touchY < rightHandleRect.bottom) {
                moveToRight = true;
            }
        } else if (leftHandleRect.contains((int) touchX, (int) touchY)) {
            moveToLeft = true;
        } else if (rightHandleRect.contains((int) touchX, (int) touchY)) {
            moveToRight = true;
        }
        if (moveToLeft) {
            dragMode = MODE_SCALE_LEFT;
        } else if (moveToRight) {
            dragMode = MODE_SCALE_RIGHT;
        }

        // The copy is taken even without a handle hit, so trims and adjustAnimations work from
        // press-time values.
        draggingMedia = listener.getSceneList().get(selectedIndex).copy().getAllMedia().get(0);
        sceneStartTime = listener.getIndexStartTime(selectedIndex);
    }

    /**
     * A 40 ms vibration; it also stops auto-scroll, which ends the message loop on its next
     * message.
     */
    private void vibrate() {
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
     * Applies the mute state to every item.
     */
    public void setMute(boolean muted) {
        this.muted = muted;
        for (ThumbNailLineItem item : items) {
            item.setMute(this.muted);
        }
        invalidate();
    }

    public void setScreenWidth(int i) {
        screenWidth = i;
    }

    public float getTrimLeftLength() {
        return trimLeftLength;
    }

    /**
     * Leaves the swap display without reordering: children shown again, strip cleared, standard
     * mode. Does nothing if no strip exists.
     */
    public void sortEnd() {
        if (sortBitmaps.size() > 0) {
            for (int k = 0; k < items.size(); k++) {
                ThumbNailLineItem child = items.get(k);
                child.setVisibility(VISIBLE);
            }
            sortBitmaps.clear();
            dragMode = MODE_STANDARD;
        }
    }

    /**
     * 对单点设置
     */
    public void onChange(Scene sceneT, int j) {
        if (j >= 0 && j < items.size() && sceneT != null) {
            items.get(j).changeScene(sceneT);
        }
    }

    /**
     * Leaves any swap display, hides handles and keyframes, and has each item recompute for the
     * new zoom before relayout. Handles stay hidden until setHideHandle(false).
     */
    public void zoomChange() {
        handleHidden = true;

        sortEnd();
        for (ThumbNailLineItem item : items) {
            item.changeZoom();
            item.setHideKeyframe(handleHidden);
        }
        refreshView();
    }

    /**
     * Loads pictures with a frame count of 1, then relays out and redraws.
     */
    public void refreshView() {
        startLoadPicture(1);
        requestLayout();
        invalidate();
    }

    /**
     * Children first, then overlays. The cover and mute button show only in standard mode. Handle
     * rects are cleared each frame so only drawSelection can set them; during the swap preview
     * they stay empty.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (baseMode || listener == null) {
            drawTips(canvas);
            return;
        }
        if (dragMode == MODE_STANDARD) {
            drawCover(canvas);
            drawMuteButton(canvas);
        }

        boolean showSwap = dragMode == MODE_SWAP && sortBitmaps.size() > 0 && selectedIndex >= 0 && selectedIndex < sortBitmaps.size();

        leftHandleRect.set(0, 0, 0, 0);
        rightHandleRect.set(0, 0, 0, 0);

        if (showSwap) {//排序使用
            drawSortPreview(canvas);
        } else {
            drawTransitions(canvas);
            drawSelection(canvas);
        }

    }

    /**
     * Pad only: a dashed rounded box from the screen centre to twice the screen width, vertically
     * centred on tipsHeight, with the text 60 px in.
     */
    private void drawTips(Canvas canvas) {
        if (padMode != TYPE_PAD || !showTips) {
            return;
        }
        tipsRect.set(screenWidth / 2f, tipsHeight - tipsHeight / 2f, screenWidth * 2, tipsHeight + tipsHeight / 2f);
        canvas.drawRoundRect(tipsRect, 12f, 12f, dashPaint);

        Paint.FontMetrics fm = tipsPaint.getFontMetrics();
        float baseline = fm.bottom - fm.top;
        baseline = baseline / 2 - fm.bottom;
        canvas.drawText(tipsText, screenWidth / 2f + 60f, tipsRect.centerY() + baseline + 2f, tipsPaint);
    }

    /**
     * The cover rect is fixed once, left of the timeline start: with screenWidth 1080 and height
     * 100 it spans x 430 to 520.
     */
    private void drawCover(Canvas canvas) {
        if (coverRect.width() == 0) {
            int left = screenWidth / 2 - RADIUS - getHeight();
            coverRect.set(left, 5, screenWidth / 2 - 20, getHeight() - 5);
            coverTextRect.set(left + 5, 15, left + coverTextRect.width() + 20, 5 + coverTextRect.height() + 30);
        }
        fillPaint.setColor(ContextCompat.getColor(context, R.color.bg_audio));
        canvas.drawRoundRect(coverRect, 5, 5, fillPaint);

        if (listener.getCover() != null) {
            if (coverBitmap == null) {
                String path = listener.getCover().getPath();
                if (FileUtils.isExist(path)) {
                    coverBitmap = BitmapUtils2.decodeBitmap(context, path, 100, 100);
                } else {
                    Log.e("ThumbNailLineGroup", "drawCover: file not found  " + path);
                }
            }
            if (coverBitmap != null) {
                // Centre crop: a bitmap wider than the rect's ratio loses its sides, so a 200×100
                // bitmap in a square rect keeps x 50 to 150.
                float scale = coverRect.width() / coverRect.height();
                float a = coverBitmap.getWidth() * 1f / coverBitmap.getHeight();
                if (a > scale) {
                    int w = (int) (coverBitmap.getHeight() * scale);
                    coverSrcRect.set((coverBitmap.getWidth() - w) / 2, 0, (coverBitmap.getWidth() + w) / 2, coverBitmap.getHeight());
                } else {
                    int h = (int) (coverBitmap.getWidth() / scale);
                    coverSrcRect.set(0, (coverBitmap.getHeight() - h) / 2, coverBitmap.getWidth(), (coverBitmap.getHeight() + h) / 2);
                }
                canvas.drawBitmap(coverBitmap, coverSrcRect, coverRect, fillPaint);
            }
        } else {
            coverBitmap = null;
        }

        drawCoverText(canvas);

        // The add-ending tile appears only without an ending and when the listener allows it, 6 px
        // after the content; its width is 30 + text + icon + 2 × padding. Otherwise its rect is
        // emptied so taps miss it.
        if (!hasEnding() && listener.isCanvasCover()) {
            fillPaint.setTextSize(CoreUtils.dip2px(context, 12));

            Rect rect = new Rect();
            fillPaint.getTextBounds(endingText, 0, endingText.length(), rect);

            float start = contentWidth + screenWidth / 2f + 6f;
            float end = start + 30f + rect.width() + (addMusicIcon.getWidth()) + padding * 2;
            endingRect.set(start, 5, end, getHeight() - 5);
            fillPaint.setColor(ContextCompat.getColor(context, padMode == TYPE_PAD ? R.color.pad_bg_color : R.color.bg_thumb));
            canvas.drawRect(endingRect, fillPaint);

            float left = endingRect.left + 30f;
            float top = endingRect.centerY() - addMusicIcon.getHeight() / 2f;
            endingIconRect.set(left, top, left + addMusicIcon.getWidth(), top + addMusicIcon.getHeight());
            canvas.drawBitmap(addMusicIcon, null, endingIconRect, null);

            fillPaint.setColor(Color.WHITE);
            canvas.drawText(endingText, endingIconRect.right + 10f, endingRect.centerY() + textBaseline + 2f, fillPaint);
        } else {
            endingRect.set(0, 0, 0, 0);
        }

        // When the view is more than 10 px wider than content plus margins, as during a right
        // trim, the spare area up to half a screen from the end gets a background fill.
        if (viewWidth - contentWidth - screenWidth > 10) {
            float backStart = endingRect.width() == 0 ? contentWidth + screenWidth / 2f : endingRect.right;
            backStart += 12f;
            float backEnd = viewWidth - screenWidth / 2f;
            if (backEnd > backStart) {
                backgroundRect.set(backStart, 5, backEnd, getHeight() - 5);
                if (padMode == TYPE_PAD) {
                    backgroundPaint.setColor(getResources().getColor(R.color.pad_bg_color));
                }
                canvas.drawRect(backgroundRect, backgroundPaint);
            }
        }
    }

    /**
     * Darkens the cover rect and draws its label. The exact label "Cover" is drawn centred on one
     * line; other text is wrapped to half coverTextRect's width and drawn with a StaticLayout
     * centred by its line count.
     */
    private void drawCoverText(Canvas canvas) {
        //文字区域背景
        fillPaint.setColor(getResources().getColor(R.color.black_50));
        canvas.drawRoundRect(coverRect, 0, 0, fillPaint);

        if (coverText.equals("Cover")) {
            fillPaint.setColor(getResources().getColor(R.color.white));
            canvas.drawText(coverText, coverRect.left + coverRect.width() / 2f,
                    coverRect.top + (coverRect.height() + getTextHeight(coverTextPaint) / 2f) / 2f, coverTextPaint);
            return;
        }
        Vector<String> vector = getTextLinesVector(coverTextPaint, coverText, coverRect.height(), coverTextRect.width() / 2f);
        // The wrapped text replaces coverText, so later frames wrap text that already contains the
        // breaks.
        coverText = formatN(vector);
        StaticLayout layout = new StaticLayout(coverText, coverTextPaint, (int) (coverRect.width()), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0F, true);
        canvas.save();
        canvas.translate(coverRect.left + coverRect.width() / 2f, coverRect.top + (coverRect.height() - getTextHeight(coverTextPaint) * vector.size()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Joins lines with a newline after each, including the last.
     */
    private String formatN(Vector<String> texts) {
        StringBuilder v = new StringBuilder();
        for (String item : texts) {
            v.append(item).append("\n");
        }
        return v.toString();
    }

    /**
     * Draws the reorder strip. The first frame anchors it: neighbours are laid outward from the
     * dragged thumbnail with 10 px gaps and drawStartX becomes the leftmost x. Later frames lay
     * the strip from drawStartX, leaving the dragged slot empty, and the dragged thumbnail is
     * drawn last at dragCenterX with a white frame. Null or recycled bitmaps use the placeholder.
     */
    private void drawSortPreview(Canvas canvas) {
        Bitmap bitmap = sortBitmaps.get(selectedIndex);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = placeholderBitmap;
        }
        int left = (int) (dragCenterX - bitmap.getWidth() / 2);
        int right = (int) (dragCenterX + bitmap.getWidth() / 2);
        // With centre 500, 100 px thumbnails and index 2, neighbours land at 340 and 230, so
        // drawStartX is 230; later frames put slot 3 at 560.
        if (drawStartX == -100) {
            drawStartX = left;
            //左侧列表显示
            for (int i = selectedIndex - 1; i >= 0; i--) {
                left -= 10;
                Bitmap neighbor = sortBitmaps.get(i);
                if (neighbor == null || neighbor.isRecycled()) {
                    neighbor = placeholderBitmap;
                }
                drawRect.set(left - neighbor.getWidth(), 0, left, neighbor.getHeight());
                left -= neighbor.getWidth();
                drawStartX = left;
                canvas.drawBitmap(neighbor, null, drawRect, null);
            }

            //右侧列表显示
            for (int i = selectedIndex + 1; i < sortBitmaps.size(); i++) {
                right += 10;
                Bitmap neighbor = sortBitmaps.get(i);
                if (neighbor == null || neighbor.isRecycled()) {
                    neighbor = placeholderBitmap;
                }
                drawRect.set(right, 0, right + neighbor.getWidth(), neighbor.getHeight());
                right += neighbor.getWidth();
                canvas.drawBitmap(neighbor, null, drawRect, null);
            }
        } else {
            int x = drawStartX;
            for (int i = 0; i < sortBitmaps.size(); i++) {
                if (i == selectedIndex) {
                    x += bitmap.getWidth() + 10;
                } else {
                    bitmap = sortBitmaps.get(i);
                    if (bitmap == null || bitmap.isRecycled()) {
                        bitmap = placeholderBitmap;
                    }
                    drawRect.set(x, 0, x + bitmap.getWidth(), bitmap.getHeight());
                    x += bitmap.getWidth() + 10;
                    canvas.drawBitmap(bitmap, null, drawRect, null);
                }
            }
        }
        Bitmap dragged = sortBitmaps.get(selectedIndex);
        if (dragged == null || dragged.isRecycled()) {
            dragged = placeholderBitmap;
        }
        int selectedLeft = (int) (dragCenterX - dragged.getWidth() / 2);
        int selectedRight = (int) (dragCenterX + dragged.getWidth() / 2);
        drawRect.set(selectedLeft, 0, selectedRight, dragged.getHeight());
        canvas.drawBitmap(dragged, null, drawRect, null);

        canvas.drawRect(drawRect, whiteStrokePaint);
    }

    /**
     * Draws the button between item i and i + 1 at item i's right edge, except beside the selected
     * item where its handles are. The on icon marks a set transition, otherwise the add icon is
     * used.
     */
    private void drawTransitions(Canvas canvas) {
        List<Scene> sceneList = listener != null ? listener.getSceneList() : null;

        int count = items.size() - 1;
        for (int i = 0; i < count; i++) {
            if (selectedIndex != i && (selectedIndex - 1) != i) {
                float centerX = itemRects.get(i).right;
                transitionRect.set(centerX - addIconWidth / 2f, (itemHeight - addIconHeight) / 2f,
                        centerX + addIconWidth / 2f, (itemHeight + addIconHeight) / 2f);
                if (sceneList != null && sceneList.size() > i) {
                    Transition transition = sceneList.get(i).getTransition();
                    if (transition != null && transition.getType() != TransitionType.TRANSITION_NULL) {
                        canvas.drawBitmap(transitionOnBitmap, null, transitionRect, null);
                    } else {
                        canvas.drawBitmap(transitionAddBitmap, null, transitionRect, null);
                    }
                }
                transitionRects.get(i).set(transitionRect);
            } else {
                transitionRects.get(i).set(0, 0, 0, 0);
            }
        }

    }

    /**
     * Draws the selection frame and, unless hidden or on the ending, both handles at 0.6 of their
     * bitmap widths, overlapping the item by 6 px on phones; on pads they are 6 px narrower.
     */
    private void drawSelection(Canvas canvas) {
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return;
        }
        RectF rect = itemRects.get(selectedIndex);

        int strokeWidth = 4;
        int hh = getHeight() - strokeWidth;

        // The frame sits 2 px inside the item on each side: left - 4 + 6.
        selectionRect.set(rect.left - strokeWidth + 6, strokeWidth / 2f, rect.right + strokeWidth - 6, hh + strokeWidth / 2f);
        if (!handleHidden && (!hasEnding() || selectedIndex < items.size() - 1)) { //选中片尾时，左右不显示滑动按钮
            float left = padMode == TYPE_PAD ? rect.left - handLeftBitmap.getWidth() * 0.6f + 12
                    : rect.left - handLeftBitmap.getWidth() * 0.6f + 6;
            leftHandleRect.set(left, 0, rect.left + 6, getHeight());
            canvas.drawBitmap(handLeftBitmap, null, leftHandleRect, null);

            float right = rect.right - 6;
            if (padMode == TYPE_PAD) {
                rightHandleRect.set(right, leftHandleRect.top,
                        right + handRightBitmap.getWidth() * 0.6f - 6, leftHandleRect.bottom);
            } else {
                rightHandleRect.set(right, leftHandleRect.top,
                        right + handRightBitmap.getWidth() * 0.6f, leftHandleRect.bottom);
            }
            canvas.drawBitmap(handRightBitmap, null, rightHandleRect, null);
        }

        innerSelectionRect.set(selectionRect.left + 3, selectionRect.top + 2, selectionRect.right - 3, selectionRect.bottom - 2);
        // Two frames: the border colour inside, white outside.
        canvas.drawRect(innerSelectionRect, borderPaint);
        canvas.drawRect(selectionRect, whiteStrokePaint);
    }

    /**
     * Draws the mute icon and label 60 px left of the cover, so drawCover must run first in the
     * frame. The icon is three quarters of the bitmap width in integer steps, so 50 gives 36. Icon
     * and label are centred vertically as one block.
     */
    private void drawMuteButton(Canvas canvas) {
        if (muteIconWidth == 0) {
            return;
        }

        fillPaint.setColor(Color.WHITE);
        fillPaint.setTextSize(CoreUtils.dip2px(context, 8));
        String text = muted ? openAudioText : closeAudioText;
        Rect rect = new Rect();
        fillPaint.getTextBounds(text, 0, text.length(), rect);

        int textWidth = rect.width();
        int textHeight = rect.height();

        int left = (int) (coverRect.left - muteIconWidth / 4 * 3 - 60f);
        int right = left + muteIconWidth / 4 * 3;
        int top = (getHeight() - muteIconWidth / 4 * 3 - textHeight -
                (padMode == TYPE_PAD ? 10 : 20)) / 2;
        int bottom = top + muteIconWidth / 4 * 3;
        muteRect.set(left, top, right, bottom);
        muteTouchRect.set(muteRect.left - (textWidth - muteRect.width()) / 2, top,
                muteRect.left - (textWidth - muteRect.width()) / 2 + textWidth, bottom + textHeight + 40);

        Bitmap bitmap = muted ? muteOnBitmap : muteOffBitmap;
        canvas.drawBitmap(bitmap, null, muteRect, null);

        canvas.drawText(text, muteRect.left - (textWidth - muteRect.width()) / 2f,
                muteRect.bottom + (padMode == TYPE_PAD ? 20 : 40), fillPaint);
    }

    /**
     * Keyframe button for phones; setKeyframe changes its background.
     */
    public void setBtnKeyframe(ImageView v) {
        keyframeImageView = v;
    }

    /**
     * Keyframe button for pads.
     */
    public void setBtnKeyframe(HorizontalEditMenuView v) {
        keyframeMenuView = v;
    }

    /**
     * Resources for the keyframe button's on and off states.
     */
    public void setKeyFrame(int onRes, int offRes) {
        this.keyframeOnRes = onRes;
        this.keyframeOffRes = offRes;
    }

    private void setHideKeyframe(boolean hideKeyframeAnimation) {
        for (ThumbNailLineItem item : items) {
            item.setHideKeyframe(hideKeyframeAnimation);
        }
    }

    /**
     * Callback given to each item: switches the pad menu view or the phone image view between the
     * on and off resources; a view that was never set is skipped.
     */
    private void setKeyframe(boolean isKeyFrame) {
        if (padMode == TYPE_PAD) {
            if (keyframeMenuView != null) {
                keyframeMenuView.setDrawables(isKeyFrame ? keyframeOnRes : keyframeOffRes);
            }
        } else {
            if (keyframeImageView != null) {
                keyframeImageView.setBackgroundResource(isKeyFrame ? keyframeOnRes : keyframeOffRes);
            }
        }
    }

    /**
     * Redraws one item; out-of-range indexes are ignored.
     */
    public void freshKeyframe(int i) {
        if (i >= 0 && i < items.size()) {
            items.get(i).invalidate();
        }
    }

    /**
     * Rebuilds every item, rect and child from the list and starts thumbnail loading for it; null
     * leaves the view empty.
     */
    public void setSceneList(List<Scene> sceneList) {
        items.clear();
        itemRects.clear();
        TaskExecutor.getInstance().clearQueue();
        setThumbNail(sceneList);

        transitionRects.clear();
        removeAllViews();
        if (sceneList != null) {
            for (int i = 0; i < sceneList.size(); i++) {
                ThumbNailLineItem item = new ThumbNailLineItem(context, null);
                addView(item);
                item.setScene(sceneList.get(i), padMode);
                item.setBtnKeyframe(this::setKeyframe);
                items.add(item);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            itemRects.add(new RectF());
            transitionRects.add(new RectF());
            items.get(i).setNum(i, items.size());
        }
        invalidate();
    }

    /**
     * Rebuilds items for a restored scene list, reusing an item whose scene equals one in the list
     * and creating one otherwise. On a match j is set to -100 to leave the inner loop; reaching
     * the last index without one creates an item. muted follows each created scene's mix factor,
     * the last one winning, and the last item is marked as ending when there is one.
     */
    public void undoReduction(ArrayList<Scene> scenes) {
        itemRects.clear();
        transitionRects.clear();
        removeAllViews();
        if (listener != null) {
            TaskExecutor.getInstance().clearQueue();
            setThumbNail(listener.getSceneList());
        }
        if (scenes != null) {
            List<ThumbNailLineItem> itemList = new ArrayList<>();
            for (int i = 0; i < scenes.size(); i++) {
                for (int j = 0; j < items.size() && j >= 0; j++) {
                    if (scenes.get(i).equals(items.get(j).getScene())) {
                        itemList.add(items.get(j));
                        j = -100;
                    }
                    if (j >= items.size() - 1) {
                        ThumbNailLineItem item = new ThumbNailLineItem(context, null);
                        item.setBtnKeyframe(this::setKeyframe);
                        item.setScene(scenes.get(i), padMode);
                        MediaObject media = scenes.get(i).getAllMedia().get(0);
                        muted = media.getMixFactor() == 0;
                        itemList.add(item);
                    }
                }
            }
            items.clear();
            for (int size = 0; size < itemList.size(); size++) {
                addView(itemList.get(size));
                items.add(itemList.get(size));
                boolean end = hasEnding() && size == itemList.size() - 1;
                items.get(size).setEnding(end);
                itemRects.add(new RectF());
                transitionRects.add(new RectF());
                itemList.get(size).setNum(size, itemList.size());
            }
            itemList.clear();
        } else {
            items.clear();
        }
        invalidate();
    }

    /**
     * Shows or hides the pad tips.
     */
    public void setTips(boolean isShow) {
        showTips = isShow;
        invalidate();
    }

    /**
     * Replaces the snap times; null or empty leaves none. ACTION_DOWN replaces them again from the
     * listener.
     */
    public void setTimeList(ArrayList<Float> timeList) {
        this.timeList.clear();
        if (timeList != null && timeList.size() > 0) {
            this.timeList.addAll(timeList);
        }
    }

    /**
     * Hides or shows handles and keyframe markers; while hidden, touches are ignored.
     */
    public void setHideHandle(boolean isHide) {
        handleHidden = isHide;
        setHideKeyframe(isHide);
        invalidate();
    }

    /**
     * 根据界面操作调整转场时间。
     */
    private void applyTransitionLimits() {
        // Scenes of at least 0.2 s keep both adjoining transitions but cap them at half their
        // duration, so a 3 s scene caps a 2 s transition to 1.5 s; shorter scenes lose both. With
        // a background blur set, the background media takes the main media's trim range.
        List<Scene> sceneList = listener.getSceneList();
        if (selectedIndex >= 0 && selectedIndex < sceneList.size()) {
            Scene scene = sceneList.get(selectedIndex);

            //转场限制
            if (scene.getDuration() >= 0.2F) {
                Transition transition = scene.getTransition();
                if (transition != null && transition.getType() != TransitionType.TRANSITION_NULL) {
                    if (transition.getDuration() > scene.getDuration() / 2f) {
                        transition.setDuration(scene.getDuration() / 2f);
                    }
                }
                if (selectedIndex > 0) {
                    transition = sceneList.get(selectedIndex - 1).getTransition();
                    if (transition != null && transition.getType() != TransitionType.TRANSITION_NULL) {
                        if (transition.getDuration() > scene.getDuration() / 2f) {
                            transition.setDuration(scene.getDuration() / 2f);
                        }
                    }
                }
            } else {
                scene.setTransition(null);
                if (selectedIndex > 0) {
                    sceneList.get(selectedIndex - 1).setTransition(null);
                }
            }

            Object data = scene.getTag();
            if (data instanceof ExtSceneParam) {
                ExtSceneParam param = (ExtSceneParam) data;
                MediaObject background = scene.getBackground();
                if (param.getBgBlur() != -1f && background != null) {
                    MediaObject object = scene.getAllMedia().get(0);
                    background.setTimeRange(object.getTrimStart(), object.getTrimEnd());
                }
            }
        }
    }

    /**
     * Scene-local ms plus the scene's start gives the timeline time.
     */
    private void seekToLocal(int time) {
        listener.onSeekTo(sceneStartTime + time);
    }

    /**
     * Moves the dragged thumbnail at most one slot per call: right of touchX it swaps with the
     * next and touchX advances one thumbnail width, and the mirror case to the left. A further
     * swap needs the centre to pass the new touchX.
     */
    private void swapDragItem() {
        if (dragCenterX > touchX && selectedIndex < sortBitmaps.size() - 1) {
            Collections.swap(sortBitmaps, selectedIndex, ++selectedIndex);
            touchX += UiSizeConfig.trackIconWidth;
        } else {
            if (dragCenterX < touchX && selectedIndex > 0) {
                Collections.swap(sortBitmaps, selectedIndex, --selectedIndex);
                touchX -= UiSizeConfig.trackIconWidth;
            }
        }
    }

    /**
     * Prepares a trim once the slop is passed. The measured width grows so the content can scroll
     * past the current edge, the finger's distance to the handle's inner edge is stored and the
     * listener is told. The return value is onLongBegin's answer.
     */
    private boolean startDragMode() {
        if (dragMode == MODE_SCALE_LEFT) {
            // The right edge is pinned while the left handle moves.
            itemWidthOverride = itemRects.get(selectedIndex).right;
            MediaObject src = listener.getSceneList().get(selectedIndex).getAllMedia().get(0);

            if (src.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                // Images get room for 30000 s worth of pixels; videos get one screen width plus
                // the trimmed-off head, so trimStart 2 s at 1 s per 100 px icon adds 200 px.
                trimLeftLength = TimeUtils.secondsToMs(30000.0F) / (TimeUtils.secondsToMs(UiSizeConfig.scale) + 0.0F) * (UiSizeConfig.trackIconWidth);
            } else {
                trimLeftLength = screenWidth + (float) (TimeUtils.secondsToMs(src.getTrimStart()) / (TimeUtils.secondsToMs(UiSizeConfig.scale) + 0f) * UiSizeConfig.trackIconWidth);
            }

            handleTouchOffset = touchX - leftHandleRect.right;
            listener.onLoad(selectedIndex, true);
        } else if (dragMode == MODE_SCALE_RIGHT) {
            MediaObject src = listener.getSceneList().get(selectedIndex).getAllMedia().get(0);
            if (src.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                // Images get room up to 30000; videos get the rest of the media after trimEnd, so
                // intrinsic 10 s and trimEnd 7 s at 1 s per 100 px give 300 px. One screen width
                // is added in both cases.
                trimRightLength = (int) (TimeUtils.secondsToMs((30000.0F - src.getIntrinsicDuration())) / (TimeUtils.secondsToMs(UiSizeConfig.scale) + 0f) * UiSizeConfig.trackIconWidth);

            } else {
                trimRightLength = (int) (TimeUtils.secondsToMs((src.getIntrinsicDuration() - src.getTrimEnd())) / (TimeUtils.secondsToMs(UiSizeConfig.scale) + 0f) * UiSizeConfig.trackIconWidth);
            }
            trimRightLength += screenWidth;

            refresh();
            handleTouchOffset = touchX - rightHandleRect.left;
            listener.onLoad(selectedIndex, false);
        }

        boolean intercept = false;
        if (dragMode == MODE_SCALE_LEFT || dragMode == MODE_SCALE_RIGHT) {
            intercept = listener.onLongBegin(originalIndex);
            if (intercept) {
                dragging = true;
            }
            // Keyframe markers are hidden during the trim; actionUp shows them again.
            setHideKeyframe(true);
        }
        return intercept;
    }

    /**
     * Rebuilds keyframe animation after a trim, using the copy taken before the drag. Keyframes
     * shift by the amount cut from the start. Those that fall at or before 0, or at or past the
     * new duration, are dropped. The copy's first and last entries are always skipped and replaced
     * by new anchors at 0 and duration, which copy the nearest kept keyframe's position
     * and rotation. Example: start trimmed 1 s later moves a keyframe at 2.5 s to 1.5 s.
     */
    private void adjustAnimations(MediaObject src, MediaObject copy) {
        if (src == null || copy == null) return;
        List<AnimationGroup> copyGroups = copy.getAnimGroupList();
        if (copyGroups == null || copyGroups.size() <= 0) return;
        float startPin = 0f;
        float endPin = 0f;
        // Videos compare trim points. For images startPin is old minus new duration, so
        // lengthening an image from 3 to 5 s gives -2 and a keyframe at 1 s moves to 3 s.
        if (src.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            startPin = src.getTrimStart() - copy.getTrimStart();
            endPin = src.getTrimEnd() - copy.getTrimEnd();
        } else {
            startPin = copy.getIntrinsicDuration() - src.getIntrinsicDuration();
        }
        // An unchanged start with an end that did not move earlier leaves keyframes as they are.
        if (startPin == 0f && endPin >= 0f) {
            return;
        }
        List<AnimationObject> animationObjects = new ArrayList<>();
        // duration is the media's length after the new trim.
        float duration = src.getDuration();

        // Only the first animation group is rebuilt.
        List<AnimationObject> groupList = copyGroups.get(0).getAnimationObjectList();
        for (int i = 1; i < groupList.size() - 1; i++) {
            AnimationObject anim = groupList.get(i).copy();
            anim.setAtTime(anim.getAtTime() - startPin);
            if (anim.getAtTime() >= duration) {//超出就直接停止循环
                break;
            }
            if (anim.getAtTime() <= 0f) {//此前的就不管了
                continue;
            }
            animationObjects.add(anim);
        }
        if (animationObjects.size() <= 0) {
            src.setAnimationList(null);
            return;
        }
        AnimationObject firstAnim = animationObjects.get(0);

        AnimationObject originStart = new AnimationObject(0f);
        originStart.setRectPosition(firstAnim.getRectPosition());
        originStart.setRotate(firstAnim.getRotate());
        AnimationObject endAnim = animationObjects.get(animationObjects.size() - 1);
        AnimationObject originEnd = new AnimationObject(duration);
        originEnd.setRectPosition(endAnim.getRectPosition());
        originEnd.setRotate(endAnim.getRotate());
        animationObjects.add(0, originStart);
        animationObjects.add(originEnd);
        src.setAnimationList(animationObjects);
    }
}
