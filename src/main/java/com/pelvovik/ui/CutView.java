/*
 * Draws a crop rectangle over the view, with a white border, a 3x3 grid and orange corner marks,
 * and lets the user move or resize it by touch. The four crop edges are float fields in view
 * pixels. onMeasure calls initParams to seed them from the measured size and the optional aspect,
 * and setScale and setIsTogether reseed them for preset ratios. onTouchEvent changes them on each
 * move, and invalidate then makes onDraw repaint. A gesture is tracked by flags set on
 * ACTION_DOWN, read on ACTION_MOVE and cleared on ACTION_UP or ACTION_CANCEL; getCutArr returns
 * the current edges.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.R;

public class CutView extends View {

    /**
     * One Paint shared by the border, grid and corners; its stroke width and colour are set again
     * before each use, so one drawing step does not inherit another's settings.
     */
    private Paint paint;
    /**
     * View size captured by initParams; the touch code clamps the crop edges to 0..rectWidth and
     * 0..rectHeight.
     */
    private int rectWidth;
    private int rectHeight;

    /**
     * Crop edges in view pixels, kept package-visible; the touch paths keep them inside the
     * captured view size, and the resize paths push each edge back to at least 2 * cornerLength
     * from its opposite.
     */
    float cropLeft;
    float cropRight;
    float cropTop;
    float cropBottom;
    /**
     * Thickness of the corner marks; initPaint reads it from a dimension resource and truncates it
     * to whole pixels.
     */
    private int cornerStrokeWidth;
    private int lineStrokeWidth;
    /**
     * Half-width of the hit band around each crop edge; a press farther than this outside the crop
     * sets no flag.
     */
    private int touchSlop;
    /**
     * Length of each corner mark arm, and half the smallest side a resize allows; 60 when aspect
     * is -1, otherwise one eighth of the measured width or height.
     */
    private int cornerLength;

    /**
     * A value of -1 means no preset aspect: initParams then uses the whole view and onTouchEvent
     * takes the free or togetherRatio paths. Any other value is read as width divided by height.
     */
    private float aspect = -1;// 宽高比
    /**
     * Last mode passed to setScale; only that method reads it, and it handles the values 1 to 4.
     */
    private int scaleMode = 1;// 界面比例

    /**
     * Set by setIsTogether and cleared by setScale(1). With aspect -1 it selects the togetherRatio
     * corner logic; with any other aspect it makes the resize paths return without change.
     */
    private boolean fixedRatio = false;// 裁剪矩形是否固定比例


    /**
     * Public so a caller can set it; while true, onMeasure keeps the current crop edges and the
     * captured size.
     */
    public boolean isSizeLock = false;// 是否锁定尺寸，锁定后测量时不再重新初始化裁剪区域
    /**
     * Pointer position of the last applied move; each ACTION_MOVE takes its deltas from here, so
     * while moves are not applied the deltas keep growing from the same point.
     */
    float lastTouchX, lastTouchY;
    /**
     * Set on ACTION_DOWN from where the press lands; at most one of left and right and at most one
     * of top and bottom is set, and dragWhole only when none are.
     */
    boolean touchLeft, touchRight, touchTop, touchBottom, dragWhole;
    /**
     * Once a corner has picked one of these, it stays set until ACTION_UP or ACTION_CANCEL, so the
     * gesture keeps resizing along that single edge.
     */
    boolean adjustLeft = false, adjustRight = false, adjustTop = false, adjustBottom = false;// 该变量是在touch移动时用来判断当前如果已经为调整尺寸状态时，将忽略其他边触摸线处理

    /**
     * 固定比例裁剪的宽高比
     */
    private float togetherRatio;


    /**
     * Each constructor ends in initPaint, so the dimensions and the Paint exist before the first
     * measure or draw.
     */
    public CutView(Context context) {
        super(context);
        initPaint();
    }

    public CutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Dimension resources come back as float pixels and are cast to int, dropping the fraction;
     * the Paint is stroke-only, so drawRect outlines the crop instead of filling it.
     */
    private void initPaint() {
        cornerStrokeWidth = (int) getResources().getDimension(R.dimen.dp3);
        lineStrokeWidth = (int) getResources().getDimension(R.dimen.dp1);
        touchSlop = (int) getResources().getDimension(R.dimen.dimen_20);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
    }


    /**
     * Every measure pass reseeds the crop through initParams, which replaces any drag the user
     * made, unless isSizeLock is true.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isSizeLock)
            initParams();
    }

    /**
     * Reseeds the crop from the measured size: the whole view when aspect is -1, otherwise the
     * largest centred box of that aspect. For a 1080x1920 view and aspect 0.5, which is below
     * 0.5625, top is 0, bottom 1920, width 960, left 60 and right 1020.
     */
    public void initParams() {
        rectWidth = getMeasuredWidth();
        rectHeight = getMeasuredHeight();
        if (aspect == -1) {
            cornerLength = 60;
            cropRight = rectWidth;
            cropLeft = 0;
            cropTop = 0;
            cropBottom = rectHeight;
        } else {
            // Width over height of the view, compared with aspect to pick which axis the box
            // fills.
            float screenScale = rectWidth * 1.f / rectHeight;
            // With aspect above 1 the corner arms are one eighth of the view width, otherwise one
            // eighth of the view height; a 1080-wide view with aspect 1.5 gives 135.
            if (aspect > 1) {
                cornerLength = rectWidth / 8;
            } else {
                cornerLength = rectHeight / 8;
            }
            // An aspect wider than the view fills the width and centres vertically: for 1080x1920
            // and aspect 1.5 the height is 720, top 600 and bottom 1320.
            if (aspect > screenScale) {
                // 横向充满
                cropLeft = 0;
                cropRight = rectWidth;
                cropTop = (rectHeight - rectWidth / aspect) / 2;
                cropBottom = cropTop + rectWidth / aspect;
            } else {
                cropTop = 0;
                cropBottom = rectHeight;
                cropLeft = (rectWidth - rectHeight * aspect) / 2;
                cropRight = cropLeft + rectHeight * aspect;
            }
        }
    }

    /**
     * drawCropGrid ends with the Paint in the thick orange corner style, so onDraw sets the thin
     * white stroke again before the border on each pass.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStrokeWidth(lineStrokeWidth);
        paint.setColor(Color.WHITE);
        canvas.drawRect(cropLeft, cropTop, cropRight, cropBottom, paint);
        //裁剪框
        drawCropGrid(canvas, cropLeft, cropTop, cropRight, cropBottom);

    }

    /**
     * Splits the box into thirds with two vertical and two horizontal lines, then draws an
     * L-shaped mark of cornerLength at each corner pointing inward. For left 0 and right 300,
     * gridW is 100 and the vertical lines fall at 100 and 200.
     */
    private void drawCropGrid(Canvas canvas, float left, float top, float right, float bottom) {
        paint.setStrokeWidth(lineStrokeWidth);
        paint.setColor(Color.WHITE);
        //九宫格
        float gridW = (right - left) / 3;
        canvas.drawLine(left + gridW, top, left + gridW, bottom, paint);
        canvas.drawLine(left + gridW * 2, top, left + gridW * 2, bottom, paint);
        float gridH = (bottom - top) / 3;
        canvas.drawLine(left, top + gridH, right, top + gridH, paint);
        canvas.drawLine(left, top + gridH * 2, right, top + gridH * 2, paint);
        paint.setStrokeWidth(cornerStrokeWidth);
        paint.setColor(getResources().getColor(R.color.main_orange));
        //四个角
        canvas.drawLine(left - cornerStrokeWidth / 2.0f, top, left + cornerLength, top, paint);
        canvas.drawLine(left, top, left, top + cornerLength, paint);
        canvas.drawLine(right + cornerStrokeWidth / 2.0f, top, right - cornerLength, top, paint);
        canvas.drawLine(right, top, right, top + cornerLength, paint);
        canvas.drawLine(left, bottom, left, bottom - cornerLength, paint);
        canvas.drawLine(left - cornerStrokeWidth / 2.0f, bottom, left + cornerLength, bottom, paint);
        canvas.drawLine(right + cornerStrokeWidth / 2.0f, bottom, right - cornerLength, bottom, paint);
        canvas.drawLine(right, bottom, right, bottom - cornerLength, paint);
    }


    /**
     * Only stores the value; the crop box changes at the next initParams, while onTouchEvent
     * switches between its aspect and free paths at once.
     */
    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    /**
     * 获取裁剪区域
     *
     * @return 左、上、右、下
     */
    public float[] getCutArr() {
        // A new array on each call, in view pixels; changing it does not move the crop.
        return new float[]{cropLeft, cropTop, cropRight, cropBottom};
    }


    /**
     * Size captured at the last initParams, which can differ from the current measured size while
     * isSizeLock is true.
     */
    public int getRectHeight() {
        return rectHeight;
    }

    public int getRectWidth() {
        return rectWidth;
    }

    /**
     * 处理裁剪框的拖动与缩放
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only DOWN, MOVE, UP and CANCEL are matched against getAction(); any other action changes
        // nothing here but is still consumed by the final return.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                // A press this far outside the crop sets no flag, so the moves that follow leave
                // the box where it is.
                if (lastTouchX < cropLeft - touchSlop || lastTouchX > cropRight + touchSlop
                        || lastTouchY < cropTop - touchSlop || lastTouchY > cropBottom + touchSlop) {
                    break;
                }
                //监听左右边，仅在靠近角的位置响应
                if ((lastTouchX >= cropLeft - touchSlop) && (lastTouchX <= cropLeft - touchSlop + touchSlop * 2)
                        && (lastTouchY <= cropTop + touchSlop || lastTouchY >= cropBottom - touchSlop)) {
                    touchLeft = true;
                } else if ((lastTouchX <= cropRight + touchSlop) && (lastTouchX >= cropRight + touchSlop - touchSlop * 2)
                        && (lastTouchY <= cropTop + touchSlop || lastTouchY >= cropBottom - touchSlop)) {
                    touchRight = true;
                }
                //监听上下边，仅在靠近角的位置响应
                if ((lastTouchY >= cropTop - touchSlop) && (lastTouchY <= cropTop - touchSlop + touchSlop * 2)
                        && (lastTouchX <= cropLeft + touchSlop || lastTouchX >= cropRight - touchSlop)) {
                    touchTop = true;
                } else if ((lastTouchY <= cropBottom + touchSlop) && (lastTouchY >= cropBottom + touchSlop - touchSlop * 2)
                        && (lastTouchX <= cropLeft + touchSlop || lastTouchX >= cropRight - touchSlop)) {
                    touchBottom = true;
                }
                //监听中间
                if (!touchLeft && !touchTop && !touchRight && !touchBottom) {
                    dragWhole = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchLeft = false;
                touchRight = false;
                touchTop = false;
                touchBottom = false;
                dragWhole = false;
                adjustLeft = false;
                adjustRight = false;
                adjustTop = false;
                adjustBottom = false;
                break;
            // Deltas are measured from the last applied position, not from the previous event.
            case MotionEvent.ACTION_MOVE:
                float cuurentX = ev.getX();
                float currentY = ev.getY();
                float dX = cuurentX - lastTouchX;
                float dY = currentY - lastTouchY;
                // Translates all four edges, then undoes the move per axis if either edge left the
                // view. With cropLeft 10 and dX -15 the left would be -5, so the horizontal step
                // is dropped whole and the box stays 10 px from the edge.
                if (dragWhole) {
                    cropLeft = cropLeft + dX;
                    cropRight = cropRight + dX;
                    cropTop = cropTop + dY;
                    cropBottom = cropBottom + dY;
                    // 越界则撤回本次位移
                    if (cropLeft < 0 || cropRight > rectWidth) {
                        cropLeft = cropLeft - dX;
                        cropRight = cropRight - dX;
                    }
                    if (cropTop < 0 || cropBottom > rectHeight) {
                        cropTop = cropTop - dY;
                        cropBottom = cropBottom - dY;
                    }
                    invalidate();
                    lastTouchX = cuurentX;
                    lastTouchY = currentY;
                    break;

                }
                //变形
                if (aspect != -1) {
                    if (touchLeft && (touchTop || touchBottom)) {
                        // 拖动左侧角，如果之前没确定调整方向，以xy滚动差值最大的方向作为调整尺寸方向
                        if (!adjustLeft && !adjustTop && !adjustBottom) {
                            if (Math.abs(dX) > Math.abs(dY)) {
                                if (Math.abs(dX) > 10) {
                                    adjustLeft = true;
                                }
                            } else if (Math.abs(dX) < Math.abs(dY)) {
                                if (Math.abs(dY) > 10) {
                                    if (touchTop) {
                                        adjustTop = true;
                                    } else {
                                        adjustBottom = true;
                                    }
                                }
                            }
                        }
                    } else if (touchRight && (touchTop || touchBottom)) {
                        // 拖动右侧角
                        if (!adjustRight && !adjustTop && !adjustBottom) {
                            if (Math.abs(dX) > Math.abs(dY)) {
                                if (Math.abs(dX) > 10) {
                                    adjustRight = true;
                                }
                            } else if (Math.abs(dX) < Math.abs(dY)) {
                                if (Math.abs(dY) > 10) {
                                    if (touchTop) {
                                        adjustTop = true;
                                    } else {
                                        adjustBottom = true;
                                    }
                                }
                            }
                        }
                    } else {
                        if (touchLeft) {
                            if (!adjustLeft) {
                                adjustLeft = true;
                            }
                        } else if (touchRight) {
                            if (!adjustLeft) {
                                adjustRight = true;
                            }
                        } else if (touchTop) {
                            if (!adjustTop) {
                                adjustTop = true;
                            }
                        } else if (touchBottom) {
                            if (!adjustBottom) {
                                adjustBottom = true;
                            }
                        }
                    }
                    // 调整左
                    if (adjustLeft) {
                        // With fixedRatio on, the move is dropped without updating lastTouch, so
                        // in this mode the box can be dragged but not resized.
                        if (fixedRatio) {
                            break;
                        }
                        // The left edge moves by dX and is kept inside the view; the width then
                        // has a floor of 2 * cornerLength, and the height follows as width /
                        // aspect with the same floor, pulling the left edge back if needed.
                        cropLeft = cropLeft + dX;
                        if (cropLeft < 0) {
                            cropLeft = 0;
                        }
                        float newW = cropRight - cropLeft;
                        if (newW < cornerLength * 2) {
                            newW = cornerLength * 2;
                            cropLeft = cropRight - newW;
                        }
                        // With aspect 1.5, right 900 and left 300, a dX of -60 gives left 240,
                        // width 660 and height 440.
                        float newH = newW / aspect;
                        if (newH < cornerLength * 2) {
                            newH = cornerLength * 2;
                            cropLeft = cropRight - newH * aspect;
                        }
                        // The new height is applied from the flagged vertical side: with touchTop
                        // the top stays and the bottom moves, and with touchBottom the bottom
                        // stays and the top moves.
                        if (touchTop) {
                            //拖动上面
                            cropBottom = cropTop + newH;
                        } else if (touchBottom) {
                            //拖动下面
                            cropTop = cropBottom - newH;
                        } else {
                            // Without a vertical flag the height change is split evenly between
                            // top and bottom.
                            float offset = (cropBottom - cropTop - newH) / 2;
                            cropTop += offset;
                            cropBottom -= offset;
                        }
                        // 纵向越界时按比例修正横向
                        if (cropTop < 0) {
                            //顶部越界
                            cropTop = 0;
                            cropBottom = newH;
                            if (newH > rectHeight) {
                                cropBottom = rectHeight;
                            }
                            cropLeft = cropRight - (cropBottom - cropTop) * aspect;
                        } else if (cropBottom > rectHeight) {
                            //底部越界
                            cropBottom = rectHeight;
                            cropTop = rectHeight - newH;
                            if (cropTop < 0) {
                                cropTop = 0;
                            }
                            cropLeft = cropRight - (cropBottom - cropTop) * aspect;
                        }
                        // Only an applied resize updates lastTouch, which ends the delta build-up
                        // from the direction choice.
                        invalidate();
                        lastTouchX = cuurentX;
                        lastTouchY = currentY;
                        break;
                    }
                    // 调整右
                    else if (adjustRight) {
                        if (fixedRatio) {
                            break;
                        }
                        // Mirror of the left case: the right edge moves by dX within the view
                        // while the left edge stays, and overflow recomputes the right edge from
                        // the capped height.
                        cropRight = cropRight + dX;
                        if (cropRight > rectWidth) {
                            cropRight = rectWidth;
                        }
                        float newW = cropRight - cropLeft;
                        if (newW < cornerLength * 2) {
                            newW = cornerLength * 2;
                            cropRight = cropLeft + newW;
                        }
                        float newH = newW / aspect;
                        if (newH < cornerLength * 2) {
                            newH = cornerLength * 2;
                            cropRight = cropLeft + newH * aspect;
                        }
                        // Same vertical anchoring as the left case, with the split-even fallback
                        // when no vertical flag is set.
                        if (touchTop) {
                            // 拖动上面
                            cropBottom = cropTop + newH;
                        } else if (touchBottom) {
                            // 拖动底边
                            cropTop = cropBottom - newH;
                        } else {
                            float offset = (cropBottom - cropTop - newH) / 2;
                            cropTop += offset;
                            cropBottom -= offset;
                        }
                        // 纵向越界时按比例修正横向
                        if (cropTop < 0) {
                            //顶部越界
                            cropTop = 0;
                            cropBottom = newH;
                            if (newH > rectHeight) {
                                cropBottom = rectHeight;
                            }
                            cropRight = cropLeft + (cropBottom - cropTop) * aspect;
                        } else if (cropBottom > rectHeight) {
                            //底部越界
                            cropBottom = rectHeight;
                            cropTop = rectHeight - newH;
                            if (cropTop < 0) {
                                cropTop = 0;
                            }
                            cropRight = cropLeft + (cropBottom - cropTop) * aspect;
                        }
                        invalidate();
                        lastTouchX = cuurentX;
                        lastTouchY = currentY;
                        break;
                    }
                    // 调整上
                    else if (adjustTop) {
                        if (fixedRatio) {
                            break;
                        }
                        // The top edge moves by dY and stays inside the view; the height has a
                        // floor of 2 * cornerLength, and the width follows as height * aspect with
                        // the same floor.
                        cropTop = cropTop + dY;
                        if (cropTop < 0) {
                            cropTop = 0;
                        }

                        float newH = cropBottom - cropTop;
                        if (newH < cornerLength * 2) {
                            newH = cornerLength * 2;
                            cropTop = cropBottom - newH;
                        }
                        // With aspect 0.75 and bottom 1200, moving the top to 400 gives height 800
                        // and width 600.
                        float newW = newH * aspect;
                        if (newW < cornerLength * 2) {
                            newW = cornerLength * 2;
                            cropTop = cropBottom - newW / aspect;
                        }
                        // The width change is applied from the flagged horizontal side: with
                        // touchLeft the left edge stays, with touchRight the right edge stays, and
                        // otherwise it is split evenly.
                        if (touchLeft) {
                            //拖动左边
                            cropRight = cropLeft + newW;
                        } else if (touchRight) {
                            // 拖动右边
                            cropLeft = cropRight - newW;
                        } else {
                            float offset = (cropRight - cropLeft - newW) / 2;
                            cropLeft += offset;
                            cropRight -= offset;
                        }
                        // 横向越界时按比例修正纵向
                        if (cropLeft < 0) {
                            //左边越界
                            cropLeft = 0;
                            cropRight = newW;
                            if (newW > rectWidth) {
                                cropRight = rectWidth;
                            }
                            cropTop = cropBottom - (cropRight - cropLeft) / aspect;
                        } else if (cropRight > rectWidth) {
                            //右边越界
                            cropRight = rectWidth;
                            cropLeft = rectWidth - newW;
                            if (cropLeft < 0) {
                                cropLeft = 0;
                            }
                            cropTop = cropBottom - (cropRight - cropLeft) / aspect;
                        }
                        invalidate();
                        lastTouchX = cuurentX;
                        lastTouchY = currentY;
                        break;
                    }
                    // 调整下
                    else if (adjustBottom) {
                        if (fixedRatio) {
                            break;
                        } else {

                            // Mirror of the top case: the bottom edge is driven by dY with the top
                            // fixed, and overflow recomputes the bottom from the capped width.
                            cropBottom = cropBottom + dY;
                            if (cropBottom > rectHeight) {
                                cropBottom = rectHeight;
                            }
                            float newH = cropBottom - cropTop;
                            if (newH < cornerLength * 2) {
                                newH = cornerLength * 2;
                                cropBottom = cropTop + newH;
                            }
                            float newW = newH * aspect;
                            if (newW < cornerLength * 2) {
                                newW = cornerLength * 2;
                                cropBottom = cropTop + newW / aspect;
                            }
                            if (touchLeft) {
                                //拖动左边
                                cropRight = cropLeft + newW;
                            } else if (touchRight) {
                                // 拖动右边
                                cropLeft = cropRight - newW;
                            } else {
                                float offset = (cropRight - cropLeft - newW) / 2;
                                cropLeft += offset;
                                cropRight -= offset;
                            }
                            // 横向越界时按比例修正纵向
                            if (cropLeft < 0) {
                                //左边越界
                                cropLeft = 0;
                                cropRight = newW;
                                if (newW > rectWidth) {
                                    cropRight = rectWidth;
                                }
                                cropBottom = cropTop + (cropRight - cropLeft) / aspect;
                            } else if (cropRight > rectWidth) {
                                //右边越界
                                cropRight = rectWidth;
                                cropLeft = rectWidth - newW;
                                if (cropLeft < 0) {
                                    cropLeft = 0;
                                }
                                cropBottom = cropTop + (cropRight - cropLeft) / aspect;
                            }
                            invalidate();
                            lastTouchX = cuurentX;
                            lastTouchY = currentY;
                            break;
                        }
                    }
                }
                else {
                    // Fixed-ratio corners when there is no preset aspect: each corner is driven by
                    // one axis and the other edge is derived from togetherRatio, with clamps to
                    // the view and to 2 * cornerLength that recompute the derived edge.
                    if (fixedRatio) {
                        // 固定比例裁剪
                        if (touchLeft && touchTop) {
                            // cropLeft / togetherRatio is the height the space left of the box
                            // could add; when it is smaller than the space above, x drives. With
                            // ratio 1, left 100 and top 300, x drives, and dX -40 gives left 60
                            // and top = bottom - (right - 60).
                            if ((cropLeft / togetherRatio) < cropTop) {
                                cropLeft = cropLeft + dX;
                                if (cropLeft < 0) {
                                    cropLeft = 0;
                                }
                                if (cropLeft > cropRight - 2 * cornerLength) {
                                    cropLeft = cropRight - 2 * cornerLength;
                                }
                                cropTop = cropBottom - (cropRight - cropLeft) / togetherRatio;
                                if (cropTop < 0) {
                                    cropTop = 0;
                                    cropLeft = cropRight - (cropBottom - cropTop) * togetherRatio;
                                }
                                if (cropTop > cropBottom - 2 * cornerLength) {
                                    cropTop = cropBottom - 2 * cornerLength;
                                    cropLeft = cropRight - (cropBottom - cropTop) * togetherRatio;
                                }
                            } else {
                                // Otherwise y drives: the top moves by dY within [0, bottom - 2 *
                                // cornerLength], and the left edge is derived as right minus
                                // height * togetherRatio, then clamped again.
                                cropTop = cropTop + dY;
                                if (cropTop < 0) {
                                    cropTop = 0;
                                }
                                if (cropTop > cropBottom - 2 * cornerLength) {
                                    cropTop = cropBottom - 2 * cornerLength;
                                }
                                cropLeft = cropRight - (cropBottom - cropTop) * togetherRatio;
                                if (cropLeft < 0) {
                                    cropLeft = 0;
                                    cropTop = cropBottom - (cropRight - cropLeft) / togetherRatio;
                                }
                                if (cropLeft > cropRight - 2 * cornerLength) {
                                    cropLeft = cropRight - 2 * cornerLength;
                                    cropTop = cropBottom - (cropRight - cropLeft) / togetherRatio;
                                }
                            }
                        } else if (touchRight && touchTop) {
                            // Same choice for the top-right corner, comparing the space right of
                            // the box, in height units, with the space above it.
                            if ((getMeasuredWidth() - cropRight) / togetherRatio < cropTop) {
                                cropRight = cropRight + dX;
                                if (cropRight > rectWidth) {
                                    cropRight = rectWidth;
                                }
                                if (cropRight < cropLeft + 2 * cornerLength) {
                                    cropRight = cropLeft + 2 * cornerLength;
                                }
                                cropTop = cropBottom - (cropRight - cropLeft) / togetherRatio;
                                if (cropTop < 0) {
                                    cropTop = 0;
                                    cropRight = cropLeft + (cropBottom - cropTop) * togetherRatio;
                                }
                                if (cropTop > cropBottom - 2 * cornerLength) {
                                    cropTop = cropBottom - 2 * cornerLength;
                                    cropRight = cropLeft + (cropBottom - cropTop) * togetherRatio;
                                }
                            } else {
                                cropTop = cropTop + dY;
                                if (cropTop < 0) {
                                    cropTop = 0;
                                }
                                if (cropTop > cropBottom - 2 * cornerLength) {
                                    cropTop = cropBottom - 2 * cornerLength;
                                }
                                cropRight = cropLeft + (cropBottom - cropTop) * togetherRatio;
                                if (cropRight > rectWidth) {
                                    cropRight = rectWidth;
                                    cropTop = cropBottom - (cropRight - cropLeft) / togetherRatio;
                                }
                                if (cropRight < cropLeft + 2 * cornerLength) {
                                    cropRight = cropLeft + 2 * cornerLength;
                                    cropTop = cropBottom - (cropRight - cropLeft) / togetherRatio;
                                }
                            }
                        } else if (touchLeft && touchBottom) {
                            // Bottom-left corner: the space left of the box, in height units, is
                            // compared with the space below it.
                            if ((cropLeft / togetherRatio) < (getMeasuredHeight() - cropBottom)) {
                                cropLeft = cropLeft + dX;
                                if (cropLeft < 0) {
                                    cropLeft = 0;
                                }
                                if (cropLeft > cropRight - 2 * cornerLength) {
                                    cropLeft = cropRight - 2 * cornerLength;
                                }
                                cropBottom = (cropRight - cropLeft) / togetherRatio + cropTop;
                                if (cropBottom > rectHeight) {
                                    cropBottom = rectHeight;
                                    cropLeft = cropRight - (cropBottom - cropTop) * togetherRatio;
                                }
                                if (cropBottom < cropTop + 2 * cornerLength) {
                                    cropBottom = cropTop + 2 * cornerLength;
                                    cropLeft = cropRight - (cropBottom - cropTop) * togetherRatio;
                                }
                            } else {
                                cropBottom = cropBottom + dY;
                                if (cropBottom > rectHeight) {
                                    cropBottom = rectHeight;
                                }
                                if (cropBottom < cropTop + 2 * cornerLength) {
                                    cropBottom = cropTop + 2 * cornerLength;
                                }
                                cropLeft = cropRight - (cropBottom - cropTop) * togetherRatio;
                                if (cropLeft < 0) {
                                    cropLeft = 0;
                                    cropBottom = cropTop + (cropRight - cropLeft) / togetherRatio;
                                }
                                if (cropLeft > cropRight - 2 * cornerLength) {
                                    cropLeft = cropRight - 2 * cornerLength;
                                    cropBottom = cropTop + (cropRight - cropLeft) / togetherRatio;
                                }
                            }

                        } else if (touchRight && touchBottom) {
                            // Bottom-right corner: the space right of the box, in height units, is
                            // compared with the space below it.
                            if ((getMeasuredWidth() - cropRight) / togetherRatio < (getMeasuredHeight() - cropBottom)) {
                                cropRight = cropRight + dX;
                                if (cropRight > rectWidth) {
                                    cropRight = rectWidth;
                                }
                                if (cropRight < cropLeft + 2 * cornerLength) {
                                    cropRight = cropLeft + 2 * cornerLength;
                                }
                                cropBottom = (cropRight - cropLeft) / togetherRatio + cropTop;
                                if (cropBottom > rectHeight) {
                                    cropBottom = rectHeight;
                                    cropRight = cropLeft + (cropBottom - cropTop) * togetherRatio;
                                }
                                if (cropBottom < cropTop + 2 * cornerLength) {
                                    cropBottom = cropTop + 2 * cornerLength;
                                    cropRight = cropLeft + (cropBottom - cropTop) * togetherRatio;
                                }
                            } else {
                                // Otherwise y drives: the bottom moves by dY within [top + 2 *
                                // cornerLength, rectHeight], and the right edge is set from the
                                // new height times togetherRatio.
                                cropBottom = cropBottom + dY;
                                if (cropBottom > rectHeight) {
                                    cropBottom = rectHeight;
                                }
                                if (cropBottom < cropTop + 2 * cornerLength) {
                                    cropBottom = cropTop + 2 * cornerLength;
                                }
                                cropRight = cropLeft + (cropBottom - cropTop) * togetherRatio;
                                if (cropLeft < 0) {
                                    cropLeft = 0;
                                    cropBottom = cropTop + (cropRight - cropLeft) / togetherRatio;
                                }
                                if (cropLeft > cropRight - 2 * cornerLength) {
                                    cropLeft = cropRight - 2 * cornerLength;
                                    cropBottom = cropTop + (cropRight - cropLeft) / togetherRatio;
                                }
                            }
                        }
                    } else {
                        // 自由裁剪
                        if (touchLeft) {
                            // Free crop: each flagged edge moves by its own delta, clamped to the
                            // view and to 2 * cornerLength from the opposite edge. With
                            // cornerLength 60 and right 500, dragging left to 450 stops it at 380.
                            cropLeft = cropLeft + dX;
                            if (cropLeft < 0) {
                                cropLeft = 0;
                            }
                            if (cropLeft > cropRight - 2 * cornerLength) {
                                cropLeft = cropRight - 2 * cornerLength;
                            }
                        } else if (touchRight) {
                            cropRight = cropRight + dX;
                            if (cropRight > rectWidth) {
                                cropRight = rectWidth;
                            }
                            if (cropRight < cropLeft + 2 * cornerLength) {
                                cropRight = cropLeft + 2 * cornerLength;
                            }
                        }

                        if (touchTop) {
                            cropTop = cropTop + dY;
                            if (cropTop < 0) {
                                cropTop = 0;
                            }
                            if (cropTop > cropBottom - 2 * cornerLength) {
                                cropTop = cropBottom - 2 * cornerLength;
                            }
                        } else if (touchBottom) {
                            cropBottom = cropBottom + dY;
                            if (cropBottom > rectHeight) {
                                cropBottom = rectHeight;
                            }
                            if (cropBottom < cropTop + 2 * cornerLength) {
                                cropBottom = cropTop + 2 * cornerLength;
                            }
                        }
                    }
                    // This path repaints and updates lastTouch on every move, even when no edge
                    // flag was set.
                    invalidate();
                    lastTouchX = cuurentX;
                    lastTouchY = currentY;
                    break;
                }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of each gesture
        // coming to this view, even for presses outside the crop.
        return true;
    }

    /**
     * Turns on the fixed-ratio corner logic, which onTouchEvent uses only while aspect is -1, and
     * reseeds the crop from the current measured size.
     */
    public void setIsTogether(float togetherRatio) {
        this.togetherRatio = togetherRatio;
        fixedRatio = true;
        // height * ratio is the width the full height would need; if that exceeds the view width,
        // the box fills the width and is centred vertically. For 1080x1920 and ratio 1, 1920 >
        // 1080 and cropTop is (1920 - 1080) / 2 = 420.
        if (getMeasuredHeight() * togetherRatio > getMeasuredWidth()) {
            cropRight = getMeasuredWidth();
            cropTop = (getMeasuredHeight() - getMeasuredWidth() / togetherRatio) * 0.5f;
            if (cropTop < 0) {
                cropTop = 0;
            }
            cropBottom = cropBottom - cropTop;
        } else {
            // Otherwise the box fills the height and is centred horizontally, with the offset
            // floored at 0.
            cropBottom = getMeasuredHeight();
            cropLeft = (getMeasuredWidth() - getMeasuredHeight() * togetherRatio) * 0.5f;
            if (cropLeft < 0) {
                cropLeft = 0;
            }
            cropRight = cropRight - cropLeft;
        }
        invalidate();
    }

    /**
     * 设置比例
     *
     * @param scaleMode 比例模式，1 为自由裁剪
     */
    public void setScale(int scaleMode) {
        // First resets the crop to the whole measured view, so each mode only moves the edges it
        // needs. Modes 2 to 4 leave fixedRatio and togetherRatio as they were, so only mode 1
        // changes how touches resize.
        this.scaleMode = scaleMode;
        cropTop = 0;
        cropLeft = 0;
        cropRight = getMeasuredWidth();
        cropBottom = getMeasuredHeight();
        switch (this.scaleMode) {
            case 1:
                fixedRatio = false;
                break;
            case 2:
                // 1:1
                if (getMeasuredHeight() > getMeasuredWidth()) {
                    cropTop = (getRectHeight() - getMeasuredWidth()) * 0.5f;
                    cropRight = getMeasuredWidth();
                    cropBottom = cropTop + getMeasuredWidth();
                } else {
                    cropLeft = (getMeasuredWidth() - getMeasuredHeight()) * 0.5f;
                    cropRight = cropLeft + getMeasuredHeight();
                    cropBottom = getMeasuredHeight();
                }
                break;
            case 3:
                // 4:3
                if (getMeasuredHeight() > getMeasuredWidth()) {
                    cropRight = getMeasuredWidth();
                    cropTop = (getMeasuredHeight() - getMeasuredWidth() * 0.75f) * (0.5f);
                    if (cropTop < 0) {
                        cropTop = 0;
                    }
                    cropBottom = cropBottom - cropTop;
                } else {
                    // Landscape: full height and 4/3 * height wide, centred; for 1920x1080 that is
                    // width 1440, left 240 and right 1680.
                    cropBottom = getMeasuredHeight();
                    cropLeft = (getMeasuredWidth() - getMeasuredHeight() * 4.f / 3) * 0.5f;
                    if (cropLeft < 0) {
                        cropLeft = 0;
                    }
                    cropRight = cropRight - cropLeft;
                }
                break;
            case 4:
                // Mode 4 uses a box 1.25 * width tall in portrait and 0.75 * height wide in
                // landscape, centred the same way, with the portrait offset taken from the height
                // captured by initParams. For 1080x1920 with an equal captured height, that is
                // height 1350, top 285 and bottom 1635.
                if (getMeasuredHeight() > getMeasuredWidth()) {
                    cropRight = getMeasuredWidth();
                    cropTop = (getRectHeight() - getMeasuredWidth() * 1.25f) * 0.5f;
                    if (cropTop < 0) {
                        cropTop = 0;
                    }
                    cropBottom = cropBottom - cropTop;
                } else {
                    cropBottom = getMeasuredHeight();
                    cropLeft = (getMeasuredWidth() - getMeasuredHeight() * 0.75f) * 0.5f;
                    if (cropLeft < 0) {
                        cropLeft = 0;
                    }
                    cropRight = cropRight - cropLeft;
                }
                break;
        }
        invalidate();
    }


}
