/*
 * Lets a view be moved, rotated and pinch-resized by acting as its own OnTouchListener. onTouch
 * records the starting bounds, raw touch point and rotation when a first or extra finger goes down
 * and picks a mode: a corner hit test for one finger, a pinch mode for two. handleTouch then
 * applies each ACTION_MOVE according to that mode, measuring from the previous event because the
 * stored touch point is refreshed after every move. Edge changes pass through the adjust helpers,
 * which keep the box within bounceMargin beyond the screen and no smaller than minWidth plus twice
 * the margin, before layout() applies the running bounds.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class DragScaleView extends AppCompatImageView implements View.OnTouchListener {

    //动作标志
    private static final int DRAG_TOP = 0x15;
    private static final int DRAG_LEFT = 0x16;
    private static final int DRAG_BOTTOM = 0x17;
    private static final int DRAG_RIGHT = 0x18;

    /**
     * Mode for a plain drag; hitTestRegion returns it when no corner is hit.
     */
    private static final int TOUCH_Move = 0x19;

    /**
     * Values 0x11 to 0x14 are what hitTestRegion returns for the four corners, and each of them
     * rotates the view in handleTouch.
     */
    private static final int ZOOM_LEFT_BOTTOM = 0x11;
    private static final int ZOOM_RIGHT_TOP = 0x12;
    private static final int ZOOM_LEFT_TOP = 0x13;
    private static final int ZOOM_RIGHT_BOTTOM = 0x14;


    //拖动开始坐标
    protected int touchDownX, touchDownY;

    //拖动的模式.
    private int dragMode;
    /**
     * Screen size for the outer clamps; initScreenSize takes 40 px off the display height.
     */
    protected int screenWidth;
    protected int screenHeight;
    //控件的left,top,right,bottom
    private int viewLeft, viewTop, viewRight, viewBottom;
    //最小宽度
    private int minWidth = 200;
    //弹性边距
    private int bounceMargin = 200;

    /**
     * Finger spacing when the second pointer went down; pinch scaling compares each move against
     * it, and it is not updated during the pinch.
     */
    private float oldDistance = 1.0f;
    /**
     * Rotation accumulated during a corner drag, starting from the view's rotation at ACTION_DOWN.
     */
    private float startRotation = 0.0f;

    public DragScaleView(Context context) {
        super(context);
        this.setOnTouchListener(this);
        initScreenSize();
    }
    public DragScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
        initScreenSize();
    }

    public DragScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnTouchListener(this);
        initScreenSize();
    }

    protected void initScreenSize(){
        screenHeight = getResources().getDisplayMetrics().heightPixels - 40;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer index so ACTION_POINTER_DOWN and ACTION_POINTER_UP match their
        // cases.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                viewLeft = v.getLeft();
                viewRight = v.getRight();
                viewTop = v.getTop();
                viewBottom = v.getBottom();
                touchDownY = (int) event.getRawY();
                touchDownX = (int) event.getRawX();
                startRotation = v.getRotation();
                // Uses view-local coordinates, so corners are tested against the view's own size.
                dragMode = hitTestRegion(v, (int) event.getX(), (int) event.getY());//判断触摸点是否处于四个角
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                viewLeft = v.getLeft();
                viewRight = v.getRight();
                viewTop = v.getTop();
                viewBottom = v.getBottom();
                touchDownY = (int) event.getRawY();
                touchDownX = (int) event.getRawX();
                // 0x21 is the pinch mode handled in handleTouch.
                dragMode = 0x21;
                oldDistance = pointerDistance(event);
                break;
            default:
                break;
        }

        // Runs for every action, so the bounds captured above are what the following moves start
        // from.
        handleTouch(v, event, action);
        invalidate();
        return true;
    }

    protected void handleTouch(View v, MotionEvent event, int action) {
        switch (action) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Mode 0 matches no case, so moves after any finger lifts do nothing until a new
                // down.
                dragMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta from the previous event, not from the first touch, since touchDownX and
                // touchDownY are reset after each move.
                int disX = (int) event.getRawX() - touchDownX;
                int disY = (int) event.getRawY() - touchDownY;
                switch (dragMode) {
                    case TOUCH_Move:
                        moveBy(v, disX, disY);
                        break;
                    case DRAG_LEFT:
                        adjustLeft(v, disX);
                        v.layout(viewLeft, viewTop, viewRight, viewBottom);
                        break;
                    case DRAG_RIGHT:
                        adjustRight(v, disX);
                        v.layout(viewLeft, viewTop, viewRight, viewBottom);
                        break;
                    case DRAG_TOP:
                        adjustTop(v, disY);
                        v.layout(viewLeft, viewTop, viewRight, viewBottom);
                        break;
                    case DRAG_BOTTOM:
                        adjustBottom(v, disY);
                        v.layout(viewLeft, viewTop, viewRight, viewBottom);
                        break;
                    case ZOOM_LEFT_BOTTOM:
                        // Each corner mode rotates by the angle swept around the box centre since
                        // the previous event.
                        startRotation += rotationAngle(event);
                        v.setRotation(startRotation);
                        break;
                    case ZOOM_RIGHT_TOP:
                        startRotation += rotationAngle(event);
                        v.setRotation(startRotation);
                        break;
                    case ZOOM_LEFT_TOP:
                        startRotation += rotationAngle(event);
                        v.setRotation(startRotation);
                        break;
                    case ZOOM_RIGHT_BOTTOM:
                        startRotation += rotationAngle(event);
                        v.setRotation(startRotation);
                        break;
                    //双指缩放
                    case 0x21:
                        float newDistance = pointerDistance(event);
                        float distanceRate = newDistance / oldDistance;
                        // Size change at the current spacing ratio, divided by 50 so each move
                        // only nudges the edges: width 400 at ratio 1.5 adds 200 / 50 = 4 px per
                        // side per move event; with oldDistance fixed, holding the spread keeps
                        // growing the box.
                        int detX = (int) ((viewRight - viewLeft) * distanceRate - (viewRight - viewLeft));
                        detX = detX / 50;
                        int detY = (int) ((viewBottom - viewTop) * distanceRate - (viewBottom - viewTop));
                        detY = detY / 50;

                        // Below 10 px spacing the edges stay as they are, but layout is still
                        // applied.
                        if (newDistance > 10) {
                            adjustLeft(v, -detX);
                            adjustTop(v, -detY);
                            adjustRight(v, detX);
                            adjustBottom(v, detY);
                        }
                        v.layout(viewLeft, viewTop, viewRight, viewBottom);
                        break;
                }//end switch

                touchDownX = (int) event.getRawX();
                touchDownY = (int) event.getRawY();
                break;
            default:
                break;
        }
    }


    private void moveBy(View v, int xGap, int yGap) {
        // Starts from the view's current position, so moves accumulate on top of earlier layouts.
        int l = v.getLeft() + xGap;
        int t = v.getTop() + yGap;
        int r = v.getRight() + xGap;
        int b = v.getBottom() + yGap;

        // Each clamp keeps the size: when one edge hits its limit, the opposite edge is moved with
        // it.
        if (l < -bounceMargin) {
            l = -bounceMargin;
            r = l + v.getWidth();
        }
        if (r > screenWidth + bounceMargin) {
            r = screenWidth + bounceMargin;
            l = r - v.getWidth();
        }
        if (t < -bounceMargin) {
            t = -bounceMargin;
            b = t + v.getHeight();
        }
        if (b > screenHeight + bounceMargin) {
            b = screenHeight + bounceMargin;
            t = b - v.getHeight();
        }
        v.layout(l, t, r, b);
    }

    /**
     * 调整顶部
     *
     * @param v
     * @param disY
     */
    private void adjustTop(View v, int disY) {
        // Stops the top at bounceMargin above the screen and keeps the height at least minWidth +
        // 2 * bounceMargin, 600 px with the defaults, by moving the top back up.
        viewTop += disY;
        if (viewTop < -bounceMargin) {
            viewTop = -bounceMargin;
        }
        if (viewBottom - viewTop - bounceMargin * 2 < minWidth) {
            viewTop = viewBottom - bounceMargin * 2 - minWidth;
        }
    }


    private void adjustBottom(View v, int disY) {
        // Same rules as adjustTop, but the bottom stops at bounceMargin below screenHeight and is
        // pushed down when the box would be too small.
        viewBottom += disY;
        if (viewBottom > screenHeight + bounceMargin) {
            viewBottom = screenHeight + bounceMargin;
        }
        if (viewBottom - viewTop - bounceMargin * 2 < minWidth) {
            viewBottom = viewTop + minWidth + bounceMargin * 2;
        }
    }


    /**
     * 调整右侧
     *
     * @param v
     * @param disX
     */
    private void adjustRight(View v, int disX) {
        // Right edge stops at bounceMargin past the screen width; a too-narrow box pushes it right
        // to the minimum width.
        viewRight += disX;
        if (viewRight > screenWidth + bounceMargin) {
            viewRight = screenWidth + bounceMargin;
        }
        if (viewRight - viewLeft - bounceMargin * 2 < minWidth) {
            viewRight = viewLeft + bounceMargin * 2 + minWidth;
        }
    }

    /**
     * 调整左侧
     *
     * @param v
     * @param disX
     */
    private void adjustLeft(View v, int disX) {
        // Left edge stops at bounceMargin left of the screen; a too-narrow box pulls it left to
        // the minimum width.
        viewLeft += disX;
        if (viewLeft < -bounceMargin) {
            viewLeft = -bounceMargin;
        }
        if (viewRight - viewLeft - bounceMargin * 2 < minWidth) {
            viewLeft = viewRight - bounceMargin * 2 - minWidth;
        }
    }

    /**
     * 计算绕控件中心的旋转角度
     *
     * @param event
     * @return
     */
    private float rotationAngle(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        // Rotation pivots around the centre of the layout box, shifted by the parent's screen
        // position into raw screen coordinates, using the previous and current touch points.
        int[] parentLocation = new int[2];
        if (getParent() instanceof View) {
            ((View) getParent()).getLocationOnScreen(parentLocation);
        }
        // The view bounds are relative to the parent, so the parent's screen position is added to
        // match the raw touch coordinates.
        int rotateCenterX = parentLocation[0] + viewLeft + (viewRight-viewLeft)/2;
        int rotateCenterY = parentLocation[1] + viewTop + (viewBottom-viewTop)/2;
        Point point1 = new Point(rotateCenterX,rotateCenterY);
        // The previous touch point, since handleTouch refreshes it after each move.
        Point point2 = new Point(touchDownX, touchDownY);
        Point point3 = new Point((int)event.getRawX(), (int)event.getRawY());
        return angleBetween(point1, point2, point3);
    }

    /*
 * P1-P0-P2
 */
    public float angleBetween(Point center, Point p1, Point p2) {

// a = P1 - P0, b = P2 - P0
        float ax = p1.x - center.x;
        float ay = p1.y - center.y;
        float bx = p2.x - center.x;
        float by = p2.y - center.y;

// |c|², c = P2 - P1
        float p1p2 = (p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y);

// |a|², |b|²
        float p0p1 = ax * ax + ay * ay;
        float p0p2 = bx * bx + by * by;

// cross(a, b) 仅取正负表示方向
        int cross = (p1.x - center.x) * (p2.y - center.y) - (p1.y - center.y) * (p2.x - center.x);//大于0，叉积在第一或第二象限，小于0，叉积在第三或第四象限
        // Law of cosines: centre (0,0), p1 (10,0), p2 (0,10) give (100 + 100 - 200) / (2 * 10 *
        // 10) = 0, so 90 degrees.
        double cos = (p0p1 + p0p2 - p1p2) / (Math.sqrt(p0p1) * 2.0 * Math.sqrt(p0p2));

        if (cos > 1) { //可能会出现NAN
            cos = 1;
        } else if (cos < -1) {
            cos = -1;
        }
        double angle = Math.acos(cos);

        // With y pointing down on screen, a positive cross product is a clockwise turn, the same
        // direction as a positive View rotation; the example above gives cross 100 and +90.
        return (float) (cross > 0 ? Math.toDegrees(angle) : -Math.toDegrees(angle));
    }

    /**
     * 点击区域
     *
     * @return
     */
    protected int hitTestRegion(View v, int x, int y) {
        int left = v.getLeft();
        int right = v.getRight();
        int bottom = v.getBottom();
        int top = v.getTop();

        // Touches within 80 px of a corner in both directions count as that corner; the checks run
        // top-left, top-right, bottom-left, bottom-right, so on small views the first match wins
        // where regions overlap.
        int outer = 80;
        if (x < outer && y < outer) {
            return 0x11;
        } else if (y < outer && right - left - x < outer) {
            return 0x12;
        } else if (x < outer && bottom - top - y < outer) {
            return 0x13;
        } else if (right - left - x < outer && bottom - top - y < outer) {
            return 0x14;
        }

        return 0x19;
    }

    /**
     * 计算双指间距离
     *
     * @param event
     * @return
     */
    private float pointerDistance(MotionEvent event) {
        // Needs at least two pointers; e.g. (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
