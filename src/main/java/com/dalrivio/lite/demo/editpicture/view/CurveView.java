/*
 * Draws an editable tone curve: a filled panel under a five-column grid with a dashed diagonal, a
 * smooth curve through five draggable points, four channel tabs, a reset label and each point's
 * level as a number. The five points live in one flat list of x,y pairs that onDraw places on the
 * diagonal once the size is known. Drags change only their y values, and onSizeChanged rescales
 * them to a new size. Each draw rebuilds the curve as four cubic Bézier segments whose controls
 * come from each inner point's neighbours. All four channels share one point list, so switching
 * channel only changes the curve colour and the highlighted tab.
 */
package com.dalrivio.lite.demo.editpicture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CurveView extends View {

    private Context context;

    /**
     * Indexes colors for the curve stroke and picks the highlighted tab label; taps on the tabs
     * set it to 0 to 3.
     */
    private int type = 0;//0主线，1R，2G，3B

    /**
     * Horizontal inset in pixels for the grid, points and labels; initView replaces this default
     * with 20dp.
     */
    private float paddingX = 10;
    /**
     * Y of the top grid edge, the highest a point can be dragged and the 1.00 level.
     */
    private float topY;//48dp

    private DecimalFormat decimalFormat;

    /**
     * Five x,y pairs flattened as x0,y0 to x4,y4, left to right, so index 2n is the x and 2n+1 the
     * y of point n. An empty list means the points must be rebuilt, which onDraw does.
     */
    private     ArrayList<Float> points = new ArrayList<>();
    /**
     * Sixteen floats rebuilt before each curve draw: the first point, two controls around each of
     * the three inner points, then the last point, in the order the four cubicTo calls read them.
     */
    private     ArrayList<Float> controlPoints = new ArrayList<>();

    /**
     * Pixels kept below the grid for the panel and the tab labels; bottomY is the view height
     * minus this.
     */
    private int bottomMargin = 200;
    /**
     * Y of the grid baseline and the 0.00 level, recomputed in onDraw and onSizeChanged.
     */
    private float bottomY;

    private Paint linePaint;
    private Paint curvePaint;
    private Paint textPaint;
    private Paint backgroundPaint;

    /**
     * Reused by drawBackground on every draw instead of allocating a new Rect.
     */
    private Rect rect = new Rect();

    /**
     * onSizeChanged sets these to null, which makes drawGrid rebuild them.
     */
    private Path linePath;
    private Path curvePath = new Path();
    private Path gridPath;
    /**
     * Baseline of the tab labels, set in drawLabels and read by onTouchEvent for tab hit tests, so
     * tabs only respond after the first draw.
     */
    private int textY;

    private int[] colors;

    /**
     * Hit tolerances in raw pixels, not dp: touchSlopX bounds the horizontal distance to an end
     * point and both distances to a tab label; touchSlopY bounds the vertical distance to any
     * point.
     */
    private int touchSlopX = 40;
    private int touchSlopY = 300;
    /**
     * Fraction of the gap to each neighbour at which an inner point's controls sit; 0.5 puts them
     * halfway.
     */
    private float tension = 0.5f;

    /**
     * Gesture state from ACTION_DOWN to ACTION_UP. selectedIndex 0 means no point, 1 to 3 the
     * inner points, 4 the first point and 5 the last; moved turns true once an ungrabbed touch
     * travels more than 10 px.
     */
    private long lastDownTime;
    private int selectedIndex;
    private float downX, downY;
    private boolean moved;

    public CurveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Converts dp sizes to pixels and sets up the paints; the points stay empty because the view
     * size is not known yet.
     */
    private void initView(Context context) {
        this.context = context;

        paddingX = CoreUtils.dip2px(context, 20);
        bottomMargin = CoreUtils.dip2px(this.context, 200);

        topY = CoreUtils.dip2px(this.context, 48);
        // Formats levels with two decimals, for example 0.25.
        decimalFormat = new DecimalFormat("0.00");

        resetCurve();

        // Opaque white, red, green and blue, one per type.
        colors = new int[] {0xffffffff, 0xffff0000,0xff00ff00, 0xff0000ff};

        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
        // Dashes of 10 px on and 10 px off for the diagonal.
        PathEffect pathEffect = new DashPathEffect(new float[]{10,10},0);
        linePaint.setPathEffect(pathEffect);

        curvePaint = new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // drawLabels sets its own sizes and colours on each draw, so this size and colour only
        // hold until then.
        textPaint.setTextSize(CoreUtils.dpToPixel(20));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ContextCompat.getColor(this.context, R.color.veliteuisdk_transparent_white));

        backgroundPaint  = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.veliteuisdk_transparent_black80));
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    public int getType() {
        return type;
    }

    /**
     * 设置颜色通道
     * @param type
     */
    public void setType(int type) {
        // colors has four entries, so only 0 to 3 map to a curve colour; the change shows on the
        // next draw.
        this.type = type;
        invalidate();
    }

    /**
     * 重置曲线
     */
    public void resetCurve() {
        // Clearing is enough, because onDraw rebuilds the five points on the diagonal. The one
        // curve shared by all channels is reset.
        points.clear();
       invalidate();
    }

    /**
     * 绘图
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The draw order is panel, grid, labels, then curve, so the curve is painted over the
        // grid.
        bottomY = getHeight() - bottomMargin;

        // Truncated to an int, so paddingX + 5 * gridWidth can fall short of getWidth() -
        // paddingX, where the last point and edge line go: an inner width of 963 gives 192, and 5
        // * 192 = 960.
        int gridWidth = (int)((getWidth() - paddingX *2) / 5);

        // Points are filled here because the view size is unknown before layout. The five x,y
        // pairs sit at 0, 1.25, 2.5, 3.75 and 5 grid widths on the dashed diagonal. With topY 144
        // and bottomY 944, the second y is 744. Only the y values change afterwards, except
        // that onSizeChanged rescales all points to the new size.
        if (points.size() == 0) {
            points.add(paddingX);points.add(bottomY);
            points.add(paddingX + 1.25f * gridWidth); points.add((bottomY - topY) * 0.75f + topY);
            points.add(paddingX + 2.5f * gridWidth); points.add((bottomY - topY) * 0.5f + topY);
            points.add(paddingX + 3.75f * gridWidth); points.add((bottomY - topY) * 0.25f + topY);
            points.add(getWidth() - paddingX);points.add(topY);
        }

        //画背景
        drawBackground(canvas);

        //画网格
        drawGrid(canvas, gridWidth);

        //画标签
        drawLabels(canvas, gridWidth);

        //画曲线
        drawCurve(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Null paths make drawGrid rebuild them at the new size.
        gridPath = null;
        linePath = null;
        if (points.size() > 0) {
            // Each y becomes a level from 0 at the old baseline to 1 at topY and is placed at the
            // same level on the new grid. With old baseline 944, topY 144 and y 744 the level is
            // 0.25, and a new baseline of 544 gives y 444.
            float oldBottom = oldh - bottomMargin;
            float newBottom = h - bottomMargin;
            // A zero-height old grid would divide by zero, so the points are dropped and onDraw
            // rebuilds them.
            if (oldBottom == topY) {
                points.clear();
            } else {
                int gridWidth = (int)((w - paddingX * 2) / 5);
                float[] xs = {paddingX, paddingX + 1.25f * gridWidth, paddingX + 2.5f * gridWidth,
                        paddingX + 3.75f * gridWidth, w - paddingX};
                for (int i = 0; i < 5; i++) {
                    float level = (oldBottom - points.get(i * 2 + 1)) / (oldBottom - topY);
                    points.set(i * 2, xs[i]);
                    points.set(i * 2 + 1, newBottom - level * (newBottom - topY));
                }
            }
            // Set here so touch handling before the next draw already uses the new baseline.
            bottomY = newBottom;
        }
    }

    /**
     * 绘制背景
     */
    private void drawBackground(Canvas canvas) {
        // Covers everything from the baseline down, where the tab labels are drawn.
        rect.set(0,(int)bottomY, getWidth(), getHeight());
        canvas.drawRect(rect, backgroundPaint);
    }

    /**
     * 画曲线
     * @param canvas
     */
    private void drawCurve(Canvas canvas) {
        //更新控制点
        computeControlPoints();

        //画曲线
        curvePaint.setStrokeWidth(6);
        // curvePaint is shared with drawGrid, so width and colour are set again on each draw.
        curvePaint.setColor(colors[type]);

        curvePath.reset();
        // Segment n uses controls 4n to 4n+3, so the first segment starts and the last segment
        // ends with a control equal to its end point.
        curvePath.moveTo(points.get(0), points.get(1));
        curvePath.cubicTo(controlPoints.get(0), controlPoints.get(1), controlPoints.get(2), controlPoints.get(3), points.get(2), points.get(3));
        curvePath.cubicTo(controlPoints.get(4), controlPoints.get(5), controlPoints.get(6), controlPoints.get(7), points.get(4), points.get(5));
        curvePath.cubicTo(controlPoints.get(8), controlPoints.get(9), controlPoints.get(10), controlPoints.get(11), points.get(6), points.get(7));
        curvePath.cubicTo(controlPoints.get(12), controlPoints.get(13), controlPoints.get(14), controlPoints.get(15), points.get(8), points.get(9));
        canvas.drawPath(curvePath, curvePaint);
    }

    /**
     * 画标签
     * @param canvas
     * @param gridWidth
     */
    private void drawLabels(Canvas canvas, int gridWidth) {
        textPaint.setTextSize(CoreUtils.dpToPixel(16));
        // One font height below bottomY puts the labels inside the panel.
        textY = (int)(bottomY + (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top));
        textPaint.setColor(ContextCompat.getColor(context, R.color.veliteuisdk_transparent_white));
        if (type == 0) {
            textPaint.setColor(ContextCompat.getColor(context, R.color.veliteuisdk_white));
            canvas.drawText("弯曲", paddingX + gridWidth, textY, textPaint);
            textPaint.setColor(ContextCompat.getColor(context, R.color.veliteuisdk_transparent_white));
            canvas.drawText("红", paddingX + gridWidth * 2, textY, textPaint);
            canvas.drawText("绿", paddingX + gridWidth * 3, textY, textPaint);
            canvas.drawText("蓝", paddingX + gridWidth * 4, textY, textPaint);
            textPaint.setColor(ContextCompat.getColor(context, R.color.veliteuisdk_main_orange));
            canvas.drawText("重置", paddingX + gridWidth * 5, textY, textPaint);
        } else if (type == 1) {
            canvas.drawText("弯曲", paddingX + gridWidth, textY, textPaint);
            textPaint.setColor(ContextCompat.getColor(context, R.color.veliteuisdk_white));
            canvas.drawText("红", paddingX + gridWidth * 2, textY, textPaint);
            textPaint.setColor(ContextCompat.getColor(context, R.color.veliteuisdk_transparent_white));
            canvas.drawText("绿", paddingX + gridWidth * 3, textY, textPaint);
            canvas.drawText("蓝", paddingX + gridWidth * 4, textY, textPaint);
            textPaint.setColor(ContextCompat.getColor(context, R.color.veliteuisdk_main_orange));
            canvas.drawText("重置", paddingX + gridWidth * 5, textY, textPaint);
        } else if (type == 2) {
            canvas.drawText("弯曲", paddingX + gridWidth, textY, textPaint);
            canvas.drawText("红", paddingX + gridWidth * 2, textY, textPaint);
            textPaint.setColor(ContextCompat.getColor(context, R.color.veliteuisdk_white));
            canvas.drawText("绿", paddingX + gridWidth * 3, textY, textPaint);
            textPaint.setColor(ContextCompat.getColor(context, R.color.veliteuisdk_transparent_white));
            canvas.drawText("蓝", paddingX + gridWidth * 4, textY, textPaint);
            textPaint.setColor(ContextCompat.getColor(context, R.color.veliteuisdk_main_orange));
            canvas.drawText("重置", paddingX + gridWidth * 5, textY, textPaint);
        } else if (type == 3) {
            canvas.drawText("弯曲", paddingX + gridWidth, textY, textPaint);
            canvas.drawText("红", paddingX + gridWidth * 2, textY, textPaint);
            canvas.drawText("绿", paddingX + gridWidth * 3, textY, textPaint);
            textPaint.setColor(ContextCompat.getColor(context, R.color.veliteuisdk_white));
            canvas.drawText("蓝", paddingX + gridWidth * 4, textY, textPaint);
            textPaint.setColor(ContextCompat.getColor(context, R.color.veliteuisdk_main_orange));
            canvas.drawText("重置", paddingX + gridWidth * 5, textY, textPaint);
        }

        textPaint.setTextSize(CoreUtils.dpToPixel(12));
        textPaint.setColor(ContextCompat.getColor(context, R.color.veliteuisdk_transparent_white));
        // Each level is (bottomY - y) / (bottomY - topY), drawn 10 px above the baseline at a
        // column middle; bottomY 944, topY 144 and y 744 show 0.25.
        canvas.drawText(decimalFormat.format((bottomY - points.get(1)) * 1.0f / (bottomY - topY)), paddingX + gridWidth / 2.0f, bottomY - 10, textPaint);
        canvas.drawText(decimalFormat.format((bottomY - points.get(3)) * 1.0f / (bottomY - topY)), paddingX + gridWidth / 2.0f * 3, bottomY - 10, textPaint);
        canvas.drawText(decimalFormat.format((bottomY - points.get(5)) * 1.0f / (bottomY - topY)), paddingX + gridWidth / 2.0f * 5, bottomY - 10, textPaint);
        canvas.drawText(decimalFormat.format((bottomY - points.get(7)) * 1.0f / (bottomY - topY)), paddingX + gridWidth / 2.0f * 7, bottomY - 10, textPaint);
        canvas.drawText(decimalFormat.format((bottomY - points.get(9)) * 1.0f / (bottomY - topY)), paddingX + gridWidth / 2.0f * 9, bottomY - 10, textPaint);
    }

    /**
     * 画网格
     * @param canvas
     * @param gridWidth
     */
    private void drawGrid(Canvas canvas, int gridWidth) {
        // The grid and diagonal paths are built from the current size and reused on every later
        // draw until the size changes.
        if (gridPath == null) {
            // Vertical lines at the first five column edges and at getWidth() - paddingX, then the
            // baseline; no line is drawn along topY.
            gridPath = new Path();
            gridPath.moveTo(paddingX, topY);
            gridPath.lineTo(paddingX, bottomY);
            gridPath.moveTo(paddingX + gridWidth, topY);
            gridPath.lineTo(paddingX + gridWidth, bottomY);
            gridPath.moveTo(paddingX + gridWidth * 2, topY);
            gridPath.lineTo(paddingX + gridWidth * 2, bottomY);
            gridPath.moveTo(paddingX + gridWidth * 3, topY);
            gridPath.lineTo(paddingX + gridWidth * 3, bottomY);
            gridPath.moveTo(paddingX + gridWidth * 4, topY);
            gridPath.lineTo(paddingX + gridWidth * 4, bottomY);
            gridPath.moveTo(getWidth() - paddingX, topY);
            gridPath.lineTo(getWidth() - paddingX, bottomY);

            gridPath.moveTo(paddingX, bottomY);
            gridPath.lineTo(getWidth() - paddingX, bottomY);
        }

        // drawCurve runs after this and sets its own width and colour on the shared paint.
        curvePaint.setStrokeWidth(3);
        curvePaint.setColor(ContextCompat.getColor(context, R.color.veliteuisdk_transparent_white));

        canvas.drawPath(gridPath, curvePaint);

        if (linePath == null) {
            linePath = new Path();
            // The diagonal joins bottom-left to top-right, the line on which onDraw places rebuilt
            // points.
            linePath.moveTo(paddingX, bottomY);
            linePath.lineTo(getWidth() - paddingX, topY);
        }
        canvas.drawPath(linePath, linePaint);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch is ignored, but true is still returned; returning true on the down keeps the
        // rest of the gesture coming here.
        if (event.getPointerCount() < 2) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moved = false;

                    lastDownTime = System.currentTimeMillis();
                    downX = event.getX();
                    downY = event.getY();

                    selectedIndex = 0;

                    float touchWidth = getWidth() - paddingX * 2;
                    if (downY <= bottomY && downY >= topY) {
                        // Inner points are grabbed by column band, 20 to 40%, 40 to 60% and 60 to
                        // 80% of the inner width, which hold the points at 25%, 50% and 75%, and
                        // within touchSlopY vertically. These bands are tested before the end
                        // points, and the first match wins.
                        if (downX > paddingX + touchWidth * 0.2f && downX < paddingX + touchWidth * 0.4f
                                && Math.abs(downY - points.get(3)) < touchSlopY) {
                            selectedIndex = 1;
                        } else if (downX > paddingX + touchWidth * 0.4f && downX < paddingX + touchWidth * 0.6f
                                && Math.abs(downY - points.get(5)) < touchSlopY) {
                            selectedIndex = 2;
                        } else if (downX > paddingX + touchWidth * 0.6f && downX < paddingX + touchWidth * 0.8f
                                && Math.abs(downY - points.get(7)) < touchSlopY) {
                            selectedIndex = 3;
                        } else if (Math.abs(downX - points.get(0)) < touchSlopX
                                && Math.abs(downY - points.get(1)) < touchSlopY) {
                            selectedIndex = 4;
                        } else if (Math.abs(downX - points.get(8)) < touchSlopX
                                && Math.abs(downY - points.get(9)) < touchSlopY) {
                            selectedIndex = 5;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A tap is an up with no point grabbed, no travel over 10 px and under one
                    // second since the down; ACTION_CANCEL runs the same test.
                    if (selectedIndex == 0 && !moved && System.currentTimeMillis() - lastDownTime < 1000) {
                        //点击事件
                        float gridWidth = (getWidth() - paddingX * 2) / 5;
                        // The test uses the down position and textY from the last draw.
                        if (Math.abs(downY - textY) < touchSlopX) {
                            if (Math.abs(downX - (paddingX + gridWidth)) < touchSlopX) {//弯曲
                                // type is set directly; the invalidate after the switch redraws
                                // with the new colour and tab.
                                type = 0;
                            } else if (Math.abs(downX - (paddingX + 2 * gridWidth)) < touchSlopX) {//R
                                type = 1;
                            } else if (Math.abs(downX - (paddingX + 3 * gridWidth)) < touchSlopX) {//G
                                type = 2;
                            } else if (Math.abs(downX - (paddingX + 4 * gridWidth)) < touchSlopX) {//B
                                type = 3;
                            } else if (Math.abs(downX - (paddingX + 5 * gridWidth)) < touchSlopX) {//reset
                                resetCurve();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Truncated to a whole pixel and clamped to the grid, so a dragged level stays
                    // between 0.00 and 1.00; x never changes.
                    float curPress = (int) event.getY();

                    curPress = Math.min(bottomY, Math.max(topY, curPress));

                    if (selectedIndex == 1) {
                        points.set(3, curPress);
                    } else if (selectedIndex == 2) {
                        points.set(5, curPress);
                    } else if (selectedIndex == 3) {
                        points.set(7, curPress);
                    } else if (selectedIndex == 4) {
                        points.set(1, curPress);
                    } else if (selectedIndex == 5) {
                        points.set(9, curPress);
                    } else if (!moved) {
                        if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
                            moved = true;
                        }
                    }
                    break;
            }
            // Redraws after every single-pointer event, downs and taps included.
            invalidate();
        }
        return true;
    }

    /**
     * The loop runs for i = 0, 2 and 4, the offsets of the pairs just before points 1, 2 and 3.
     */
    private void computeControlPoints() {
        controlPoints.clear();
        controlPoints.add(points.get(0));
        controlPoints.add(points.get(1));

        for (int i = 0; i < 5; i += 2) {
            computeSegmentControls(i);
        }

        controlPoints.add(points.get(8));
        controlPoints.add(points.get(9));
    }

    /**
     * Draws a line through the point at offset i + 2, parallel to the chord between its neighbours
     * at i and i + 4, and puts one control on each side at tension times the gap to that
     * neighbour. The two segments meeting there share one tangent, so the curve has no corner.
     * With tension 0.5, neighbours (0,100) and (100,0) and point (50,60): k = -1 and b = 110,
     * giving controls (25,85) and (75,35).
     */
    private void computeSegmentControls(int i) {
        float k = (points.get(i + 5) - points.get(i + 1)) / (points.get(i + 4) - points.get(i));
        float b = points.get(i + 3) - points.get(i + 2) * k;

        float x1 = points.get(i + 2) - (points.get(i + 2) - points.get(i)) * tension;
        float y1 = k * x1 + b;

        float x2 = points.get(i + 2) + (points.get(i + 4) - points.get(i + 2)) * tension;
        float y2 = k * x2 + b;

        controlPoints.add(x1);
        controlPoints.add(y1);
        controlPoints.add(x2);
        controlPoints.add(y2);
    }


}
