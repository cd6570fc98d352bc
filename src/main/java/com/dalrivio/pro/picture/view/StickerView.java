/*
 * Draws image stickers over a picture area and lets the user select, drag, delete, rotate and
 * scale them by touch. onDraw paints unselected stickers first and the selected one last, with a
 * frame, a delete icon and a controller icon whose rects are stored for hit-testing. ACTION_DOWN
 * uses those stored rects in selectTouchTarget to pick a mode (delete, controller or drag).
 * ACTION_MOVE applies the drag or the rotation and scale, snapping rotation to multiples of 90
 * degrees with a short vibration. ACTION_UP handles delete taps and selection changes; setPicture
 * must run before the first draw because onDraw reads picture and pictureRect.
 */
package com.dalrivio.pro.picture.view;

import android.annotation.SuppressLint;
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
import android.view.View.OnTouchListener;
import android.widget.Toast;

import com.dalrivio.pro.picture.PictureData;
import com.dalrivio.pro.picture.model.ImageElement;
import com.dalrivio.publik.R;

import java.util.ArrayList;

/**
 * 贴图绘制类
 */
public class StickerView extends View implements OnTouchListener
{
    // 前面板贴图相关FOR-----------↓
    private Context context;
    /**
     * Kept in draw order, so later entries are drawn above earlier ones; findStickerAt scans from
     * the end so the topmost wins. addSticker caps the list at 50.
     */
    private ArrayList<ImageElement> stickers = new ArrayList<>();
    /**
     * Sticker the current gesture acts on; null when nothing is focused.
     */
    private ImageElement focusSticker;
    private Bitmap deleteBitmap = null;
    /**
     * Refilled on every draw of the selected sticker and read on the next ACTION_DOWN, so
     * hit-testing uses the icon position from the most recent frame.
     */
    private RectF deleteRect = new RectF();
    private Bitmap controllerBitmap = null;
    private RectF controllerRect = new RectF();
    /**
     * Set true by addSticker and false by setPicture; read through isActive.
     */
    private boolean active = false;
    /**
     * Factor passed to element.getMatrix; recomputed at the start of each onDraw.
     */
    private float scale = 1;
    // 前面板贴图相关FOR-----------↑

    private float downX;
    private float downY;
    private boolean dragging = false;
    private boolean deletePressed = false;
    private boolean rotatePressed = false;
    /**
     * True once the finger has been down 1000 ms or has moved more than 10 px; when true,
     * ACTION_UP skips delete and selection changes.
     */
    private boolean longPress = false;

    /**
     * Sticker center at ACTION_DOWN, in the units setCenter takes; a drag adds the converted
     * finger offset to it.
     */
    private float startStickerX;
    private float startStickerY;

    /**
     * Rotation read on each controller move and used as the base that rotationAccum is added to.
     */
    private float stickerRotation = 0;
    private float startScale;
    /**
     * True from a snap until message 101 arrives 500 ms later, or until the finger leaves the snap
     * range; while true, rotation and scale are held.
     */
    private boolean snapping = false;
    /**
     * Scale change fixed at the snap, reused while snapping so small finger moves leave the size
     * alone.
     */
    private float lastScaleDelta;
    /**
     * Previous finger position; its angle about center, compared with the current point's angle,
     * gives the rotation for one event.
     */
    private PointF lastTouch = new PointF(0, 0);
    /**
     * Degrees gathered since rotation was last applied, reset whenever setRotation runs; while
     * snapping it keeps growing, so breaking out needs more than 10 degrees in total.
     */
    private float rotationAccum = 0;
    /**
     * Sticker center in view pixels, so the rotate and scale math can use raw touch coordinates.
     */
    private PointF center = new PointF();
    /**
     * Posted 1000 ms after each ACTION_DOWN and removed only at the next ACTION_DOWN.
     */
    private Runnable longPressRunnable = new Runnable()
    {// 点击长按
        @Override
        public void run()
        {
            longPress = true;
        }
    };

    /**
     * Message 101 ends the snap hold; returning false reports the message as unhandled.
     */
    private Handler snapHandler;

    private Paint paint;
    private PictureData picture;
    private RectF pictureRect;

    public StickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;
        // Both icons are decoded once and drawn at their pixel size at two corners of the selected
        // sticker.
        deleteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vepub_subtitle_effect_delete_new);
        controllerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_subtitle_effect_controller_new);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        setOnTouchListener(this);
        snapHandler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                if (msg.what == 101)
                {
                    snapping = false;
                }
                return false;
            }
        });
    }

    // 前面板贴图相关FOR-----------↓

    // /添加贴图
    public void addSticker(ImageElement element)
    {
        // Past 50 stickers the element is dropped and a toast shows the limit.
        if (stickers.size() < 50)
        {
            stickers.add(element);
            // The new sticker becomes the focused and only selected one, so it is drawn on top
            // with its icons.
            active = true;
            focusSticker = element;
            setFocusSticker(focusSticker);
            invalidate();
        }
        else
        {
            Toast.makeText(context, context.getString(R.string.sticker_max, 50), Toast.LENGTH_SHORT).show();
        }
    }

    public void setPicture(PictureData picture, ArrayList<ImageElement> list)
    {
        // Replaces every sticker: the given list's elements are copied into this view's own list.
        stickers.clear();
        active = false;
        this.picture = picture;
        if (list != null && list.size() > 0)
        {
            stickers.addAll(list);
        }
        // Copy of the picture area; its width enters scale and its size converts drag pixels into
        // center units.
        pictureRect = new RectF(picture.getArea());
        invalidate();
    }

    public void removeSticker(ImageElement element)
    {
        // Only a selected element is removed; an unselected one stays in the list.
        if (element.isSelected())
        {
            Bitmap b = element.getBitmap();
            if (b != null && b.isRecycled())
            {
                b.recycle();
            }
            stickers.remove(element);
            invalidate();
        }
    }

    /**
     * Returns the live list rather than a copy, so caller changes show on the next draw.
     */
    public ArrayList<ImageElement> getStickerList()
    {
        return stickers;
    }

    public void releaseStickers()
    {
        for (int i = 0; i < stickers.size(); i++)
        {
            ImageElement element = stickers.get(i);

            Bitmap b = element.getBitmap();
            if (b != null && b.isRecycled())
            {
                b.recycle();
            }
        }
        stickers.clear();
        invalidate();
    }

    // 前面板贴图相关FOR-----------↑

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Example: view width 1080, area width 1.0 and picture width 2160 give 1080 / 1.0 / 2160 =
        // 0.5.
        scale = ((float) getWidth() / pictureRect.width()) / picture.getWidth();


        // The selected sticker is held back and drawn after the loop so it sits above the rest; if
        // several are selected, only the last one found is drawn.
        ImageElement activeElement = null;
        for (int i = 0; i < stickers.size(); i++)
        {
            ImageElement element = stickers.get(i);
            if (element.isSelected())
            {
                activeElement = element;
            }
            else
            {
                drawSticker(canvas, element);
            }
        }

        if (activeElement != null)
        {
            drawSticker(canvas, activeElement);
        }
    }

    /**
     * 绘制贴纸
     */
    private void drawSticker(Canvas canvas, ImageElement element)
    {
        if (element == null)
        {
            return;
        }
        Bitmap tempBitmap = element.getDrawBitmap();
        // A copy, so the mapPoints call below works on a separate matrix from the element's own.
        Matrix matrix = new Matrix(element.getMatrix(scale));
        canvas.drawBitmap(tempBitmap, matrix, paint);

        if (element.isSelected())
        {
            // Four corners clockwise from top-left, then the center, in bitmap pixels; after
            // mapping they are screen points.
            float[] originPolys = new float[]{0, 0, tempBitmap.getWidth(), 0, tempBitmap.getWidth(), tempBitmap.getHeight(), 0, tempBitmap.getHeight(), tempBitmap.getWidth() / 2f, tempBitmap.getHeight() / 2f};
            float[] dstPolys = originPolys.clone();
            matrix.mapPoints(dstPolys, originPolys);
            // The frame sits 30 px outside each mapped corner along the screen axes, not along the
            // rotated edges.
            int frameOffset = 30;
            canvas.drawLine(dstPolys[0] - frameOffset, dstPolys[1] - frameOffset, dstPolys[2] + frameOffset, dstPolys[3] - frameOffset, paint);
            canvas.drawLine(dstPolys[2] + frameOffset, dstPolys[3] - frameOffset, dstPolys[4] + frameOffset, dstPolys[5] + frameOffset, paint);
            canvas.drawLine(dstPolys[4] + frameOffset, dstPolys[5] + frameOffset, dstPolys[6] - frameOffset, dstPolys[7] + frameOffset, paint);
            canvas.drawLine(dstPolys[6] - frameOffset, dstPolys[7] + frameOffset, dstPolys[0] - frameOffset, dstPolys[1] - frameOffset, paint);
            int margin = 30;
            // Delete icon centered on the mapped top-left corner, moved 30 px up and left; e.g.
            // corner (200, 300) with a 60-px icon gives (140, 240)-(200, 300).
            deleteRect.set(dstPolys[0] - deleteBitmap.getWidth() / 2f - margin, dstPolys[1] - deleteBitmap.getHeight() / 2f - margin, dstPolys[0] + deleteBitmap.getWidth() / 2f - margin, dstPolys[1] + deleteBitmap.getHeight() / 2f - margin);

            canvas.drawBitmap(deleteBitmap, null, deleteRect, paint);

            // Controller icon centered on the mapped bottom-right corner, moved 30 px down and
            // right, mirroring the delete icon.
            controllerRect.set(dstPolys[4] - controllerBitmap.getWidth() / 2f + margin, dstPolys[5] - controllerBitmap.getHeight() / 2f + margin, dstPolys[4] + controllerBitmap.getWidth() / 2f + margin, dstPolys[5] + controllerBitmap.getHeight() / 2f + margin);

            canvas.drawBitmap(controllerBitmap, null, controllerRect, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                longPress = false;
                snapping = false;
                lastTouch.set(event.getX(), event.getY());
                // Tests the rects from the last draw, so it must run while focusSticker still
                // matches what was drawn.
                selectTouchTarget(event);
                // Clearing first leaves only one pending long-press timer.
                removeCallbacks(longPressRunnable);
                postDelayed(longPressRunnable, 1000);
                if (focusSticker != null)
                {
                    // Normalized center times picture size times scale gives view pixels, matching
                    // touch coordinates.
                    center.set(focusSticker.getCenterX() * picture.getWidth() * scale, focusSticker.getCenterY() * picture.getHeight() * scale);
                    startScale = focusSticker.getScale();
                    startStickerX = focusSticker.getCenterX();
                    startStickerY = focusSticker.getCenterY();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // dragging is set only while focusSticker exists, so no null check is needed here.
                if (dragging)// focusSticker 不为空
                {
                    float offsetX = event.getX() - downX;
                    float offsetY = event.getY() - downY;

                    // Example: view 1080 px wide and area 1.0 wide, so moving 108 px right shifts
                    // center x by 0.1.
                    focusSticker.setCenter(startStickerX + offsetX * pictureRect.width() / getWidth(), startStickerY + offsetY * pictureRect.height() / getHeight());
                }
                else if (rotatePressed)
                {
                    stickerRotation = focusSticker.getRotation();
                    double a = Math.sqrt(Math.pow(downX - center.x, 2) + Math.pow(downY - center.y, 2));
                    double b = Math.sqrt(Math.pow(event.getX() - center.x, 2) + Math.pow(event.getY() - center.y, 2));

                    // Relative change of distance from center: 100 px at down and 150 px now give
                    // 0.5, so the scale becomes 1.5 times startScale.
                    float scaleDelta = (float) ((b - a) / a);

                    // During the hold, a size change beyond 30% ends it; smaller changes are
                    // replaced by the size fixed at the snap.
                    if (snapping)
                    {//扣环期间
                        if (Math.abs(scaleDelta) > 0.3)
                        {
                            snapHandler.removeMessages(101);
                            snapping = false;
                        }
                        else
                        {
                            scaleDelta = lastScaleDelta;
                        }
                    }

                    //开始旋转 控制点按住时便开始
                    double startAngle = Math.atan2(lastTouch.y - center.y, lastTouch.x - center.x);
                    double lineAngle = Math.atan2(event.getY() - center.y, event.getX() - center.x);
                    // Change in finger angle about center since the previous move, in degrees.
                    float rotationDelta = (float) ((float) (lineAngle - startAngle) * 180 / Math.PI);

                    rotationAccum += rotationDelta;
                    float currentRotation = stickerRotation + rotationAccum;//拖动旋转期间
                    // Turning more than 10 degrees in total ends the hold and rotation follows the
                    // finger again.
                    if (snapping && Math.abs(rotationAccum) > 10f)
                    {
                        snapHandler.removeMessages(101);
                        snapping = false;
                    }

                    //处理扣环逻辑
                    boolean needSnap = false;
                    // Snapping is allowed only when the base rotation is at least 5 degrees from a
                    // multiple of 90, so a just-snapped sticker must be turned out of that band
                    // first; Java's % keeps the sign, hence the abs.
                    if (!snapping && Math.abs(stickerRotation % 90) >= 5 && Math.abs(stickerRotation % 90) <= 85)
                    {//判断之前与当前旋转角度有没有进行过扣环，进行过扣环需要滑出一定范围之后才进行判断
                        if (Math.abs(currentRotation % 90) < 5 || Math.abs(currentRotation % 90) > 85)
                        {
                            needSnap = true;
                        }
                    }
                    if (needSnap)
                    {
                        //根据是顺时针旋转还是逆时针旋转匹配角度
                        if (currentRotation > 0)
                        {
                            if (currentRotation % 90 < 5)
                            {
                                currentRotation = (int) (currentRotation / 90) * 90;
                            }
                            else if (currentRotation % 90 > 85)
                            {
                                currentRotation = (int) (currentRotation / 90) * 90 + 90;
                            }
                        }
                        else
                        {
                            // Example: -93 has remainder -3, above -5, and (int)(-1.03) is -1,
                            // giving -90; -178 has remainder -88, giving -90 - 90 = -180.
                            if (currentRotation % 90 > -5)
                            {
                                currentRotation = (int) (currentRotation / 90) * 90;
                            }
                            else if (currentRotation % 90 < -85)
                            {
                                currentRotation = (int) (currentRotation / 90) * 90 - 90;
                            }
                        }

                        //兼容不同版本 震动提示
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        // VibrationEffect exists from API 26; older devices use the plain 40 ms
                        // call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            VibrationEffect effect = VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE);
                            vibrator.vibrate(effect);
                        }
                        else
                        {
                            vibrator.vibrate(40);
                        }
                        snapping = true;
                        snapHandler.sendEmptyMessageDelayed(101, 500);

                        // At a snap, rotation and scale are applied once here and then held.
                        focusSticker.setRotation(currentRotation);//贴图旋转
                        focusSticker.setScale((1 + scaleDelta) * startScale);//贴图缩放
                        rotationAccum = 0;
                        lastScaleDelta = scaleDelta;
                    }
                    // Outside the hold, each move applies rotation and scale directly; after a
                    // snap in this same event snapping is already true, so this block is skipped.
                    if (!snapping)
                    {
                        focusSticker.setRotation(currentRotation);
                        focusSticker.setScale((1 + scaleDelta) * startScale);
                        rotationAccum = 0;
                    }
                }
                lastTouch.set(event.getX(), event.getY());
                // Moving more than 10 px on either axis counts like a long press, so a drag never
                // triggers the tap actions on ACTION_UP.
                if (!longPress && (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10))
                {
                    longPress = true;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (focusSticker != null)
                {
                    if (!longPress)
                    {
                        // Delete happens only on a short tap that started on the delete icon.
                        if (deletePressed)
                        {
                            removeSticker(focusSticker);
                            focusSticker = null;
                        }
                        else if (dragging)
                        {
                            // A short tap inside the focused sticker's area makes it the selected
                            // one if it was not.
                            if (!focusSticker.isSelected())
                            {
                                setFocusSticker(focusSticker);
                            }
                        }
                        else if (!rotatePressed)
                        {
                            // A short tap elsewhere clears the selection, then selects the topmost
                            // sticker under the finger, or none.
                            focusSticker = null;
                            unselect();
                            focusSticker = findStickerAt(event.getX(), event.getY());
                            setFocusSticker(focusSticker);
                        }
                    }
                }
                else
                {
                    if (!longPress)
                    {
                        // With nothing focused, a short tap selects the sticker under it; passing
                        // null deselects all.
                        focusSticker = findStickerAt(event.getX(), event.getY());
                        setFocusSticker(focusSticker);
                    }
                }
                break;
        }
        invalidate();
        // Consuming every event keeps the whole gesture in this view.
        return true;
    }

    /**
     * Checks delete, then controller, then the sticker body; the first match wins and the later
     * checks are skipped.
     */
    private void selectTouchTarget(MotionEvent event)
    {
        downX = event.getX();
        downY = event.getY();

        dragging = false;
        deletePressed = false;
        rotatePressed = false;

        // Rotation and snap state start fresh with each gesture.
        rotationAccum = 0;
        lastScaleDelta = 0;

        if (focusSticker != null)
        {
            //检查是否按住了删除按钮
            if (event.getX() > deleteRect.left && event.getX() < deleteRect.right && event.getY() > deleteRect.top && event.getY() < deleteRect.bottom)
            {
                deletePressed = true;
                return;
            }
            //检查是否按住了控制点旋转缩放控制
            if (event.getX() > controllerRect.left && event.getX() < controllerRect.right && event.getY() > controllerRect.top && event.getY() < controllerRect.bottom)
            {
                rotatePressed = true;
                return;
            }

            //检查是否按住了贴图
            if (containTouch(focusSticker, event.getX(), event.getY()))
            {
                dragging = true;
                return;
            }

        }

    }

    /**
     * 判断是否触摸到贴纸内部
     * */
    private boolean containTouch(ImageElement element, float touchX, float touchY)
    {
        //判断是否在控制框内部
        float[] points = new float[2];
        // The touch point is mapped back into bitmap pixels with the inverted matrix, so the 30
        // margin is in bitmap pixels and grows or shrinks on screen with the sticker's scale.
        float[] temp = new float[]{touchX, touchY};

        Matrix matrix = new Matrix(element.getMatrix(scale));
        Matrix invertMatrix = new Matrix();
        matrix.invert(invertMatrix);
        invertMatrix.mapPoints(points, temp);

        Bitmap bitmap = element.getDrawBitmap();
        int margin = 30;
        if (points[0] > -margin && points[0] < bitmap.getWidth() + margin && points[1] > -margin && points[1] < bitmap.getHeight() + margin)
        {
            return true;
        }
        return false;
    }

    /**
     * Matches by reference; passing null or an element that is not in the list deselects every
     * sticker. It does not redraw; callers invalidate.
     */
    public void setFocusSticker(ImageElement select)
    {
        for (int i = 0; i < stickers.size(); i++)
        {
            ImageElement element = stickers.get(i);
            if (element == select)
            {
                element.setSelected(true);
            }
            else
            {
                element.setSelected(false);
            }
        }
    }

    /**
     * Clears every selection flag and redraws, but leaves focusSticker unchanged.
     */
    public void unselect()
    {
        for (int i = 0; i < stickers.size(); i++)
        {
            ImageElement element = stickers.get(i);
            element.setSelected(false);
        }
        invalidate();
    }

    public ImageElement findStickerAt(float x, float y)
    {
        // Scans from the end so the topmost sticker wins; the bounds are strict with no margin,
        // unlike containTouch, so a touch exactly on an edge misses.
        for (int i = stickers.size() - 1; i >= 0; i--)
        {
            ImageElement element = stickers.get(i);
            float[] points = new float[2];
            float[] temp = new float[]{x, y};

            Matrix matrix = new Matrix(element.getMatrix(scale));
            Matrix invertMatrix = new Matrix();
            matrix.invert(invertMatrix);
            invertMatrix.mapPoints(points, temp);

            Bitmap bitmap = element.getDrawBitmap();

            if (points[0] > 0 && points[0] < bitmap.getWidth() && points[1] > 0 && points[1] < bitmap.getHeight())
            {
                return element;
            }
        }
        return null;
    }

    public boolean isActive()
    {
        return active;
    }
}
