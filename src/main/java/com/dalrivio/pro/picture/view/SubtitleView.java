/*
 * Draws a picture's freehand strokes and text captions on top of the visible part of that picture,
 * and lets the user edit either layer by touch. Captions store their position in the same
 * fractional units as the picture's visible area, and their size in picture pixels. Strokes are
 * stored as paths in picture-pixel coordinates. onDraw redraws the strokes into an offscreen
 * picture-sized bitmap and then lays out every caption, recording each caption's on-screen box;
 * the touch handlers read those boxes for hit tests. Callers load state with setInfos, switch
 * layers with setType or setEditing, and read results back through the getters and isChanged.
 */
package com.dalrivio.pro.picture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalrivio.pro.picture.PictureData;
import com.dalrivio.pro.picture.model.Doodle;
import com.dalrivio.lite.demo.editpicture.model.SubtitleInfo;
import com.dalrivio.publik.R;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SubtitleView extends View {
    //type  1：涂鸦   2：字幕
    private int mode = 1;
    /**
     * Captions in drawing order; index i always pairs with subtitleRects entry i.
     */
    private ArrayList<SubtitleInfo> subtitleInfos = new ArrayList<>();
    /**
     * Screen-space box of each caption before rotation, rebuilt on every onDraw; hit tests and the
     * selection frame use the boxes from the last draw.
     */
    private ArrayList<RectF> subtitleRects = new ArrayList<>();
    /**
     * Scratch list holding the wrapped lines of the caption currently being laid out.
     */
    private List<String> lines = new ArrayList<>();

    /**
     * Base text size is 10 px; drawSubtitle reaches each caption's size by scaling the canvas, not
     * by changing this paint's size.
     */
    private Paint textPaint = new Paint();
    private Paint borderPaint = new Paint();
    private RectF layoutRect = new RectF();
    private RectF mappedRect = new RectF();
    private Rect measureRect = new Rect();
    /**
     * Handle icons drawn at the selected box's corners; both use the controller bitmap's size.
     */
    private Bitmap controllerBitmap = null;
    private Bitmap deleteBitmap = null;
    private int controllerWidth;
    private int controllerHeight;
    private RectF controllerRect = new RectF();
    private RectF deleteRect = new RectF();
    private boolean editing = false;
    private Paint doodlePaint;
    private Paint eraserPaint;
    /**
     * Finished strokes, oldest first; undo moves the last one onto redoDoodles and redo moves it
     * back.
     */
    private ArrayList<Doodle> doodles = new ArrayList<>();
    /**
     * Undone strokes; starting a new stroke empties this list.
     */
    private ArrayList<Doodle> redoDoodles = new ArrayList<>();

    private int doodleColor = Color.BLACK;
    private int doodleAlpha = 255;
    private float doodleWidth = 5;
    private boolean eraser = false;
    /**
     * Set by any edit to strokes or captions and reset only by setInfos.
     */
    private boolean changed = false;
    private Path currentPath;
    private float lastX;
    private float lastY;
    /**
     * Receives MSG_SNAP, which ends the angle snap 500 ms after it starts.
     */
    private Handler handler;
    /**
     * Picture size in pixels; pictureRect is the visible area as fractions of that size, e.g. left
     * 0.25 and width 0.5.
     */
    private int pictureWidth;
    private int pictureHeight;
    private RectF pictureRect;
    private Matrix matrix = new Matrix();
    private Context context;
    private SubtitleListener listener;
    /**
     * Upper limit, in screen pixels, on a caption's drawn text size; 0 or less means no limit.
     */
    private float maxEmoji = 0.f;
    private static final int MSG_SNAP = 0x65;
    private final int maxLength = 200;

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        // The callback clears the snap so that a rotation which stays near the snapped angle can
        // move again.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_SNAP) {
                    snapping = false;
                }
                return false;
            }
        });
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(10);

        borderPaint.setColor(0xFF03A9F4);
        borderPaint.setStrokeWidth(3);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{5, 3}, 0));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        controllerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_subtitle_effect_controller_new);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_subtitle_effect_delete_new);
        controllerWidth = controllerBitmap.getWidth();
        controllerHeight = controllerBitmap.getHeight();

        // Drawing with a fully transparent paint in DST_IN mode keeps the target only where the
        // stroke has alpha, so each eraser stroke clears the pixels it covers.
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
     * Replaces all state with the picture's saved strokes and captions and starts in stroke mode
     * with nothing selected. Null or empty lists from the picture leave the matching list empty.
     */
    public void setInfos(PictureData pictureData) {
        subtitleInfos.clear();
        doodles.clear();
        redoDoodles.clear();
        editing = false;
        selectedIndex = -1;

        mode = 1;
        pictureRect = new RectF(pictureData.getArea());
        pictureWidth = pictureData.getWidth();
        pictureHeight = pictureData.getHeight();

        ArrayList<SubtitleInfo> subtitleInfos = pictureData.getSubtitles();
        if (subtitleInfos != null && subtitleInfos.size() > 0) {
            this.subtitleInfos.addAll(subtitleInfos);
        }
        ArrayList<Doodle> doodles = pictureData.getDoodles();
        if (doodles != null && doodles.size() > 0) {
            this.doodles.addAll(doodles);
        }
        changed = false;
        invalidate();
    }

    /**
     * Switches to caption mode. While editing is true, onTouchEvent ignores caption touches.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        mode = 2;
        if (editing) {
            if (selectedIndex != -1) {
                selectedIndex = -1;
                invalidate();
            }
        }
    }

    /**
     * Appends a caption and selects it, so its frame and handles appear at the next draw.
     */
    public void addSubtitleInfo(SubtitleInfo info) {
        subtitleInfos.add(info);
        selectedIndex = subtitleInfos.size() - 1;
        editing = false;
        changed = true;
        invalidate();
    }

    /**
     * Puts a caption back at a given index and selects it, for example the copy handed out by
     * onEditSubtitle with its original index.
     */
    public void setSubInfos(SubtitleInfo info, int index) {
        subtitleInfos.add(index, info);
        selectedIndex = index;
        editing = false;
        changed = true;
        invalidate();
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in this view.
     */
    public ArrayList<SubtitleInfo> getSubtitleInfos() {
        return subtitleInfos;
    }

    public ArrayList<Doodle> getDoodleInfos() {
        return doodles;
    }

    public int getType() {
        return mode;
    }

    public void setType(int type) {
        mode = type;
        selectedIndex = -1;
        invalidate();
    }

    public boolean isChanged() {
        return changed;
    }

    public void setDoodleColor(int color) {
        this.doodleColor = color;
        setEraser(false);
    }

    /**
     * Maps 0..1 to 0..255; 0.5 gives 127 after truncation.
     */
    public void setDoodleAlpha(float alpha) {
        this.doodleAlpha = (int) (alpha * 255);
    }

    /**
     * Maps 0..1 to a stroke width in picture pixels, e.g. 0.5 gives 15. Only strokes started after
     * the call use it.
     */
    public void setDoodleWidth(float width) {
        this.doodleWidth = width * 30;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    /**
     * Has no effect when there is nothing to undo.
     */
    public void undo() {
        if (doodles.size() > 0) {
            changed = true;
            redoDoodles.add(doodles.remove(doodles.size() - 1));
            invalidate();
        }
    }

    /**
     * Has no effect when there is nothing to redo.
     */
    public void redo() {
        if (redoDoodles.size() > 0) {
            changed = true;
            doodles.add(redoDoodles.remove(redoDoodles.size() - 1));
            invalidate();
        }
    }

    public void setMaxEmoji(float maxEmoji) {
        this.maxEmoji = maxEmoji;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDoodles(canvas);
        // Strokes go first so that captions are painted above them. The selection frame goes last,
        // after every caption box for this frame is known.
        if (subtitleInfos != null && subtitleInfos.size() > 0) {
            subtitleRects.clear();
            for (SubtitleInfo subtitleInfo : subtitleInfos) {
                lines.clear();
                // Hard-wraps each text line every 12 characters. A 30-character line gives 12, 12
                // and 6 characters: lineCount is 2 and the remainder 6 is added at the end.
                String[] split = subtitleInfo.getText().split("\n");
                for (String text : split) {
                    if (text.length() < 12) {
                        lines.add(text);
                    } else {
                        int lineCount = text.length() / 12;
                        for (int l = 0; l < lineCount; l++) {
                            lines.add(text.substring(l * 12, 12 * (l + 1)));
                        }
                        if (text.length() % 12 != 0)
                            lines.add(text.substring(12 * lineCount));
                    }
                }
                // drawSubtitle reads the lines just built and appends this caption's box to
                // subtitleRects, which keeps the two lists in step.
                drawSubtitle(canvas, subtitleInfo);
            }
            drawSelection(canvas);
        }
    }

    private void drawSubtitle(Canvas canvas, SubtitleInfo subtitleInfo) {
        // The scale turns the caption's size in picture pixels into a factor over the 10 px base
        // size. Example: size 40, view width 1080, visible width 0.5 of a 2160 px picture gives
        // 1080 visible pixels, so 40*1080/1080/10 = 4.
        if (lines == null || lines.size() <= 0) return;

        // 文字缩放比例
        float scale = subtitleInfo.getTextSize() * getWidth() / (pictureRect.width() * pictureWidth) / textPaint.getTextSize();

        // With maxEmoji 30 and a scale of 4, the 40 px result is capped to a scale of 30/10 = 3.
        if (maxEmoji > 0 && textPaint.getTextSize() * scale >= maxEmoji) {
            scale = maxEmoji / textPaint.getTextSize();
        }

        textPaint.setColor(subtitleInfo.getTextColor());
        Typeface typeface;
        if (subtitleInfo.isBold() && subtitleInfo.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else if (subtitleInfo.isBold() && !subtitleInfo.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else if (!subtitleInfo.isBold() && subtitleInfo.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        } else {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
        textPaint.setTypeface(typeface);//设置粗体、斜体

        // Lays out the lines at the base size, starting from an empty rectangle at the origin.
        layoutRect.set(0, 0, 0, 0);
        Paint.FontMetricsInt mFontMetricsInt = textPaint.getFontMetricsInt();
        // Default line height from the font metrics. Lines with no visible glyphs still take this
        // height.
        int offset = Math.abs(mFontMetricsInt.top) + Math.abs(mFontMetricsInt.bottom);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            textPaint.getTextBounds(line, 0, line.length(), measureRect);
            int height = Math.max(offset, measureRect.height());
            // A blank line has no bounds, so it is given zero width and the default height.
            if (measureRect.height() <= 0) {
                measureRect.set(0, 0, 0, height);
            }
            expandRect(layoutRect, measureRect, 10, offset);
        }
        // Converts the caption's fractional position into view pixels, then centres the unscaled
        // layout on that point.
        float offsetX = (subtitleInfo.getX() - pictureRect.left) * getWidth() / pictureRect.width();
        float offsetY = (subtitleInfo.getY() - pictureRect.top) * getHeight() / pictureRect.height();
        int transX = (int) (offsetX - layoutRect.width() / 2);
        int transY = (int) (offsetY - layoutRect.height() / 2);
        layoutRect.offset(transX, transY);
        layoutRect.set(layoutRect.left, layoutRect.top, layoutRect.right, layoutRect.bottom);
        matrix.reset();
        matrix.postScale(scale, scale, layoutRect.centerX(), layoutRect.centerY());
        // The on-screen box is the base layout scaled about its centre, then widened by 10 px on
        // each side. It is stored without rotation; readers rotate by the caption's angle
        // themselves.
        matrix.mapRect(mappedRect, layoutRect);
        mappedRect.set(mappedRect.left - 10, mappedRect.top, mappedRect.right + 10, mappedRect.bottom);
        subtitleRects.add(new RectF(mappedRect));

        // 在 canvas 上绘制文本
        int layerCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), textPaint, Canvas.ALL_SAVE_FLAG);
        // Rotation and scale both pivot on the layout centre, so the text turns and grows in place
        // around the caption's position.
        matrix.reset();
        matrix.postRotate(subtitleInfo.getAngle(), layoutRect.centerX(), layoutRect.centerY());
        matrix.postScale(scale, scale, layoutRect.centerX(), layoutRect.centerY());
        canvas.concat(matrix);

        // Puts the baseline so that a default-height glyph is vertically centred in its slot.
        float baseLine = offset / 2f - mFontMetricsInt.bottom;
        // Each line gets an equal slot of the layout height, and each line's text is centred in
        // its slot.
        float interval = layoutRect.height() / (lines.size() + 0f);
        float currentY = interval / 2f + layoutRect.top + baseLine;
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), layoutRect.centerX(), currentY, textPaint);
            currentY += interval;
        }

        // 恢复画布到saveLayer之前的状态
        canvas.restoreToCount(layerCount);
    }

    /**
     * Draws the dashed frame and the two corner handles only when the selection points to an
     * existing caption. The handle rectangles are kept in the frame's unrotated space, where
     * updateTouchMode tests them.
     */
    private void drawSelection(Canvas canvas) {
        if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
            SubtitleInfo info = subtitleInfos.get(selectedIndex);
            RectF rect = subtitleRects.get(selectedIndex);
            canvas.save();
            canvas.rotate(info.getAngle(), rect.centerX(), rect.centerY());
            canvas.drawRoundRect(rect, 0, 0, borderPaint);

            // Resize-and-rotate handle, centred on the bottom-right corner.
            controllerRect.set(rect.right - controllerWidth / 2f, rect.bottom - controllerHeight / 2f,
                    rect.right + controllerWidth / 2f, rect.bottom + controllerHeight / 2f);
            canvas.drawBitmap(controllerBitmap, null, controllerRect, null);

            // Delete handle, centred on the top-left corner.
            deleteRect.set(rect.left - controllerWidth / 2f, rect.top - controllerHeight / 2f,
                    rect.left + controllerWidth / 2f, rect.top + controllerHeight / 2f);
            canvas.drawBitmap(deleteBitmap, null, deleteRect, null);
            canvas.restore();
        }
    }

    /**
     * Offscreen picture-sized layer for strokes, rebuilt on every draw.
     */
    private Bitmap cacheBitmap;

    /**
     * Strokes are drawn into their own bitmap, so eraser strokes clear only earlier strokes and
     * never the content beneath the view. The visible part is then cropped out and scaled to the
     * view.
     */
    private void drawDoodles(Canvas canvas) {
        canvas.save();
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        // Recreated each frame so that undone strokes and the live path are redrawn from scratch.
        cacheBitmap = Bitmap.createBitmap(pictureWidth, pictureHeight, Bitmap.Config.ARGB_8888);
        Canvas dc = new Canvas(cacheBitmap);
        for (int i = 0; i < doodles.size(); i++) {
            Doodle doodle = doodles.get(i);
            dc.drawPath(doodle.getPath(), doodle.getPaint());
        }
        if (currentPath != null) {
            dc.drawPath(currentPath, eraser ? eraserPaint : doodlePaint);
        }
        // Crop of the visible area in picture pixels, e.g. left 0.25 of 2160 gives x = 540.
        int width = (int) (pictureWidth * pictureRect.width());
        int height = (int) (pictureHeight * pictureRect.height());
        int x = (int) (pictureWidth * pictureRect.left);
        int y = (int) (pictureHeight * pictureRect.top);
        Bitmap screenShot = Bitmap.createBitmap(cacheBitmap, x, y, width, height);
        // A single factor taken from the width is used for both axes, so the crop fills the view
        // width from the top-left corner.
        float scale = getWidth() / (screenShot.getWidth() + 0f);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap doodleBitmap = Bitmap.createBitmap(screenShot, 0, 0, screenShot.getWidth(), screenShot.getHeight(), matrix, false);
        if (doodleBitmap != null) {
            canvas.drawBitmap(doodleBitmap, 0, 0, null);
        }
        canvas.restore();
    }

    /**
     * 扩展矩形
     *
     * @param rectF  父矩形
     * @param rect   子矩形
     * @param margin 边距
     * @param height 默认高度
     */
    private void expandRect(RectF rectF, Rect rect, int margin, int height) {
        // The parent rectangle keeps its top-left corner. It widens to the widest child and grows
        // in height by margin plus the larger of the child height and the default height.
        if (rectF == null || rect == null) return;
        float left = rectF.left;
        float top = rectF.top;
        float right = rectF.right;
        float bottom = rectF.bottom;
        if (rectF.width() <= rect.width()) {
            right = left + rect.width();
        }
        bottom = bottom + (margin + Math.max(rect.height(), height));
        rectF.set(left, top, right, bottom);
    }

    private float touchX, touchY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch is ignored. Caption touches are also ignored while a caption is open for
        // editing. Returning false on ACTION_DOWN means no more events of that gesture arrive
        // here.
        if (mode == 2 && editing || event.getPointerCount() > 1) return false;
        if (mode == 2) {
            return handleSubtitleTouch(event);
        } else if (mode == 1) {
            return handleDoodleTouch(event);
        }
        return false;
    }

    /**
     * Touch points are mapped from view pixels to picture pixels, the space that drawDoodles
     * renders paths in.
     */
    private boolean handleDoodleTouch(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onDoodleStart();
                }
                // The paint is snapshotted at finger-down, so colour, width or alpha changes
                // during a stroke apply only to the next one.
                currentPath = new Path();
                doodlePaint = createDoodlePaint();
                currentPath.moveTo(pictureWidth * (touchX * pictureRect.width() / getWidth() + pictureRect.left),
                        pictureHeight * (touchY * pictureRect.height() / getHeight() + pictureRect.top));
                lastX = touchX;
                lastY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onDoodleMove();
                }
                // Points closer than 5 view px to the last one are skipped. Each kept point adds a
                // quadratic curve through the previous point to the midpoint, which smooths the
                // line.
                if (Math.abs((lastX - touchX)) > 5 ||
                        Math.abs((lastY - touchY)) > 5) {
                    currentPath.quadTo(
                            pictureWidth * (lastX * pictureRect.width() / getWidth() + pictureRect.left),
                            pictureHeight * (lastY * pictureRect.height() / getHeight() + pictureRect.top),
                            pictureWidth * ((touchX + lastX) / 2 * pictureRect.width() / getWidth() + pictureRect.left),
                            pictureHeight * ((touchY + lastY) / 2 * pictureRect.height() / getHeight() + pictureRect.top));
                    lastX = touchX;
                    lastY = touchY;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onDoodleEnd();
                }
                // A new stroke makes the undone strokes unreachable, so they are dropped.
                redoDoodles.clear();
                currentPath.lineTo(pictureWidth * (lastX * pictureRect.width() / getWidth() + pictureRect.left),
                        pictureHeight * (lastY * pictureRect.height() / getHeight() + pictureRect.top));
                // Both the path and the paint are copied, so later strokes that reuse the eraser
                // paint or a new path do not change this one.
                doodles.add(new Doodle(new Path(currentPath), new Paint(eraser ? eraserPaint : doodlePaint)));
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
     * Touch modes of the current caption gesture. They are set at ACTION_DOWN from where the
     * finger lands on the selected caption, and moved marks that the gesture is not a tap.
     */
    private boolean dragging = false, deleting = false, rotating = false, moved = false;
    private PointF lastPoint = new PointF(0, 0);
    /**
     * downEvent is the last ACTION_DOWN; upEvent is the last tap up that fell outside any
     * selection, and is used for double-tap detection.
     */
    private MotionEvent downEvent, upEvent;
    /**
     * Index into subtitleInfos and subtitleRects, or -1 for no selection.
     */
    private int selectedIndex;
    private float startAngle = 0;
    /**
     * Scale change in effect when the angle snapped.
     */
    private float lastScale = 0f;
    /**
     * Rotation in degrees gathered since it was last applied. It grows only while a snap holds the
     * angle.
     */
    private float rotationDelta = 0;
    private RectF selectedRect;
    private boolean snapping = false;
    /**
     * A press held for 1 s counts as moved, so releasing it is not handled as a tap.
     */
    private final Runnable pressRunnable = new Runnable() {
        @Override
        public void run() {
            moved = true;
        }
    };

    private boolean handleSubtitleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                snapping = false;
                lastPoint.set(event.getX(), event.getY());
                updateTouchMode(event);
                // Restarts the long-press timer for this gesture.
                removeCallbacks(pressRunnable);
                postDelayed(pressRunnable, 1000);
                // Only a touch that misses the selected caption's frame and handles can complete a
                // double tap with the previous recorded tap.
                if (!dragging && !deleting && !rotating) {
                    if (upEvent != null && downEvent != null && isTap(upEvent, event)) {
                        if (listener != null) {
                            listener.onDoubleTap();
                        }
                    }
                }
                // Kept as a copy because the system reuses MotionEvent objects.
                downEvent = MotionEvent.obtain(event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float dx = event.getX() - lastPoint.x;
                    float dy = event.getY() - lastPoint.y;
                    if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
                        SubtitleInfo info = subtitleInfos.get(selectedIndex);
                        // Converts the finger's movement in view pixels to the caption's
                        // fractional units, e.g. 108 px in a 1080 px view over a visible width of
                        // 0.5 adds 0.05.
                        info.setX(info.getX() + dx * pictureRect.width() / getWidth());
                        info.setY(info.getY() + dy * pictureRect.height() / getHeight());
                        subtitleInfos.set(selectedIndex, info);
                    }
                } else if (rotating) {
                    // The angle is reread each move because each applied step resets rotationDelta
                    // to zero.
                    startAngle = subtitleInfos.get(selectedIndex).getAngle();
                    SubtitleInfo info = subtitleInfos.get(selectedIndex);

                    RectF rect = subtitleRects.get(selectedIndex);
                    // The scale is measured against the finger's distance from the centre at
                    // touch-down, so the size always comes from the gesture start and does not
                    // build up.
                    double lastDistance = Math.sqrt(Math.pow(touchX - rect.centerX(), 2) +
                            Math.pow(touchY - rect.centerY(), 2));

                    double distance = Math.sqrt(Math.pow(event.getX() - rect.centerX(), 2) + Math.pow(event.getY() - rect.centerY(), 2));
                    float scaleChange = (float) ((distance - lastDistance) / lastDistance);
                    // While snapped, a scale change within 30% is replaced by the one in effect at
                    // the snap, so a release caused only by the angle keeps that size.
                    if (snapping) {
                        // 如果缩放变化大于阈值则重置标志
                        if (Math.abs(scaleChange) > 0.3f) {
                            handler.removeMessages(MSG_SNAP);
                            snapping = false;
                        } else {
                            scaleChange = lastScale;
                        }
                    }

                    float centerX = rect.centerX();
                    float centerY = rect.centerY();
                    // Angle swept about the box centre since the previous move point, converted
                    // from radians to degrees.
                    float angleChange = (float) ((float) (Math.atan2(event.getY() - centerY, event.getX() - centerX) - Math.atan2(lastPoint.y - centerY, lastPoint.x - centerX)) * 180f / Math.PI);
                    rotationDelta += angleChange;

                    float angle = startAngle + rotationDelta;

                    // 如果当前已经处在吸附模式，且角度变化大于阈值，则重置标志
                    if (snapping && Math.abs(rotationDelta) > 10) {
                        // Turning more than 10 degrees past the snap releases it before the 500 ms
                        // timeout.
                        handler.removeMessages(MSG_SNAP);
                        snapping = false;
                    }

                    // 判断角度是否在吸附范围内
                    boolean snap = false;
                    // Snaps only when crossing into the zone, i.e. moving from an angle outside 5
                    // degrees of a multiple of 90 to one inside it. Java's % keeps the sign, hence
                    // abs.
                    if (!snapping && Math.abs(startAngle % 90) >= 5 && Math.abs(startAngle % 90) <= 85) {
                        if (Math.abs(angle % 90) < 5 || Math.abs(angle % 90) > 85) {
                            snap = true;
                        }
                    }

                    // 如果当前不是吸附模式且当前角度在吸附范围内，则进行吸附处理
                    if (snap) {
                        float snapAngle;
                        // Rounds to the nearby multiple of 90: 86 gives 0*90+90 = 90, 184 gives
                        // 180. For negatives, -3 gives 0 and -87 gives -90.
                        if (angle > 0) {
                            if (angle % 90 < 5) {
                                snapAngle = (int) (angle / 90) * 90;
                            } else if (angle % 90 > 85) {
                                snapAngle = (int) (angle / 90) * 90 + 90;
                            } else {
                                snapAngle = angle;
                            }
                        } else {
                            if (angle % 90 > -5) {
                                snapAngle = (int) (angle / 90) * 90;
                            } else if (angle % 90 < -85) {
                                snapAngle = (int) (angle / 90) * 90 - 90;
                            } else {
                                snapAngle = angle;
                            }
                        }

                        // Vibrates as haptic feedback when the caption locks to the snapped angle.
                        TimeUtils.vibrate(getContext());

                        // 进入吸附模式
                        snapping = true;
                        lastScale = scaleChange;
                        // The snap lasts at most 500 ms unless a larger movement ends it sooner.
                        handler.sendEmptyMessageDelayed(MSG_SNAP, 500);
                        // Target text width is the start box width times the scale, minus the 20
                        // px of side padding. A 220 px box at +50% gives 310.
                        float currentTextSize = selectedRect.width() * (scaleChange + 1.0f) - 20;
                        String text = info.getText();
                        String testText = text.length() > 12 ? text.substring(0, 12) : text;
                        // Fits the first 12 characters, one wrapped line, into the target width.
                        // The result is converted from view pixels to picture pixels.
                        float finalTextSize = measureTextSize(info, currentTextSize, testText) * pictureWidth * pictureRect.width() / getWidth();
                        info.setTextSize(finalTextSize);
                        info.setAngle(snapAngle);

                        // 清零累计角度
                        rotationDelta = 0;
                        subtitleInfos.set(selectedIndex, info);
                    }

                    // 如果当前不是吸附模式且没有进入吸附范围，则进行正常的旋转和缩放处理
                    if (!snapping) {
                        // Ordinary rotate-and-resize step, skipped for as long as a snap holds the
                        // angle.
                        float currentTextSize = selectedRect.width() * (scaleChange + 1.0f) - 20;
                        String text = info.getText();
                        String testText = text.length() > 12 ? text.substring(0, 12) : text;
                        float finalTextSize = measureTextSize(info, currentTextSize, testText) * pictureWidth * pictureRect.width() / getWidth();
                        info.setTextSize(finalTextSize);
                        info.setAngle(angle);

                        // 清零累计角度
                        rotationDelta = 0;
                        subtitleInfos.set(selectedIndex, info);
                    }
                }

                // lastPoint tracks the previous move for the angle step. moved compares against
                // the touch-down point with a 10 px threshold.
                lastPoint.set(event.getX(), event.getY());
                if (!moved) {
                    moved = Math.abs(event.getX() - touchX) > 10
                            || Math.abs(event.getY() - touchY) > 10;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release that did not move acts as a tap on the current selection. If nothing
                // was selected, it selects the caption under the finger and records the tap for
                // double-tap detection.
                if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
                    if (!moved) {
                        // A tap on the delete handle removes the selected caption.
                        if (deleting) {
                            subtitleInfos.remove(selectedIndex);
                            selectedIndex = -1;
                            changed = true;
                        } else if (dragging) {
                            if (listener != null) {
                                SubtitleInfo info = subtitleInfos.remove(selectedIndex);
                                listener.onEditSubtitle(new SubtitleInfo(info), selectedIndex);
                                editing = true;
                                selectedIndex = -1;
                            }
                        } else if (!rotating) {
                            selectedIndex = -1;
                            selectSubtitleAt(event);
                        }
                    }
                } else if (!moved) {
                    selectSubtitleAt(event);
                    upEvent = MotionEvent.obtain(event);
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * 是否点击
     */
    private boolean isTap(MotionEvent upEvent, MotionEvent downEvent) {
        // Counts as a second tap when it lands within 200 ms and less than 100 px (squared
        // distance 10000) of the previous tap.
        long ms = downEvent.getEventTime() - upEvent.getEventTime();
        if (ms > 200) return false;
        int disX = (int) upEvent.getX() - (int) downEvent.getX();
        int disY = (int) upEvent.getY() - (int) downEvent.getY();
        return (disX * disX + disY * disY) < 10000;
    }

    /**
     * Un-rotates the touch about each box's centre and tests the axis-aligned box with strict
     * bounds. The lowest index wins, and the selection is left unchanged when nothing is hit.
     */
    private void selectSubtitleAt(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        for (int i = 0; i < subtitleInfos.size(); i++) {
            SubtitleInfo info = subtitleInfos.get(i);
            RectF rect = subtitleRects.get(i);
            // Rotating by the negative angle undoes the rotation that drawSelection and
            // drawSubtitle apply.
            PointF point = rotatePoint(new PointF(touchX, touchY), new PointF(rect.centerX(), rect.centerY()), -info.getAngle());
            if (point.x > rect.left && point.x < rect.right && point.y > rect.top && point.y < rect.bottom) {
                selectedIndex = i;
                break;
            }
        }
    }

    private void updateTouchMode(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();

        dragging = false;
        deleting = false;
        rotating = false;

        lastScale = 0;
        rotationDelta = 0;
        // The handle areas are widened by 20 px. The delete corner is checked first, then the
        // controller corner, and any other point inside the combined area counts as a drag.
        if (selectedIndex >= 0 && selectedIndex < subtitleInfos.size()) {
            SubtitleInfo info = subtitleInfos.get(selectedIndex);
            RectF rect = subtitleRects.get(selectedIndex);
            selectedRect = new RectF(rect);

            PointF point = rotatePoint(new PointF(touchX, touchY), new PointF(rect.centerX(), rect.centerY()), -info.getAngle());
            if (point.x > deleteRect.left - 20 && point.x < controllerRect.right + 20
                    && point.y > deleteRect.top - 20 && point.y < controllerRect.bottom + 20) {
                if (point.x < deleteRect.right + 20 && point.y < deleteRect.bottom + 20) {
                    deleting = true;
                } else if (point.x > controllerRect.left - 20 && point.y > controllerRect.top - 20) {
                    rotating = true;
                } else {
                    dragging = true;
                }
            }
        }
    }

    /**
     * Rotates a point about a centre by an angle in degrees. With y pointing down, a positive
     * angle turns clockwise on screen; (10,0) from the centre turned 90 degrees becomes (0,10).
     */
    private PointF rotatePoint(PointF point, PointF center, float angle) {
        float radians = (float) (angle * Math.PI / 180.0);
        float cosTheta = (float) Math.cos(radians);
        float sinTheta = (float) Math.sin(radians);

        float newX = (point.x - center.x) * cosTheta - (point.y - center.y) * sinTheta + center.x;
        float newY = (point.x - center.x) * sinTheta + (point.y - center.y) * cosTheta + center.y;

        return new PointF(newX, newY);
    }

    /**
     * 计算合适字号
     */
    public static float measureTextSize(SubtitleInfo info, float targetWidth, String text) {
        // Builds the same bold and italic typeface as drawSubtitle so that the measured width
        // matches what is drawn.
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        Typeface typeface;
        if (info.isBold() && info.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else if (info.isBold() && !info.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else if (!info.isBold() && info.isItalic()) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        } else {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
        paint.setTypeface(typeface);//设置粗体、斜体
        // Starts at size 1 and grows the size by 1 until the text is at least the target width.
        paint.setTextSize(1f);//最小字号
        TextPaint textPaint = new TextPaint(paint);
        float currentTextSize = textPaint.getTextSize();
        while (textPaint.measureText(text) < targetWidth) {
            // 每次将字号增加 1
            textPaint.setTextSize(++currentTextSize);
        }
        // Steps back one size, so the result is the last whole size whose width was below the
        // target, e.g. 29 when size 30 first reaches it. It returns 0 when even size 1 is too
        // wide.
        currentTextSize--;
        return currentTextSize;
    }

    /**
     * Frees stroke resources and cancels pending snap messages. Afterwards the stroke and caption
     * lists are null, so the view must not be drawn, touched or reloaded.
     */
    public void release() {
        for (int i = 0; i < doodles.size(); i++) {
            Doodle doodle = doodles.get(i);
            doodle.recycle();
        }
        doodles.clear();
        doodles = null;
        subtitleInfos.clear();
        subtitleInfos = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Empties strokes, undone strokes and captions but keeps the view usable, unlike release.
     */
    public void clear() {
        for (int i = 0; i < doodles.size(); i++) {
            Doodle doodle = doodles.get(i);
            doodle.recycle();
        }
        doodles.clear();
        redoDoodles.clear();
        subtitleInfos.clear();
        // Drops any pending snap timeout so it cannot fire into the cleared state.
        handler.removeMessages(MSG_SNAP);
        invalidate();
    }

    public void setListener(SubtitleListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for stroke gesture phases, a double tap outside the selection, and a caption taken
     * out of the list for editing.
     */
    public interface SubtitleListener {
        void onDoodleStart();

        void onDoodleMove();

        void onDoodleEnd();

        void onDoubleTap();

        void onEditSubtitle(SubtitleInfo info, int index);
    }
}
