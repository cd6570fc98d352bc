/*
 * Draws a horizontal progress bar with a rounded box riding at the progress end and a percentage
 * label centered in that box. Range, colors, sizes and decimal count come from XML attributes. Box
 * sizes left at -1 are derived from the view height once the size is known. Setting the progress
 * or maximum rebuilds the label and requests a redraw, and onDraw then lays out the background
 * bar, filled bar, box and text from the stored width and height. A gradient may replace the fill
 * color; it is applied after layout through post.
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.pelvovik.R;

import java.text.DecimalFormat;

public class LineProView extends View {
    private final Context context;
    private int width, height, progressSize, bgColor, progressColor;
    private   int textSize, textColor, decimalNum;
    private double maxProgress, progress;
    private float radius;
    /**
     * A value of -1 in any of these means init derives it from the view height.
     */
    private int boxWidth, boxHeight, boxRadius;
    private String text = "";

    private final RectF bgRect = new RectF();
    private final RectF progressRect = new RectF();
    private final RectF boxRect = new RectF();
    private final Paint bgPaint = new Paint(), progressPaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Paint boxPaint = new Paint();

    public LineProView(Context context) {
        this(context, null);
    }
    public LineProView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public LineProView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
        initPaints();
    }


    @SuppressLint("CustomViewStyleable")
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineProView);
        maxProgress = typedArray.getInteger(R.styleable.LineProView_progress_max, 100);
        progress = typedArray.getInteger(R.styleable.LineProView_progress_value, 0);
        // A value of 0 makes the bar as tall as the view, which is decided in onSizeChanged.
        progressSize = typedArray.getDimensionPixelOffset(R.styleable.LineProView_progress_size, 0);
        bgColor = typedArray.getColor(R.styleable.LineProView_progress_color_background, Color.GRAY);
        progressColor = typedArray.getColor(R.styleable.LineProView_progress_color, Color.YELLOW);
        textSize = typedArray.getDimensionPixelSize(R.styleable.LineProView_text_size, spToPx(10));
        textColor = typedArray.getColor(R.styleable.LineProView_text_color, Color.WHITE);
        decimalNum = typedArray.getInt(R.styleable.LineProView_text_decimal_num, 0);
        radius = typedArray.getDimension(R.styleable.LineProView_radius, 0);
        boxWidth = typedArray.getDimensionPixelOffset(R.styleable.LineProView_box_width, -1);
        boxHeight = typedArray.getDimensionPixelOffset(R.styleable.LineProView_box_height, -1);
        boxRadius = typedArray.getDimensionPixelOffset(R.styleable.LineProView_box_radius, -1);
        typedArray.recycle();
        // Builds the label before the first draw. Because updateText uses postInvalidate, it can
        // also run off the UI thread.
        updateText();
    }

    private void initPaints() {
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    /**
     * When decimalNum is 0, the int cast truncates, so 33.9 gives "33". Otherwise the pattern is
     * "0.0" plus decimalNum−1 more zeros, so 2 gives "0.00" and 33.333 formats as "33.33".
     */
    private String formatValue(double value) {
        if (decimalNum == 0) {
            return (int) value + "";
        } else {
            StringBuilder decimal = new StringBuilder();
            for (int i = 0; i < decimalNum; i++) {
                if (i == 0) {
                    decimal = new StringBuilder("0.0");
                } else {
                    decimal.append("0");
                }
            }
            DecimalFormat decimalFormat = new DecimalFormat(decimal.toString());
            return decimalFormat.format(value);
        }
    }

    /**
     * 设置渐变进度条颜色，至少需要2个值
     *
     * @param colors 颜色组
     */
    public void setOutGradient(@ColorInt final int... colors) {
        setOutGradient(true, colors);
    }

    /**
     * 设置渐变进度条颜色，至少需要2个值
     *
     * @param isHorizontal 是否是水平方向
     * @param colors       颜色组
     */
    public void setOutGradient(final boolean isHorizontal, @ColorInt final int... colors) {
        post(() -> updateGradient(colors, isHorizontal));
    }

    /**
     * Colors are copied, and null positions spread them evenly. The horizontal gradient spans the
     * whole view width, so the fill shows only the part under its current length. The vertical
     * gradient spans the bar's thickness at the same offset onDraw uses. The box keeps a solid
     * color, since init copied the paint color and not the shader.
     */
    private void updateGradient(int[] integers, boolean isHorizontal) {
        int[] colorTmp = new int[integers.length];
        System.arraycopy(integers,0,colorTmp,0,integers.length);
        // Posting in setOutGradient ensures width, height and progressSize come from a size change
        // before this runs.
        int offsetY = (height - progressSize) / 2;
        LinearGradient linearGradient;
        if (isHorizontal){
             linearGradient = new LinearGradient(0, 0, width, 0, colorTmp, null, Shader.TileMode.CLAMP);
        }else{
             linearGradient = new LinearGradient(0, offsetY, 0, offsetY + progressSize, colorTmp, null, Shader.TileMode.CLAMP);
        }
        progressPaint.setShader(linearGradient);
    }

    //计算当前进度值占进度条长度的百分比
    private void updateText() {
        // For example, a progress of 30 with a maximum of 120 gives 25.0, which becomes "25%".
        text = formatValue((double) progress / maxProgress * 100) +"%";
        postInvalidate();
    }

    private int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }


    //返回居中文字绘制点Y的坐标
    protected int getCenteredBaseline(Paint paint) {
        // Uses the measured height, not the stored height field.
        int height = getMeasuredHeight();
        return computeTextY(paint, height);
    }
    protected int computeTextY(Paint paint, int height) {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Offset of the baseline from the vertical center of the text bounds.
        int halfOfTextBound = ((fontMetricsInt.bottom - fontMetricsInt.top) >> 1) - fontMetricsInt.bottom;
        // This places the center of the text bounds at height/2. Height 40, top -20 and bottom 5
        // give a baseline of 27.
        return (height >> 1) + halfOfTextBound;
    }

    protected Rect getTextRect(String text) {
        Rect bound = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bound);
        return bound;
    }

    public void drawBox(Canvas canvas,int progressWidth){
        // The box is centered vertically. With a height of 40 and a box height of 60, top is -10,
        // so the box extends 10 px past each edge of the view.
        int top = (height - boxHeight) / 2;
        boxRect.set(progressWidth+0, top, progressWidth +(float) boxWidth, height - top);
        canvas.drawRoundRect(boxRect,boxRadius, boxRadius, boxPaint);
    }

    public void drawText(Canvas canvas,int progressWidth){
        // Centers the label horizontally in the box, using the measured bounds of the current
        // text.
        float x = progressWidth+(float)boxWidth/2 - getTextRect(text).width() / 2f;
        canvas.drawText(text, x, getCenteredBaseline(textPaint), textPaint);
    }

    public double getMaxProgress() {
        return maxProgress;
    }

    //初始化盒子的宽 高
    public void init(){
        // Runs from onSizeChanged. Once a -1 value is replaced it stays, so later size changes
        // keep the first derived box. A height of 40 gives a 60 by 60 box with radius 20.
        boxPaint.setAntiAlias(true);
        boxPaint.setColor(progressPaint.getColor());
        if (boxWidth == -1) {
            boxWidth = height * 3 / 2 ;
        }
        if (boxHeight == -1) {
            boxHeight =  height * 3 / 2 ;
        }
        if (boxRadius == -1){
            boxRadius = height/2;
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //根据当前进度值计算进度条的长度，此处为避免盒子绘制不完整的bug做了处理
            double v = progress / maxProgress;
        // For example, with width 300, boxWidth 60 and progress 0.9, the value 270 is clamped to
        // 240 so the box ends at the right edge. The fill is then drawn to 240+30=270, the box
        // center.
        int progressWidth = (int) (v * (double) width);
        progressWidth = progressWidth>=width-boxWidth? width-boxWidth:progressWidth;
        //背景
        int offsetY = (height - progressSize) / 2;
        bgRect.set(0, offsetY, width, offsetY + progressSize);
        progressRect.set(0, offsetY, progressWidth+(float) boxWidth /2, offsetY + progressSize);
        canvas.drawRoundRect(bgRect,radius, radius, bgPaint);
        //前景
        canvas.drawRoundRect(progressRect, radius, radius, progressPaint);
        //盒子
        drawBox(canvas,progressWidth);
        //文字
        drawText(canvas,progressWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        if (progressSize == 0) {
            progressSize = height;
        }
        init();
    }

    /**
     * 设置最大进度值
     *
     * @param maxProgress 最大进度值
     */
    public void setMaxProgress(double maxProgress) {
        // The maximum is not validated; the label and bar length both divide by it.
        this.maxProgress = maxProgress;
        updateText();
    }

    /**
     * 设置当前进度值
     *
     * @param process 当前进度值
     */
    public void setProgress(double process) {
        // The progress is not clamped: 150 of 100 is labelled "150%" while onDraw still pins the
        // box at the right end.
        this.progress = process;
        updateText();
    }
}
