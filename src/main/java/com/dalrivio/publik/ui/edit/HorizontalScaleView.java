/*
 * Draws a horizontal ruler whose ticks run from minScale to maxScale, spaced scaleMargin pixels
 * per unit, beneath a fixed marker line at the horizontal center of the screen. The shared offset
 * field ties the parts together. onDraw shifts every tick by it, and onTouchEvent rewrites it from
 * its value at ACTION_DOWN plus the drag distance. setCurScale sets it directly, and getCurScale
 * turns it back into the value under the marker, which is reported to the registered listener on
 * each move and on release.
 */
package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.dalrivio.publik.R;

public class HorizontalScaleView extends View {
    private String tag = "ScaleView";
    //Rule ruleview 的高度
    protected int scaleHeight;
    /**
     * Length in pixels of the long tick drawn every 25 units and of the center marker, set to
     * twice scaleHeight in init.
     */
    protected int majorTickLength;
    //代表当前rule的最大的数值
    private int maxScale;
    private int minScale = 0;
    private int screenWidth;
    //控件的实际宽度
    protected int contentWidth;
    protected int viewHeight;
    //控件的最小显示刻度
    private int visibleMinScale;
    //控件的最大的显示刻度
    private int visibleMaxScale;
    //手指按下时的x坐标
    protected int downX;
    //刻度的滑动偏移量
    private int offset;
    private Context context;
    private Paint paint;
    /**
     * Offset captured at ACTION_DOWN, so each move applies the total drag distance to it instead
     * of adding up per-event deltas.
     */
    private int downOffset;
    private int viewWidth;
    private float scaleLimit = 1000000;
    private boolean isScrolling = false;
    /**
     * Screen x positions of the minScale and maxScale ticks, refreshed on every drawScale pass.
     */
    private int minScalePos = 0;
    private int maxScalePos = 0;
    //每一个刻度所占的宽度
    protected int scaleMargin;
    private OnScaleChangeListener scrollListener;

    public HorizontalScaleView(Context context) {
        this(context, null);
    }

    public HorizontalScaleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Integer division truncates toward zero, so with scaleMargin 10 an offset of -255 gives 25
     * and an offset of 255 gives -25.
     */
    private int getCurScale() {
        return -(offset / scaleMargin);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        //设置去锯齿
        paint = new Paint();
        paint.setAntiAlias(true);//防止边缘的锯齿
        paint.setDither(true);
        paint.setColor(getResources().getColor(R.color.white));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.vepub_HorizontalScaleView);
        //在xml文件中有对于他的调用
        maxScale = a.getInteger(R.styleable.vepub_HorizontalScaleView_lf_scale_view_max, 100);
        minScale = a.getInteger(R.styleable.vepub_HorizontalScaleView_lf_scale_view_min, 0);
        //这里做了一个屏幕与刻度的映射关系
        scaleMargin = screenWidth / 100;
        scaleHeight = a.getDimensionPixelOffset(R.styleable.vepub_HorizontalScaleView_lf_scale_view_height, 20);
        a.recycle();
        majorTickLength = scaleHeight * 2;
        // For example, a range of 0..100 at 10 pixels per unit gives a 1000-pixel-wide default
        // layout.
        contentWidth = (maxScale - minScale) * scaleMargin;
        //视图的高度是刻度高度的4倍
        viewHeight = scaleHeight * 4;
        //该视图布局的默认宽度为整个刻度范围的宽度，高度为视图的高度
        setLayoutParams(new ViewGroup.MarginLayoutParams(contentWidth, viewHeight));
    }

    private void setupPaint(Canvas c, Paint paint) {
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStrokeWidth(3);
    }

    //绘制主中线
    private void drawCenterLine(Canvas canvas, Paint paint) {
        paint.setColor(getResources().getColor(R.color.theme_color));
        paint.setStrokeWidth(4);
        // The marker stands at screenWidth/2, the same amount drawScale adds to every tick, so the
        // tick for the current value lands under it. It rises from the baseline at viewHeight -
        // scaleHeight by majorTickLength.
        canvas.drawLine(screenWidth / 2,
                viewHeight - scaleHeight,
                screenWidth / 2,
                viewHeight - scaleHeight - majorTickLength,
                paint);
    }

    //draw方法中调用了该方法
    private void drawScale(Canvas canvas, Paint paint) {
        Log.e(tag, "mScaleMargin==>" + scaleMargin + "，mScaleHeight==>" + scaleHeight);
        //画笔的颜色设为白色
        paint.setColor(getResources().getColor(R.color.white));
        int positionTemp = 0;
        //每隔25个刻度的标注数值
        int labelValue = minScale;
        //从最小刻度到最大刻度
        for (int i = minScale; i <= maxScale; i++) {
            // i*mScaleMargin实际与水平的距离
            int shortTickPos = i * scaleMargin + offset + screenWidth / 2;
            if (i == minScale) {
                minScalePos = shortTickPos;
            }
            if (i == maxScale) {
                maxScalePos = shortTickPos;
            }
            //在刻度0处画一个圆点
            if (i == 0) {
                paint.setColor(getResources().getColor(R.color.white));
                paint.setStrokeWidth(1);
                canvas.drawCircle(
                        shortTickPos,
                        viewHeight - scaleHeight / 3,
                        6,
                        paint);
            }
            // Java's remainder keeps the sign, so negative values work too. -25 and -50 give 0 and
            // get long ticks, while -30 gives -5, passes the %5 test and gets a short tick. Values
            // not divisible by 5 draw nothing.
            positionTemp = i % 25;
            if (positionTemp != 0) {
                //每5个刻度画一条短刻度线
                paint.setAlpha(90);
                paint.setStrokeWidth(2);
                if (i % 5 == 0 && positionTemp != 0) {
                    canvas.drawLine(
                            shortTickPos,
                            viewHeight - scaleHeight,
                            shortTickPos,
                            viewHeight - scaleHeight * 2,
                            paint);
                }
            } else {
                Rect bounds = new Rect();
                String text = String.valueOf(labelValue);
                paint.getTextBounds(text, 0, text.length(), bounds);
                bounds.height();
                bounds.width();
                paint.setAlpha(100);
                paint.setColor(getResources().getColor(R.color.white));
                paint.setStrokeWidth(4);
                // Long ticks match the center marker, running from the baseline up by
                // majorTickLength.
                canvas.drawLine(
                        shortTickPos,
                        viewHeight - scaleHeight,
                        shortTickPos,
                        viewHeight - scaleHeight - majorTickLength,
                        paint);
                labelValue += 25;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole view is repainted on each draw: background first, then ticks, then the marker
        // last so it stays on top.
        canvas.drawColor(getResources().getColor(R.color.black));
        setupPaint(canvas, paint);
        drawScale(canvas, paint);
        drawCenterLine(canvas, paint);
        super.onDraw(canvas);
    }

    /**
     * 测得控件的宽度以及高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps the height at viewHeight, four times scaleHeight, whatever the parent asks, while
        // the width follows the parent's spec.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        visibleMinScale = viewWidth / scaleMargin / 2 + minScale;
        visibleMaxScale = viewWidth / scaleMargin / 2 + minScale;
    }

    /**
     * 拖动改变当前刻度
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int readPosi = (int) event.getX();
        // Dragging right raises offset, so the scale slides right and the value under the marker
        // falls.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
//                event的getX方法是测试手指按下时的坐标
                downX = readPosi;
                downOffset = offset;
                break;
            case MotionEvent.ACTION_MOVE:
                offset = (int) (event.getX() - downX + downOffset);
                // 限制偏移量在刻度范围内
                if (minScale == 0) {
                    if (offset > 0) {
                        offset = 0;
                    } else if (offset < -maxScale * scaleMargin) {
                        offset = -maxScale * scaleMargin;
                    }
                } else {
                    if (offset > -minScale * scaleMargin) {
                        offset = -minScale * scaleMargin;
                    }
                    if (offset < -maxScale * scaleMargin) {
                        offset = -maxScale * scaleMargin;
                    }
                }
                if (scrollListener != null)
                    scrollListener.onScaleChanged(getCurScale());
                // requestLayout reruns onMeasure, and postInvalidate schedules onDraw with the new
                // offset.
                requestLayout();
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (scrollListener != null)
                    scrollListener.onScaleChanged(getCurScale());
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the later MOVE and UP
        // events coming to this view.
        return true;
    }

    /**
     * Out-of-range values are dropped silently, and the listener is not called from here.
     */
    public void setCurScale(int curScale) {
        if (curScale < minScale || curScale > maxScale)
            return;
        offset = -curScale * scaleMargin;
        invalidate();
    }

    /**
     * The maximum comes first in the arguments. Only the bounds change: contentWidth and the
     * layout params computed in init keep their values, while the next draw and the drag clamping
     * use the new range.
     */
    public void setNumber(int maxScale, int minScale) {
        this.maxScale = maxScale;
        this.minScale = minScale;
        invalidate();
    }

    public void setOnScrollListener(OnScaleChangeListener listener) {
        scrollListener = listener;
    }


    /**
     * Receives the getCurScale value on each drag move and again on release.
     */
    public interface OnScaleChangeListener {
        void onScaleChanged(int curScale);
    }

}
