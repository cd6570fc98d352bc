/*
 * Draws sticker bitmaps over an edited picture and lets the user select, drag, scale, rotate or
 * delete them by touch. setEditor must run before the first draw, because onDraw reads contentRect
 * and the editor's scale to compute canvasScale, which every sticker matrix and hit test uses. On
 * ACTION_DOWN, checkHitRegions decides whether the finger hit the delete icon, the controller icon
 * or the focused sticker's body. ACTION_MOVE then moves the sticker's centre, or scales and
 * rotates it about its centre with snapping to multiples of 90 degrees. On ACTION_UP, a touch that
 * did not move is treated as a tap that deletes, selects or moves focus.
 */
package com.dalrivio.lite.demo.editpicture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.editpicture.PictureEditState;
import com.dalrivio.lite.demo.editpicture.model.StickerInfo2;

import java.util.ArrayList;

public class StickerView extends View implements View.OnTouchListener {

    private Context context;

    private PictureEditState editor;

    /**
     * List order is drawing order: later entries are painted over earlier ones, and findStickerAt
     * searches from the end for that reason.
     */
    private ArrayList<StickerInfo2> stickers = new ArrayList<>();   //贴纸列表
    /**
     * The sticker that gestures act on; it is tracked apart from the per-sticker selected flag,
     * which setFocusSticker keeps in step.
     */
    private StickerInfo2 focusSticker;  //聚焦的贴纸

    private Paint paint;

    private  Bitmap deleteBitmap = null; //删除图标bitmap
    /**
     * Written in view coordinates by drawSticker only while a selected sticker is drawn, so a hit
     * test uses the rectangle from the last frame.
     */
    private  RectF deleteRect = new RectF(); //删除icon
    private  Bitmap controllerBitmap = null;//缩放旋转的icon
    private  RectF controllerRect = new RectF();//缩放旋转的icon位置


    private RectF contentRect;

    /**
     * addSticker sets this and setEditor clears it; removals and gesture edits leave it unchanged.
     */
    private boolean hasChanged = false;

    /**
     * View width divided by contentRect width and the editor's scaleX, e.g. 1080 / 720 / 1.5 =
     * 1.0; recomputed on every onDraw.
     */
    private float canvasScale = 1;  //预览显示和逻辑宽高的比例

    private boolean isDraging = false;//拖动
    private boolean isDeleteIcon = false;//删除icon
    private boolean isControllerIcon = false;//旋转与缩放icon
    /**
     * Set once the finger strays more than 10 px from the down point or the long-press runnable
     * fires; while set, ACTION_UP skips tap handling.
     */
    private boolean hasMove = false;

    private float stickerRotate = 0;

    private float downX;
    private float downY;

    /**
     * scale_pre is the sticker scale at ACTION_DOWN; endScale is the relative scale change
     * captured at the moment a rotation snap starts.
     */
    private float scale_pre, endScale;

    //吸附参数
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            //吸附超时，解除吸附
            if (message.what == 101) {
                // Message 101 is posted 500 ms after a snap; clearing the flag lets rotation and
                // scale follow the finger again.
                isAdsorb = false;
            }
            return false;
        }
    });
    /**
     * While true, rotation stays at the snapped angle and scale stays at endScale until the finger
     * pulls far enough away or the timeout fires.
     */
    private boolean isAdsorb = false;
    private PointF lastRotatePoint = new PointF(0, 0);
    /**
     * Rotation in degrees accumulated since it was last applied; it keeps growing while snapped,
     * so crossing 10 degrees can release the snap.
     */
    private float lastRotate = 0;
    /**
     * Logical centre at ACTION_DOWN; dragging adds the whole finger offset to this rather than to
     * the current centre, so per-event rounding does not build up.
     */
    private float originStickerX;
    private float originStickerY;
    private PointF originStickerPoint = new PointF();

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        deleteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.veliteuisdk_subtitle_effect_delete_new);
        controllerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.veliteuisdk_subtitle_effect_controller_new);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        // Registering itself as touch listener routes every gesture to onTouch.
        setOnTouchListener(this);
    }

    public void addSticker(StickerInfo2 stickerInfo) {
        // Stickers are capped at nine; a tenth is not added and a toast is shown instead.
        if (stickers.size()<9){
            stickers.add(stickerInfo);
            hasChanged = true;
            focusSticker = stickerInfo;
            // The new sticker becomes both focusSticker and the only selected sticker.
            setFocusSticker(focusSticker);
            invalidate();
        }else {
            Toast.makeText(context,"\u8d34\u7eb8\u6700\u5927\u6570\u91cf\u4e0d\u80fd\u8d85\u8fc79\u4e2a",Toast.LENGTH_SHORT).show();
        }

    }

    //初始化编辑器与数据
    public void setEditor(PictureEditState editState, ArrayList<StickerInfo2> list){

       // Replaces the contents of the existing list with the references in list, and takes a copy
       // of the editor bounds as contentRect.
       stickers.clear();
        hasChanged = false;
        editor = editState;
        if(list != null && list.size()>0){
            stickers.addAll(list);
        }

        //设置绘制区域
        contentRect = new RectF(editState.getBounds());
        invalidate();

    }

    public void removeSticker(StickerInfo2 stickerInfo) {
        // Only a selected sticker is removed; calls for an unselected one do nothing.
        if (!stickerInfo.isSelected()) return;

        //删除贴纸 对应bitmap也要做删除
        Bitmap bitmap = stickerInfo.getBitmap();
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap.recycle();
        }
        stickers.remove(stickerInfo);
        if (focusSticker == stickerInfo) {
            focusSticker = null;
        }

        invalidate();
    }

    public ArrayList<StickerInfo2> getStickerList() {
        // Returns the live list, so changes made by the caller show up on the next draw.
        return stickers;
    }

    //清空贴纸
    public void clearStickers() {
        //清除所有贴纸 对应bitmap也要做删除
        for (int i = 0; i < stickers.size(); i++) {
            Bitmap bitmap = stickers.get(i).getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        stickers.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

       //画面显示和逻辑宽高的比例
        canvasScale =getWidth()/contentRect.width()/editor.getScaleX();

        // The selected sticker is held back and drawn after the rest, so it and its frame and
        // icons sit on top; if several are selected, only the last one in list order is deferred.
        StickerInfo2 stickerInfo2 = null;
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo2 stickerInfo = stickers.get(i);
            if (stickerInfo.isSelected()) {
                //把焦点贴纸放在最后画
                stickerInfo2 = stickerInfo;
            } else {
                drawSticker(canvas, stickerInfo);
            }
        }

        if (stickerInfo2 != null) {
            drawSticker(canvas, stickerInfo2);
        }

    }

    private void drawSticker(Canvas canvas, StickerInfo2 stickerInfo) {
        if (stickerInfo == null) {
            return;
        }

        Bitmap bitmap = stickerInfo.getDisplayBitmap();

        //获取矩阵
        Matrix matrix = new Matrix(stickerInfo.getMatrix(canvasScale));
        canvas.drawBitmap(bitmap, matrix, paint);


        if (!stickerInfo.isSelected()) {
            return;
        }

        //贴纸选中之后的处理

        float[] tempX = new float[10];
        // Pairs are the corners top-left, top-right, bottom-right and bottom-left, then the
        // centre; after mapPoints, tempX holds their view positions.
        float[] pointX = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0,
                bitmap.getHeight(), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        float[] pointFloat = (float[]) pointX.clone();
        //四个点的坐标
        matrix.mapPoints(tempX, pointFloat);

        //画边线
        canvas.drawLine(tempX[0] - 30, tempX[1] - 30, tempX[2] + 30, tempX[3] - 30, paint);
        // Each corner is pushed 30 px outward along the screen axes, so on a rotated sticker the
        // frame is offset by a fixed screen amount rather than along the sticker's own sides.
        canvas.drawLine(tempX[2] + 30, tempX[3] - 30, tempX[4] + 30, tempX[5] + 30, paint);
        canvas.drawLine(tempX[4] + 30, tempX[5] + 30, tempX[6] - 30, tempX[7] + 30, paint);
        canvas.drawLine(tempX[6] - 30, tempX[7] + 30, tempX[0] - 30, tempX[1] - 30, paint);
        //画删除按钮
        deleteRect.set(
                tempX[0] - deleteBitmap.getWidth() / 2f - 30,
                tempX[1] - deleteBitmap.getHeight() / 2f - 30,
                tempX[0] + deleteBitmap.getWidth() / 2f - 30,
                tempX[1] + deleteBitmap.getHeight() / 2f - 30);
        // deleteRect is centred on the framed top-left corner, e.g. corner (200,100) and a 60×60
        // icon give (140,40)-(200,100).
        canvas.drawBitmap(deleteBitmap, null, deleteRect, paint);
        //画放大旋转按钮
        controllerRect.set(tempX[4] - controllerBitmap.getWidth() / 2f + 30,
                tempX[5] - controllerBitmap.getHeight() / 2f + 30,
                tempX[4] + controllerBitmap.getWidth() / 2f + 30,
                tempX[5] + controllerBitmap.getHeight() / 2f + 30);
        // The controller icon is centred on the bottom-right frame corner, 30 px right of and
        // below the mapped corner.
        canvas.drawBitmap(controllerBitmap, null, controllerRect, paint);

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // getAction is compared without masking, so secondary-pointer actions match no case and
        // only reach the final invalidate.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                downX = event.getX();
                downY = event.getY();
                hasMove = false;
                isAdsorb = false;
                lastRotatePoint.set(event.getX(), event.getY()); //上一个点

                //判断touch在什么地方
                checkHitRegions(event);

                removeCallbacks(longPressRunnable);
                // Reposting on each down restarts the 1000 ms long-press timer that marks the
                // gesture as moved.
                postDelayed(longPressRunnable, 1000);



                //获取旋转中心
                if (focusSticker != null) {

                    // Converts the logical centre to view coordinates, e.g. centre (360,200) with
                    // both editor scales 1.5 and canvasScale 1 gives (540,300); canvasScale is the
                    // value from the last draw.
                    rotatePoint.set(focusSticker.getCenterX() * editor.getScaleX() * canvasScale,
                            focusSticker.getCenterY() * editor.getScaleY() * canvasScale);

                    scale_pre = focusSticker.getScale();

                    originStickerX = focusSticker.getCenterX();
                    originStickerY = focusSticker.getCenterY();
                }
                break;
            case MotionEvent.ACTION_MOVE:

                //处理移动 缩放 旋转的操作
                if (isDraging) {

                    // The view-pixel offset is converted to logical units through contentRect size
                    // over view size, e.g. 90 px × 720 / 1080 = 60.
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;

                   //坐标点的换算  画面显示和逻辑宽高的比例对TranX与TranY的影响 根据画面坐标与编辑参数坐标点一致
                    focusSticker.setCenter(
                            originStickerX + dx * contentRect.width()/ getWidth(),
                            originStickerY + dy * contentRect.height()/ getHeight());

                } else if(isControllerIcon){

                    //获得手指上一个点和角度
                    stickerRotate = focusSticker.getRotate();

                    //当前点的缩放因子
                    double lengthRotatePoint = Math.sqrt(Math.pow(downX - rotatePoint.x, 2) + Math.pow(downY - rotatePoint.y, 2));
                    double lengthNow = Math.sqrt(Math.pow(event.getX() - rotatePoint.x, 2) + Math.pow(event.getY() - rotatePoint.y, 2));
                    // Relative change in distance from the centre, e.g. 100 px at down and 150 px
                    // now gives 0.5, so the scale becomes 1.5 × scale_pre.
                    float scale_moving = (float) ((lengthNow - lengthRotatePoint) / lengthRotatePoint);

                    // While snapped, the scale stays at the value captured at snap time unless the
                    // relative change passes 0.3 in either direction.
                    if (isAdsorb) {
                        if (Math.abs(scale_moving) > 0.3) {
                            //脱离吸附
                            uiHandler.removeMessages(101);
                            isAdsorb = false;
                        } else {
                            scale_moving = endScale;
                        }
                    }

                    //当前点的选装角度
                    float lastRotateAngle = (float) (
                            (Math.atan2(event.getY() - rotatePoint.y, event.getX() - rotatePoint.x) - Math.atan2(lastRotatePoint.y - rotatePoint.y, lastRotatePoint.x - rotatePoint.x))
                                    * 180 / Math.PI);

                    // The degree angle between the previous and current finger points, seen from
                    // the centre, is added to lastRotate.
                    lastRotate += lastRotateAngle;

                    float currentRotate = stickerRotate + lastRotate;

                    if (isAdsorb) {
                        // Accumulated turning beyond 10 degrees while snapped releases the snap
                        // early and cancels the timeout message.
                        if (Math.abs(lastRotate) > 10) {
                            //脱离吸附
                            uiHandler.removeMessages(101);
                            isAdsorb = false;
                        }
                    }

                    //判断是否吸附
                    boolean newAdsorb = false;
                    // A snap can start only when the rotation at the start of this event is at
                    // least 5 degrees from every multiple of 90 and the new angle comes within 5
                    // degrees of one, e.g. 80 + 7 = 87 snaps.
                    if (!isAdsorb && (Math.abs(stickerRotate % 90) >= 5 && Math.abs(stickerRotate % 90) <= 85)) {
                        float r = currentRotate % 90;
                        if (Math.abs(r) < 5 || Math.abs(r) > 85) {
                            newAdsorb = true;
                        }
                    }

                    if (newAdsorb) {
                        //进入吸附
                        float rotate_adsorb;
                        // Java's % keeps the dividend's sign, hence the separate negative branch.
                        // Examples: 87 gives 0 + 90 = 90; 183 gives 2 × 90 = 180; -88 gives 0 - 90
                        // = -90.
                        if (currentRotate > 0) {
                            if (currentRotate % 90 < 5) {
                                rotate_adsorb = (int) (currentRotate / 90) * 90;
                            } else if (currentRotate % 90 > 85) {
                                rotate_adsorb = (int) (currentRotate / 90) * 90 + 90;
                            } else {
                                rotate_adsorb = currentRotate;
                            }
                        } else {
                            if (currentRotate % 90 > -5) {
                                rotate_adsorb = (int) (currentRotate / 90) * 90;
                            } else if (currentRotate % 90 < -85) {
                                rotate_adsorb = (int) (currentRotate / 90) * 90 - 90;
                            } else {
                                rotate_adsorb = currentRotate;
                            }
                        }

                        // A 40 ms haptic tick marks the snap; VibrationEffect is used from API 26
                        // on.
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                        }else {
                            vibrator.vibrate(40);
                        }

                        isAdsorb = true;

                        // Releases the snap after 500 ms even if the finger stays still.
                        uiHandler.sendEmptyMessageDelayed(101, 500);
                        focusSticker.setRotate(rotate_adsorb);
                        focusSticker.setScale((scale_moving + 1) * scale_pre);
                        lastRotate = 0;
                        // Keeping this offset makes the held scale equal the scale at the moment
                        // of snapping.
                        endScale = scale_moving;
                    }

                    // Skipped on the event that snapped, because isAdsorb was just set, so the
                    // snapped angle is not overwritten.
                    if (!isAdsorb) {
                        focusSticker.setRotate(currentRotate);
                        focusSticker.setScale((scale_moving + 1) * scale_pre);
                        lastRotate = 0;
                    }
                }

                // Updated in every mode so the next rotation delta starts from this point.
                lastRotatePoint.set(event.getX(), event.getY());
                if (!hasMove) {
                    if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
                        hasMove = true;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (focusSticker != null) {
                    // Only gestures that stayed under the 10 px threshold and were not
                    // long-pressed count as taps.
                    if (!hasMove) {
                        //判断抬起的地方有没有贴纸
                        if (isDeleteIcon) {
                            removeSticker(focusSticker);
                        } else if (isDraging) {
                            if (!focusSticker.isSelected()) {
                                setFocusSticker(focusSticker);
                            }
                        } else {
                            // A tap outside the focused sticker and its icons moves focus to
                            // whichever sticker lies under the finger, or to none.
                            if (!isControllerIcon) {
                                focusSticker = null;
                                clearStickerFocus();
                                focusSticker = findStickerAt(event.getX(), event.getY());
                                setFocusSticker(focusSticker);
                            }
                        }
                    }
                } else {
                    if (!hasMove) {
                        //判断抬起的地方有没有贴纸
                        focusSticker = findStickerAt(event.getX(), event.getY());
                        setFocusSticker(focusSticker);
                    }
                }

                break;
        }
        invalidate();
        // Returning true consumes the down event so that the move and up events of the same
        // gesture are delivered here.
        return true;
    }

    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            //长按后视为已移动，抬起时不再当作点击
            hasMove = true;
        }
    };

    /**
     * Rotation centre in view coordinates, set on ACTION_DOWN and used for both the scale and the
     * angle calculations.
     */
    private PointF rotatePoint = new PointF();

    /**
     * Checks run in priority order: delete icon, then controller icon, then the sticker body, so
     * an icon overlapping the body wins.
     */
    private void checkHitRegions(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        isDraging = false;
        isDeleteIcon = false;
        isControllerIcon = false;

        // Per-gesture rotation and snap state is reset here on each ACTION_DOWN.
        lastRotate = 0;
        endScale = 0;

        if (focusSticker == null) {
            return;
        }

        if (event.getX() > deleteRect.left && event.getX() < deleteRect.right
                && event.getY() > deleteRect.top && event.getY() < deleteRect.bottom) {
            isDeleteIcon = true;
            return;
        }

        if (event.getX() > controllerRect.left && event.getX() < controllerRect.right
                && event.getY() > controllerRect.top && event.getY() < controllerRect.bottom) {
            isControllerIcon = true;
            return;
        }

        //把手指处的坐标换算到position中的坐标
        float[] dst = new float[2];
        float[] src = new float[2];
        src[0] = event.getX();
        src[1] = event.getY();
        // Inverting the sticker matrix maps the touch point back into bitmap pixel coordinates, so
        // the bounds test works whatever the rotation.
        Matrix currentMatrix = new Matrix(focusSticker.getMatrix(canvasScale));
        Matrix matrix = new Matrix();
        currentMatrix.invert(matrix);
        matrix.mapPoints(dst, src);

        Bitmap bitmap = focusSticker.getDisplayBitmap();
        // The body accepts touches up to 30 bitmap pixels outside the edges, so the on-screen
        // margin grows and shrinks with the sticker's scale.
        if (dst[0] > -30 && dst[0] < bitmap.getWidth() + 30 && dst[1] > -30 && dst[1] < bitmap.getHeight() + 30) {
            isDraging = true;
        }
    }

    /**
     * Marks exactly the matching sticker as selected and the rest unselected; null deselects all.
     * It does not set focusSticker or redraw.
     */
    public void setFocusSticker(StickerInfo2 stickerInfo) {

        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo2 info = stickers.get(i);
            if (info == stickerInfo) {
                info.setSelected(true);
            } else {
                info.setSelected(false);
            }
        }

    }

    public void clearStickerFocus() {
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo2 info = stickers.get(i);
            info.setSelected(false);
        }
        invalidate();
    }

    //先倒叙排列，再判断
    public StickerInfo2 findStickerAt(float x, float y) {
        //把手指处的坐标换算到position中的坐标
        float[] dst = new float[2];
        float[] src = new float[2];
        src[0] = x;
        src[1] = y;
        // Searches from last to first so the sticker drawn on top wins; unlike the drag check,
        // there is no margin here.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerInfo2 stickerInfo = stickers.get(i);
            Matrix currentMatrix = new Matrix(stickerInfo.getMatrix(canvasScale));
            Matrix matrix = new Matrix();
            currentMatrix.invert(matrix);
            matrix.mapPoints(dst, src);

            Bitmap bitmap = stickerInfo.getDisplayBitmap();
            if (dst[0] > 0 && dst[0] < bitmap.getWidth() && dst[1] > 0 && dst[1] < bitmap.getHeight()) {//在图片范围内
                return stickerInfo;
            }
        }
        return null;
    }

    public boolean isChanged() {
        // Reports only additions made since the last setEditor.
        return hasChanged;
    }

}
