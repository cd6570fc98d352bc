/*
 * Lays out one thumbnail item per scene in a horizontal strip and turns touches into scene
 * selection, trimming of the selected scene's left or right edge, or long-press reordering. A
 * gesture runs through onTouchEvent, then onTouchDown, whose hitTestTarget picks the mode, then
 * onTouchMove, where trims go through applyTrimChange and reorders through swapWithNeighbor, and
 * ends in finishTouch, which commits the result. The Callback2 host owns the scene list, which is
 * edited in place, and the scroll view that is driven here. A Handler loop keeps scrolling while
 * the finger stays near either screen edge. Touches are ignored until setListener has given it a
 * host.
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
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextPaint;
import android.util.AttributeSet;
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

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.MarkerListener;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.UiConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThumbNailLineGroupNew extends ViewGroup implements MarkerListener {

    private boolean muted = false;
    private boolean handleHidden = false;
    /**
     * Holds one of the MODE_* constants. onTouchDown resets it to MODE_SCROLL on every down, and
     * hitTestTarget or onLongPress may then raise it to a trim or drag mode.
     */
    private int touchMode = 0;
    private int keyframeOnResId;
    private int keyframeOffResId;
    /**
     * A copy of the selected scene's first media, taken at touch down. All trim math measures
     * offsets against this untouched baseline and writes results to the live media, so a change
     * never builds on an earlier partial change.
     */
    private MediaObject draggedMedia;
    /**
     * itemViews, sceneRects and transitionRects are kept parallel to the host's scene list.
     * updateSceneLayout does nothing while itemViews and the scene list differ in size.
     */
    private final ArrayList<ThumbNailLineItemNew> itemViews = new ArrayList<>();
    private final ArrayList<RectF> sceneRects = new ArrayList<>();

    private Context context;

    private int contentHeight;
    private int contentWidth;
    private int screenWidth;
    private int parentWidth;

    private Paint borderPaint;
    private Paint audioBackgroundPaint;
    private Paint selectBorderPaint;
    private Paint timePaint;
    private TextPaint titlePaint;
    private Callback2 listener;
    private GestureDetector gestureDetector;
    /**
     * -1 means no scene is selected. During a drag it follows the dragged item's current position
     * in dragThumbs.
     */
    private int selectedIndex = -1;
    private int addIconHeight;
    private Bitmap placeholderBitmap;
    private Bitmap addTransitionBitmap;
    private Bitmap transitionOnBitmap;
    private Bitmap addMusicBitmap;
    private int addIconWidth;

    private String coverText;
    private String endingText;
    private Bitmap muteOnBitmap;
    private Bitmap muteOffBitmap;
    private String openAudioText;
    private String closeAudioText;
    private final RectF selectedRect = new RectF();
    private final RectF selectedBorderRect = new RectF();
    private final RectF borderRect = new RectF();
    private final RectF coverRect = new RectF();
    private final RectF coverTextRect = new RectF();
    private final RectF endingRect = new RectF();
    private final RectF audioRect = new RectF();
    private final RectF addMusicRect = new RectF();
    private final Rect hitRect = new Rect();
    private float textBaseline;
    private final ArrayList<RectF> transitionRects = new ArrayList<>();

    private final RectF leftHandleRect = new RectF();
    private final RectF rightHandleRect = new RectF();
    private Bitmap handLeftBitmap;
    private Bitmap handRightBitmap;
    private int handleWidth;
    private int muteIconWidth = 0;
    private final Rect tmpRect = new Rect();
    private final Rect muteRect = new Rect();

    /**
     * Counter passed to preloadThumbs. It grows with each thumbnail-ready callback and stops
     * growing once it reaches 50000.
     */
    private int refreshCount = 2;
    /**
     * touchDownX is the x at touch down, but swapWithNeighbor moves it by one item width per swap
     * so that the next swap is measured from the new slot.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * deltaX is the raw finger travel since the down event. scrollStartX is the scroll position
     * when the gesture began, or the position rebased on the first left-trim auto-scroll tick.
     */
    private float deltaX = 0;
    private int scrollStartX = 0;
    /**
     * snapReady and lastSnapOffset make snapping stop and restart. After a snap, snapping stays
     * off until scrollOffset moves more than 10 px away from where the snap happened.
     */
    private boolean snapReady = true;
    private float lastSnapOffset = 0;
    /**
     * Pixel offset of the dragged trim edge. applyTrimChange converts it to time and then rewrites
     * it from the clamped result.
     */
    private float scrollOffset = 0;

    /**
     * Item thumbnails in their current drag order. They are filled in onLongPress and cleared when
     * the drag ends.
     */
    private final ArrayList<Bitmap> dragThumbs = new ArrayList<>();
    private float dragX = 0;
    private int dragStartIndex = 0;
    private int previousIndex = -100;
    private boolean baseMode = false;
    private boolean showTips = true;
    private final Rect trimRect = new Rect();
    private float autoScrollSpeed = 0;
    private boolean autoScrolling = false;
    /**
     * Message 31 drives trim auto-scroll and re-posts itself without delay. Message 32 drives drag
     * auto-scroll every 30 ms. Each tick moves by autoScrollSpeed * 50 px, and the drag loop moves
     * a third of that. For example, a drag speed of 1 gives 50 / 3, about 16.7 px per 30 ms tick.
     */
    private Handler autoScrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            float fix = autoScrollSpeed * 50;
            if (msg.what == 31) {
                //边缘裁剪
                if (autoScrolling) {
                    if (autoScrollSpeed == 0) {
                        autoScrolling = false;
                    } else {
                        scrollOffset += fix;
                        applyTrimChange();
                        // Removing pending copies before re-posting keeps exactly one message in
                        // flight, so the loop never multiplies.
                        autoScrollHandler.removeMessages(31);
                        autoScrollHandler.sendEmptyMessage(31);
                    }
                }
            } else if (msg.what == 32) {
                if (autoScrolling) {
                    final float delta = fix / 3;
                    // The host scroll and dragX move by the same delta, so the finger's position
                    // relative to the content keeps advancing and swapWithNeighbor can keep
                    // swapping while the finger stays still.
                    listener.getScroll().scrollToPosition((int) (listener.getScroll().getScrollX() + delta), true);
                    dragX += delta;
                    swapWithNeighbor();
                    invalidate();

                    autoScrollHandler.removeMessages(32);
                    autoScrollHandler.sendEmptyMessageDelayed(32, 30);
                }
            }
            return false;
        }
    });
    /**
     * trimLeftLength and trimRightLength are extra pixel room added to the measured width during a
     * trim, set in startDragAction. trimStartOffset is the scrollOffset captured on the first
     * auto-scroll tick of a left trim.
     */
    private float trimLeftLength = 0;
    private float trimStartOffset = 0;
    private int trimRightLength = 0;

    /**
     * Both constructors load bitmaps, strings and paints and create the gesture detector. No host
     * exists yet at this point.
     */
    public ThumbNailLineGroupNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public ThumbNailLineGroupNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    /**
     * Returns true when this method consumes the move itself. Otherwise the event continues to the
     * gesture detector. The slop test runs only until dragging is set, so startDragAction runs
     * once per gesture.
     */
    private boolean onTouchMove(MotionEvent event) {
        final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (!dragging && (Math.abs(event.getX() - touchDownX) > touchSlop || Math.abs(event.getY() - touchDownY) > touchSlop)) {
            if (touchMode == MODE_TRIM_LEFT || touchMode == MODE_TRIM_RIGHT || touchMode == MODE_DRAG) {
                onStateChanged(true);
            }
            // startDragAction returns true only when the host's onLongBegin accepted the trim. The
            // rest of the gesture is then swallowed through longPressActive.
            final boolean consumed = startDragAction();
            dragging = true;
            if (consumed) {
                return true;
            }
        }
        if (touchMode == MODE_TRIM_LEFT || touchMode == MODE_TRIM_RIGHT) {
            if (dragging) {
                //自动滑
                if (event.getRawX() > screenWidth / 5f * 4) {
                    autoScrollSpeed = (event.getRawX() - screenWidth / 5f * 4) / (screenWidth / 5f);
                } else if (event.getRawX() < screenWidth / 5f) {
                    autoScrollSpeed = (event.getRawX() / (screenWidth / 5f) - 1);
                } else {
                    autoScrollSpeed = 0;
                }


                deltaX = event.getRawX() - rawDownX;
                if (!movedBeyondSlop && Math.abs(event.getX() - touchDownX) > 10) {
                    movedBeyondSlop = true;
                }
                if (!movedBeyondSlop) {//没滑动
                    autoScrollSpeed = 0;
                }
                //滑到中间有回弹效果
                float y = event.getRawX() - edgeOffset;
                if (edgeHolding) {
                    // The centre hold is released after 2 seconds, or once the edge moves more
                    // than 30 px away from the screen centre.
                    if (System.currentTimeMillis() - pressTime > 2000 || Math.abs(y - screenWidth / 2f) > 30) {
                        edgeHolding = false;
                        pressTime = 0;
                    }
                }
                float offX = 0;
                // Entering the 30 px band around the centre from outside it snaps the edge to the
                // centre. With screenWidth 1000 and y = 485, offX = 15 pulls the edge to 500. The
                // vibration fires only on entry, not on every move while held.
                if (edgeHolding || (Math.abs(lastRawX - screenWidth / 2f) > 30 && Math.abs(y - screenWidth / 2f) < 30)) {
                    offX = screenWidth / 2f - y;
                    autoScrollSpeed = 0;
                    if (!edgeHolding) {
                        pressTime = System.currentTimeMillis();
                        vibrate();
                    }
                    edgeHolding = true;
                }
                lastRawX = y;
                // A nonzero speed hands movement to the message-31 loop. Otherwise the offset
                // follows the finger directly, plus any centre pull.
                if (autoScrollSpeed != 0) {
                    if (!autoScrolling) {
                        autoScrolling = true;
                        autoScrollHandler.removeMessages(31);
                        autoScrollHandler.sendEmptyMessage(31);
                    }
                } else {
                    scrollOffset = event.getX() - touchDownX + offX;
                    autoScrolling = false;
                    applyTrimChange();

                }
            }
        } else if (touchMode == MODE_DRAG) {
            dragX = event.getX();
            //拖动排序
            if (Math.abs(dragX - touchDownX) > UiConfig.toolbarItemWidth / 2f && selectedIndex >= 0 && selectedIndex < dragThumbs.size()) {
                // Edge auto-scroll is allowed only while the dragged item is neither first nor
                // last in dragThumbs.
                if (selectedIndex > 0 && selectedIndex < dragThumbs.size() - 1) {
                    if (event.getRawX() < screenWidth / 5f) {
                        autoScrollSpeed = -1;
                    } else if (event.getRawX() > (screenWidth / 5f * 4)) {
                        autoScrollSpeed = 1;
                    } else {
                        autoScrollSpeed = 0;
                    }
                } else {
                    autoScrollSpeed = 0;
                }

                if (autoScrollSpeed == 0) {
                    autoScrolling = false;
                    autoScrollHandler.removeMessages(32);
                } else {
                    if (!autoScrolling) {
                        autoScrolling = true;
                        autoScrollHandler.removeMessages(32);
                        autoScrollHandler.sendEmptyMessage(32);
                    }
                }
                swapWithNeighbor();
            } else {
                if (selectedIndex <= 0 || selectedIndex >= dragThumbs.size() - 1) {
                    autoScrolling = false;
                }
            }
            invalidate();
        }
        //非drag状态检测拦截
        else if (touchMode == MODE_SCROLL) {
            // In plain scroll mode, moving more than 10 px or holding longer than 500 ms hands the
            // gesture to the scroll view.
            if (Math.abs(event.getX() - touchDownX) > 10 || Math.abs(event.getY() - touchDownY) > 10 ||
                    System.currentTimeMillis() - pressTime > 500) {
                listener.getScroll().setIntercept(true);
                return true;
            }
        }
        return false;
    }

    private long pressTime = 0;

    /**
     * The pixel offset is turned into a time delta s. The offset is divided by the item width,
     * which gives a count of items, then scaled by UiConfig.scale per item and by the media speed.
     * For example, 50 px with a 100 px item is half an item. At speed 2 that becomes one full
     * scale unit.
     */
    private void applyTrimChange() {
        if (selectedIndex < 0 || selectedIndex >= listener.getSceneList().size()) {
            return;
        }
        final boolean out;

        // This runs only after the first left-trim auto-scroll tick has rebased scrollStartX and
        // cleared scrollPending. Smaller offsets are pinned to trimStartOffset and the view is
        // re-scrolled, until the finger passes that offset and scrollPending is set again.
        if (trimLeftLength > 0 && !scrollPending) {
            if (Math.abs(scrollOffset) < Math.abs(trimStartOffset)) {
                scrollOffset = trimStartOffset;
                int left = (int) (scrollStartX - deltaX + trimLeftLength + scrollOffset);
                listener.getScroll().scrollTo(left, 0);
            } else {
                scrollPending = true;
            }
        }
        float s = TimeUtils.msToSeconds((int) ((scrollOffset / UiConfig.toolbarItemWidth * TimeUtils.secondsToMs(UiConfig.scale)) * draggedMedia.getSpeed()));

        // For video, trim start and end are source times. Start stays at 0 or above, end stays at
        // the intrinsic duration or below, and at least 0.1 separates them. out marks the clamp on
        // the edge that receives an extra scroll step.
        if (draggedMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            float cutStart, cutEnd;
            cutStart = draggedMedia.getTrimStart();
            cutEnd = draggedMedia.getTrimEnd();
            if (touchMode == MODE_TRIM_LEFT) {
                cutStart = draggedMedia.getTrimStart() + s;
                if (cutStart <= 0) {
                    cutStart = 0;
                    out = false;
                    autoScrolling = false;
                } else if (cutStart >= (draggedMedia.getTrimEnd() - 0.1f)) {
                    cutStart = draggedMedia.getTrimEnd() - 0.1f;
                    out = true;
                } else {
                    out = false;
                }
                // The offset is rebuilt from the clamped time with the inverse of the s formula,
                // so the drawn edge stops at the limit instead of following the finger.
                scrollOffset = (cutStart - draggedMedia.getTrimStart()) / UiConfig.scale * UiConfig.toolbarItemWidth / draggedMedia.getSpeed();
                if (out) {
                    scrollByEdgeStep(true);
                }
            } else if (touchMode == MODE_TRIM_RIGHT) {
                cutEnd = draggedMedia.getTrimEnd() + s;
                if (cutEnd >= draggedMedia.getIntrinsicDuration()) {
                    cutEnd = draggedMedia.getIntrinsicDuration();
                    out = true;
                } else if (cutEnd <= draggedMedia.getTrimStart() + 0.1f) {
                    cutEnd = draggedMedia.getTrimStart() + 0.1f;
                    out = false;
                    autoScrolling = false;
                } else {
                    out = false;
                }
                scrollOffset = (cutEnd - draggedMedia.getTrimEnd()) / UiConfig.scale * UiConfig.toolbarItemWidth / draggedMedia.getSpeed();
                if (out) {
                    scrollByEdgeStep(false);
                }
                // Without this hysteresis the value would stay stuck at a marker while the finger
                // moves within 0.1 s of it.
                if (!snapReady && Math.abs(scrollOffset - lastSnapOffset) > 10) {
                    snapReady = true;
                }
                if (snapReady) {
                    for (int i = 0; i < timeList.size(); i++) {
                        // timeList holds absolute timeline seconds. Subtracting the scene start
                        // (getSceneRange gives ms) makes each entry scene-relative, which is then
                        // mapped to source time with the trim start and speed, and a value
                        // within 0.1 s of it snaps to it.
                        final float f = draggedMedia.getTrimStart() + (timeList.get(i) - getSceneRange(selectedIndex)[0] / 1000f) * draggedMedia.getSpeed();
                        if (cutEnd >= f - 0.1 && cutEnd <= f + 0.1) {
                            snapReady = false;
                            lastSnapOffset = scrollOffset;
                            vibrate();
                            cutEnd = f;
                            break;
                        }
                    }
                }
            }
            // The live scene's media is written here, while draggedMedia stays as the baseline.
            final Scene scene = listener.getSceneList().get(selectedIndex);
            final MediaObject obj = scene.getAllMedia().get(0);
            Log.e("ThumbNailLineGroupNew", "changeTrim: " + cutStart + " " + cutEnd + " src:" + obj);
            obj.setTimeRange(cutStart, cutEnd);
            adjustAnimations(obj, draggedMedia);

            if (touchMode == MODE_TRIM_LEFT) {
                // Seeks to the new edge. seekTo adds the selected scene's timeline start.
                seekTo(TimeUtils.secondsToMs(cutStart));
            } else if (touchMode == MODE_TRIM_RIGHT) {
                seekTo(TimeUtils.secondsToMs(cutEnd));
            }
        } else {
            float duration;

            if (touchMode == MODE_TRIM_LEFT) {
                duration = draggedMedia.getIntrinsicDuration() - s;
                if (duration <= 0.1f) {
                    duration = 0.1f;
                    out = false;
                    autoScrolling = false;
                } else if (duration >= 30000f) {
                    duration = 30000f;
                    out = true;
                } else {
                    out = false;
                }
                // The sign is flipped so that a shorter duration maps back to a positive,
                // rightward offset of the left edge.
                scrollOffset = -(duration - draggedMedia.getIntrinsicDuration()) / UiConfig.scale * UiConfig.toolbarItemWidth;

                if (out) {
                    scrollByEdgeStep(true);
                }
            } else {
                duration = draggedMedia.getIntrinsicDuration() + s;
                if (duration <= 0.1f) {
                    duration = 0.1f;
                    out = true;
                } else if (duration >= 30000f) {
                    duration = 30000f;
                    out = false;
                    autoScrolling = false;
                } else {
                    out = false;
                }
                scrollOffset = (duration - draggedMedia.getIntrinsicDuration()) / UiConfig.scale * UiConfig.toolbarItemWidth;
                if (out) {
                    scrollByEdgeStep(false);
                }
                if (!snapReady && Math.abs(scrollOffset - lastSnapOffset) > 10) {
                    snapReady = true;
                }
                if (snapReady) {
                    for (int i = 0; i < timeList.size(); i++) {
                        // Image snapping compares the duration with the marker's scene-relative
                        // time. No trim start or speed is applied here.
                        final float f = timeList.get(i) - getSceneRange(selectedIndex)[0] / 1000f;
                        if (duration >= f - 0.1 && duration <= f + 0.1) {
                            vibrate();
                            snapReady = false;
                            lastSnapOffset = scrollOffset;
                            duration = f;
                            break;
                        }
                    }
                }
            }
            if (touchMode == MODE_TRIM_LEFT) {
                //剪裁体现
                // The removed length is drawn in pixels so the image item appears trimmed from its
                // left side.
                final float width = (draggedMedia.getIntrinsicDuration() - duration) / UiConfig.scale * UiConfig.toolbarItemWidth;
                itemViews.get(selectedIndex).setImageTrimDistance(width);
            }
            MediaObject obj = listener.getSceneList().get(selectedIndex).getAllMedia().get(0);
            obj.setIntrinsicDuration(duration);
            if (touchMode == MODE_TRIM_LEFT) {
                adjustAnimations(obj, draggedMedia);
            }

        }
        //快速滚动无偏差
        if (autoScrolling) {
            // On the first auto-scroll tick of a left trim, the scroll view's left trim room is
            // set, and scrollStartX and trimStartOffset are rebased to the current scroll and
            // offset. Later ticks then scroll relative to that point.
            if (trimStartOffset == 0 && touchMode == MODE_TRIM_LEFT && trimLeftLength != 0) {
                final ThumbHorizontalScrollView hs = listener.getScroll();
                hs.setTrimLeft(trimLeftLength);

                scrollStartX = hs.getScrollX();
                scrollPending = false;
                trimStartOffset = scrollOffset;

            }
            // Keeps the content under the finger. The scroll equals the start position plus the
            // edge offset, minus the finger travel.
            final int x = (int) (scrollStartX + scrollOffset - deltaX);
            listener.getScroll().scrollToPosition(x, false);
        }
        refreshSelectedItem();
    }

    //到达裁剪边界时多滚动20像素并停止自动滚动
    private void scrollByEdgeStep(boolean left) {
        // The extra 20 px is applied only while auto-scroll runs. Otherwise the call only clears
        // the flag.
        if (autoScrolling) {
            final int x = (int) (scrollStartX + scrollOffset - deltaX);
            listener.getScroll().scrollToPosition(x + (left ? 20 : -20), false);
        }
        autoScrolling = false;
    }


    /**
     * After a trim, the selected scene's outgoing transition and the previous scene's transition
     * into it are capped at half the scene's duration. For example, a 1.5 scene caps a 1.0
     * transition to 0.75. Scenes shorter than 0.2 lose both transitions.
     */
    private void clampTransitions() {
        final List<Scene> scenes = listener.getSceneList();
        if (selectedIndex >= 0 && selectedIndex < scenes.size()) {
            final Scene scene = scenes.get(selectedIndex);
            if (scene.getDuration() >= 0.2f) {
                final Transition t1 = scene.getTransition();
                if (t1 != null && t1.getType() != TransitionType.TRANSITION_NULL && t1.getDuration() > scene.getDuration() / 2) {
                    t1.setDuration(scene.getDuration() / 2);
                }
                if (selectedIndex > 0) {
                    final Transition t2 = scenes.get(selectedIndex - 1).getTransition();
                    if (t2 != null && t2.getType() != TransitionType.TRANSITION_NULL && t2.getDuration() > scene.getDuration() / 2) {
                        t2.setDuration(scene.getDuration() / 2);
                    }
                }
            } else {
                scene.setTransition(null);
                if (selectedIndex > 0) {
                    scenes.get(selectedIndex - 1).setTransition(null);
                }
            }

            // When the scene carries ExtSceneParam and bgBlur is not -1, its background media gets
            // the same trim range as the first media, so the blurred background stays in step with
            // the foreground.
            final Object obj = scene.getTag();
            if (obj instanceof ExtSceneParam) {
                final ExtSceneParam param = (ExtSceneParam) obj;
                final MediaObject bg = scene.getBackground();
                if (param.getBgBlur() != -1 && bg != null) {
                    MediaObject first = scene.getAllMedia().get(0);
                    bg.setTimeRange(first.getTrimStart(), first.getTrimEnd());
                }
            }
        }

    }

    /**
     * Timeline start of the selected scene, taken from the host in hitTestTarget. seekTo adds it
     * to scene-relative times.
     */
    private int startTime;

    private void seekTo(int time) {
        listener.onSeekTo(time + startTime);
    }

    private void initResources(Context context) {
        this.handleWidth = CoreUtils.dpToPixel(10f);
        this.context = context;
        screenWidth = CoreUtils.getMetrics(context).widthPixels;
        contentHeight = UiConfig.toolbarItemHeight;

        addTransitionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_transition_add);
        transitionOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_transition_on);
        addMusicBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_add_music);
        addIconWidth = addTransitionBitmap.getWidth();
        addIconHeight = addTransitionBitmap.getHeight();

        muteOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_enable_mute);
        muteOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_unable_mute);
        muteIconWidth = muteOnBitmap.getWidth();
        openAudioText = getResources().getString(R.string.vepub_open_audio);
        closeAudioText = getResources().getString(R.string.vepub_close_audio);

        handLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_hand_left);
        handRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_hand_right);

        //计算压缩后大小
        Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_placeholder);

        // The placeholder is scaled uniformly to the item width. A 200 px wide placeholder with a
        // 100 px item gives a scale of 0.5. The full-size decode is recycled once the scaled copy
        // exists.
        float scale = UiConfig.toolbarItemWidth * 1f / placeholder.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        placeholderBitmap = Bitmap.createBitmap(placeholder, 0, 0, placeholder.getWidth(), placeholder.getHeight(), matrix, false);
        if (!placeholder.isRecycled()) {
            placeholder.recycle();
        }

        audioBackgroundPaint = new Paint();
        audioBackgroundPaint.setAntiAlias(true);
        audioBackgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.vepub_bg_audio));
        audioBackgroundPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.white));
        borderPaint.setStyle(Paint.Style.STROKE);

        selectBorderPaint = new Paint();
        selectBorderPaint.setAntiAlias(true);
        selectBorderPaint.setStrokeWidth(6);
        selectBorderPaint.setColor(ContextCompat.getColor(context, R.color.vepub_bg_color_20));
        selectBorderPaint.setStyle(Paint.Style.STROKE);

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setTextAlign(Paint.Align.LEFT);
        timePaint.setTextSize(CoreUtils.dip2px(context, 8f));
        timePaint.setStyle(Paint.Style.FILL);

        titlePaint = new TextPaint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(CoreUtils.dip2px(context, 10f));

        coverText = context.getString(R.string.vepub_setting_cover);
        Rect rect = new Rect();
        titlePaint.getTextBounds(coverText, 0, coverText.length(), rect);
        coverTextRect.set(rect);
        endingText = context.getString(R.string.add_ending);

        Paint.FontMetrics fontMetrics = timePaint.getFontMetrics();
        // The offset from the vertical middle of timePaint's text to its baseline. With top -10
        // and bottom 3, this gives 13 / 2 - 3 = 3.5.
        textBaseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        if (listener != null) {
            listener.attachView(this);
        }

        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }


    /**
     * Base mode makes onTouchEvent ignore all touches.
     */
    public void setBase(boolean base) {
        baseMode = base;
        invalidate();
    }

    /**
     * Needed before any touch is handled. attachView registers this view with the host as a
     * MarkerListener.
     */
    public void setListener(Callback2 listener) {
        this.listener = listener;
        if (listener != null) {
            listener.attachView(this);
        }
    }

    /**
     * Asks each scene near the screen centre to preload thumbnails from the scene-relative time
     * under the centre. sourceStart accumulates each scene's source length. Still images count as
     * 3000 and motion images use their motion duration. The second branch covers a scene wider
     * than the screen whose two edges are both more than half a screen from the centre.
     */
    public void updateSceneLayout(int refreshCount) {
        if (listener == null) {
            return;
        }
        final List<Scene> data = listener.getSceneList();
        if (data == null || data.size() <= 0 || itemViews.size() != data.size()) {
            return;
        }
        if (listener == null || listener.getScroll() == null) {
            return;
        }

        RectF rectF;
        float current = listener.getScroll().getScrollX() + screenWidth / 2f;
        int offsetTime;
        int sourceStart = 0;
        for (int i = 0; i < sceneRects.size() && i < itemViews.size(); i++) {
            rectF = sceneRects.get(i);
            if (Math.abs(current - rectF.left) < screenWidth / 2f || Math.abs(current - rectF.right) < screenWidth / 2f) {
                // Time is clamped at 0, so a scene starting to the right of the centre preloads
                // from its beginning.
                offsetTime = (int) Math.max(((current - rectF.left) / UiConfig.toolbarItemWidth * TimeUtils.secondsToMs(UiConfig.scale)), 0);
                itemViews.get(i).preloadThumbs(offsetTime, sourceStart, refreshCount);
            } else if (current > rectF.left && current < rectF.right) {
                offsetTime = (int) ((current - rectF.left) / UiConfig.toolbarItemWidth * TimeUtils.secondsToMs(UiConfig.scale));
                itemViews.get(i).preloadThumbs(offsetTime, sourceStart, refreshCount);
            }
            final MediaObject obj = data.get(i).getAllMedia().get(0);
            if (TimeUtils.isStill(obj)) {
                sourceStart += 3000;
            } else {
                sourceStart += obj.isMotionImage() ? TimeUtils.secondsToMs(obj.getMotionIntrinsicDuration()) : TimeUtils.secondsToMs(obj.getIntrinsicDuration());
            }
        }
    }

    /**
     * Rebuilds all children from scratch. The pending thumbnail queue is dropped, new thumbnail
     * preparation starts with onThumbReady as callback, and each item gets its position and the
     * total count.
     */
    public void setSceneList(List<Scene> dataCollection) {
        itemViews.clear();
        sceneRects.clear();

        PriorityTaskExecutor.getInstance().clearQueue();
        setThumbNail(dataCollection);
        ThumbNailLineItemNew item;
        transitionRects.clear();
        removeAllViews();
        if (dataCollection != null) {
            for (int i = 0; i < dataCollection.size(); i++) {
                item = new ThumbNailLineItemNew(context, null);
                addView(item);
                item.setScene(dataCollection.get(i), 0);

                item.setBtnKeyframe(new ThumbNailLineGroupCallback(this));
                itemViews.add(item);
            }
        }

        for (int i = 0; i < itemViews.size(); i++) {
            this.sceneRects.add(new RectF());
            transitionRects.add(new RectF());
            itemViews.get(i).setNum(i, itemViews.size());
        }

        this.invalidate();
    }

    private void setThumbNail(List<Scene> dataCollection) {
        VideoComposer.getInstance().prepareAsync(context, dataCollection, this::onThumbReady);
    }

    /**
     * Called as thumbnails become ready. A backlog of more than 500 tasks is dropped, then
     * preloading is asked again with a higher refresh count.
     */
    public void onThumbReady() {
        if (PriorityTaskExecutor.getInstance().getQueueSize() > 500) {
            PriorityTaskExecutor.getInstance().clearQueue();
        }
        if (refreshCount < 50000) {
            refreshCount++;
        }
        updateSceneLayout(refreshCount);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (touchMode == MODE_DRAG && dragThumbs.size() > 0 && selectedIndex >= 0) {
            dragThumbs.size();
        }
        leftHandleRect.set(0, 0, 0, 0);
        rightHandleRect.set(0, 0, 0, 0);

    }

    /**
     * During a left trim the time is shifted by the trim offset converted to time, so playback
     * matches the moving edge. Each item returns how much to add to the running offset for the
     * next item.
     */
    public void setProgress(int time) {
        if (touchMode == MODE_TRIM_LEFT) {
            time = (int) (time - scrollOffset / UiConfig.toolbarItemWidth * TimeUtils.secondsToMs(UiConfig.scale));
        }
        int offset = 0;
        if (time < 0) {
            time = 0;
        }
        for (ThumbNailLineItemNew item : itemViews) {
            offset += item.updateScrollOffset(time, offset);
        }
    }

    /**
     * Rebinds the selected item to its live scene and relayouts, so a trimmed width shows at once.
     */
    public void refreshSelectedItem() {
        if (listener == null) {
            return;
        }
        if (selectedIndex >= 0 && selectedIndex < itemViews.size()) {
            final List<Scene> dataCollection = listener.getSceneList();
            itemViews.get(selectedIndex).bindScene(dataCollection.get(selectedIndex));

            requestLayout();
            invalidate();
        }
    }

    /**
     * Forces a preload with refresh count 1 and then relayouts.
     */
    public void reloadScenes() {
        updateSceneLayout(1);
        requestLayout();
        invalidate();
    }

    /**
     * Used when editing is disabled mid-drag. It restores item visibility and returns to scroll
     * mode only if a drag snapshot exists.
     */
    public void clearDragState() {
        if (dragThumbs.size() > 0) {
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.get(i).setVisibility(View.VISIBLE);
            }
            dragThumbs.clear();
            touchMode = MODE_SCROLL;
        }
    }

    private boolean vibrated = false;

    private void onStateChanged(boolean rightDown) {
    }

    /**
     * Commits the gesture. The per-gesture trim state is cleared first, so the relayouts triggered
     * below measure without trim room.
     */
    public void finishTouch() {
        clampedRight = 0;
        trimRightLength = 0;
        autoScrolling = false;
        switch (touchMode) {
            case MODE_TRIM_LEFT://左裁剪
                if (dragging) {
                    clampTransitions();
                    //复位
                    ThumbHorizontalScrollView scrollView = listener.getScroll();
                    scrollView.setTrimLeft(0);
                    // Removing the left trim room shrinks the content, so scrolling back by
                    // trimLeftLength keeps the strip from jumping.
                    scrollView.scrollToPosition((int) (scrollStartX - trimLeftLength), false);
                    //更新
                    listener.onLongUp(true, selectedIndex);
                }
                touchMode = MODE_SCROLL;
                refreshSelectedItem();
                break;

            case MODE_TRIM_RIGHT://右裁剪
                if (dragging) {
                    clampTransitions();
                    listener.onLongUp(false, selectedIndex);
                }
                touchMode = MODE_SCROLL;
                refreshSelectedItem();
                break;

            case MODE_DRAG://拖动
                for (int i = 0; i < itemViews.size(); i++) {
                    itemViews.get(i).setVisibility(View.VISIBLE);
                }
                dragThumbs.clear();
                touchMode = MODE_SCROLL;
                //交换
                if (dragStartIndex != selectedIndex) {
                    onStateChanged(false);
                    int i = dragStartIndex;
                    if (i > selectedIndex) {
                        for (; i > selectedIndex; i--) {
                            if (i > 0) {
                                Collections.swap(itemViews, i, i - 1);
                                Collections.swap(listener.getSceneList(), i, i - 1);
                            }
                        }
                    } else {
                        for (; i < selectedIndex; i++) {
                            Collections.swap(itemViews, i, i + 1);
                            Collections.swap(listener.getSceneList(), i, i + 1);
                        }
                    }
                    //修正转场
                    final List<Scene> scenes = listener.getSceneList();
                    float b = 0, d;
                    Scene s;
                    Transition t;
                    for (int j = 0; j < scenes.size() - 1; j++) {
                        s = scenes.get(j);
                        t = s.getTransition();
                        d = t != null ? t.getDuration() : 0;
                        if (d > 0) {
                            if (d > s.getDuration() - b) {
                                t.setDuration(s.getDuration() - b);
                                d = t.getDuration();
                            }
                            if (hasEnding() && j == scenes.size() - 2) {
                                if (1f < d) {
                                    t.setDuration(1f);
                                    b = t.getDuration();
                                    continue;
                                }
                            } else {
                                final float s2 = scenes.get(j + 1).getDuration();
                                if (s2 < d * 2f) {
                                    t.setDuration(s2 / 2f);
                                    b = t.getDuration();
                                    continue;
                                }
                            }
                        }
                        b = d;
                    }
                    // Children are re-added in the new order because layout walks getChildAt.
                    // Thumbnails are prepared again for the reordered list.
                    removeAllViews();
                    ThumbNailLineItemNew item;
                    for (int j = 0; j < itemViews.size(); j++) {
                        item = itemViews.get(j);
                        addView(item);
                        item.setNum(j, itemViews.size());
                    }
                    setThumbNail(listener.getSceneList());
                    refreshSelectedItem();
                } else {
                    invalidate();
                }
                //更新
                listener.onLongSort(selectedIndex, dragStartIndex);
                break;
        }
        setHideKeyframe(false);
        scrollOffset = 0;
        // A long press that started with nothing selected ends with the selection cleared again
        // and reported to the host.
        if (longPressStarted) {
            selectedIndex = -1;
            longPressStarted = false;
            listener.onScene(selectedIndex);
        }
        //重置
        previousIndex = -100;
        trimLeftLength = 0;
        dragging = false;
    }

    private float rawDownX = 0;
    private boolean longPressStarted = false;

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true keeps the detector tracking the gesture, so long presses and taps are
            // detected unless handles are hidden.
            return !handleHidden;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            listener.getScroll().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (allowLongPress) {
                return;
            }
            if (selectedIndex == -1) {

                int touchX = (int) e.getX();
                int touchY = (int) e.getY();
                // The ending scene, when present, is the last entry and can never start a drag.
                int count = hasEnding() ? sceneRects.size() - 1 : sceneRects.size();
                for (int i = 0; i < count; i++) {
                    if (sceneRects.get(i).contains(touchX, touchY)) {
                        selectedIndex = i;
                        break;
                    }
                }
                if (selectedIndex != -1) {
                    touchMode = MODE_DRAG;
                    longPressStarted = true;
                    dragStartIndex = selectedIndex;
                    dragX = touchDownX;
                    dragThumbs.clear();
                }
            } else {
                // With a scene already selected, a drag starts only from a press inside that scene
                // while still in scroll mode.
                if (touchMode == MODE_SCROLL && !(hasEnding() && selectedIndex >= itemViews.size() - 1) && sceneRects.get(selectedIndex).contains((int) touchDownX, (int) touchDownY)) {
                    touchMode = MODE_DRAG;
                    dragX = touchDownX;
                    dragStartIndex = selectedIndex;
                    dragThumbs.clear();
                }
            }

            if (touchMode != MODE_DRAG) {
                return;
            }

            listener.onLongBegin(dragStartIndex);
            if (touchMode == MODE_DRAG) {
                // Snapshots every draggable item's thumbnail into dragThumbs and hides the items
                // for the length of the drag.
                final int count = hasEnding() ? itemViews.size() - 1 : itemViews.size();
                if (hasEnding()) {
                    itemViews.get(itemViews.size() - 1).setVisibility(GONE);
                }
                ThumbNailLineItemNew item;
                for (int i = 0; i < count; i++) {
                    item = itemViews.get(i);
                    dragThumbs.add(item.getThumb());
                    item.setVisibility(GONE);
                }
            }
            postInvalidate();
            vibrate();

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Hit tests run in order: handles, then mute, cover, ending, then for each index the
            // transition before the scene. Tapping the selected scene again clears the selection
            // unless handles are hidden. The second setSelect argument flags the item right after
            // the selected one.
            if (dragging) {
                return true;
            }
            int touchX = (int) e.getX();
            int touchY = (int) e.getY();
            //手柄点击
            if (selectedIndex >= 0 && selectedIndex < itemViews.size() && (leftHandleRect.contains(touchX, touchY) || rightHandleRect.contains(touchX, touchY))) {
                return true;
            }
            //静音切换
            if (muteRect.contains(touchX, touchY)) {
                setMute(!muted);
                listener.onMute(muted);
                return true;
            }
            //封面--------------------------------
            if (coverRect.contains(touchX, touchY)) {
                listener.onClickCover();
                return true;
            } else {
                //封底--------------------------------
                if (endingRect.contains(touchX, touchY)) {
                    listener.onEnding();
                    return true;
                }
            }
            for (int i = 0; i < sceneRects.size(); i++) {
                if (transitionRects.get(i).contains(touchX, touchY)) {
                    listener.onTransition(i);
                    selectedIndex = -1;
                    invalidate();
                    break;
                }
                if (sceneRects.get(i).contains(touchX, touchY)) {
                    if (!handleHidden && selectedIndex == i) {
                        selectedIndex = -1;
                    } else {
                        selectedIndex = i;
                    }
                    listener.onScene(selectedIndex);
                    for (int j = 0; j < itemViews.size(); j++) {
                        itemViews.get(j).setSelect(selectedIndex == j, j > 0 && selectedIndex == j - 1);
                    }
                    invalidate();
                    break;
                }
            }
            return true;
        }
    }

    /**
     * Runs on every down. With no selection, or with the ending selected, the mode stays scroll. A
     * media copy and the scene start are still captured for any trim that follows.
     */
    private void hitTestTarget() {
        //鉴定项判断是否需要拦截
        if (selectedIndex == -1 || (hasEnding() && selectedIndex >= itemViews.size() - 1)) {
            return;
        }
        //手柄处理事件
        boolean clickLeft = false, clickRight = false;
        final RectF rectF = sceneRects.get(selectedIndex);
        scrollPending = true;
        clampedRight = 0;
        //时长较短无法区分手柄
        if (rectF.width() > leftHandleRect.width() * 7) {
            if (Math.abs(leftHandleRect.centerX() - touchDownX) < leftHandleRect.width() * 1.5f && touchDownY > leftHandleRect.top && touchDownY < leftHandleRect.bottom) {
                clickLeft = true;
            } else if (Math.abs(rightHandleRect.centerX() - touchDownX) < rightHandleRect.width() * 1.5f && touchDownY > rightHandleRect.top && touchDownY < rightHandleRect.bottom) {
                clickRight = true;
            }
        } else {
            if (leftHandleRect.contains((int) touchDownX, (int) touchDownY)) {
                clickLeft = true;
            } else if (rightHandleRect.contains((int) touchDownX, (int) touchDownY)) {
                clickRight = true;
            }
        }
        if (clickLeft) {
            touchMode = MODE_TRIM_LEFT;
        } else if (clickRight) {
            touchMode = MODE_TRIM_RIGHT;
        }
        draggedMedia = listener.getSceneList().get(selectedIndex).copy().getAllMedia().get(0);
        startTime = listener.getIndexStartTime(selectedIndex);

    }

    /**
     * Every field is reset before hitTestTarget runs, because that method reads touchDownX and
     * touchDownY and may overwrite touchMode.
     */
    private void onTouchDown(MotionEvent event) {
        touchMode = MODE_SCROLL;
        touchDownX = event.getX();
        touchDownY = event.getY();
        dragStartIndex = selectedIndex;
        previousIndex = -100;
        trimLeftLength = 0;
        pressTime = System.currentTimeMillis();
        longPressStarted = false;
        movedBeyondSlop = false;
        scrollStartX = listener.getScroll().getScrollX();
        scrollOffset = 0;
        deltaX = 0;
        autoScrolling = false;
        rawDownX = event.getRawX();
        vibrated = false;
        clampedRight = 0;
        trimRightLength = 0;
        trimStartOffset = 0;
        lastRawX = event.getRawX();
        edgeHolding = false;
        dragging = false;
        hitTestTarget();
    }

    /**
     * Touches are ignored without a host, or while a menu shows, in base mode, or with handles
     * hidden. After the host accepts a trim, longPressActive swallows the rest of the gesture
     * until up or cancel. Only single-pointer events reach the gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return false;
        }
        if (listener.isShowMenu() || baseMode || handleHidden) {
            return false;
        }
        int action = event.getAction();
        final int pointerCount = event.getPointerCount();
        if (longPressActive) {
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                longPressActive = false;
            }
            return false;
        }
        if ((pointerCount > 1 && action == MotionEvent.ACTION_CANCEL) || action == MotionEvent.ACTION_UP) {
            allowLongPress = true;
            if (dragThumbs.size() > 0) {
                finishTouch();
            }
        }

        if (pointerCount == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    allowLongPress = false;
                    // Markers are copied again from the host at each down, so snapping uses the
                    // list as it was when the gesture started.
                    final ArrayList<Float> arrayList = listener.getTimeList();
                    timeList.clear();
                    if (arrayList != null && arrayList.size() > 0) {
                        timeList.addAll(arrayList);
                    }
                    //判断点击区域
                    onTouchDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (onTouchMove(event)) return true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    longPressActive = false;
                    finishTouch();
                    performClick();
                    break;
                case MotionEvent.ACTION_UP:
                    longPressActive = false;
                    finishTouch();
                    performClick();
                    break;
            }
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    private boolean allowLongPress = true;
    private boolean dragging = false;
    private float lastRawX = 0;
    private float edgeOffset = 0;
    private boolean edgeHolding = false;
    private boolean movedBeyondSlop = false;
    private boolean longPressActive = false;

    /**
     * Returns the start and end of a scene on the timeline, in secondsToMs units. The index is
     * clamped into range. With durations 2, 3 and 4, index 1 gives the converted values of 2 and
     * 5.
     */
    private int[] getSceneRange(int index) {
        final int i = Math.max(0, Math.min(index, listener.getSceneList().size() - 1));
        int a = 0, b;
        for (int j = 0; j < i; j++) {
            a += TimeUtils.secondsToMs(listener.getSceneList().get(j).getDuration());
        }
        b = a + TimeUtils.secondsToMs(listener.getSceneList().get(i).getDuration());
        return new int[]{a, b};
    }

    /**
     * a is how far the visible start moved: the trim start change for video, or the duration
     * removed by a left trim for images. Inner keyframes of the first group, without its first and
     * last, are shifted back by a. Those at or below 0 are dropped, and the walk stops at the
     * first one at or after the new duration e. For example, keyframes 0 to 4, a = 1.5 and e = 2
     * keep 0.5 and 1.5, then gain 0 and 2.
     */
    private void adjustAnimations(MediaObject obj, MediaObject src) {
        if (obj == null || src == null) {
            return;
        }
        final List<AnimationGroup> animList = src.getAnimGroupList();
        if (animList != null && animList.size() > 0) {
            float a, b;
            if (obj.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                a = obj.getTrimStart() - src.getTrimStart();
                b = obj.getTrimEnd() - src.getTrimEnd();
            } else {
                a = src.getIntrinsicDuration() - obj.getIntrinsicDuration();
                b = 0;
            }
            if (a != 0 || b < 0) {
                List<AnimationObject> dst = new ArrayList<>();
                float e = obj.getDuration();
                AnimationObject clip;

                final List<AnimationObject> l = animList.get(0).getAnimationObjectList();
                for (int i = 1; i < l.size() - 1; i++) {
                    clip = l.get(i).copy();
                    clip.setAtTime(clip.getAtTime() - a);
                    if (clip.getAtTime() >= e) {
                        break;
                    }
                    if (clip.getAtTime() > 0) {
                        dst.add(clip);
                    }
                }
                // New boundary keyframes at 0 and at e copy the pose of the nearest kept
                // keyframe. If nothing is left, the animation list is cleared.
                if (dst.size() > 0) {

                    clip = dst.get(0);
                    AnimationObject startObj = new AnimationObject(0);
                    startObj.setRectPosition(clip.getRectPosition());
                    startObj.setRotate(clip.getRotate());

                    clip = dst.get(dst.size() - 1);
                    AnimationObject endObj = new AnimationObject(e);
                    endObj.setRectPosition(clip.getRectPosition());
                    endObj.setRotate(clip.getRotate());

                    dst.add(0, startObj);
                    dst.add(endObj);
                    obj.setAnimationList(dst);
                } else {
                    obj.setAnimationList(null);
                }
            }
        }
    }

    /**
     * Set in hitTestTarget and after an offset passes the rebased one. Cleared on the first
     * left-trim auto-scroll tick.
     */
    private boolean scrollPending = false;

    private static final int MODE_SCROLL = 0, MODE_TRIM_LEFT = 1, MODE_TRIM_RIGHT = 2, MODE_DRAG = 3;

    private void setHideKeyframe(boolean value) {
        for (ThumbNailLineItemNew item : itemViews) {
            item.setHideKeyframe(value);
        }
    }

    private ImageView keyframeButton;

    public void setBtnKeyframe(ImageView keyframeButton) {
        this.keyframeButton = keyframeButton;
    }

    private void setKeyframe(boolean value) {
        if (keyframeButton != null) {
            keyframeButton.setBackgroundResource(value ? keyframeOnResId : keyframeOffResId);
        }
    }

    public void setKeyFrame(int onResId, int offResId) {
        keyframeOnResId = onResId;
        keyframeOffResId = offResId;
    }

    public int getIndex() {
        return selectedIndex;
    }

    public float getTrimLeftLength() {
        return trimLeftLength;
    }

    //左裁剪时选中项固定的右边界
    private float clampedRight = 0;

    public void setMute(boolean mute) {
        muted = mute;
        for (ThumbNailLineItemNew item : itemViews) {
            item.setMute(muted);
        }
        invalidate();
    }

    /**
     * Replaced from the host at every down, so values from setTimeList last only until the next
     * gesture.
     */
    private final ArrayList<Float> timeList = new ArrayList<>();

    public void setTimeList(ArrayList<Float> arrayList) {
        timeList.clear();
        if (arrayList != null && arrayList.size() > 0) {
            timeList.addAll(arrayList);
        }
    }

    public void setTips(boolean tips) {
        showTips = tips;
        invalidate();
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Hiding handles also blocks touches in onTouchEvent and hides keyframe markers on every item.
     */
    public void setHideHandle(boolean value) {
        handleHidden = value;
        setHideKeyframe(value);
        invalidate();
    }


    /**
     * Leaves editing for good: any drag is cleared, handles and keyframes are hidden, and items
     * are refreshed and reloaded.
     */
    public void disableEditing() {
        handleHidden = true;
        clearDragState();
        for (ThumbNailLineItemNew item : itemViews) {
            item.refreshScene();
            item.setHideKeyframe(handleHidden);
        }
        reloadScenes();
    }

    /**
     * When an ending exists, it is the last scene and is excluded from drag and trim.
     */
    private boolean hasEnding() {
        return listener.getEnding() != null;
    }

    /**
     * No-op when the index is unchanged. Otherwise every item's selection flags are updated.
     */
    public void setIndex(int index) {
        if (selectedIndex == index) {
            return;
        }
        selectedIndex = index;
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setSelect(selectedIndex == i, i > 0 && selectedIndex == i - 1);
        }
        invalidate();
    }


    /**
     * Children are placed left to right starting half a screen in, so at scroll 0 the first scene
     * begins at the screen centre. A left trim shifts the start by the offset. sceneRects is
     * refreshed here, and all hit testing relies on it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        View child;
        int childWidth;
        int startX = screenWidth / 2;
        int endX = 0;
        if (touchMode == MODE_TRIM_LEFT) {
            startX = Math.round(startX + scrollOffset);
        }
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            childWidth = child.getMeasuredWidth();
            if (selectedIndex == i && clampedRight != 0) {
                endX = (int) clampedRight;
                child.layout(startX, 0, endX, contentHeight);
                sceneRects.get(i).set(startX, 0, endX, contentHeight);
                startX = endX;
            } else {
                endX = startX + childWidth;

                child.layout(startX, 0, endX, contentHeight);
                sceneRects.get(i).set(startX, 0, endX, contentHeight);

                startX = endX;
            }
        }
    }

    /**
     * The width is the sum of child widths plus one screen width, giving half a screen of padding
     * on each side. Three 100 px items on a 1000 px screen give 1300. Trim modes add room so the
     * scroll view can scroll past the current content.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureWidth = 0, totalWidth = 0, childWidth;
        int measureHeight = 0, childHeight;
        final int count = getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
            totalWidth += childWidth;
            measureHeight = Math.max(measureHeight, childHeight);
        }
        measureWidth = totalWidth;
        measureWidth += screenWidth;
        contentWidth = totalWidth;
        contentHeight = measureHeight;
        switch (touchMode) {
            case MODE_TRIM_LEFT:
                measureWidth = (int) (measureWidth + scrollOffset);
                measureWidth = (int) (measureWidth + trimLeftLength);
                break;
            case MODE_TRIM_RIGHT:
                measureWidth += trimRightLength;
                break;
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * Gives a 40 ms pulse. It also stops auto-scroll, even when no vibrator is available.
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
     * Moves the dragged thumbnail at most one slot per call. Arguments are evaluated left to
     * right, so the old index and the incremented index are swapped, and selectedIndex ends at the
     * new slot.
     */
    private void swapWithNeighbor() {
        if (dragX > touchDownX && selectedIndex < dragThumbs.size() - 1) {
            Collections.swap(dragThumbs, selectedIndex, ++selectedIndex);
            touchDownX += UiConfig.toolbarItemWidth;
        } else if (dragX < touchDownX && selectedIndex > 0) {
            Collections.swap(dragThumbs, selectedIndex, --selectedIndex);
            touchDownX -= UiConfig.toolbarItemWidth;
        }
    }

    /**
     * Runs once when a trim drag passes the touch slop. It reserves pixel room for the edge to
     * travel: for left video trims, the trimmed-off start plus one screen; for images, the 30000
     * cap converted to pixels; for right trims, the source left after the trim end, or the room up
     * to the cap, plus one screen. Returns the host's answer to onLongBegin.
     */
    private boolean startDragAction() {
        if (touchMode == MODE_TRIM_LEFT) {
            clampedRight = sceneRects.get(selectedIndex).right;
            Scene scene = listener.getSceneList().get(selectedIndex);
            MediaObject obj = scene.getAllMedia().get(0);
            if (obj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                trimLeftLength = TimeUtils.secondsToMs(30000f) / (TimeUtils.secondsToMs(UiConfig.scale) + 0f) * UiConfig.toolbarItemWidth;
            } else {
                trimLeftLength = (TimeUtils.secondsToMs(obj.getTrimStart()) / (TimeUtils.secondsToMs(UiConfig.scale) + 0f) * UiConfig.toolbarItemWidth) + screenWidth;
            }
            edgeOffset = touchDownX - leftHandleRect.right;
            listener.onLoad(selectedIndex, true);
        } else if (touchMode == MODE_TRIM_RIGHT) {
            Scene scene = listener.getSceneList().get(selectedIndex);
            MediaObject obj = scene.getAllMedia().get(0);
            if (obj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                trimRightLength = (int) ((TimeUtils.secondsToMs(30000f - obj.getIntrinsicDuration()) / (TimeUtils.secondsToMs(UiConfig.scale) + 0f) * UiConfig.toolbarItemWidth));
            } else {
                trimRightLength = (int) ((TimeUtils.secondsToMs(obj.getIntrinsicDuration() - obj.getTrimEnd()) / (TimeUtils.secondsToMs(UiConfig.scale) + 0f) * UiConfig.toolbarItemWidth));
            }
            trimRightLength = screenWidth + trimRightLength;
            refreshSelectedItem();
            edgeOffset = touchDownX - rightHandleRect.left;
            listener.onLoad(selectedIndex, false);
        }
        boolean dragAreaTouched = false;
        if (touchMode == MODE_TRIM_LEFT || touchMode == MODE_TRIM_RIGHT) {
            dragAreaTouched = listener.onLongBegin(dragStartIndex);
            if (dragAreaTouched) {
                longPressActive = true;
            }
            setHideKeyframe(true);
        }
        return dragAreaTouched;
    }

    /**
     * Host contract. The list from getSceneList is edited in place by trims and reorders, and
     * getScroll must not be null while touches are handled.
     */
    public interface Callback2 {
        void attachView(MarkerListener view);

        void onScene(int index);

        void onClickCover();

        MediaObject getEnding();

        void onEnding();

        boolean onLongBegin(int index);

        void onLongUp(boolean startTrim, int index);

        void onLongSort(int selected, int drag);

        void onLoad(int index, boolean start);

        void onSeekTo(int time);

        List<Scene> getSceneList();

        ArrayList<Float> getTimeList();

        ThumbHorizontalScrollView getScroll();

        boolean isShowMenu();

        void onTransition(int index);

        void onMute(boolean mute);

        int getIndexStartTime(int selectedIndex);
    }

}
