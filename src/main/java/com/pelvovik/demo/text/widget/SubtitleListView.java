/*
 * Draws a vertical timeline: a seconds ruler on the left, one bubble per word at its start time,
 * and a horizontal progress line, all placed with y = seconds * pixelsPerSecond + 60. onDraw saves
 * each bubble's edit, close and body rectangles into per-index lists. The gesture listener
 * hit-tests those lists to select, remove or long-press-drag a word. setItemTime fixes the scale
 * and the height, and setWordInfoList replaces the words. ObservableScrollView drives the progress
 * line through isTouchOnLine, clampProgress and toScrollOffset, and the last of these needs a
 * Listener set.
 */
package com.pelvovik.demo.text.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class SubtitleListView extends View {


    private Paint linePaint;
    private int lineColor;
    private int lineColorPressed;

    private Paint textPaint;
    private float textBaseline;

    private Paint scalePaint;
    private int scaleTextColor;
    private int scaleLineColor;
    private int tickColor;
    private float scaleTextOffset;

    private Drawable editIcon;
    private Drawable closeIcon;
    private GestureDetector gestureDetector;

    /**
     * 圆角矩形的圆角半径
     */
    private int cornerRadius = 5;
    private int transparent20White;
    private int transparentWhite;
    private int menuBgColor;

    private final ArrayList<TextNode> wordNodes = new ArrayList<>();
    /**
     * startRects holds each word's edit icon rect, deleteRects its close icon rect and bodyRects
     * its bubble. All three lists are kept the same length as wordNodes, and their values are
     * written by onDraw.
     */
    private final ArrayList<Rect> startRects = new ArrayList<>();
    private final ArrayList<Rect> deleteRects = new ArrayList<>();
    private final ArrayList<RectF> bodyRects = new ArrayList<>();
    private float pixelsPerSecond = 10;
    /**
     * Timeline length in seconds. It stays -1 until setItemTime is called, and while it is
     * negative onMeasure uses the default measuring.
     */
    private float itemCount = -1;

    /**
     * 背景的位置和大小
     */
    private final RectF bubbleRect = new RectF();
    private final Rect textBounds = new Rect();
    /**
     * 编辑的显示区域
     */
    private final Rect editRect = new Rect();
    private final Rect closeRect = new Rect();
    /**
     * Index into wordNodes of the selected word, or -1 for none.
     */
    private int selectedIndex = -1;
    /**
     * Progress-line position in seconds; the line is drawn only while this is not negative.
     */
    private float progress = 0;
    /**
     * Band from 30px above to 30px below the progress line. It is rebuilt on each onDraw and used
     * by isTouchOnLine.
     */
    private RectF progressRect = new RectF();
    private boolean touchLined = false;


    private Listener listener;
    /**
     * Copy taken at long press that holds the word's original begin and end, so each move can
     * restart from them.
     */
    private TextNode dragNode;


    private boolean dragging = false;
    /**
     * y of the long press that started the drag; move distances are measured from here.
     */
    private float downY = 0f;


    public SubtitleListView(Context context) {
        this(context, null);
    }

    public SubtitleListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    /**
     * Lays out one word at its start time. It draws a connector from x 90 to 200 in the colour
     * onDraw chose and a 60px close icon 20px from the right edge. Next comes a bubble from x 200
     * to just left of that icon, reaching 50px above and below the line, then a 60px edit icon
     * inside the bubble's right end. The rects stay in closeRect, bubbleRect and editRect for
     * onDraw to copy.
     */
    private void drawWordItem(Canvas canvas, TextNode textNode) {
        float wordStart = TimeUtils.msToSecond(textNode.getWordExt().getStart());
        float top = wordStart * pixelsPerSecond + 60;
        canvas.drawLine(90, top, 200, top, linePaint);

        // Example: a width of 1080 puts the close icon at x 1000 to 1060 and the bubble's right
        // edge at 1080 - 40 - 60 = 980.
        int closeLeft = (getWidth() - 20) - 30 * 2;
        int closeTop = (int) (top - 30);
        int closeRight = closeLeft + 30 * 2;
        int closeBottom = (int) (top + 30);
        closeRect.set(closeLeft, closeTop, closeRight, closeBottom);
        closeIcon.setBounds(closeRect);
        closeIcon.draw(canvas);

        int bubbleRight = getWidth() - 40 - closeRect.width();

        bubbleRect.set(200, top - 50, bubbleRight, top + 50);
        // The colour from onDraw has already been used for the connector line; the bubble always
        // takes menuBgColor.
        linePaint.setColor(menuBgColor);

        canvas.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, linePaint);

        int editLeft = bubbleRight - 20 - 30 * 2;
        int editTop = closeTop;
        int editRight = editLeft + 30 * 2;
        int editBottom = closeBottom;
        editRect.set(editLeft, editTop, editRight, editBottom);
        editIcon.setBounds(editRect);
        editIcon.draw(canvas);

        String text = textNode.getWordExt().getText();
        if (!TextUtils.isEmpty(text)) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Width left for text after 60px of margins and the edit icon; longer text is cut at
            // the end with an ellipsis.
            int textCanUseWidth = (int) (bubbleRect.width() - 30 * 2 - editRect.width());
            if (textBounds.width() > textCanUseWidth) {
                TextPaint paint = new TextPaint(textPaint);
                text = TextUtils.ellipsize(text, paint, textCanUseWidth, TextUtils.TruncateAt.END).toString();
            }
            textPaint.setColor(textNode.getWordExt().getCaptionItem().getTextColor());
            // textPaint centres text on x, so adding half the measured width puts the text's left
            // edge cornerRadius in from the bubble's left.
            float centerX = bubbleRect.left + cornerRadius + textPaint.measureText(text) / 2;
            canvas.drawText(text, centerX, top + textBaseline, textPaint);
        }


    }

    /**
     * Draws the 0 mark at y 60, then one numbered tick per second. The do-while always draws tick
     * 1. With pixelsPerSecond 100 and a height of 350 it draws ticks 1, 2 and 3, then stops
     * because 4 * 100 is not below 350.
     */
    private void drawScale(Canvas canvas) {
        scalePaint.setColor(scaleLineColor);

        canvas.drawLine(10, 60, 50, 60, scalePaint);

        scalePaint.setColor(scaleTextColor);
        canvas.drawText("0", 60, 60 + scaleTextOffset, scalePaint);


        int scaleSec = 1;
        do {
            drawScaleTick(canvas, scaleSec);
            scaleSec = scaleSec + 1;
        } while (scaleSec * pixelsPerSecond < getHeight());

    }

    /**
     * Draws the labelled tick for second index and four shorter ticks above it, each
     * pixelsPerSecond / 5 apart, which splits the previous second into fifths.
     */
    private void drawScaleTick(Canvas canvas, int index) {
        float tickStart;
        float tickOffset = index * pixelsPerSecond;

        float top = 60 + tickOffset;

        float avgTickHeight = pixelsPerSecond / 5;
        scalePaint.setColor(scaleLineColor);
        canvas.drawLine(10, top, 60, top, scalePaint);

        scalePaint.setColor(scaleTextColor);
        canvas.drawText(String.valueOf(index), 65, top + scaleTextOffset, scalePaint);

        scalePaint.setColor(tickColor);

        tickStart = top - avgTickHeight;

        canvas.drawLine(10, tickStart, 45, tickStart, scalePaint);

        tickStart = tickStart - avgTickHeight;
        canvas.drawLine(10, tickStart, 45, tickStart, scalePaint);

        tickStart = tickStart - avgTickHeight;
        canvas.drawLine(10, tickStart, 45, tickStart, scalePaint);

        tickStart = tickStart - avgTickHeight;
        canvas.drawLine(10, tickStart, 45, tickStart, scalePaint);


    }

    private void initResources(Context context) {
        lineColor = ContextCompat.getColor(context, R.color.vemultitrack_text_anim_sub_listview_line);
        lineColorPressed = ContextCompat.getColor(context, R.color.vemultitrack_text_anim_sub_listview_line_p);

        cornerRadius = CoreUtils.dpToPixel(5);
        transparent20White = ContextCompat.getColor(context, R.color.transparent20_white);
        transparentWhite = ContextCompat.getColor(context, R.color.transparent_white);
        menuBgColor = ContextCompat.getColor(context, R.color.vemultitrack_text_anim_menu_bg);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_13));
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        // Half the font height minus its descent; adding this to a y centres text vertically on
        // that y.
        textBaseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(6);
        editIcon = ContextCompat.getDrawable(context, R.drawable.vemultitrack_text_anim_item_edit_p);
        closeIcon = ContextCompat.getDrawable(context, R.drawable.close);
        gestureDetector = new GestureDetector(context, new GestureListener());

        scaleTextColor = ContextCompat.getColor(context, R.color.vecamera_fu_menu_text_color);

        tickColor = ContextCompat.getColor(context, R.color.vemultitrack_text_anim_menu_bg);

        scaleLineColor = ContextCompat.getColor(context, R.color.vemultitrack_cover_text_color);


        scalePaint = new Paint();
        scalePaint.setAntiAlias(true);
        scalePaint.setTextAlign(Paint.Align.LEFT);
        scalePaint.setTextSize(CoreUtils.dip2px(context, 12));

        scalePaint.setColor(scaleTextColor);
        Paint.FontMetrics fontMetrics2 = this.scalePaint.getFontMetrics();
        scaleTextOffset = (fontMetrics2.bottom - fontMetrics2.top) / 2 - fontMetrics2.bottom;


    }

    public float getProgress() {
        return progress;
    }

    /**
     * 将移动的距离offset转换成时间的秒数
     *
     * @param offset 移动的距离
     * @return time(秒)
     */
    public float clampProgress(float offset) {
        // Adds the drag distance, in seconds, to the current progress and caps the result at
        // itemCount, with no lower bound. Example: progress 2, offset 30 and pixelsPerSecond 10
        // give 5, which is cut to 4 when itemCount is 4.
        return Math.min(progress + (offset / pixelsPerSecond), itemCount);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScale(canvas);
        int startIndex = 0;


        for (int i = startIndex; i < wordNodes.size(); i++) {
            TextNode textNode = wordNodes.get(i);

            linePaint.setColor(i == selectedIndex ? transparentWhite : transparent20White);
            drawWordItem(canvas, textNode);

            // Copies the rects drawWordItem just set into index i so taps can be hit-tested later.
            // This relies on setWordInfoList having sized the lists to match wordNodes.
            startRects.get(i).set(editRect);
            deleteRects.get(i).set(closeRect);
            bodyRects.get(i).set(bubbleRect);
        }

        if (progress >= 0) {
            float top = (progress * pixelsPerSecond) + 60;
            scalePaint.setColor(touchLined ? lineColorPressed : lineColor);
            // The band runs to the right edge of the last drawn bubble. Before any word is drawn,
            // bubbleRect is all zero, so the band has no width and isTouchOnLine reports no hit.
            progressRect.set(0, top - 30, bubbleRect.right, top + 30);
            canvas.drawLine(progressRect.left, progressRect.centerY(), progressRect.right, progressRect.centerY(), scalePaint);
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before setItemTime gives a length, the default measuring applies. After that the height
        // covers the whole timeline plus 60px above and below; for example, 12.5 s at 80 px/s
        // gives 1000 + 120 = 1120.
        if (itemCount < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (((int) (itemCount * pixelsPerSecond))) + 120);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first so it can start a drag on long press. Once
        // dragging, each move rewrites the selected word's times.
        gestureDetector.onTouchEvent(event);
        if (dragging && dragNode != null) {
            float moveY = event.getY() - downY;
            float moveTimeSec = moveY / pixelsPerSecond;
            TextNode textNode = wordNodes.get(selectedIndex);
            // The word is reset to the times saved at long press before it is offset, so
            // moveTimeSec, measured from downY, is applied once rather than added up. For example,
            // a 50px move at 10 px/s shifts the word 5 s from its original start. Seconds become
            // milliseconds here and are turned back into seconds below.
            textNode.getWordExt().setTimeline((int) (dragNode.getBegin() * 1000), (int) (dragNode.getEnd() * 1000));
            textNode.getWordExt().offset(moveTimeSec);
            textNode.setBegin(textNode.getWordExt().getStart() / 1000f);
            textNode.setEnd(textNode.getWordExt().getEnd() / 1000f);
            invalidate();

        }

        // Returning true keeps the rest of the gesture coming to this view and its detector.
        return true;
    }

    /**
     * 将滑动控件的移动距离offset时间（秒）转换为屏幕需要滑动的距离
     *
     * @param offset 时间(秒)
     * @return 滑动的距离
     */
    public int toScrollOffset(float offset) {
        // Delegates to the Listener, which must be set before ObservableScrollView handles a drag
        // on the line.
        return listener.computeScrollPx(offset);
    }

    /**
     * @param progress 触摸点在控件中的 y 坐标
     * @return true 点击的范围在线上
     */
    public boolean isTouchOnLine(float progress) {
        // progress here is a content y, not a time. A point at x progressRect.right - 50 that
        // falls inside the first word's edit icon counts as a miss. Otherwise the y only has to
        // fall inside the 60px band around the line.
        boolean ret = false;
        if (!startRects.isEmpty() && startRects.get(0).contains((int) progressRect.right - 50, (int) progress)) {

            return false;
        }
        if (!progressRect.isEmpty() && progressRect.contains(progressRect.centerX(), progress)) {
            ret = true;

        }

        return ret;
    }

    public void setItemTime(float count, float pixelsPerSecond) {
        // count is used as seconds: it caps clampProgress and sets the measured height, so layout
        // is requested as well as a redraw.
        this.itemCount = count;
        this.pixelsPerSecond = pixelsPerSecond;
        requestLayout();
        invalidate();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTouchLined(boolean touchLined) {
        // Only stores the flag for onDraw's line colour; callers request their own redraw, as
        // ObservableScrollView does.
        this.touchLined = touchLined;
    }

    public void setWordInfoList(List<TextNode> textNodes) {
        // Copies the list and creates one empty rect of each kind per word so onDraw can set them
        // by index; a null list clears the view. Until the next draw the rects are empty, so taps
        // hit nothing.
        wordNodes.clear();
        startRects.clear();
        bodyRects.clear();
        deleteRects.clear();

        if (textNodes != null) {
            wordNodes.addAll(textNodes);
        }

        int size = wordNodes.size();
        for (int i = 0; i < size; i++) {
            startRects.add(new Rect());
            deleteRects.add(new Rect());
            bodyRects.add(new RectF());
        }

        invalidate();
    }

    /**
     * Callbacks to the owning screen. This view does not remove a word itself; onWordRemoved only
     * reports the tap.
     */
    public interface Listener {

        ///是否与拖动
        void onTouchLineChanged(boolean touched);

        void onWordSelected(TextNode textNode);

        void onWordRemoved(TextNode textNode);


        /**
         * @param moveSec 滑动的距离(时间）
         * @return 需要滑动的距离
         */
        int computeScrollPx(float moveSec);


    }

    /**
     * 手势监听
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {


        private boolean hitRect(Rect rect, float x, float y) {
            // Half-open test: the left and top edges count as inside, the right and bottom edges
            // do not.
            return x >= rect.left && x < rect.right && y >= rect.top && y < rect.bottom;

        }

        private boolean hitRectF(RectF rectF, float x, float y) {
            return x >= rectF.left && x < rectF.right && y >= rectF.top && y < rectF.bottom;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new press cancels any drag and reports the line as not touched. Returning true
            // lets the detector go on to report long presses and taps.
            dragging = false;
            dragNode = null;
            downY = 0f;
            if (listener != null) {
                listener.onTouchLineChanged(false);
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            float downX = e.getX();
            float downY = e.getY();
            // A drag starts only on a long press inside the already selected word's bubble, so a
            // word must first be selected by a tap.
            if (!dragging && selectedIndex >= 0 && selectedIndex < bodyRects.size() && hitRectF(bodyRects.get(selectedIndex), downX, downY)) {

                dragNode = wordNodes.get(selectedIndex).copy();
                SubtitleListView.this.downY = e.getY();
                dragging = true;
                listener.onTouchLineChanged(true);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            float x, y;
            // Edit icons lie inside bubbles, so they are checked first; a hit selects the word and
            // reports it. The size checks skip hit-testing when the rect lists and the words
            // disagree.
            if (listener != null && startRects.size() == wordNodes.size()) {
                x = e.getX();
                y = e.getY();

                for (int i = 0; i < startRects.size(); i++) {
                    Rect rect = startRects.get(i);
                    if (hitRect(rect, x, y)) {
                        selectedIndex = i;
                        listener.onWordSelected(wordNodes.get(i));
                        return true;
                    }

                }

            }

            // A hit on a close icon clears the selection if that word was selected, then reports
            // the removal.
            if (listener != null && deleteRects.size() == wordNodes.size()) {
                x = e.getX();
                y = e.getY();

                for (int i = 0; i < deleteRects.size(); i++) {
                    Rect rect = deleteRects.get(i);
                    if (hitRect(rect, x, y)) {
                        if (selectedIndex == i) {
                            selectedIndex = -1;

                        }
                        listener.onWordRemoved(wordNodes.get(i));

                        return true;
                    }

                }

            }

            // A hit elsewhere in a bubble selects the word and redraws without notifying the
            // listener. A repeat tap on the selected bubble is still consumed.
            if (listener != null && bodyRects.size() == wordNodes.size()) {
                x = e.getX();
                y = e.getY();

                for (int i = 0; i < bodyRects.size(); i++) {
                    RectF rect = bodyRects.get(i);
                    if (hitRectF(rect, x, y)) {
                        if (selectedIndex != i) {
                            selectedIndex = i;
                            invalidate();

                        }
                        return true;
                    }

                }

            }
            // A tap outside every word leaves the selection unchanged.
            return false;
        }
    }
}
