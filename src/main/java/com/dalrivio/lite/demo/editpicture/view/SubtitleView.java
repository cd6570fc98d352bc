/*
 * A custom Android view that draws freehand doodles and movable, rotatable, resizable text
 * captions over a cropped picture. Doodle strokes are stored as paths in full-canvas pixel
 * coordinates. Each frame they are drawn into an offscreen bitmap, the cropRect region is cut out,
 * and that region is scaled to the view width. Caption centres share cropRect's fractional space,
 * and the captions are wrapped into lines and drawn above the doodles. mode picks the touch
 * handler: 1 draws strokes, and 2 selects, drags, deletes or rotates and scales captions. onDraw
 * rebuilds textRects, and the touch handlers hit-test against it, so touches rely on an earlier
 * draw.
 */
package com.dalrivio.lite.demo.editpicture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.editpicture.PictureEditState;
import com.pelvovik.model.doodle.DoodleInfo;
import com.dalrivio.lite.demo.editpicture.model.SubtitleInfo;

import java.util.ArrayList;
import java.util.List;

public class SubtitleView extends View {
    /**
     * Any value other than 1 or 2 makes onTouchEvent ignore touches.
     */
    private int mode = 1;//1涂鸦 2文字
    private ArrayList<SubtitleInfo> subtitleInfos = new ArrayList<>();//文字列表
    /**
     * Unrotated view-space box of each caption, rebuilt in onDraw in the same order as
     * subtitleInfos, so index i here always pairs with caption i when hit-testing.
     */
    private ArrayList<Rect> textRects = new ArrayList<>();
    /**
     * Scratch list that onDraw refills for each caption and drawInfoText reads right away; it
     * holds no state between captions.
     */
    private List<String> lines = new ArrayList<>();//处理后每行文字列表
    private Paint textPaint = new Paint();//画笔
    private Paint borderPaint = new Paint();//边框画笔
    private Rect textBounds = new Rect();//文字边框
    /**
     * -1 means no caption is selected; drawSelection and prepareTouch act only when it lies inside
     * subtitleInfos.
     */
    private int selectedIndex;//所选文字索引
    private Bitmap rotateIcon = null;//旋转框
    private Bitmap deleteIcon = null;//删除框
    /**
     * drawSelection sets both icon rectangles in the selected box's unrotated frame, and
     * prepareTouch reuses them after rotating the touch point into that same frame.
     */
    private RectF rotateRect = new RectF();
    private RectF deleteRect = new RectF();
    private int iconWidth, iconHeight;
    private Context context;
    /**
     * While true in mode 2, onTouchEvent returns false for every touch.
     */
    private boolean editing = false;//true时正在编辑字幕
    /**
     * Fractions of the canvas size: left, top, width and height are multiplied by canvasWidth or
     * canvasHeight to get pixels.
     */
    private RectF cropRect;//画面裁剪区域
    private int canvasWidth;//画布宽度
    private int canvasHeight;//画布高度

    private ArrayList<DoodleInfo> doodles = new ArrayList<>();//涂鸦列表
    /**
     * Redo stack fed by undo; it is cleared whenever a new stroke is finished.
     */
    private ArrayList<DoodleInfo> undoneDoodles = new ArrayList<>();//撤销的涂鸦列表
    private Path currentPath;//当前涂鸦路径
    private Paint doodlePaint;//涂鸦画笔
    private Paint eraserPaint;//橡皮擦画笔
    private int doodleColor = Color.BLACK;//涂鸦颜色
    /**
     * 0..255 alpha once setDoodleAlpha has run; it is read when a stroke starts.
     */
    private int doodleAlpha = 1;//涂鸦透明度
    private float doodleWidth = 5;//涂鸦宽度
    private boolean eraserMode = false;//true时开启橡皮擦模式

    private float touchX, touchY;//手指触碰点
    /**
     * Last accepted stroke point in view coordinates, not canvas coordinates.
     */
    private float lastDoodleX, lastDoodleY;//上次涂鸦最后点位
    /**
     * Copies made with MotionEvent.obtain, kept across gestures for double-tap detection.
     */
    private MotionEvent lastUpEvent, lastDownEvent;
    /**
     * Set by any edit to captions or doodles; setInfos resets it to false.
     */
    private boolean changed = false;
    private boolean dragging = false;//是否拖动
    private boolean deleting = false;
    private boolean rotating = false;//是否旋转
    private boolean moved = false;//是否手动滑动
    private float startRotation = 0;//初始角度
    /**
     * Copy of the selected caption's box at touch down; every resize step scales from this width,
     * not from the current one.
     */
    private Rect startRect;//初始框大小
    /**
     * True after a rotation snap; message 101 clears it after 500 ms, and so does a scale change
     * above 0.3 or an accumulated angle above 10 degrees.
     */
    private boolean snapping = false;//是否自动吸附角度
    /**
     * Previous pointer position in mode 2, used for drag and angle deltas between moves.
     */
    private PointF lastTouch = new PointF(0, 0);
    /**
     * Scale held fixed while a snap is active.
     */
    private float lastScale = 0;
    private float accumulatedAngle = 0f;//累积角度
    private final int maxSize = 200;
    /**
     * Created in the instance initializer at the end of the class.
     */
    private Handler handler;

    /**
     * The only constructor is the two-argument one used for XML inflation; it loads paints and
     * icons at once.
     */
    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        // Dashed selection frame: 5 px drawn, 3 px gap.
        borderPaint.setColor(0xff03A9F4);
        borderPaint.setStrokeWidth(3f);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{5, 3}, 0));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.veliteuisdk_subtitle_effect_controller_new);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.veliteuisdk_subtitle_effect_delete_new);

        // Both icons are drawn at the rotate icon's size.
        iconWidth = rotateIcon.getWidth();
        iconHeight = rotateIcon.getHeight();
        // Alpha 0 with DST_IN multiplies destination pixels by the source alpha, so a stroke drawn
        // with this paint clears the doodle bitmap to transparent where it passes.
        eraserPaint = new Paint();
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(20);
    }

    /**
     * Replaces all content with the given state, clears the selection and redo stack, and goes
     * back to doodle mode. onDraw and both touch handlers read cropRect, so this must run before
     * the first draw.
     */
    public void setInfos(PictureEditState state) {
        this.subtitleInfos.clear();
        this.doodles.clear();
        this.undoneDoodles.clear();
        this.editing = false;
        this.selectedIndex = -1;
        this.mode = 1;
        cropRect = new RectF(state.getBounds());
        canvasWidth = state.getStartTime();
        canvasHeight = state.getEndTime();
        ArrayList<SubtitleInfo> list = state.getSubtitles();
        // addAll keeps the same SubtitleInfo objects, so drags and resizes in this view change the
        // caller's objects directly.
        if (list != null && list.size() > 0) {
            this.subtitleInfos.addAll(list);
        }

        ArrayList<DoodleInfo> doodles = state.getDoodles();
        if (doodles != null && doodles.size() > 0) {
            this.doodles.addAll(doodles);
        }
        // Freshly loaded state counts as unchanged.
        changed = false;
        invalidate();
    }

    /**
     * Always switches to caption mode, whatever the argument. When entering editing it drops the
     * selection so no frame or handles are drawn.
     */
    public void setEditing(boolean b) {
        this.editing = b;
        mode = 2;
        if(b && selectedIndex != -1){
            selectedIndex = -1;
            invalidate();
        }
    }

    /**
     * The new caption becomes selected, and touches are accepted again.
     */
    public void addInfo(SubtitleInfo info) {
        subtitleInfos.add(info);
        selectedIndex = subtitleInfos.size() - 1;
        editing = false;
        changed = true;
        invalidate();
    }

    /**
     * List.add shifts later captions up, so index must be between 0 and size. Passing the index
     * reported by onInfoDragged returns a caption to its former place in the draw order.
     */
    public void setSubInfos(SubtitleInfo info, int index) {
        subtitleInfos.add(index, info);
        selectedIndex = index;
        editing = false;
        changed = true;
        invalidate();
    }

    /**
     * Returns the live list, so changes by the caller show on the next draw.
     */
    public ArrayList<SubtitleInfo> getSubtitleInfos() {
        return subtitleInfos;
    }

    public ArrayList<DoodleInfo> getDoodleInfos() {
        return doodles;
    }

    public int getType() {
        return mode;
    }

    /**
     * Changing mode always drops the caption selection.
     */
    public void setType(int type) {
        this.mode = type;
        selectedIndex = -1;
        invalidate();
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Picking a colour always leaves eraser mode.
     */
    public void setDoodleColor(int color) {
        doodleColor = color;
        setEraser(false);
    }

    /**
     * Maps 0..1 to 0..255, for example 0.5 gives 127. createDoodlePaint reads it at the next touch
     * down, so strokes already drawn keep their alpha.
     */
    public void setDoodleAlpha(float alpha) {
        doodleAlpha = (int) (255 * alpha);
    }

    /**
     * Width is in canvas-bitmap pixels, for example 0.5 gives 15. The on-screen thickness is then
     * scaled by the crop-to-view factor.
     */
    public void setDoodleWidth(float width) {
        doodleWidth = width * 30;
    }

    public void setEraser(boolean eraser) {
        eraserMode = eraser;
    }

    /**
     * Moves the newest stroke onto the redo stack; it does nothing when there are no strokes.
     */
    public void undo() {
        if (doodles.size() > 0) {
            changed = true;
            undoneDoodles.add(doodles.remove(doodles.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (undoneDoodles.size() > 0) {
            changed = true;
            doodles.add(undoneDoodles.remove(undoneDoodles.size() - 1));
            invalidate();
        }
    }

    /**
     * Doodles are drawn first so captions sit above them. Each caption's text is split on
     * newlines, and any segment of 12 or more characters is cut into 12-character lines. A
     * 30-character segment gives 12, 12 and 6; a 12-character one gives a single line, since the
     * remainder is 0. String.split drops trailing empty segments, but inner empty ones stay as
     * blank lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDoodles(canvas);
        if (subtitleInfos != null && subtitleInfos.size() > 0) {
            // textRects is rebuilt in step with the loop so its indices match subtitleInfos.
            textRects.clear();
            for (SubtitleInfo info : subtitleInfos) {
                lines.clear();
                String[] parts = info.getText().split("\n");
                for (String part : parts) {
                    if (part.length() < 12) {
                        lines.add(part);
                    } else {//做手动换行处理
                        int count = part.length() / 12;
                        for (int i = 0; i < count; i++) {
                            lines.add(part.substring(i * 12, (i + 1) * 12));
                        }
                        if (part.length() % 12 != 0) {
                            lines.add(part.substring(count * 12));
                        }
                    }
                }
                drawInfoText(canvas, info);
            }
            // The selection is drawn after all captions so its frame and icons are on top.
            drawSelection(canvas);
        }

    }

    /**
     * The stored text size is in canvas pixels, and the view shows cropRect.width() times
     * canvasWidth canvas pixels across getWidth(). For example, size 60, canvas 1000, crop width
     * 0.5 and view 1000 give 60*1000/500 = 120.
     */
    private void drawInfoText(Canvas canvas, SubtitleInfo mSubtitle) {
        if (lines != null && lines.size() > 0) {
            int padding = 10;
            float textSize = mSubtitle.getTextSize() * getWidth() / (cropRect.width() * canvasWidth);
            textPaint.setTextSize(textSize);
            textPaint.setColor(mSubtitle.getColor());
            Typeface typeface;
            if (mSubtitle.isBold() && mSubtitle.isItalic()) {//粗体斜体
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            } else if (mSubtitle.isBold() && !mSubtitle.isItalic()) {//粗体
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            } else if (!mSubtitle.isBold() && mSubtitle.isItalic()) {//斜体
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            } else {//正常字体
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            }
            textPaint.setTypeface(typeface);
            // The box is grown from empty, line by line, and only positioned afterwards.
            textBounds.set(0, 0, 0, 0);
            Paint.FontMetricsInt metricsInt = textPaint.getFontMetricsInt();
            // top is negative, so the sum of absolute values is the full font line height; it
            // serves as the minimum height of each line.
            int defaultHeight = Math.abs(metricsInt.top) + Math.abs(metricsInt.bottom);
            Rect mR = new Rect();
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                textPaint.getTextBounds(line, 0, line.length(), mR);
                int mHeight = Math.max(defaultHeight, mR.height());
                // An empty line measures as an empty rect; it is given the default height so it
                // still takes up a row.
                if (mR.height() <= 0) {
                    mR.set(0, 0, 0, mHeight);
                }
                expandRect(textBounds, mR, padding, defaultHeight);
            }
            // Converts the fractional centre to view pixels, then subtracts half the box. For
            // example, centre 0.5, crop left 0.25, crop width 0.5 and view 1000 give 500 minus
            // half the width.
            int posX = (int) (((mSubtitle.getCenterX() - cropRect.left) * getWidth() / cropRect.width()) - textBounds.width() / 2);
            int posY = (int) (((mSubtitle.getCenterY() - cropRect.top) * getHeight() / cropRect.height()) - textBounds.height() / 2);
            textBounds.offset(posX, posY);
            // Padding is added on all four sides; the stored rect is unrotated, and only the
            // drawing below is rotated about its centre.
            textBounds.set(textBounds.left - padding, textBounds.top - padding, textBounds.right + padding, textBounds.bottom + padding);
            textRects.add(new Rect(textBounds));
            canvas.save();
            canvas.rotate(mSubtitle.getRotation(), textBounds.centerX(), textBounds.centerY());
            // Each line gets an equal vertical slice. Text is placed at the slice centre, and
            // extra shifts from that centre down to the baseline, so lines look centred in their
            // slice.
            float extra = defaultHeight / 2f - metricsInt.bottom;
            float perLine = textBounds.height() / (0f + lines.size());
            float startY = textBounds.top + perLine / 2f + extra;
            for (int i = 0; i < lines.size(); i++) {
                canvas.drawText(lines.get(i), textBounds.centerX(), startY, textPaint);
                startY += perLine;
            }
            canvas.restore();
        }
    }

    /**
     * Uses the textRects entry written earlier in the same onDraw. The rotate icon is centred on
     * the box's bottom-right corner and the delete icon on its top-left corner; both are drawn on
     * the rotated canvas, but their rects are stored unrotated.
     */
    private void drawSelection(Canvas canvas) {
        if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
            SubtitleInfo subtitle = subtitleInfos.get(selectedIndex);
            Rect textRect = textRects.get(selectedIndex);
            canvas.save();
            canvas.rotate(subtitle.getRotation(), textRect.centerX(), textRect.centerY());
            canvas.drawRoundRect(new RectF(textRect), 0, 0, borderPaint);
            rotateRect.set(textRect.right - iconWidth / 2, textRect.bottom - iconHeight / 2,
                    textRect.right + iconWidth / 2, textRect.bottom + iconHeight / 2);
            canvas.drawBitmap(rotateIcon, null, rotateRect, null);
            deleteRect.set(textRect.left - iconWidth / 2, textRect.top - iconHeight / 2,
                    textRect.left + iconWidth / 2, textRect.top + iconHeight / 2);
            canvas.drawBitmap(deleteIcon, null, deleteRect, null);
            canvas.restore();
        }
    }

    private Bitmap cacheBitmap;

    /**
     * Each call draws every stored stroke, plus the one in progress, onto a fresh bitmap of
     * canvasWidth by canvasHeight. It then cuts out the cropRect region and scales it uniformly by
     * the view width divided by the crop width. For example, canvas 1000x800 with crop (0.1, 0.2,
     * 0.5, 0.5) gives a 500x400 region from (100, 160); a view 1000 wide makes the scale 2, so the
     * result is 1000x800.
     */
    private void drawDoodles(Canvas canvas) {
        canvas.save();
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        cacheBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(cacheBitmap);
        for (int i = 0; i < doodles.size(); i++) {
            DoodleInfo doodleInfo = doodles.get(i);
            bitmapCanvas.drawPath(doodleInfo.getPath(), doodleInfo.getPaint());
        }
        if (currentPath != null) {
            // The in-progress stroke uses the eraser paint in eraser mode, so erasing is shown
            // while the finger moves.
            bitmapCanvas.drawPath(currentPath, eraserMode ? eraserPaint : doodlePaint);
        }
        int widthInt = (int) (canvasWidth * cropRect.width());
        int heightInt = (int) (canvasHeight * cropRect.height());
        int leftInt = (int) (canvasWidth * cropRect.left);
        int topInt = (int) (canvasHeight * cropRect.top);
        // Bitmap.createBitmap needs the region to fit inside cacheBitmap, so cropRect must stay
        // within 0..1.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, leftInt, topInt, widthInt, heightInt);
        float scale = getWidth() / (0f + bitmap.getWidth());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        //创建新的位图
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        if (bmp != null) {
            canvas.drawBitmap(bmp, 0, 0, null);
        }
        canvas.restore();
    }

    /**
     * Adds one line below the existing box and widens it to this line's width when that is at
     * least the current width; left and top never move. For example, padding 10 and default height
     * 36: an empty box plus a 200x40 line gives (0,0,200,50), and a 150x30 line then gives
     * (0,0,200,96).
     */
    private void expandRect(Rect exist, Rect rect, int padding, int defaultHeight) {
        if (exist != null && rect != null) {
            int left = exist.left;
            int top = exist.top;
            int right = exist.right;
            int bottom = exist.bottom;

            int nextRight = right;
            if (exist.width() <= rect.width()) {
                nextRight = left + rect.width();
            }
            int perLineHeight = padding + Math.max(rect.height(), defaultHeight);
            int nextBottom = bottom + perLineHeight;
            exist.set(left, top, nextRight, nextBottom);
        }
    }

    /**
     * Any multi-touch event is rejected outright, as is every touch in caption mode while editing
     * is set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((mode == 2 && editing) || event.getPointerCount() > 1) {
            return false;
        }
        if (mode == 2) {
            return handleInfoTouch(event);
        } else if (mode == 1) {
            return handleDoodleTouch(event);
        }
        return false;
    }

    /**
     * View points map to canvas-bitmap points as canvasWidth*(x*crop.width/getWidth + crop.left).
     * For example, x 500, view 1000, crop left 0.1, width 0.5 and canvas 1000 give 350.
     */
    private boolean handleDoodleTouch(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onDoodleStart();
                currentPath = new Path();
                // A new paint per stroke keeps later colour, width or alpha changes from affecting
                // earlier strokes.
                doodlePaint = createDoodlePaint();
                currentPath.moveTo(canvasWidth * (touchX * cropRect.width() / getWidth() + cropRect.left),
                        canvasHeight * (touchY * cropRect.height() / getHeight() + cropRect.top));
                lastDoodleX = touchX;
                lastDoodleY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) listener.onDoodleMove();
                // Moves of 5 view pixels or less on both axes are skipped. Each accepted move
                // curves through the last point and ends at the midpoint to the new one, which
                // smooths the stroke.
                if (Math.abs(lastDoodleX - touchX) > 5 || Math.abs(lastDoodleY - touchY) > 5) {
                    currentPath.quadTo(canvasWidth * (lastDoodleX * cropRect.width() / getWidth() + cropRect.left),
                            canvasHeight * (lastDoodleY * cropRect.height() / getHeight() + cropRect.top),
                            canvasWidth * ((touchX + lastDoodleX) / 2 * cropRect.width() / getWidth() + cropRect.left),
                            canvasHeight * ((touchY + lastDoodleY) / 2 * cropRect.height() / getHeight() + cropRect.top));
                    lastDoodleX = touchX;
                    lastDoodleY = touchY;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onDoodleEnd();
                // Finishing a new stroke makes redo history invalid, so it is dropped.
                undoneDoodles.clear();
                // Midpoint smoothing leaves the path short of the last point; this line closes
                // that gap.
                currentPath.lineTo(canvasWidth * (lastDoodleX * cropRect.width() / getWidth() + cropRect.left),
                        canvasHeight * (lastDoodleY * cropRect.height() / getHeight() + cropRect.top));
                // The stored stroke gets its own Path and Paint copies, so reusing currentPath or
                // changing eraserPaint does not alter it.
                doodles.add(new DoodleInfo(new Path(currentPath), new Paint(eraserMode ? eraserPaint : doodlePaint)));
                currentPath = null;
                changed = true;
                break;

        }
        invalidate();
        return true;
    }

    private Paint createDoodlePaint() {
        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(doodleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(doodleWidth);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(doodleAlpha);
        return paint;
    }

    /**
     * Holding a finger down for 1 second marks the gesture as moved, so its release does not count
     * as a tap.
     */
    private Runnable tapTimeoutTask = new Runnable() {
        @Override
        public void run() {
            moved = true;
        }
    };

    /**
     * Touch down decides what the gesture does, through prepareTouch. Moves either drag the
     * caption or rotate and scale it. Release acts only if the gesture was a tap, meaning no more
     * than 10 px of travel and under 1 second.
     */
    private boolean handleInfoTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                snapping = false;
                lastTouch.set(event.getX(), event.getY());
                prepareTouch(event);
                removeCallbacks(tapTimeoutTask);
                postDelayed(tapTimeoutTask, 1000);
                // Double taps are checked only when the touch misses the selected caption's body
                // and controls, and after a tap with no selection has recorded lastUpEvent.
                if (!dragging && !deleting && !rotating && lastUpEvent != null && lastDownEvent != null) {
                    if (isDoubleTap(lastUpEvent, event)) {
                        if (listener != null) listener.onDoubleClick();
                    }
                }
                // The framework may reuse the event object, so a copy is kept.
                lastDownEvent = (MotionEvent) MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Finger deltas in view pixels become fractional crop units, so the caption
                    // follows the finger at any crop scale.
                    float dx = event.getX() - lastTouch.x;
                    float dy = event.getY() - lastTouch.y;

                    if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
                        SubtitleInfo subtitle = subtitleInfos.get(selectedIndex);
                        subtitle.setCenterX(subtitle.getCenterX() + dx * cropRect.width() / getWidth());
                        subtitle.setCenterY(subtitle.getCenterY() + dy * cropRect.height() / getHeight());
                        subtitleInfos.set(selectedIndex, subtitle);
                    }
                } else if (rotating) {
                    // Rotation is applied step by step: the current rotation is read on each move,
                    // and accumulatedAngle is reset after each update.
                    startRotation = subtitleInfos.get(selectedIndex).getRotation();
                    SubtitleInfo subtitle = subtitleInfos.get(selectedIndex);
                    Rect textRect = textRects.get(selectedIndex);
                    // Scale is the change in the finger's distance from the box centre since touch
                    // down. For example, 100 then 150 gives 0.5, so the new width is 1.5 times
                    // startRect's width minus 20.
                    double previousDistance = Math.sqrt(Math.pow(touchX - textRect.centerX(), 2) + Math.pow(touchY - textRect.centerY(), 2));
                    double currentDistance = Math.sqrt(Math.pow(event.getX() - textRect.centerX(), 2) + Math.pow(event.getY() - textRect.centerY(), 2));
                    float scale = (float) ((currentDistance - previousDistance) / previousDistance);
                    // While snapped, scale changes up to 0.3 are held at lastScale so the size
                    // does not jitter.
                    if (snapping) {
                        if (Math.abs(scale) > 0.3) {
                            handler.removeMessages(101);
                            snapping = false;
                        } else {
                            scale = lastScale;
                        }
                    }
                    // Angle swept around the box centre between the previous and current pointer
                    // positions, in degrees.
                    double previousAngle = Math.atan2(lastTouch.y - textRect.centerY(), lastTouch.x - textRect.centerX());
                    double currentAngle = Math.atan2(event.getY() - textRect.centerY(), event.getX() - textRect.centerX());
                    float deltaAngle = (float) ((float) (currentAngle - previousAngle) * 180 / Math.PI);
                    accumulatedAngle += deltaAngle;
                    float baseRotation = startRotation + accumulatedAngle;
                    boolean needSnap = false;
                    if (snapping && Math.abs(accumulatedAngle) > 10F) {
                        handler.removeMessages(101);
                        snapping = false;
                    }
                    // Snapping is tried only when the starting rotation is not already within 5
                    // degrees of a multiple of 90, and the new rotation falls within 5 degrees of
                    // one.
                    if (!snapping && ((Math.abs(startRotation % 90) >= 5) &&
                            (Math.abs(startRotation % 90) <= 85))) {
                        if (baseRotation > 0) {
                            if (baseRotation % 90 < 5 || baseRotation % 90 > 85) {
                                needSnap = true;
                            }
                        } else {
                            if (baseRotation % 90 > -5 || baseRotation % 90 < -85) {
                                needSnap = true;
                            }
                        }
                    }

                    if (needSnap) {
                        // Rounds to the nearest multiple of 90. For example, 86 has remainder 86,
                        // which is above 85, so it becomes 0 + 90 = 90. For -87, the remainder -87
                        // is below -85, so it becomes 0 - 90 = -90.
                        if (baseRotation > 0) {
                            if (baseRotation % 90 < 5) {
                                baseRotation = (int) (baseRotation / 90) * 90;
                            } else if (baseRotation % 90 > 85) {
                                baseRotation = (int) (baseRotation / 90) * 90 + 90;
                            }
                        } else {
                            if (baseRotation % 90 > -5) {
                                baseRotation = (int) (baseRotation / 90) * 90;
                            } else if (baseRotation % 90 < -85) {
                                baseRotation = (int) (baseRotation / 90) * 90 - 90;
                            }
                        }
                        // VibrationEffect exists only from API 26, so older devices use the plain
                        // 40 ms call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(40);
                        }
                        snapping = true;
                        lastScale = scale;
                        // Message 101 releases the snap lock after 500 ms through hCallback.
                        handler.sendEmptyMessageDelayed(101, 500);

                        // The 20 removes the 10 px padding on each side. The fitted view size is
                        // then turned back into canvas pixels, reversing the scaling in
                        // drawInfoText.
                        float newWidth = startRect.width() * (scale + 1F) - 20;
                        String content = subtitle.getText();
                        // Only the first 12 characters are measured, matching the 12-character
                        // line width used when drawing.
                        if(content.length() > 12){
                            content = content.substring(0,12);
                        }
                        float textSize = measureFontSize(subtitle, newWidth, content) * canvasWidth * cropRect.width() / getWidth();
                        subtitle.setTextSize(textSize);
                        subtitle.setRotation(baseRotation);
                        accumulatedAngle = 0;
                        subtitleInfos.set(selectedIndex, subtitle);
                    }
                    // After a snap in this same move, snapping is already true, so this unsnapped
                    // update is skipped.
                    if (!snapping) {
                        float newWidth = startRect.width() * (scale + 1F) - 20;
                        String content = subtitle.getText();
                        if(content.length() > 12){
                            content = content.substring(0,12);
                        }
                        float textSize = measureFontSize(subtitle, newWidth, content) * canvasWidth * cropRect.width() / getWidth();
                        subtitle.setTextSize(textSize);
                        subtitle.setRotation(baseRotation);
                        accumulatedAngle = 0;
                        subtitleInfos.set(selectedIndex, subtitle);
                    }
                }
                lastTouch.set(event.getX(), event.getY());
                // touchX and touchY still hold the touch-down point here, so the 10 px test is
                // measured from the start of the gesture.
                if (!moved && (Math.abs(event.getX() - touchX) > 10 || Math.abs(event.getY() - touchY) > 10)) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap on the delete icon removes the caption. A tap on its body removes it and
                // hands a copy and its index to the listener, with no effect when no listener is
                // set. Any other tap clears the selection and tries to select a caption under the
                // finger.
                if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
                    if (!moved) {
                        if (deleting) {
                            subtitleInfos.remove(selectedIndex);
                            selectedIndex = -1;
                            changed = true;
                        } else if (dragging) {
                            if (listener != null) {
                                SubtitleInfo novaInfo = subtitleInfos.remove(selectedIndex);
                                listener.onInfoDragged(new SubtitleInfo(novaInfo), selectedIndex);
                                // Blocks further caption touches until setEditing, addInfo,
                                // setSubInfos or setInfos clears editing.
                                editing = true;
                                selectedIndex = -1;
                            }
                        } else if (!rotating) {
                            selectedIndex = -1;
                            selectInfoAt(event);
                        }
                    }
                } else {
                    if (!moved) {
                        selectInfoAt(event);
                        // Only taps made with no selection are recorded for double-tap detection.
                        lastUpEvent = (MotionEvent) MotionEvent.obtain(event);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Time from the previous release to this press must be 200 ms or less, and the squared
     * distance must be below 100 squared. For example, offsets of 60 and 80 give exactly 10000,
     * which is not a double tap.
     */
    private boolean isDoubleTap(MotionEvent upEvent, MotionEvent downEvent) {
        // 检查时间间隔
        long timeDiff = downEvent.getEventTime() - upEvent.getEventTime();
        if (timeDiff > 200) {
            return false;
        }

        // 检查坐标差异
        int xDiff = (int) upEvent.getX() - (int) downEvent.getX();
        int yDiff = (int) upEvent.getY() - (int) downEvent.getY();
        int distance = xDiff * xDiff + yDiff * yDiff;

        // 双击的最大屏幕坐标差异为100个像素
        return distance < 100 * 100;
    }


    /**
     * The touch is rotated back by each caption's angle about its box centre and tested against
     * the unrotated box; the lowest matching index wins.
     */
    private void selectInfoAt(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        for (int i = 0; i < subtitleInfos.size(); i++) {
            SubtitleInfo subtitle = subtitleInfos.get(i);
            Rect textRect = textRects.get(i);
            Point point = rotatePoint(new Point((int) touchX, (int) touchY), new Point(textRect.centerX(), textRect.centerY()), -subtitle.getRotation());

            // 检查点是否在旋转后的文本边界内
            if (point.x > textRect.left && point.x < textRect.right && point.y > textRect.top && point.y < textRect.bottom) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * Clears all gesture flags and, when a caption is selected, rotates the touch into that
     * caption's box frame. Inside the area from the delete icon to the rotate icon, widened by 20
     * px, a point near the delete icon starts a delete, one near the rotate icon starts a rotate,
     * and anything else starts a drag.
     */
    private void prepareTouch(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        dragging = false;
        deleting = false;
        rotating = false;
        lastScale = 0;
        accumulatedAngle = 0f;
        if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
            SubtitleInfo subtitle = subtitleInfos.get(selectedIndex);
            Rect textRect = textRects.get(selectedIndex);
            startRect = new Rect(textRect);
            Point point = rotatePoint(new Point((int) touchX, (int) touchY), new Point(textRect.centerX(), textRect.centerY()), -subtitle.getRotation());
            int threshold = 20;//触碰阈值

            // 检查旋转后的点是否在控制区域内
            if (point.x > deleteRect.left - threshold && point.x < rotateRect.right + threshold && point.y > deleteRect.top - threshold && point.y < rotateRect.bottom + threshold) {
                if (point.x < deleteRect.right + threshold && point.y < deleteRect.bottom + threshold) {
                    deleting = true;
                } else if (point.x > rotateRect.left - threshold && point.y > rotateRect.top - threshold) {
                    rotating = true;
                } else {
                    dragging = true;
                }
            }
        }
    }

    /**
     * Standard 2D rotation about pivot by an angle in degrees, with the result truncated to ints.
     * For example, (10,0) about (0,0) by 90 degrees gives (0,10).
     */
    private Point rotatePoint(Point point, Point pivot, float angle) {
        double radian = (float) (angle * Math.PI / 180);
        float cos = (float) Math.cos(radian);
        float sin = (float) Math.sin(radian);
        float newX = cos * (point.x - pivot.x) - sin * (point.y - pivot.y) + pivot.x;
        float newY = sin * (point.x - pivot.x) + cos * (point.y - pivot.y) + pivot.y;
        return new Point((int) newX, (int) newY);
    }

    /**
     * Raises an integer text size from 1 until the measured width reaches the target, then returns
     * the last size that stayed below it. When size 1 already reaches the target, the result is 0.
     */
    public static float measureFontSize(SubtitleInfo info, float width, String text) {
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        Typeface typeface;
        if (info.isBold() && info.isItalic()) {//粗体斜体
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else if (info.isBold() && !info.isItalic()) {//粗体
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else if (!info.isBold() && info.isItalic()) {//斜体
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        } else {//正常字体
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
        paint.setTypeface(typeface);
        paint.setTextSize(1);
        TextPaint textPaint = new TextPaint(paint);
        float textSize = textPaint.getTextSize();
        while (textPaint.measureText(text) < width) {
            textSize += 1f;
            textPaint.setTextSize(textSize);
        }
        return textSize - 1;
    }

    /**
     * Sets doodles and subtitleInfos to null, so no other method of this view should run
     * afterwards.
     */
    public void release() {
        for (int i = 0; i < doodles.size(); i++) {
            doodles.get(i).recycle();
        }
        doodles.clear();
        doodles = null;

        subtitleInfos.clear();
        subtitleInfos = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears all content and any pending snap release, but keeps cropRect, the canvas size and the
     * mode.
     */
    public void reset() {
        for (int i = 0; i < doodles.size(); i++) {
            doodles.get(i).recycle();
        }
        doodles.clear();
        undoneDoodles.clear();
        subtitleInfos.clear();
        handler.removeMessages(101);
        invalidate();
    }

    private SubtitleListener listener;

    public void setListener(SubtitleListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks that report double taps, captions taken out for re-editing, and the start,
     * movement and end of doodle strokes.
     */
    public interface SubtitleListener {
        //双击字体
        void onDoubleClick();

        //字幕移除，将字幕信息 和 字幕在列表的 位置 告诉listener函数
        void onInfoDragged(SubtitleInfo subtitle, int index);

        void onDoodleStart();

        void onDoodleMove();

        void onDoodleEnd();
    }

    /**
     * Message 101 is the only one handled; it ends the rotation snap lock.
     */
    Handler.Callback hCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    snapping = false;
                    break;
            }
            return false;
        }
    };

    {
        // Instance initializers run before the constructor body, so handler exists before any
        // touch; it binds to the Looper of the thread that builds the view.
        handler = new Handler(hCallback);
    }

}
