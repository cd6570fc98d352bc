/*
 * Draws a rotated white frame for each visible LocationInfo entry, with its sub-areas and corner
 * icons, and turns touches into move, pinch-scale, rotate, delete, align, edit and selection
 * callbacks on an OnDragListener. setData fills the list. onTouchEvent fixes a target index with
 * findTouchedIndex, then hands each event to onSingleTouch or onMultiTouch, which change the
 * entry's show rect and angle in place and report each change through onRectChange. Hit tests
 * compare against the frame and control rects that onDraw last wrote, so a draw must happen before
 * touches can land. A snap to a right angle sets snapping, and a handler message clears it 500 ms
 * later. A tap with no drag stores pendingIndex, which the gesture detector's confirmed single tap
 * then uses. The listener must be set before any touch or setChecked call.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.model.AreaInfo;
import com.pelvovik.model.LocationInfo;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 平级编辑控件
 */
public class EditAllDragView extends View {

    /**
     * Kept for dip conversion, the gesture detector and the vibrator service lookup.
     */
    private Context context;
    /**
     * Scratch matrix shared by hit testing, drawing and gesture scaling. Every user resets it
     * first, so no value carries from one call to the next.
     */
    private Matrix matrix;//矩阵
    private Paint framePaint,//框框画笔
            textPaint,//中心角度文字画笔
            dashPaint;//虚线画笔
    /**
     * Dash pattern for the outer frame when dashed is on; the area outlines use dashPaint's own
     * 10/5 pattern.
     */
    private DashPathEffect dashEffect;//虚线
    private GestureDetector gestureDetector;

    //所有选区信息
    private final ArrayList<LocationInfo> locations = new ArrayList<>();

    private boolean angleEnabled = true;//是否启用角度
    private boolean proportionEnabled = false;//是否启用按比例缩放
    /**
     * While true, onTouchEvent refuses every event, so no gesture or callback can start.
     */
    private boolean controlled = false;//是否被控制
    /**
     * When on, onDraw prints the held entry's angle near the top of the view.
     */
    private boolean showAngle = false;//是否显示角度值
    private boolean dashed = false;
    /**
     * Id of the entry most recently made visible by a confirmed tap or a setChecked call;
     * setCheckedPosition resets it to 0 when no pending index is valid.
     */
    public int wordId = 0;
    /**
     * Lets touches through with an empty list, where they end in onClickOther(-1, x, y) because no
     * entry can be hit.
     */
    private boolean isSticker = false;

    private OnDragListener dragListener;

    public void setIsSticker(boolean isSticker) {
        this.isSticker = isSticker;
    }

    /**
     * Only the list's contents are copied; later changes to the caller's list do not reach this
     * view, but the LocationInfo objects themselves are shared.
     */
    public void setData(ArrayList<LocationInfo> list) {
        locations.clear();
        locations.addAll(list);
        invalidate();
    }

    public void setListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setEnabledAngle(boolean angleEnabled) {
        this.angleEnabled = angleEnabled;
    }

    public void setEnabledProportion(boolean proportionEnabled) {
        this.proportionEnabled = proportionEnabled;
    }

    public void setControl(boolean controlled) {
        this.controlled = controlled;
    }

    public void setDashed(boolean dashed) {
        this.dashed = dashed;
        invalidate();
    }

    public void setShowAngle(boolean showAngle) {
        this.showAngle = showAngle;
    }

    public EditAllDragView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * Drops any queued snap-release message; snapping then stays as it is until a gesture resets
     * it.
     */
    public void recycler() {
        handler.removeCallbacksAndMessages(null);
    }


    public EditAllDragView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * getWidth and getHeight size the drag bounds. onRectChange fires after each geometry change,
     * and its result is only read by the move branch, to trigger an extra redraw.
     */
    public interface OnDragListener {
        float getWidth();

        float getHeight();

        void onChangeShow(LocationInfo info);

        void onEdit(int id);

        void onDelete(int id);

        void onAlign(int which);

        boolean onRectChange(LocationInfo info);

        void onTouchDown(int id);

        void onTouchUp();

        void onClickOther(int index, float x, float y);
    }

    /**
     * Scratch rect for area outlines and area hit tests; it is overwritten for each area.
     */
    private final RectF tempRect = new RectF();

    private Bitmap rotateBitmap = null,//旋转图标
            deleteBitmap = null,//删除图标
            alignBitmap = null,//调整图标
            editBitmap = null;//编辑图标
    /**
     * Icons picked by textAlign 0, 1 and 2 in drawControls; the middle one is the same object
     * first loaded into alignBitmap.
     */
    private Bitmap alignLeftBitmap, alignMidBitmap, alignRightBitmap;

    /**
     * Shared by both constructors. The icons are decoded once here, and their pixel sizes set both
     * the control rect sizes and the extra touch margin in findTouchedIndex.
     */
    private void initPaints(Context context) {
        this.context = context;
        matrix = new Matrix();

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CoreUtils.dip2px(this.context, 16));

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStrokeWidth(2);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        dashPaint.setShadowLayer(1, 1, 1, Color.GRAY);

        rotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_controller_new);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_delete_new);
        alignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_mid_new);
        editBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_edit_new);
        alignLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_left_new);
        alignMidBitmap = alignBitmap;
        alignRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_right_new);
        dashEffect = new DashPathEffect(new float[]{13, 6}, 0);
        // The detector sees every event that onTouchEvent does not refuse, after the touch
        // branches have run.
        gestureDetector = new GestureDetector(this.context, new MyGestureDetector());
    }

    /**
     * 命中检测
     */
    private boolean hitTest(float angle, RectF rect, float x, float y, RectF showRect) {
        // The touch point is rotated back by -angle about the show rect's center so it can be
        // tested against the unrotated rect. Example: center (100,100), angle 90, touch (100,150)
        // maps to (150,100).
        float[] pt = {x, y};
        mapToLocal(angle, showRect, pt);
        return rect.contains(pt[0], pt[1]);
    }

    /**
     * 命中的选区下标
     */
    private int hitIndex = -1;

    /**
     * Picks the first visible entry, in list order, whose frame grown by half the edit icon's size
     * on each side holds the touch in local coordinates. Example: a 200x100 frame and a 60x60 icon
     * accept |dx| < 130 and |dy| < 80. hitIndex stays -1 when nothing is hit.
     */
    private void findTouchedIndex(float x, float y) {
        hitIndex = -1;
        for (int i = 0; i < locations.size(); i++) {
            LocationInfo info = locations.get(i);
            RectF rect = info.getFrameRectF();
            if (!info.isShow()) {
                continue;
            }
            float[] pt = {x, y};
            mapToLocal(info.getShowAngle(), info.getShowRectF(), pt);
            // Reads frameRect, which is only written during drawing, so an entry that has not been
            // drawn yet tests against stale or empty bounds.
            boolean withinX = Math.abs(rect.centerX() - pt[0]) < (rect.width() / 2) + (editBitmap.getWidth() / 2f);
            boolean withinY = Math.abs(rect.centerY() - pt[1]) < (rect.height() / 2) + (editBitmap.getHeight() / 2f);
            if (withinX && withinY) {
                hitIndex = i;
                break;
            }
        }
    }

    /**
     * 映射到局部坐标
     */
    private void mapToLocal(float angle, RectF rect, float[] point) {
        // Maps in place: the array is both source and destination, so the caller reads the result
        // from the same array.
        matrix.reset();
        matrix.postRotate(-angle, rect.centerX(), rect.centerY());
        matrix.mapPoints(point, point);
    }

    /**
     * Limits for the dragged rect's center: 20 px inside the size the listener reports.
     */
    private final RectF bounds = new RectF();//视图移动限制

    /**
     * Message sent 500 ms after a snap; handling it clears snapping, so the gesture follows the
     * fingers again.
     */
    private final static int VIBRATION = 22;
    private final Handler handler = new Handler(this::handleMessage);

    /**
     * 处理消息
     */
    private boolean handleMessage(Message msg) {
        // Returns false, so Handler's own handleMessage, a no-op here, also runs.
        switch (msg.what) {
            case VIBRATION:
                snapping = false;
                break;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (locations.size() <= 0) {
            return;
        }
        // Drawn in list order, so later entries paint over earlier ones; the held entry is shown
        // as focused only after it has been dragged.
        for (int i = 0; i < locations.size(); i++) {
            LocationInfo info = locations.get(i);
            if (info.isShow())
                drawItem(canvas, info, i == hitIndex && dragged);
        }
        if (showAngle && hitIndex >= 0 && hitIndex < locations.size()) {
            // Whole degrees, at the horizontal center and 130 px down; for example 44.6 prints as
            // "45°".
            canvas.drawText(String.format(Locale.CHINA, "%.0f°", locations.get(hitIndex).getShowAngle()),
                    getWidth() / 2f, 130, textPaint);
        }
    }

    /**
     * 绘制单个项
     */
    private void drawItem(Canvas canvas, LocationInfo info, boolean focused) {
        RectF showRect = info.getShowRectF();
        // Entries with no width are skipped, which also leaves their control rects as they were
        // last set.
        if (showRect.width() <= 0) {
            return;
        }
        matrix.reset();
        // Scaling by 1 about the center makes frameRect an exact copy of showRect, so pivoting at
        // the frame center while drawing matches the show-center pivot that hit tests use.
        matrix.postScale(1, 1, showRect.centerX(), showRect.centerY());
        matrix.mapRect(info.getFrameRectF(), showRect);
        RectF frameRect = info.getFrameRectF();
        float centerX = frameRect.centerX();
        float centerY = frameRect.centerY();
        matrix.reset();
        // The canvas is rotated about the frame center, so the frame, areas and icons are drawn
        // unrotated and all appear turned together; restore undoes this before the next entry.
        matrix.postRotate(info.getShowAngle(), centerX, centerY);
        canvas.save();
        canvas.concat(matrix);
        if (dashed) {
            // framePaint is shared by all entries, so its effect is set again on every draw to
            // follow dashed.
            framePaint.setPathEffect(dashEffect);
        } else {
            framePaint.setPathEffect(null);
        }
        canvas.drawRect(frameRect, framePaint);
        drawAreas(canvas, info, focused, 1f);
        drawControls(canvas, info);
        canvas.restore();
    }

    /**
     * 绘制其它区域
     */
    private void drawAreas(Canvas canvas, LocationInfo info, boolean focused, float line) {
        // Area rects are stored as fractions of the frame. Example: frame left 100, top 50,
        // 200x100 with area (0.1, 0.2, 0.5, 0.8) gives (120, 70, 200, 130).
        if (!info.isShowOther()) {
            return;
        }
        int areaCount = info.getAreaList().size();
        if (areaCount <= 0) {
            return;
        }
        RectF showRect = info.getShowRectF();
        RectF frameRect = info.getFrameRectF();
        ArrayList<AreaInfo> infoS = info.getAreaList();
        for (int i = 0; i < infoS.size(); i++) {
            AreaInfo info1 = infoS.get(i);
            // Each area turns by its own angle about the frame center; saving and restoring to
            // this count keeps those turns from piling up across areas.
            int saved = canvas.save();
            // The checked area is outlined in yellow only while its entry is focused, that is held
            // and dragged.
            if (i == info.getCheckedIndex() && focused) {
                dashPaint.setColor(Color.YELLOW);
            } else {
                dashPaint.setColor(Color.WHITE);
            }
            tempRect.set(frameRect.left + info1.getRectF().left * frameRect.width(),
                    frameRect.top + info1.getRectF().top * frameRect.height(),
                    frameRect.left + info1.getRectF().right * frameRect.width(),
                    frameRect.top + info1.getRectF().bottom * frameRect.height());
            matrix.reset();
            matrix.postRotate(info1.getAngle(), frameRect.centerX(), frameRect.centerY());
            canvas.concat(matrix);
            matrix.reset();
            // Scales the area rect about the show center by line, which drawItem always passes as
            // 1.
            matrix.postScale(line, line, showRect.centerX(), showRect.centerY());
            matrix.mapRect(tempRect, tempRect);
            canvas.drawRect(tempRect, dashPaint);
            canvas.restoreToCount(saved);
        }
    }

    /**
     * 绘制控制图标
     */
    private void drawControls(Canvas canvas, LocationInfo info) {
        // Centers each enabled icon on a frame corner, in the same unrotated coordinates the
        // canvas uses: rotate at bottom-right, delete at top-left, align at bottom-left, edit at
        // top-right. Disabled controls get an empty rect, which RectF.contains always rejects.
        RectF frameRect = info.getFrameRectF();
        if (info.isRotation()) {
            info.getRotationRectF().set(
                    frameRect.right - rotateBitmap.getWidth() / 2f,
                    frameRect.bottom - rotateBitmap.getHeight() / 2f,
                    frameRect.right + rotateBitmap.getWidth() / 2f,
                    frameRect.bottom + rotateBitmap.getWidth() / 2f
            );
            canvas.drawBitmap(rotateBitmap, null, info.getRotationRectF(), null);
        } else {
            info.getRotationRectF().set(0, 0, 0, 0);
        }
        if (info.isDelete()) {
            info.getDelRectF().set(
                    frameRect.left - deleteBitmap.getWidth() / 2f,
                    frameRect.top - deleteBitmap.getHeight() / 2f,
                    frameRect.left + deleteBitmap.getWidth() / 2f,
                    frameRect.top + deleteBitmap.getWidth() / 2f
            );
            canvas.drawBitmap(deleteBitmap, null, info.getDelRectF(), null);
        } else {
            info.getDelRectF().set(0, 0, 0, 0);
        }
        if (info.isAlign()) {
            // textAlign 0 picks the left icon, 2 the right one, and any other value the middle
            // one; the choice is written back into alignBitmap.
            alignBitmap = info.getTextAlign() == 0 ? alignLeftBitmap
                    : info.getTextAlign() == 2 ? alignRightBitmap : alignMidBitmap;
            info.getAlignRectF().set(
                    frameRect.left - alignBitmap.getWidth() / 2f,
                    frameRect.bottom - alignBitmap.getHeight() / 2f,
                    frameRect.left + alignBitmap.getWidth() / 2f,
                    frameRect.bottom + alignBitmap.getWidth() / 2f
            );
            canvas.drawBitmap(alignBitmap, null, info.getAlignRectF(), null);
        } else {
            info.getAlignRectF().set(0, 0, 0, 0);
        }
        if (info.isEdit()) {
            info.getEditRectF().set(
                    frameRect.right - editBitmap.getWidth() / 2f,
                    frameRect.top - editBitmap.getHeight() / 2f,
                    frameRect.right + editBitmap.getWidth() / 2f,
                    frameRect.top + editBitmap.getWidth() / 2f
            );
            canvas.drawBitmap(editBitmap, null, info.getEditRectF(), null);
        } else {
            info.getEditRectF().set(0, 0, 0, 0);
        }
    }

    /**
     * Snapshot taken at gesture start; scale and rotation are applied to this snapshot each move,
     * so rounding does not build up.
     */
    private final RectF startRect = new RectF();
    /**
     * True for 500 ms after a snap, or until the fingers move past the release limits. While it is
     * true, the normal rect and angle update is skipped.
     */
    private boolean snapping = false;//是否吸附
    /**
     * Whole-degree angle of the two-finger line at the rotation baseline.
     */
    private int startPointerAngle = 0;
    private boolean multiTouch = false;

    private float startAngle = 0f;
    /**
     * Baseline for the pinch ratio span / startSpan.
     */
    private double startSpan;//两个手指间的距离
    private float scale = 1.0f;
    /**
     * Two-finger rotation stays off until the finger line has turned more than 30 degrees.
     */
    private boolean rotateGestureStarted = false;  // 标记旋转手势是否已启动
    /**
     * Per-axis factors used only when proportionEnabled is on, anchored at the start rect's
     * top-left.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    /**
     * 获取两个手指间的距离
     */
    private double getPointerSpan(MotionEvent event) {
        return TimeUtils.getSpan(event, startSpan);
    }

    /**
     * 获取两个手指间形成的直线角度
     */
    private int getPointerAngle(MotionEvent event) {
        // Angle of the vector from pointer 0 to pointer 1, truncated to whole degrees in
        // -180..180. A second finger straight below the first gives 90, because y grows downward.
        // Returns 0 when either pointer id exceeds the pointer count.
        int pointerCount = event.getPointerCount();
        int pointId1 = event.getPointerId(0);
        int pointId2 = event.getPointerId(1);
        if (pointId1 > pointerCount || pointId2 > pointerCount) {
            return 0;
        }
        Point start = new Point((int) event.getX(0), (int) event.getY(0));
        Point end = new Point((int) event.getX(1), (int) event.getY(1));
        return (int) (180f / Math.PI * Math.atan2(end.y - start.y, end.x - start.x));
    }

    /**
     * These flags are set on the down event; they freeze moves and decide what the up event does.
     */
    private boolean touchOnDelete = false;
    private boolean touchOnAlign = false;
    private boolean touchOnEdit = false;
    private boolean touchOnRotate = false;
    /**
     * Set only by the rotate-handle and move branches; it drives the focus highlight and keeps an
     * up from counting as a tap.
     */
    private boolean dragged = false;
    /**
     * Also holds (-1000,-1000) after a two-finger snap, which tells the next move to take a fresh
     * baseline.
     */
    private final PointF downPoint = new PointF();//手指按下点
    /**
     * Plays the same sentinel role for the rotate handle in single-touch mode.
     */
    private final PointF touchPoint = new PointF(0, 0);//为(-1000,-1000)时重新记录起点
    /**
     * Index remembered by a no-drag up; onSingleTapConfirmed uses it, and the detector's onDown
     * clears it at each new touch.
     */
    private int pendingIndex = -1;

    /**
     * 处理多触摸
     */
    private boolean onMultiTouch(MotionEvent event, LocationInfo info) {
        // Pinching scales the show rect about its starting center; twisting rotates it after a 30
        // degree dead zone and snaps near multiples of 90 degrees.
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                //多指按下
                snapping = false;
                // Baselines are taken when the second finger lands, so scale and rotation start
                // from the entry's current state.
                startSpan = getPointerSpan(event);
                startPointerAngle = getPointerAngle(event);
                rotateGestureStarted = false;
                multiTouch = true;
                startAngle = info.getShowAngle();
                startRect.set(info.getShowRectF());
                break;
            // Any lift ends the gesture and clears hitIndex, so the next down looks for its target
            // again.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                snapping = false;
                handler.removeMessages(VIBRATION);
                dragListener.onTouchUp();
                hitIndex = -1;
                return true;
            case MotionEvent.ACTION_MOVE:
                double span = getPointerSpan(event);
                // After a snap the next move re-baselines from the snapped angle and rect, so
                // further motion is measured from there.
                if (downPoint.x == -1000 && downPoint.y == -1000) {
                    startSpan = span;
                    startPointerAngle = getPointerAngle(event);
                    startAngle = info.getShowAngle();
                    startRect.set(info.getShowRectF());
                    downPoint.set(0, 0);
                }
                //缩放事件
                float newScale = (float) (span / startSpan);
                // During a snap, scale stays at 1 unless the ratio leaves 0.7..1.3, which ends the
                // snap early.
                if (snapping && (newScale < 0.7 || newScale > 1.3)) {
                    handler.removeMessages(VIBRATION);
                    snapping = false;
                    scale = newScale;
                } else {
                    if (!snapping) {
                        scale = newScale;
                    } else {
                        scale = 1;
                    }
                }
                float newAngle = startAngle; // 初始为 startAngle
                if (angleEnabled) {
                    int currentAngle = getPointerAngle(event);
                    int deltaAngle = currentAngle - startPointerAngle;

                    // 角度变化超过30°后才开始旋转
                    if (!rotateGestureStarted && Math.abs(deltaAngle) > 30) {
                        rotateGestureStarted = true;
                        startPointerAngle = currentAngle; // 重新设定起始角度
                        deltaAngle = 0;  // 从当前角度开始计算偏移量
                    }

                    newAngle = startAngle + (rotateGestureStarted ? deltaAngle : 0);

                    // 处理吸附逻辑
                    if (snapping && Math.abs(currentAngle - startPointerAngle) > 15) {
                        handler.removeMessages(VIBRATION);
                        snapping = false;
                    }

                    // Snapping only arms while the stored angle is 5..85 degrees away from a right
                    // angle, so an entry already sitting on one is not snapped again until it
                    // moves off.
                    if (!snapping && Math.abs(info.getShowAngle() % 90) >= 5 && Math.abs(info.getShowAngle() % 90) <= 85) {
                        float modAngle = newAngle % 90;
                        if (Math.abs(modAngle) < 5 || Math.abs(modAngle) > 85) {
                            // Rounds toward the nearby multiple of 90 using Java's truncating
                            // division. Example: 87.6 becomes 87, remainder 87 > 85, result 90.
                            // -178 has remainder -88, giving -90 - 90 = -180, which is stored as
                            // 180.
                            int adjustedAngle = (int) newAngle;
                            if (adjustedAngle > 0) {
                                int remainder = adjustedAngle % 90;
                                adjustedAngle = (remainder < 5) ? ((adjustedAngle / 90) * 90) :
                                        (remainder > 85) ? ((adjustedAngle / 90) * 90 + 90) : adjustedAngle;
                            } else {
                                int remainder = adjustedAngle % 90;
                                adjustedAngle = (remainder > -5) ? ((adjustedAngle / 90) * 90) :
                                        (remainder < -85) ? ((adjustedAngle / 90) * 90 - 90) : adjustedAngle;
                            }
                            vibrate();
                            snapping = true;
                            handler.sendEmptyMessageDelayed(VIBRATION, 500);
                            downPoint.set(-1000, -1000);
                            // Adding 360 before the modulo keeps the stored angle in [0,360) for
                            // any input above -360.
                            info.setShowAngle((adjustedAngle + 360) % 360);
                            matrix.reset();
                            matrix.postScale(scale, scale, startRect.centerX(), startRect.centerY());
                            matrix.mapRect(info.getShowRectF(), startRect);
                            dragListener.onRectChange(info);
                        }
                    }
                }
                // Normal path, used when no snap holds: apply the angle and the pinch scale to the
                // snapshot.
                if (!snapping) {
                    info.setShowAngle((newAngle + 360) % 360);
                    matrix.reset();
                    matrix.postScale(scale, scale, startRect.centerX(), startRect.centerY());
                    matrix.mapRect(info.getShowRectF(), startRect);
                    dragListener.onRectChange(info);
                }
                break;
        }
        invalidate();
        return true;
    }

    private void vibrate() {
        // A 40 ms one-shot pulse; nothing happens if the service is unavailable.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            vibrator.vibrate(40);
        }
    }

    private boolean onSingleTouch(MotionEvent event, LocationInfo info) {
        int action = event.getAction();
        // The parent size is read from the listener on every event, to set the drag bounds.
        float parentWidth = dragListener.getWidth();
        float parentHeight = dragListener.getHeight();
        float currentX = event.getX();
        float currentY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(event.getX(), event.getY());
                startRect.set(info.getShowRectF());
                multiTouch = false;
                startAngle = info.getShowAngle();
                touchPoint.set(currentX, currentY);//记录手指按下点
                dragged = false;
                // The four control rects are checked with the angle and show rect captured at
                // down; they come from the last draw.
                touchOnDelete = hitTest(startAngle, info.getDelRectF(), downPoint.x, downPoint.y, info.getShowRectF());
                touchOnAlign = hitTest(startAngle, info.getAlignRectF(), downPoint.x, downPoint.y, info.getShowRectF());
                touchOnEdit = hitTest(startAngle, info.getEditRectF(), downPoint.x, downPoint.y, info.getShowRectF());
                touchOnRotate = hitTest(startAngle, info.getRotationRectF(), downPoint.x, downPoint.y, info.getShowRectF());
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a second finger has joined this gesture, one-finger moves are ignored until
                // a new down.
                if (multiTouch)
                    return false;

                // A press that began on the delete, align or edit icon leaves the entry still; its
                // action runs on the up event.
                if (touchOnDelete || touchOnAlign || touchOnEdit) {
                    return true;
                } else {
                    if (touchOnRotate) {
                        // Re-baselines after a rotate-handle snap, as the multi-touch path does.
                        if (touchPoint.x == -1000 && touchPoint.y == -1000) {
                            downPoint.set(currentX, currentY);
                            startAngle = info.getShowAngle();
                            startRect.set(info.getShowRectF());
                            touchPoint.set(0, 0);
                        }
                        // Per-axis ratio of the finger's distance from the start rect's top-left.
                        // Example: left 100, down x 300, current x 400 gives scaleX 1.5.
                        if (proportionEnabled) {
                            float oldWidth = Math.abs(downPoint.x - startRect.left);
                            float newWidth = Math.abs(currentX - startRect.left);
                            float oldHeight = Math.abs(downPoint.y - startRect.top);
                            float newHeight = Math.abs(currentY - startRect.top);
                            scaleX = newWidth / oldWidth;
                            scaleY = newHeight / oldHeight;
                        } else {
                            // Uniform scale is the ratio of the finger's distance from the center
                            // now to at down. Example: 100 px at down and 150 px now gives 1.5;
                            // the center stays fixed because scaling pivots on it.
                            double distance = Math.sqrt(
                                    Math.pow(downPoint.x - info.getShowRectF().centerX(), 2) +
                                            Math.pow(downPoint.y - info.getShowRectF().centerY(), 2)
                            );
                            float newScale = (float) (Math.sqrt(Math.pow(currentX - info.getShowRectF().centerX(), 2) +
                                    Math.pow(currentY - info.getShowRectF().centerY(), 2)
                            ) / distance);
                            if (snapping && (newScale < 0.7 || newScale > 1.3)) {
                                handler.removeMessages(VIBRATION);
                                snapping = false;
                                scale = newScale;
                            } else {
                                if (!snapping) {
                                    scale = newScale;
                                } else {
                                    scale = 1;
                                }
                            }
                        }
                        float newAngle = startAngle;
                        if (angleEnabled) {
                            // Change in the finger's bearing around the center, in degrees.
                            // Example: from directly right of the center to directly below gives
                            // +90, which is clockwise on screen.
                            float angle = (float) (180f / Math.PI * (float) (
                                    (Math.atan2((currentY - info.getShowRectF().centerY()),
                                            (currentX - info.getShowRectF().centerX()))) - Math.atan2(downPoint.y - info.getShowRectF().centerY(),
                                            downPoint.x - info.getShowRectF().centerX())));
                            if (snapping && Math.abs(angle) > 15) {
                                handler.removeMessages(VIBRATION);
                                snapping = false;
                            }
                            newAngle = startAngle + angle;
                            // 归正
                            if (!snapping && Math.abs(info.getShowAngle() % 90) >= 5 && Math.abs(info.getShowAngle() % 90) <= 85 && (Math.abs(newAngle % 90) <= 5 || Math.abs(newAngle % 90) >= 85)) {
                                if ((int) newAngle > 0) {
                                    newAngle = (((int) newAngle % 90) > 5 ? (((int) newAngle % 90) < 85 ? (int) newAngle : ((int) newAngle / 90) * 90 + 90) : ((int) newAngle / 90) * 90);
                                } else {
                                    newAngle = (((int) newAngle % 90) < -5 ? (((int) newAngle % 90) > -85 ? (int) newAngle : ((int) newAngle / 90) * 90 - 90) : ((int) newAngle / 90) * 90);
                                }
                                newAngle = ((int) newAngle + 360) % 360;
                                vibrate();
                                info.setShowAngle(newAngle);
                                matrix.reset();
                                matrix.postScale(
                                        scale,
                                        scale,
                                        startRect.centerX(), startRect.centerY()
                                );
                                matrix.mapRect(info.getShowRectF(), startRect);
                                if (dragListener != null) {
                                    dragListener.onRectChange(info);
                                }
                                snapping = true;
                                // Marks that the next move must take a new baseline from the
                                // snapped state.
                                touchPoint.set(-1000, -1000);
                                handler.sendEmptyMessageDelayed(VIBRATION, 500);
                            }
                        }
                        // Normal path: proportional mode stretches from the top-left, otherwise
                        // scaling is uniform about the center.
                        if (!snapping) {
                            info.setShowAngle((newAngle + 360) % 360);
                            matrix.reset();
                            if (proportionEnabled) {
                                matrix.postScale(
                                        scaleX,
                                        scaleY,
                                        startRect.left, startRect.top
                                );
                            } else {
                                matrix.postScale(
                                        scale,
                                        scale,
                                        startRect.centerX(), startRect.centerY()
                                );
                            }

                            matrix.mapRect(info.getShowRectF(), startRect);
                            if (dragListener != null) {
                                dragListener.onRectChange(info);
                            }
                        }
                    } else {//移动中
                        // Offsets are measured from the down point and applied to the snapshot,
                        // then the center is clamped. Example: with bounds.right 1060, a center at
                        // 1100 is shifted by -40.
                        float tx = event.getX() - downPoint.x;
                        float ty = event.getY() - downPoint.y;
                        info.getShowRectF().set(startRect.left + tx, startRect.top + ty,
                                startRect.right + tx, startRect.bottom + ty);
                        bounds.set(20, 20, parentWidth - 20, parentHeight - 20);
                        if (info.getShowRectF().centerX() < bounds.left) {
                            tx = bounds.left - info.getShowRectF().centerX();
                            info.getShowRectF().offset(tx, 0);
                        } else if (info.getShowRectF().centerX() > bounds.right) {
                            tx = bounds.right - info.getShowRectF().centerX();
                            info.getShowRectF().offset(tx, 0);
                        }
                        if (info.getShowRectF().centerY() < bounds.top) {
                            ty = bounds.top - info.getShowRectF().centerY();
                            info.getShowRectF().offset(0, ty);
                        } else if (info.getShowRectF().centerY() > bounds.bottom) {
                            ty = bounds.bottom - info.getShowRectF().centerY();
                            info.getShowRectF().offset(0, ty);
                        }
                        // A true result redraws here; the invalidate below redraws in every case
                        // anyway.
                        if (dragListener.onRectChange(info)) {
                            invalidate();
                        }
                    }
                }
                dragged = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener hears every up or cancel, even one that ends a gesture that had
                // gone two-finger.
                dragListener.onTouchUp();
                if (multiTouch)
                    return false;
                // A cancel drops the held entry without running any icon action or tap handling.
                if (action == MotionEvent.ACTION_CANCEL) {
                    hitIndex = -1;
                    invalidate();
                    break;
                }
                if (touchOnDelete) {//删除

                    dragListener.onDelete(info.getId());
                } else if (touchOnAlign) {//调整
                    // Cycles the alignment 0 → 1 → 2 → 0 and loads the matching icon.
                    int align = info.getTextAlign() + 1;
                    if (align >= 3) {
                        align = 0;
                    }
                    if (align == 0) {
                        alignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_left_new);
                    } else if (align == 1) {
                        alignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_mid_new);
                    } else {
                        alignBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_right_new);
                    }
                    info.setTextAlign(align);
                    dragListener.onAlign(align);
                } else if (touchOnEdit) {//编辑
                    dragListener.onEdit(info.getId());
                } else if (!dragged) {//未拖动
                    boolean fixHit = false;
                    if (info.getCheckedIndex() >= 0 && info.isShowOther()) {
                        //先判断别的地方是否被按中
                        for (int i = 0; i < info.getAreaList().size(); i++) {
                            if (i == info.getCheckedIndex()) {
                                continue;
                            }
                            AreaInfo area = info.getAreaList().get(i);
                            RectF frameRect = info.getFrameRectF();
                            tempRect.set(frameRect.left + area.getRectF().left * frameRect.width(),
                                    frameRect.top + area.getRectF().top * frameRect.height(),
                                    frameRect.left + area.getRectF().right * frameRect.width(),
                                    frameRect.top + area.getRectF().bottom * frameRect.height());
                            // The entry's angle and the area's angle are added, since both turn
                            // about the same center while frame and show rect coincide.
                            if (hitTest(info.getShowAngle() + area.getAngle(), tempRect, downPoint.x, downPoint.y, info.getShowRectF())) {
                                info.setCheckedIndex(i);
                                fixHit = true;
                                break;
                            }
                        }
                    }
                    if (fixHit) {
                        pendingIndex = -1;
                        dragListener.onClickOther(info.getCheckedIndex(), -1, -1);
                    } else {
                        pendingIndex = hitIndex;
                    }
                }

                // Cleared after every up, so a later down picks its target anew.
                hitIndex = -1;
                invalidate();
                break;
        }
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refused when there is no listener, when controlled is set, or when the list is empty
        // outside sticker mode.
        if (dragListener == null || controlled || (locations.size() <= 0 && !isSticker)) {
            return false;
        }
        int action = event.getAction();
        float currentX = event.getX();
        float currentY = event.getY();

        // A second finger landing counts as a down too, so the listener's onTouchDown fires again
        // for the held entry.
        boolean actionDown = action == MotionEvent.ACTION_DOWN || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN;
        // The target is only searched for when none is held, so a second finger cannot move the
        // gesture to another entry.
        if ((hitIndex < 0 || hitIndex >= locations.size()) && actionDown) {
            findTouchedIndex(currentX, currentY);
        }
        if (hitIndex < 0 || hitIndex >= locations.size()) {
            // With exactly one visible entry, it is taken even when the touch misses it. Otherwise
            // the event is declined; declining a down means Android sends the rest of that gesture
            // elsewhere, and the detector is not fed.
            if (locations.size() != 1 || !locations.get(0).isShow()) {
                dragListener.onClickOther(-1, currentX, currentY);
                return false;//未选中区域直接跳过事件
            }
            hitIndex = 0;   // 只有一个区域时,不需要命中,默认选中
        }
        int pointerCount = event.getPointerCount();
        LocationInfo info = locations.get(hitIndex);
        if (actionDown) {
            dragListener.onTouchDown(info.getId());
        }
        boolean handled = false;
        // Routing is by pointer count, so events with three or more fingers go to neither branch
        // and return false.
        if (pointerCount == 2) {//多触摸
            handled = onMultiTouch(event, info);
        }
        if (pointerCount == 1) {//单触摸
            handled = onSingleTouch(event, info);
        }
        // The detector is fed after the branch so the up event has set pendingIndex before a
        // single tap is confirmed. onDown still clears it first on each new touch.
        gestureDetector.onTouchEvent(event);
        return handled;
    }

    /**
     * The detector runs after the touch branches. A confirmed single tap shows only the pending
     * entry, and a double tap edits the entry found by the second down.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // When pendingIndex is -1 every entry is hidden, and the listener is not told.
            for (int i = 0; i < locations.size(); i++) {
                if (pendingIndex != -1 && i == pendingIndex) {
                    LocationInfo info = locations.get(pendingIndex);
                    info.setShow(true);
                    dragListener.onChangeShow(info);
                    wordId = info.getId();
                } else {
                    locations.get(i).setShow(false);
                }
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // onDoubleTap fires on the second down, after onTouchEvent has already found that
            // touch's target, so hitIndex is valid here.
            if (hitIndex >= 0 && hitIndex < locations.size()) {
                dragListener.onEdit(locations.get(hitIndex).getId());
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Runs on each ACTION_DOWN after onSingleTouch, clearing a stale pending index; the up
            // that follows can set it again.
            pendingIndex = -1;
            return true;
        }
    }

    /**
     * Shows every entry whose id matches and hides the rest; with duplicate ids each match is
     * notified, and wordId ends as that id.
     */
    public void setCheckedIndex(int id) {
        for (LocationInfo info : locations) {
            if (info.getId() == id) {
                info.setShow(true);
                dragListener.onChangeShow(info);
                wordId = info.getId();
            } else {
                info.setShow(false);
            }
        }
        invalidate();
    }

    /**
     * Shows the first entry and hides the others; with an empty list pendingIndex keeps its old
     * value and nothing is shown.
     */
    public void setCheckedStart() {
        if (locations.size() > 0) {
            pendingIndex = 0;
        }
        hitIndex = -1;
        for (int i = 0; i < locations.size(); i++) {
            if (i == pendingIndex) {
                locations.get(pendingIndex).setShow(true);
                dragListener.onChangeShow(locations.get(pendingIndex));
                wordId = locations.get(pendingIndex).getId();
            } else {
                locations.get(i).setShow(false);
            }
        }
        invalidate();
    }

    /**
     * Applies the pending index again; a missing or out-of-range value hides every entry and sets
     * wordId to 0.
     */
    public void setCheckedPosition() {
        if (pendingIndex == -1 || pendingIndex > locations.size() - 1) {
            pendingIndex = -1;
            wordId = 0;
        }
        hitIndex = -1;
        for (int i = 0; i < locations.size(); i++) {
            if (i == pendingIndex) {
                locations.get(pendingIndex).setShow(true);
                dragListener.onChangeShow(locations.get(pendingIndex));
                wordId = locations.get(pendingIndex).getId();
            } else {
                locations.get(i).setShow(false);
            }
        }
        invalidate();
    }

    /**
     * Works only while a touch holds an entry, because hitIndex is -1 between gestures and after
     * the setChecked calls.
     */
    public void setMoveShowRect(float left, float top, float right, float bottom) {
        if (hitIndex >= 0 && hitIndex < locations.size()) {
            locations.get(hitIndex).getShowRectF().set(left, top, right, bottom);
            invalidate();
        }
    }

    /**
     * Like setMoveShowRect, this only acts on an entry held by the current touch.
     */
    public void setOtherIndex(int index) {
        if (hitIndex >= 0 && hitIndex < locations.size()) {
            locations.get(hitIndex).setCheckedIndex(index);
            invalidate();
        }
    }

    /**
     * Returns a new point each call: (0,0) when no entry is held.
     */
    public PointF getCenter() {
        if (hitIndex >= 0 && hitIndex < locations.size()) {
            RectF rect = locations.get(hitIndex).getShowRectF();
            return new PointF(rect.centerX(), rect.centerY());
        } else {
            return new PointF(0, 0);
        }
    }
}
