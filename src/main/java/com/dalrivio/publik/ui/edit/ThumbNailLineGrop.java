/*
 * Shows the scene timeline as a horizontal strip with one ThumbNailLineItem child per scene,
 * placed side by side between half-screen paddings so the first and last clip can reach the screen
 * centre. Between clips it draws transition buttons, and around the selected clip it draws an
 * outline and two trim handles. A touch that starts on a handle sets TRIM_LEFT or TRIM_RIGHT mode;
 * each move turns the pixel offset into time and writes a clamped range or duration into the live
 * scene media. A long press on an unselected clip starts DRAG mode, which reorders thumbnail
 * snapshots; finishEdit later applies that order to items and to the scene list. items, itemRects
 * and clickRects must stay index-aligned with the listeners' scene lists, and both listeners must
 * be set before any touch arrives.
 */
package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.utils.Log;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.PlaybackTimeSource;
import com.dalrivio.publik.listener.SceneProvider;
import com.pelvovik.model.ExtSceneParam;
import com.dalrivio.publik.ui.edit.thumb.ThumbRenderer;
import com.dalrivio.publik.ui.widgets.TimeHorizontalScrollView;
import com.dalrivio.publik.utils.EditConstants;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThumbNailLineGrop extends ViewGroup {

    private String logTag = "ThumbNailLineGrop";
    private LineListener listener;
    private Context context;
    /**
     * Transition button icons. onBitmap is drawn when a scene has a transition of a real type and
     * addBitmap otherwise; both use addBitmap's size for their hit rect.
     */
    private Bitmap addBitmap, onBitmap;
    private int addBitmapWidth, addBitmapHeight;

    private Bitmap muteEnableBitmap = null;
    private Bitmap muteDisableBitmap = null;

    /**
     * Trim handle images drawn just outside the selected clip. While a trim drag runs, the pressed
     * pair replaces the normal pair on the matching side.
     */
    private Bitmap handLeftBitmap = null;
    private Bitmap handRightBitmap = null;
    private Bitmap handLeftPressedBitmap = null;
    private Bitmap handRightPressedBitmap = null;

    private Paint backgroundPaint;
    private Paint selectPaint;
    private String coverText;
    private Paint textPaint;
    /**
     * Display width from CoreUtils metrics. Half of it pads each end of the strip, and fifths of
     * it define the auto-scroll zones.
     */
    private int screenWidth;

    /**
     * Starts at ITEM_HEIGHT and is replaced in onMeasure by the tallest child. Every child is laid
     * out at this height, and the transition icons are centred on it.
     */
    private int maxChildHeight;
    private int childrenWidth;

    /**
     * Set in drawItems on every frame and hit-tested in recordTouchDown, so a touch is checked
     * against the handles as last drawn.
     */
    private RectF leftHandleRect = new RectF();
    private RectF rightHandleRect = new RectF();

    /**
     * items, itemRects and clickRects are parallel lists indexed by scene position. itemRects
     * mirrors each child's bounds after layout, and clickRects holds the transition button after
     * item i.
     */
    private ArrayList<ThumbNailLineItem> items = new ArrayList<>();
    private ArrayList<RectF> itemRects = new ArrayList<>();
    /**
     * Selected item, or -1 for none. In DRAG mode it also tracks the dragged thumbnail's current
     * slot while originalIndex keeps where the drag began.
     */
    private int index = -1;
    private RectF transitionRect = new RectF();
    private RectF selectRect = new RectF();
    private ArrayList<RectF> clickRects = new ArrayList<>();

    private boolean hideHandle = false;

    private RectF textRect = new RectF();

    private Rect clipRect = new Rect();

    /**
     * One of the TrackModes values. recordTouchDown resets it to NORMAL on each touch down.
     */
    private int mode = 0;
    /**
     * Finger travel in pixels during a trim. applyDragOffset recomputes it from the clamped time,
     * so the layout stops at the trim limits.
     */
    private float moveOffset = 0;
    private boolean dragging = false;
    /**
     * Each item's thumbnail, captured at long press and swapped live in DRAG mode. dispatchDraw
     * paints these instead of the hidden items.
     */
    private ArrayList<Bitmap> thumbs = new ArrayList<>();

    private Rect thumbRect = new Rect();
    private float touchX = 0;
    private int originalIndex = 0;

    /**
     * -100 means the drag row is not anchored yet. On the first drag frame drawDragThumbs sets it
     * to the left edge of the leftmost thumbnail, and later frames lay the row out from there.
     */
    private int anchorX = -100;

    private boolean muted = false;
    private PlaybackTimeSource callBack;
    /**
     * Time of touch down. handleMove gives the gesture to the scroll view once 500 ms have passed
     * without a drag.
     */
    private long touchTime = 0;
    /**
     * When false, applyDragOffset holds moveOffset at initialMove and scrolls on its own path. It
     * becomes true on a handle touch or once the finger passes initialMove.
     */
    private boolean adjusted = false;

    private float initialMove = 0;

    /**
     * Ranges from -1 to 0 in the left fifth of the screen and from 0 to 1 in the right fifth. Each
     * auto-scroll message moves moveOffset by edgeSpeed × 70 px.
     */
    private float edgeSpeed = 0;
    private boolean autoScrolling = false;
    /**
     * Extra width added in onMeasure during a trim so the selected clip has room to grow.
     * leftExtra is also added to scroll positions, and finishEdit subtracts it from the scroll
     * position.
     */
    private int leftExtra = 0;
    private int rightExtra = 0;

    /**
     * Scroll position, raw finger X at touch down, and raw travel since then. These three place
     * the scroll view while auto-scrolling.
     */
    private int startScrollX = 0;
    private float deltaX = 0;

    private float rawDownX = 0;
    private float downX;
    private float downY;

    private boolean longPressed = false;

    private boolean moved = false;

    /**
     * Right edge of the selected clip at a left-handle touch. onLayout pins the clip's right side
     * there while moveOffset shifts its left side.
     */
    private float extendX = 0;

    /**
     * First media of scene.copy() taken at handle touch. The trim limits and new times are
     * computed from it, while the live scene media receives the results.
     */
    private MediaObject draggedMedia;

    /**
     * Last range written by a video trim, or -1 when there is none. commitTrim consumes and resets
     * them.
     */
    private float oldTrimStart = -1;
    private float oldTrimEnd = -1;


    private boolean touchLeftHandle = false, touchRightHandle = false;

    private float rawTouchX = 0;

    /**
     * Finger distance from the grabbed clip edge at touch down. Subtracting it from raw X gives
     * the edge position used to snap to the screen centre.
     */
    private float handleOffset = 0;

    private boolean pending = false;

    /**
     * Makes handleMove call onDragStart once per drag.
     */
    private boolean needsUpdate = true;

    private SceneProvider videoHandleListener;
    /**
     * One renderer shared with every item. setThumbNail reloads it for the whole scene list.
     */
    private final ThumbRenderer thumbLoader = new ThumbRenderer();
    private GestureDetector gestureDetector;

    public boolean moveLong = true;


    // message 31 keeps the timeline scrolling while a trim handle is held near the screen edge
    private Handler scrollHandler = new Handler(new Handler.Callback() {
        // Re-posts itself with no delay, so the scroll runs once per handler turn while a handle
        // sits in an edge zone. For example, edgeSpeed 0.5 adds 35 px per message. Removing the
        // message before sending keeps at most one in the queue. The loop stops when edgeSpeed is
        // 0 or when autoScrolling is cleared by a clamp, vibrate or finishEdit.
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 31) {
                if (autoScrolling) {
                    if (edgeSpeed != 0) {
                        moveOffset += edgeSpeed * 70;
                        applyDragOffset();
                        scrollHandler.removeMessages(31);
                        scrollHandler.sendEmptyMessage(31);
                    } else {
                        autoScrolling = false;
                    }
                }
            }
            return false;
        }
    });

    public void setVideoHandleListener(SceneProvider videoHandleListener) {
        this.videoHandleListener = videoHandleListener;
    }


    public ThumbNailLineGrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Decodes every icon once and builds the paints. The background paint fills the strip, the
     * stroke paint outlines the selection, and the text paint measures the cover label into
     * textRect.
     */
    private void init(Context context) {
        this.context = context;
        DisplayMetrics metrics = CoreUtils.getMetrics();
        screenWidth = metrics.widthPixels;
        maxChildHeight = EditConstants.ITEM_HEIGHT;

        addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_transition_add);
        onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_transition_on);

        addBitmapWidth = addBitmap.getWidth();
        addBitmapHeight = addBitmap.getHeight();

        muteEnableBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ic_enable_mute);
        muteDisableBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ic_unable_mute);

        handLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ve_hand_left);
        handRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ve_hand_right);

        handLeftPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ve_hand_left);
        handRightPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ve_hand_right);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(),R.color.vepub_bg_edit_menu));
        backgroundPaint.setStyle(Paint.Style.FILL);

        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        // A stroke of 8 px matches the 4 px inset of selectRect, so the outline's outer edge runs
        // along the selected clip's top and bottom.
        selectPaint.setStrokeWidth(8);
        selectPaint.setColor(ContextCompat.getColor(context, R.color.white));
        selectPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(CoreUtils.dip2px(getContext(), 8));
        textPaint.setStyle(Paint.Style.FILL);

        coverText=getContext().getString(R.string.cover);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(coverText, 0, coverText.length(), textBounds);
        textRect.set(textBounds);

        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    /*         初始化数据        */
    public void setSceneList(List<Scene> list) {
        // All three lists and the children are cleared together so their indices stay aligned. A
        // null list leaves the strip empty.
        items.clear();
        itemRects.clear();
        clickRects.clear();
        removeAllViews();
        if (list == null) {
            Log.e(logTag, "setSceneList: list is null ");
            return;
        }

        // frame adds 3000 for an image scene and the converted intrinsic duration for any other
        // scene. millisecond adds the converted trimmed duration. Each item gets the sums of the
        // scenes before it: after an image and then a video, the third item's frame is 3000 plus
        // the video's intrinsic length.
        int frame = 0;
        int millisecond = 0;
        for (int i = 0; i < list.size(); i++) {


            ThumbNailLineItem item = new ThumbNailLineItem(context, null, thumbLoader, callBack);

            Scene scene = list.get(i);
            item.setScene(scene);
            item.setTimeInfo(frame, millisecond);

            // Only the first media of each scene is read, so every scene must hold at least one.
            MediaObject mediaObject = scene.getAllMedia().get(0);
            if (TimeUtils.isImage(mediaObject)) {
                frame += 3000;
            } else {

                frame += TimeUtils.toMillis(mediaObject.getIntrinsicDuration());
            }

            millisecond += TimeUtils.toMillis(mediaObject.getDuration());

            items.add(item);
            itemRects.add(new RectF());
            clickRects.add(new RectF());
            addView(item);
        }

        // Thumbnails load through thumbLoader, and its callback calls updateTimeInfo to push
        // position data to the items.
        setThumbNail(list);
        invalidate();
    }

    /*     加载 thumb 缩略图*/
    private void setThumbNail(List<Scene> list) {
        thumbLoader.load(context, list, () -> onThumbnailsReady());
    }
    private void onThumbnailsReady() {
        updateTimeInfo();
    }

    public void addScenes(List<Scene> list) {

        if (list != null && list.size() > 0) {
            // hasAddButton returns false, so n is 0 and the new scenes are appended at the end.
            int n = hasAddButton() ? 1 : 0;
            for (int i = 0; i < list.size(); i++) {
                ThumbNailLineItem item = new ThumbNailLineItem(context, null, thumbLoader, callBack);
                addView(item, items.size() - n);
                item.setScene(list.get(i));
                items.add(items.size() - n, item);

                // Rects are appended rather than inserted at a position, because onLayout
                // overwrites every rect by its index.
                itemRects.add(new RectF());
                clickRects.add(new RectF());
            }
        }
        // Selection is cleared because item indices may no longer match the ones the handles were
        // drawn for.
        setIndex(-1);
        refreshLayout();
    }

    public void insertScene(int index, Scene scene) {
        ThumbNailLineItem item = new ThumbNailLineItem(context, null, thumbLoader, callBack);
        // The child view and the item go in at the same index so that onLayout's child order
        // matches items.
        addView(item, index);

        item.setScene(scene);
        items.add(index, item);


        itemRects.add(new RectF());
        clickRects.add(new RectF());
        refreshLayout();
        if (listener != null) {
            // Thumbnails reload for the listener's whole list so the new scene gets a bitmap.
            setThumbNail(listener.getScenes());
        }
    }

    /**
     * Always false, so every "minus one for the add button" adjustment in this class uses the full
     * item count.
     */
    private boolean hasAddButton() {

        return false;
    }

    private void refreshLayout() {
        requestLayout();
        invalidate();
    }

    public void refreshTimeline() {
        updateTimeInfo();
    }

    /**
     * Runs only when the listener's scene list is non-empty and has exactly one entry per item.
     */
    public void updateTimeInfo() {
        if (listener == null) return;
        List<Scene> sceneList = listener.getScenes();
        if (sceneList == null || sceneList.size() <= 0
                || items.size() != sceneList.size()) return;

        if (null == listener || null == listener.getScrollView()) return;
        // centerX is the scroll view's scroll offset plus half the screen width.
        float centerX = listener.getScrollView().getScrollX() + screenWidth / 2f;
        int frameOfPixel = TimeUtils.toMillis(EditConstants.TIME_UNIT);


        int frame = 0;
        int millisecond = 0;
        for (int i = 0; i < itemRects.size() && i < items.size(); i++) {
            // Pixel distance from centerX to the item's left edge, converted to time and clamped
            // at 0. For example, with centerX 900, left 600 and PIXEL_UNIT 100 the result is 3 ×
            // frameOfPixel; items to the right of centre get 0.
            int position = (int) Math.max((centerX - itemRects.get(i).left) / EditConstants.PIXEL_UNIT * frameOfPixel, 0);
            items.get(i).preloadRange(position, frame, millisecond);


            MediaObject object = sceneList.get(i).getAllMedia().get(0);
            if (TimeUtils.isImage(object)) {
                frame += 3000;
            } else {

                frame += TimeUtils.toMillis(object.getIntrinsicDuration());
            }
            millisecond += TimeUtils.toMillis(object.getDuration());
        }

    }

    /*  设置 item 选择情况*/
    public void setIndex(int pos) {
        this.index = pos;
        if (pos != -1) hideHandle = false;

        for (int i = 0; i < items.size(); i++) {
            ThumbNailLineItem item = items.get(i);
            item.setSelect(this.index == i, i > 0 && this.index == i - 1);
        }
        invalidate();
    }
    public int getIndex() {
        return index;
    }

    public void setHideHandle(boolean hideHandle) {
        this.hideHandle = hideHandle;
        invalidate();
    }

    /**
     * Ends a pending DRAG first so the reorder is committed before the items reload their scale.
     */
    public void hideHandles() {
        this.hideHandle = true;
        if (mode == TrackModes.DRAG) {
            finishEdit();
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).reloadScale();
        }

        updateSelectedScene();
    }


    /**
     * Rebinds the selected item to the scene object now in videoHandleListener's list, so trim and
     * reorder results show up. Only listener is checked, so videoHandleListener must be set
     * whenever listener is.
     */
    public void updateSelectedScene() {

        if (index >= 0 && index< items.size()&& listener != null) {

            List<Scene> videoList = videoHandleListener.getSceneList();
            Scene scene = videoList.get(index);

            items.get(index).bindScene(scene);
            requestLayout();
            invalidate();

        }

    }


    /**
     * Width is the sum of child widths plus one screen width, half for each end padding. For
     * example, children of 1200 px on a 1080 px screen give 2280. TRIM_LEFT adds moveOffset and
     * leftExtra, and TRIM_RIGHT adds rightExtra, so the strip can grow while a handle is dragged.
     * Height is the tallest child.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        int height = 0;
        int width = 0;
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            int measuredWidth = childView.getMeasuredWidth();
            int measuredHeight = childView.getMeasuredHeight();

            width += measuredWidth;
            height = Math.max(height, measuredHeight);
        }

        childrenWidth = width;
        width += screenWidth;

        maxChildHeight = height ;

        if (mode == TrackModes.TRIM_LEFT) {
            width   =  (int) (width + moveOffset) + leftExtra;

        } else if (mode == TrackModes.TRIM_RIGHT) {
            width = width+ rightExtra;
        }
        setMeasuredDimension(width
                , height);
    }

    /*        布局  定位       */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int count = this.getChildCount();
        // Children start after half a screen of padding. In TRIM_LEFT everything shifts by
        // moveOffset, so the grabbed left edge follows the finger.
        int childLeft = screenWidth / 2;

        if (mode == TrackModes.TRIM_LEFT) childLeft = Math.round(childLeft + moveOffset);

        for (int i = 0; i < count; i++) {

            View childView = this.getChildAt(i);
            int measuredWidth = childView.getMeasuredWidth();

            // While extendX is set, the selected child stretches to that edge and later children
            // start from it. The right side of a left-trimmed clip therefore stays where it was at
            // touch down.
            if (index == i && extendX != 0) {
                childView.layout(childLeft, 0, (int) extendX, maxChildHeight);
                itemRects.get(i).set(childLeft, 0, (int) extendX, maxChildHeight);
                childLeft = (int) extendX;
            } else {
                childView.layout(childLeft, 0, childLeft + measuredWidth, maxChildHeight);
                itemRects.get(i).set(childLeft, 0, childLeft + measuredWidth, maxChildHeight);
                childLeft += measuredWidth;
            }

        }
    }

    /**
     * Returns width, height, the padding before the first item and the padding after the last
     * item. It needs at least one laid-out item.
     */
    public int[] getViewSize() {
        return new int[]{getWidth(), getHeight(),
                (int) itemRects.get(0).left, getWidth() - (int) itemRects.get(itemRects.size() - 1).right};
    }

    /*     绘制 相关组件,交互状态下的效果                   */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        // The background covers only the area between the two paddings, inset 6 px, so the padding
        // ends stay transparent.
        clipRect.set(screenWidth / 2 + 6, 0, getWidth() - 6 - screenWidth / 2, getHeight());
        canvas.drawRect(clipRect, backgroundPaint);

        super.dispatchDraw(canvas);

        // During a drag reorder the thumbnail row is drawn on top of the hidden items, and the
        // transition buttons and handles are skipped.
        if (dragging && thumbs.size() > 0 && index >= 0 && index < thumbs.size()) {
            drawDragThumbs(canvas);

            return;
        }

        drawItems(canvas);
    }

    private void drawItems(Canvas canvas) {

        List<Scene> list=null;
        if (videoHandleListener != null) {
            list =videoHandleListener.getSceneList();
        }
        if (null == list) {
            return;
        }
        // Skips drawing while the scene list and the per-item lists differ in length, for example
        // between a data change and the next setSceneList.
        if (list.size() != items.size() || list.size() != clickRects.size()) {
            return;
        }

        // Only the n-1 boundaries between items get a transition button. The two boundaries next
        // to the selected item are zeroed so taps there fall through to the item.
        for (int i = 0; i < items.size() - 1; i++) {
            if (index == i || index - 1 == i) {
                clickRects.get(i).set(0, 0, 0, 0);
                continue;
            }
            RectF bounceRect = itemRects.get(i);
            // The icon is centred on item i's right edge and vertically centred. With
            // addBitmapWidth 40 and right 500, it spans 480 to 520.
            float left = bounceRect.right - addBitmapWidth / 2;
            float right = bounceRect.right + addBitmapWidth / 2;
            float top = (maxChildHeight - addBitmapHeight) / 2;
            float bottom = (maxChildHeight + addBitmapHeight) / 2;
            transitionRect.set(left, top, right, bottom);

            if (list != null) {
                Transition transitionParam = list.get(i).getTransition();
                if (transitionParam!=null&& transitionParam.getType()!= TransitionType.TRANSITION_NULL) {

                    canvas.drawBitmap(onBitmap, null, transitionRect, null);
                } else

                {
                    canvas.drawBitmap(addBitmap, null, transitionRect, null);
                }

            }

            // The stored rect is what onSingleTapConfirmed hit-tests, so taps match the last drawn
            // position.
            clickRects.get(i).set(transitionRect);
        }

        if (index >= 0 && index < items.size()) {
            RectF itemRect = itemRects.get(index);
            selectRect.set(itemRect.left - 4, 4, itemRect.right + 4, getHeight() - 4);
            canvas.drawRect(new RectF(selectRect), selectPaint);
            if (!hideHandle && (!hasAddButton() || index < (items.size() - 1))) {
                // Each handle sits 8 px outside its edge of the selected clip and spans the full
                // view height.
                float left = itemRect.left - handLeftBitmap.getWidth() - 8;
                leftHandleRect.set(left, 0, left + handLeftBitmap.getWidth(), getHeight());
                canvas.drawBitmap(dragging && mode == TrackModes.TRIM_LEFT ? handLeftPressedBitmap : handLeftBitmap, null, leftHandleRect, null);

                left = itemRect.right + 8;
                rightHandleRect.set(left, 0, left + handRightBitmap.getWidth(), getHeight());
                canvas.drawBitmap(dragging && mode == TrackModes.TRIM_RIGHT ? handRightPressedBitmap : handRightBitmap
                        , null, rightHandleRect, null);
            }
        }
    }

    /**
     * On the first frame the thumbnails before the dragged one are laid out leftwards and those
     * after it rightwards, with 10 px gaps around the dragged thumb at touchX. For example, touchX
     * 500 with 100 px thumbs puts the previous thumb at 340–440 and sets anchorX to 340. Later
     * frames rebuild the row from anchorX and leave a gap the width of the dragged thumb at its
     * current index. Finally the dragged thumb is drawn centred on the finger and outlined.
     */
    private void drawDragThumbs(Canvas canvas) {

        Bitmap bitmap = thumbs.get(index);
        if (bitmap == null) {
            Log.e(logTag, "mBitmaps.size()==>" + thumbs.size());
            return;
        }
        int left = (int) (touchX - bitmap.getWidth() / 2);
        int right = (int) (touchX + bitmap.getWidth() / 2);

        if (anchorX == -100) {
            anchorX = left;

            for (int i = index - 1; i >= 0; i--) {
                left -= 10;
                bitmap = thumbs.get(i);
                if (bitmap == null) {
                    Log.e(logTag, "mBitmaps.size()==>" + thumbs.size());
                    return;
                }
                thumbRect.set(left - bitmap.getWidth(), 0, left, bitmap.getHeight());

                left -= bitmap.getWidth();
                anchorX = left;
                canvas.drawBitmap(bitmap, null, thumbRect, null);
            }

            for (int i = index + 1; i < thumbs.size(); i++) {

                right += 10;
                bitmap = thumbs.get(i);
                thumbRect.set(right, 0, right + bitmap.getWidth(), bitmap.getHeight());
                right += bitmap.getWidth();

                canvas.drawBitmap(bitmap, null, thumbRect, null);
            }

        } else {
            left = anchorX;

            for (int i = 0; i < thumbs.size(); i++) {

                if (i == index) {
                    left += thumbs.get(index).getWidth() + 10;
                    continue;
                }
                bitmap = thumbs.get(i);
                thumbRect.set(left, 0, left + bitmap.getWidth(), bitmap.getHeight());
                left += bitmap.getWidth() + 10;

                canvas.drawBitmap(bitmap, null, thumbRect, null);
            }
        }

        bitmap = thumbs.get(index);
        left = (int) (touchX - bitmap.getWidth() / 2);
        right = (int) (touchX + bitmap.getWidth() / 2);
        thumbRect.set(left, 0, right, bitmap.getHeight());
        canvas.drawBitmap(bitmap, null, thumbRect, null);

        canvas.drawRect(thumbRect, selectPaint);
    }

    /*      事件处理器*/
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true lets the detector keep tracking, so taps and long presses are delivered.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            int x = (int) e.getX();
            int y = (int) e.getY();

            // The transition icon straddles the boundary between two items, so it is tested before
            // the item rects and wins taps on the overlap.
            for (int i = 0; i < itemRects.size() && i < clickRects.size(); i++) {
                RectF clickRect = clickRects.get(i);

                if (clickRect.contains(x, y)) {

                    listener.onInsertAt(i);

                    index = -1;
                    invalidate();
                    break;
                }

                if (itemRects.get(i).contains(x, y)) {
                    // Tapping the selected item while its handles show deselects it. Any other
                    // item tap selects that item and shows the handles.
                    if (!hideHandle && index == i) index = -1;
                    else index = i;
                    hideHandle = false;

                    listener.onIndexSelected(index);
                    for (int j = 0; j < items.size(); j++) {

                        items.get(j).setSelect(index == j, j > 0 && index == j - 1);
                    }
                    invalidate();
                    break;
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (hideHandle) {
                return;
            }
            // With nothing selected, a long press on an item starts DRAG mode. It records
            // originalIndex, snapshots every thumbnail and hides the items so only the drag row is
            // visible. longPressed makes finishEdit clear the selection afterwards.
            if (index == -1) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                int count = hasAddButton() ? itemRects.size() - 1 : itemRects.size();
                for (int i = 0; i < count; i++) {
                    if (itemRects.get(i).contains(x, y)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    mode = TrackModes.DRAG;
                    dragging = true;
                    needsUpdate = true;
                    longPressed = true;
                    originalIndex = index;

                    touchX = downX;
                    thumbs.clear();
                    int size = hasAddButton() ? items.size() - 1 : items.size();
                    for (int i = 0; i < size; i++) {

                        ThumbNailLineItem item = items.get(i);
                        thumbs.add(item.getThumb());
                        item.setVisibility(GONE);
                    }
                    postInvalidate();
                    vibrate();
                }
                return;
            }

            // With a selection, the rest of this method only marks a trim started on a handle (or
            // an existing DRAG) as dragging. In NORMAL mode it does nothing.
            if (!moveLong) return;


            if (mode == TrackModes.NORMAL) {
                return;
            }

            if (mode == TrackModes.DRAG) {
                int size=hasAddButton() ? items.size() - 1 : items.size();
                for (int i = 0; i < size; i++) {
                    ThumbNailLineItem item = items.get(i);
                    thumbs.add(item.getThumb());
                    item.setVisibility(GONE);
                }
            }

            dragging = true;
            needsUpdate = true;
            postInvalidate();
            vibrate();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling hands the gesture to the scroll view.
            listener.getScrollView().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches are ignored while the listener reports busy or when more than one pointer is
        // down.
        if (null == listener || listener.isBusy()) {
            return false;
        }

        int action = event.getAction();
        if (event.getPointerCount() != 1) {
            return false;
        }
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                recordTouchDown(event);
                // recordTouchDown has just cleared dragging and sets the handle flags only when an
                // item is selected, so this branch runs on any handle hit and index is valid here.
                if (!dragging && touchLeftHandle || touchRightHandle) {
                    adjusted = true;
                    extendX = 0;
                    if (touchLeftHandle && index != -1) {
                        mode = TrackModes.TRIM_LEFT;
                        extendX = itemRects.get(index).right;
                        Scene sceneP = videoHandleListener.getSceneList().get(index);
                        MediaObject mo = sceneP.getAllMedia().get(0);

                        if (mo.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {

                            // leftExtra is room to the left: for an image, 30 converted to pixels,
                            // matching the 30 cap in applyDragOffset; for a video, the trim start
                            // converted to pixels plus a screen width. For example, with TIME_UNIT
                            // 1, PIXEL_UNIT 100 and trimStart 4, it is 400 + screenWidth.
                            leftExtra = (int) ((TimeUtils.toMillis(30f) / (0f + TimeUtils.toMillis(EditConstants.TIME_UNIT)))
                                    * EditConstants.PIXEL_UNIT);
                        } else {
                            leftExtra = (int) ((TimeUtils.toMillis(mo.getTrimStart()) / (0f + TimeUtils.toMillis(EditConstants.TIME_UNIT)))
                                    * EditConstants.PIXEL_UNIT) + screenWidth;
                        }

                        // The handle's right edge is 8 px left of the clip, so this is the
                        // finger's distance from the clip's left edge.
                        handleOffset = downX - leftHandleRect.right - 8;
                    } else if (touchRightHandle && index != -1) {
                        mode = TrackModes.TRIM_RIGHT;
                        Scene scene = videoHandleListener.getSceneList().get(index);
                        MediaObject mediaObject = scene.getAllMedia().get(0);
                        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {

                            // rightExtra is the length still available past the end: 30 minus the
                            // current duration for an image, or the untrimmed tail for a video. It
                            // is converted to pixels and then widened by a screen width.
                            rightExtra = (int) ((TimeUtils.toMillis(30f - mediaObject.getIntrinsicDuration()) /
                                    (0f + TimeUtils.toMillis(EditConstants.TIME_UNIT))) * EditConstants.PIXEL_UNIT);
                        } else {
                            rightExtra = (int) ((TimeUtils.toMillis(mediaObject.getIntrinsicDuration() - mediaObject.getTrimEnd()) /
                                    (0f + TimeUtils.toMillis(EditConstants.TIME_UNIT))) * EditConstants.PIXEL_UNIT);
                        }
                        rightExtra = rightExtra + screenWidth;
                        updateSelectedScene();
                        // The right handle starts 8 px past the clip, so this is the finger's
                        // distance from the clip's right edge.
                        handleOffset = downX - rightHandleRect.left + 8;
                    }

                    draggedMedia = videoHandleListener.getSceneList().get(index).copy().getAllMedia().get(0);

                    dragging = true;
                    needsUpdate = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // When handleMove gives the gesture to the scroll view, returning false stops this
                // view from receiving the rest of it.
                if (handleMove(event)) {
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // commitTrim runs before finishEdit because finishEdit may reset index after a
                // long-press drag.
                commitTrim();
                finishEdit();
                performClick();
                break;
        }

        return gestureDetector.onTouchEvent(event);
    }

    public void finishEdit() {

        extendX = 0;
        rightExtra = 0;

        autoScrolling = false;
        if (mode != TrackModes.NORMAL && dragging) {
            switch (mode) {
                case TrackModes.TRIM_LEFT: {

                    // Removing the extra left width would shift the content, so scrolling back by
                    // leftExtra keeps the strip in place.
                    listener.getScrollView().scrollTo(listener.getScrollView().getScrollX() - leftExtra, 0);

                    leftExtra = 0;

                    listener.setScrollOffset(0);

                    listener.onTrimScroll(true, index);
                    mode = TrackModes.NORMAL;
                    updateSelectedScene();
                    break;
                }
                case TrackModes.TRIM_RIGHT: {
                    listener.onTrimScroll(false, index);
                    mode = TrackModes.NORMAL;
                    updateSelectedScene();
                    break;
                }
                case TrackModes.DRAG: {

                    // Moves the item from originalIndex to index by adjacent swaps, in both items
                    // and the scene list, so they stay aligned. For example, going from 3 to 1
                    // swaps (3,2) and then (2,1).
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setVisibility(VISIBLE);
                    }
                    thumbs.clear();
                    mode = TrackModes.NORMAL;
                    dragging = false;
                    int originalIndex_ = originalIndex;
                    int index_ = index;
                    if (originalIndex_ != index_) {

                        if (originalIndex_ > index_) {
                            while (originalIndex_ > index) {
                                if (originalIndex_ > 0) {
                                    Collections.swap(items, originalIndex_, originalIndex_ - 1);
                                    Collections.swap(videoHandleListener.getSceneList(), originalIndex_, originalIndex_ - 1);
                                }
                                originalIndex_--;
                            }
                        } else {
                            while (originalIndex_ < index) {
                                if (originalIndex_ < 0) {
                                    return;
                                }
                                Collections.swap(items, originalIndex_, originalIndex_ + 1);
                                Collections.swap(videoHandleListener.getSceneList(), originalIndex_, originalIndex_ + 1);
                                originalIndex_++;
                            }
                        }
                        List<Scene> videoList = listener.getScenes();
                        float total = 0;
                        // Each transition is capped at its scene's duration minus the previous
                        // transition's length, then at half of the next scene. For example, scenes
                        // of 4 and 3 with a 2-long transition give 2 then 1.5, and total becomes
                        // 1.5 for the next scene.
                        for (int p = 0; p < videoList.size() - 1; p++) {

                            Scene scene = videoList.get(p);
                            Transition transition= scene.getTransition();
                            if (transition != null) {
                                float duration = transition.getDuration();
                                float max = scene.getDuration() - total;
                                if (max < duration) {
                                    transition.setDuration( max);
                                    duration = transition.getDuration();
                                }
                                if (hasAddButton() && p == videoList.size() - 2) {

                                    if (1 < duration) {
                                        transition.setDuration(1);
                                        duration = transition.getDuration();
                                    }
                                } else {

                                    float nextDuration = videoList.get(p + 1).getDuration();
                                    if (nextDuration < duration * 2) {
                                        transition.setDuration(nextDuration / 2);
                                        duration = transition.getDuration();
                                    }
                                }
                                total = duration;
                            } else {
                                total = 0;
                            }
                        }
                        // Children are re-added in the new item order because onLayout lays out by
                        // child index.
                        removeAllViews();
                        for (int i = 0; i < items.size(); i++) {
                            addView(items.get(i));
                        }
                        setThumbNail(listener.getScenes());
                        listener.onTrimScroll(true, index);
                        updateSelectedScene();
                    } else invalidate();
                    break;
                }
                default:
                    break;
            }
        }
        // Per-gesture state is reset on every finish, whether or not an edit happened. anchorX
        // goes back to its unanchored sentinel.
        moveOffset = 0;
        if (longPressed) {
            index = -1;
            longPressed = false;
        }
        dragging = false;
        anchorX = -100;
        leftExtra = 0;
    }

    private boolean handleMove(MotionEvent event) {


        if (dragging) {
            // onDragStart fires on the first move of each drag.
            if (needsUpdate) {
                listener.onDragStart();
                needsUpdate = false;
            }
            if (mode == TrackModes.DRAG) {

                touchX = event.getX();
                if (dragging) {
                    float half = EditConstants.PIXEL_UNIT / 2f;
                    // Once the finger moves more than half a PIXEL_UNIT from downX, the dragged
                    // thumb swaps with its neighbour and downX moves a full unit. With PIXEL_UNIT
                    // 100 and down at 300, a swap happens at 351, and the next one needs 451 or
                    // 349.
                    if (Math.abs(touchX - downX) > half) {
                        if (index >= 0 && index < thumbs.size()) {
                            if (touchX > downX && index < thumbs.size() - 1) {
                                Collections.swap(thumbs, index, ++index);
                                downX += EditConstants.PIXEL_UNIT;
                            } else if (touchX < downX && index > 0) {
                                Collections.swap(thumbs, index, --index);
                                downX -= EditConstants.PIXEL_UNIT;
                            }
                        }
                    }

                    invalidate();
                }
            } else if (mode == TrackModes.TRIM_LEFT || mode == TrackModes.TRIM_RIGHT) {

                // Raw X in the outer fifths of the screen sets a signed edge speed that grows
                // toward the screen edge. The middle three fifths give 0.
                if (event.getRawX() > screenWidth / 5f * 4) {
                    edgeSpeed = (event.getRawX() - screenWidth / 5f * 4) / (screenWidth / 5f);
                } else if (event.getRawX() < screenWidth / 5f) {
                    edgeSpeed = event.getRawX() / (screenWidth / 5f) - 1;
                } else {
                    edgeSpeed = 0;
                }


                float offset = event.getRawX() - handleOffset;
                float extra = 0;


                // When the dragged clip edge comes within 30 px of the screen centre, extra snaps
                // it onto the centre and the device vibrates.
                if (offset > screenWidth / 2 - 30 && offset < screenWidth / 2 + 30) {
                    vibrate();
                    extra = screenWidth / 2 - offset;
                }


                deltaX = event.getRawX() - rawDownX;
                if (!moved && Math.abs(event.getX() - downX) > 10) moved = true;
                // Auto-scroll waits until the finger has moved 10 px, so a touch that rests in an
                // edge zone does not scroll.
                if (!moved) edgeSpeed = 0;
                if (edgeSpeed != 0) {
                    if (!autoScrolling) {
                        autoScrolling = true;
                        scrollHandler.removeMessages(31);
                        scrollHandler.sendEmptyMessage(31);
                    }
                } else {

                    moveOffset = event.getX() - downX + extra;
                    autoScrolling = false;
                    applyDragOffset();
                }
            }
        } else {
            // A move over 10 px on either axis, or a press longer than 500 ms, with no edit
            // running hands the gesture to the scroll view.
            if (Math.abs(event.getX() - downX) > 10
                    || Math.abs(event.getY() - downY) > 10 || System.currentTimeMillis() - touchTime > 500) {

                listener.getScrollView().setIntercept(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Resets all per-gesture state. The handles are hit-tested only when an item is selected, so
     * no hidden handle can start a trim. The listener's scroll view must be non-null here.
     */
    private void recordTouchDown(MotionEvent event) {

        mode = TrackModes.NORMAL;
        touchLeftHandle = touchRightHandle = false;
        dragging = false;
        downX = event.getX();
        downY = event.getY();
        originalIndex = index;
        anchorX = -100;

        leftExtra = 0;
        touchTime = System.currentTimeMillis();
        longPressed = false;
        pending = false;
        startScrollX = listener.getScrollView().getScrollX();
        moveOffset = 0;
        deltaX = 0;
        autoScrolling = false;
        rawDownX = event.getRawX();
        extendX = 0;

        rightExtra = 0;
        moved = false;
        initialMove = 0;
        rawTouchX = event.getRawX();
        if (index != -1) {
            touchLeftHandle = leftHandleRect.contains(downX, downY);
            touchRightHandle = rightHandleRect.contains(downX, downY);
        }
    }

    private void applyDragOffset() {

        if (index >= 0 && index < videoHandleListener.getSceneList().size()) {
            // After auto-scroll starts in TRIM_LEFT with leftExtra, moveOffset may not fall below
            // initialMove in magnitude, and the scroll view is placed from it. Once the finger
            // passes that point, adjusted turns true and normal scrolling resumes.
            if (leftExtra > 0 && !adjusted) {
                if (Math.abs(moveOffset) < Math.abs(initialMove)) {
                    moveOffset = initialMove;
                    int offset = (int) (startScrollX - deltaX + leftExtra + moveOffset);
                    listener.getScrollView().scrollTo(offset, 0);
                } else {
                    adjusted = true;
                }
            }

            // Converts pixels to time units and then to milliseconds. With PIXEL_UNIT 100, a 250
            // px offset gives 2.5 × toMillis(TIME_UNIT).
            int delta = (int) (moveOffset / EditConstants.PIXEL_UNIT * TimeUtils.toMillis(EditConstants.TIME_UNIT));
            if (draggedMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                float start = draggedMedia.getTrimStart();
                float end = draggedMedia.getTrimEnd();
                if (mode == TrackModes.TRIM_LEFT) {
                    // The new start is clamped between 0 and 0.1 below the trim end. moveOffset is
                    // recomputed from the clamped start so the clip stops growing at the limit.
                    start = draggedMedia.getTrimStart() + TimeUtils.toSeconds(delta);
                    boolean finishScroll=false;
                    if (start <= 0) {
                        autoScrolling = false;
                        start = 0;
                    } else if (start >= draggedMedia.getTrimEnd() - 0.1) {

                        start = (float) (draggedMedia.getTrimEnd() - 0.1);
                        finishScroll=true;
                    }

                    moveOffset = (start - draggedMedia.getTrimStart()) /
                            EditConstants.TIME_UNIT * EditConstants.PIXEL_UNIT;
                    if (finishScroll ) {
                        // Reaching the limit during auto-scroll applies one final 20 px nudge and
                        // ends the loop.
                        if (autoScrolling) autoScroll(true);
                        autoScrolling = false;
                    }
                    listener.seekTo((int) (start * 1000));
                } else if (mode == TrackModes.TRIM_RIGHT) {
                    // The new end is clamped between 0.1 past the trim start and the full
                    // intrinsic duration. The player seeks to the end so the frame at the handle
                    // is shown.
                    end = draggedMedia.getTrimEnd() + TimeUtils.toSeconds(delta);
                    boolean endScroll=false;
                    if (end >= draggedMedia.getIntrinsicDuration()) {
                        end = draggedMedia.getIntrinsicDuration();

                        endScroll=true;
                    } else if (end <= draggedMedia.getTrimStart() + 0.1) {
                        end = (float) (draggedMedia.getTrimStart() + 0.1);
                        autoScrolling = false;
                    }
                    moveOffset = (end - draggedMedia.getTrimEnd()) /
                            EditConstants.TIME_UNIT * EditConstants.PIXEL_UNIT;
                    if (endScroll) {
                        if (autoScrolling) autoScroll(false);
                        autoScrolling = false;
                    }
                    listener.seekTo((int) (end * 1000));
                }
                // Only video trims record a range, so commitTrim acts only after a video trim.
                oldTrimStart = start;
                oldTrimEnd = end;

                Scene scene = videoHandleListener.getSceneList().get(index);
                MediaObject mo = scene.getAllMedia().get(0);
                mo.setTimeRange(start, end);

            } else {
                float duration = 0.1f;
                if (mode == TrackModes.TRIM_LEFT) {
                    // An image has no trim range; its duration grows as the left handle moves left
                    // and is held between 0.1 and 30. For example, a base of 5 and a delta of -2
                    // give 7, and moveOffset becomes negative.
                    duration = draggedMedia.getIntrinsicDuration() - TimeUtils.toSeconds(delta);
                    boolean endScroll=false;
                    if (duration <= 0.1) {
                        autoScrolling = false;
                        duration = 0.1f;
                    } else if (duration >= 30) {

                        duration = 30;
                        endScroll=true;
                    }
                    moveOffset = -(duration - draggedMedia.getIntrinsicDuration()) / EditConstants.TIME_UNIT * EditConstants.PIXEL_UNIT;
                    if (endScroll) {
                        if (autoScrolling) autoScroll(true);
                        autoScrolling = false;
                    }
                } else {
                    duration = draggedMedia.getIntrinsicDuration() + TimeUtils.toSeconds(delta);
                    boolean leftScroll=false;
                    if (duration <= 0.1) {
                        duration = 0.1f;
                        leftScroll=true;
                    } else if (duration >= 30) {

                        duration = 30;
                        autoScrolling = false;
                    }
                    moveOffset = (duration - draggedMedia.getIntrinsicDuration()) / EditConstants.TIME_UNIT * EditConstants.PIXEL_UNIT;
                    if (leftScroll) {
                        if (autoScrolling) autoScroll(false);
                        autoScrolling = false;
                    }
                }

                if (mode == TrackModes.TRIM_LEFT) {
                    // Reads the live duration before it is overwritten below, so the item gets the
                    // pixel change since the previous move.
                    float trimDistance = (videoHandleListener.getSceneList().get(index).getAllMedia().get(0).getIntrinsicDuration() - duration) /
                            EditConstants.TIME_UNIT * EditConstants.PIXEL_UNIT;
                    items.get(index).setImageTrimDistance(trimDistance);
                }
                videoHandleListener.getSceneList().get(index).getAllMedia().get(0).setIntrinsicDuration(duration);
            }

            // The first auto-scroll step of a left trim with leftExtra tells the listener about
            // the extra offset. It records initialMove and clears adjusted, which triggers the
            // hold logic above on later moves.
            if (autoScrolling && initialMove == 0 && mode == TrackModes.TRIM_LEFT) {
                if (leftExtra != 0) {
                    listener.setScrollOffset(leftExtra);

                    adjusted = false;
                    initialMove = moveOffset;
                }
            }
            if (autoScrolling) {
                if (adjusted) {

                    // Places the scroll view from the start scroll, leftExtra and the clamped
                    // offset minus raw finger travel, so the handle stays under the finger while
                    // the content scrolls.
                    int offset = (int) (startScrollX + moveOffset - deltaX + leftExtra);
                    listener.getScrollView().scrollToX(offset, false);

                }
            }
            updateSelectedScene();
        }
    }


    private void commitTrim() {

        // Runs only after a video trim. When the scene's ExtSceneParam has a blur value other than
        // -1 and a background media exists, the background copies the first media's clip rect and
        // the new range. The range is reset either way.
        if (oldTrimStart != -1 && oldTrimEnd != -1) {
            if (this.index >= 0 && index <= videoHandleListener.getSceneList().size() - 1) {

                Scene scene = videoHandleListener.getSceneList().get(this.index);
                Object tag= scene.getTag();
                if (tag instanceof ExtSceneParam) {

                    ExtSceneParam extParam = (ExtSceneParam) tag;

                    MediaObject mediaObject = scene.getBackground();

                    if(extParam.getBgBlur()!=-1 && mediaObject!=null ) {
                        MediaObject firstMedia = scene.getAllMedia().get(0);
                        mediaObject.setClipRectF(firstMedia.getClipRectF());
                        mediaObject.setTimeRange(oldTrimStart, oldTrimEnd);
                        scene.setBackground(mediaObject);
                    }

                }
            }

            oldTrimEnd = -1;
            oldTrimStart = -1;
        }

    }

    private void autoScroll(boolean isLeft) {

        // Uses the same scroll position as applyDragOffset, shifted 20 px: +20 when isLeft is true
        // and -20 otherwise.
        int offset = (int) (startScrollX + moveOffset - deltaX + leftExtra);
        listener.getScrollView().scrollToX(offset + (isLeft ? 20 : -20), false);

    }

    private long lastVibrateTime = 0;

    private void vibrate() {

        // Vibrates at most once per second, so staying in the centre snap band does not buzz on
        // every move. When it does run, it also stops auto-scrolling.
        if (System.currentTimeMillis() - lastVibrateTime < 1000) return;
        lastVibrateTime = System.currentTimeMillis();
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            autoScrolling = false;
            return;
        }
        TimeUtils.vibrate(getContext());

        autoScrolling = false;
    }

    public void setMoveLong(boolean moveLong) {
        this.moveLong = moveLong;
    }
    /**
     * Passes the mute flag to every item and redraws each one.
     */
    public void setMute(boolean mute) {

        this.muted = mute;
        for (ThumbNailLineItem item : items) {
            item.setMute(muted);
            item.invalidate();
        }
        invalidate();
    }

    public void setListener(LineListener listener) {
        this.listener = listener;
    }

    /**
     * NORMAL means no edit, TRIM_LEFT and TRIM_RIGHT mean a handle drag, and DRAG means a
     * long-press reorder.
     */
    interface TrackModes {
        int NORMAL = 0;
        int TRIM_LEFT = 1;
        int TRIM_RIGHT = 2;
        int DRAG = 3;
    }

    public void release() {

        // The auto-scroll loop is stopped first so no queued message runs after the icons and
        // items are released. Then every decoded icon is recycled and each item and the shared
        // loader are released.
        scrollHandler.removeCallbacksAndMessages(null);

        itemRects.clear();
        clickRects.clear();

        if (null != addBitmap) {
            addBitmap.recycle();
            addBitmap = null;
        }
        if (null != onBitmap) {
            onBitmap.recycle();
            onBitmap = null;
        }
        if (null != handLeftBitmap) {
            handLeftBitmap.recycle();
            handLeftBitmap = null;
        }
        if (null != handRightBitmap) {
            handRightBitmap.recycle();
            handRightBitmap = null;
        }
        if (null != handLeftPressedBitmap) {
            handLeftPressedBitmap.recycle();
            handLeftPressedBitmap = null;
        }
        if (null != handRightPressedBitmap) {
            handRightPressedBitmap.recycle();
            handRightPressedBitmap = null;
        }
        if (null != muteEnableBitmap) {
            muteEnableBitmap.recycle();
            muteEnableBitmap = null;
        }
        if (null != muteDisableBitmap) {
            muteDisableBitmap.recycle();
            muteDisableBitmap = null;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).release();
        }
        items.clear();
        thumbLoader.release();
    }

    public void setCallBack(PlaybackTimeSource callBack) {
        this.callBack = callBack;
    }

    /**
     * getScenes must return one scene per item in item order, and getScrollView must be non-null
     * while touches arrive. onTrimScroll's flag is true after a left trim or a reorder and false
     * after a right trim.
     */
    public interface LineListener {

        void onTrimScroll(boolean start, int index);

        void onIndexSelected(int index);

        void setScrollOffset(int offset);

        boolean isBusy();

        void onDragStart();

        TimeHorizontalScrollView getScrollView();

        void seekTo(int time);

        List<Scene> getScenes();

        void onInsertAt(int i);
    }
}
