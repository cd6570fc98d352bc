/*
 * Draws one square adjustment tile: a caption at the bottom, a ring above it whose arc shows
 * currentNum as a share of 100, and in the middle either the icon or the value. The size comes
 * from the screen width, not from the parent's measure specs. Positive values use the just colours
 * and an arc sweeping clockwise from the top. Zero or negative values use the negative colours and
 * a zero or counter-clockwise sweep. The value and selection setters trigger a redraw.
 */
package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.dalrivio.publik.R;

public class CircleIndexView extends View {
    private String tag = "CircleIndexView";
    int screenWidth;
    int screenHeight;
    private Paint justPaint;
    private Paint negativePaint;
    private Paint whitePaint;
    private Paint textPaint;
    private Paint bottomPaint;
    private int viewWidth;
    private int viewHeight;
    private Bitmap icon;
    private boolean selected = false;
    private Rect iconRect = new Rect();
    private int currentNum = 0;
    private boolean hasValue = false;


    /**
     * Sets the caption drawn at the bottom; it shows on the next draw since no redraw is requested
     * here.
     */
    public void setNmae(String name) {
        this.label = name;
    }

    private String label = "对比度";

    /**
     * Only values above zero count as having a value, so 0 is drawn with the negative colours and
     * an empty arc.
     */
    public void setCurrentNum(int num) {
        this.currentNum = num;
        if (num > 0) {
            hasValue = true;
        } else {
            hasValue = false;
        }
        invalidate();
    }

    /**
     * Replaces the bitmap decoded in init; no redraw is requested.
     */
    public void setBitmap(Bitmap icon) {
        this.icon = icon;
    }

    public void setIsSelet(boolean selet) {
        this.selected = selet;
        invalidate();
    }

    public int getCurrentNum() {
        return currentNum;
    }


    public CircleIndexView(Context context) {
        this(context, null);
        init();
    }

    public CircleIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public CircleIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }


    private void init() {
        // 获取屏幕尺寸宽
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        // Read once; the screen width alone fixes the tile size in onMeasure.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        //需要的画笔
        bottomPaint = new Paint();
        bottomPaint.setAntiAlias(true);// 设置画笔的锯齿效果
        bottomPaint.setDither(true);
        bottomPaint.setStrokeWidth(12);
        bottomPaint.setStyle(Paint.Style.STROKE);
        bottomPaint.setColor(getResources().getColor(R.color.vepub_bottomColor));

        justPaint = new Paint();
        justPaint.setAntiAlias(true);// 设置画笔的锯齿效果
        justPaint.setDither(true);
        justPaint.setStrokeWidth(12);
        justPaint.setStyle(Paint.Style.STROKE);
        justPaint.setColor(getResources().getColor(R.color.vepub_justColor));

        negativePaint = new Paint();
        negativePaint.setAntiAlias(true);// 设置画笔的锯齿效果
        negativePaint.setDither(true);
        negativePaint.setStrokeWidth(12);
        negativePaint.setStyle(Paint.Style.STROKE);
        negativePaint.setColor(getResources().getColor(R.color.vepub_negativeColor));


        textPaint = new Paint();
        textPaint.setAntiAlias(true);// 设置画笔的锯齿效果
        textPaint.setDither(true);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);// 设置画笔的锯齿效果
        whitePaint.setDither(true);
        whitePaint.setColor(getResources().getColor(R.color.white));


        // Default icon, kept unless setBitmap supplies another.
        icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.vepub_filter_contrast_n);
    }

    public void setInit() {
        requestLayout();
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored: the tile is always a square one fifth of the screen width
        // wide, e.g. 216 by 216 on a 1080-pixel screen. viewWidth and viewHeight are cached for
        // onDraw.
        int columnWidth = screenWidth / 5;
        int height = columnWidth;
        setMeasuredDimension(columnWidth, height);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //底色
        canvas.drawColor(getResources().getColor(R.color.black));
        // Reused for all text measurement; the label's height, taken first, also sizes the ring's
        // margins below.
        Rect bounds = new Rect();
        String text = label;
        //-----------------------------------------绘制文字——————————————————————————
        textPaint.setStrokeWidth(80);
        textPaint.setTextSize(36);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textHeight = bounds.height();
        int textWidth = bounds.width();
        textPaint.setColor(getResources().getColor(R.color.white));
        // x centres the measured label width; y is the text baseline, textHeight/3 above the
        // bottom edge.
        canvas.drawText(text, viewWidth / 2 - textWidth / 2, viewHeight - textHeight / 3, textPaint);

        //-----------------------------------------绘制中间数字——————————————————————————


        String num = currentNum + "";

        textPaint.setStrokeWidth(80);
        textPaint.setTextSize(46);
        // Measured at 46px, larger than the caption, and used only to place the number text.
        textPaint.getTextBounds(num, 0, num.length(), bounds);
        int numVHeight = bounds.height();
        int numHWidth = bounds.width();

        //-----------------------------------------绘制圆弧——————————————————————————

        int offw = 6;
        // The ring is inset by textHeight on the sides and twice that at the bottom to leave room
        // for the caption. Because the tile is square both sides shrink equally: 216 with
        // textHeight 26 gives a box from (32,6) to (184,158), 152 by 152, so the arc is a circle.
        RectF justRectF = new RectF(textHeight + offw, offw, viewWidth - offw - textHeight, viewHeight - offw - textHeight * 2);

        // 先画底部圆弧
        if (hasValue) {
            //num是正值
            if (selected) {
                //数字放大选中状态
                textPaint.setColor(getResources().getColor(R.color.vepub_justColor));
                // x is shifted left by the full digit width rather than half, and the prepended
                // "+" is not part of the measurement.
                canvas.drawText("+" + num, viewWidth / 2 - numHWidth, viewHeight / 2 + numVHeight / 2 - textHeight, textPaint);


            } else {
                //画图标
                iconRect.set(viewWidth / 2 - 36, viewHeight / 2 - 72, viewWidth / 2 + 36, viewHeight / 2);
                // The icon is scaled into a 72 by 72 box centred horizontally and ending at the
                // vertical centre.
                canvas.drawBitmap(icon, null, iconRect, null);

            }

            // A full circle in the background colour is drawn first, then the value arc on top
            // starting at -90 degrees, the top; currentNum 25 sweeps (int)(0.25 * 360) = 90
            // degrees clockwise.
            bottomPaint.setColor(getResources().getColor(R.color.vepub_justBColor));
            //先画底部
            canvas.drawArc(justRectF, -90, 360, false, bottomPaint);
            //再画
            canvas.drawArc(justRectF, -90, (int) (currentNum * 1.0 / 100 * 360), false, justPaint);
        } else {
            //num是零或负值
            if (selected) {
                //数字放大选中状态
                textPaint.setColor(getResources().getColor(R.color.vepub_negativeColor));
                canvas.drawText(num, viewWidth / 2 - numHWidth / 2, viewHeight / 2 + numVHeight / 2 - textHeight, textPaint);
            } else {
                //画图标
                iconRect.set(viewWidth / 2 - 36, viewHeight / 2 - 72, viewWidth / 2 + 36, viewHeight / 2);
                canvas.drawBitmap(icon, null, iconRect, null);

            }

            // Same steps with the negative colours; a negative value gives a negative sweep, so
            // -50 draws 180 degrees counter-clockwise from the top, and 0 draws no arc.
            bottomPaint.setColor(getResources().getColor(R.color.vepub_bottomColor));
            //先画底部
            canvas.drawArc(justRectF, -90, 360, false, bottomPaint);
            //最后画进度
            canvas.drawArc(justRectF, -90, (int) (currentNum * 1.0 / 100 * 360), false, negativePaint);
        }

    }

}
