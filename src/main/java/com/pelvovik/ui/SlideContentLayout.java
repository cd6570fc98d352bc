/*
 * A RelativeLayout that lets the user drag it vertically by changing its Y translation, then
 * either springs back to a resting position or asks its checker to hide it. In UP_MODE it rests at
 * y = 0 and can move up to -contentHeight; in DOWN_MODE it rests at screenHeight - contentHeight
 * and can move down toward screenHeight. onInterceptTouchEvent starts a velocity tracker on the
 * down event and takes over the gesture once the finger moves more than 2 px. onTouchEvent then
 * moves the view, and on release settle decides the outcome. contentHeight comes from the first
 * changed layout, so any drag before that uses 0.
 */
package com.pelvovik.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 视图高度可变化的自定义布局，内嵌视图滑动、回复，内嵌视图的滑动方向可设定
 */
public class SlideContentLayout extends RelativeLayout {

    public SlideContentLayout(Context context) {
        this(context, null);
    }

    public SlideContentLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideContentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public enum DirectionMode {
        UP_MODE, DOWN_MODE
    }

    private VelocityTracker velocityTracker;
    /**
     * A raw screen coordinate, so moving the view with setY does not shift the reference point.
     */
    private float lastRawY;

    private int contentHeight;
    private boolean heightInitialized = false;
    private final int screenHeight = CoreUtils.getMetrics().heightPixels;

    private DirectionMode directionMode = DirectionMode.UP_MODE;
    private IInterceptChecker interceptChecker;

    /**
     * checkIfIntercept decides, event by event, whether this layout may take the gesture. onHide
     * is called in place of an animation when a release should dismiss the layout.
     */
    public interface IInterceptChecker {
        boolean checkIfIntercept();

        void onHide();
    }

    private void settle() {
        if (velocityTracker == null) {
            return;
        }
        // Pixels per second from the last computeCurrentVelocity(1000) in onTouchEvent; a negative
        // value means upward.
        float yVelocity = velocityTracker.getYVelocity();

        int duration = 300;
        float d;

        if (directionMode == DirectionMode.UP_MODE) {
            // An upward fling faster than 1200 px/s hides at once with no animation. The view
            // stays where it is for the checker to handle.
            if (yVelocity < -1200) {
                if (interceptChecker != null) {
                    interceptChecker.onHide();
                }
                return;
            }

            // Dragging past five sixths of the height also hides. With contentHeight 600 the limit
            // is 500, so y = -520 hides and y = -400 springs back.
            if (Math.abs(getY()) > contentHeight / 6F * 5) {
                if (interceptChecker != null) {
                    interceptChecker.onHide();
                }
                return;
            }

            d = -getY();
            if (yVelocity > 0) {
                // A downward fling shortens the return: contentHeight 600 at 2000 px/s gives 600 /
                // 2000 * 100 = 30 ms, capped at 300.
                duration = Math.min(300, (int) (contentHeight / yVelocity * 100));
            }
        } else if (directionMode == DirectionMode.DOWN_MODE) {
            if (yVelocity > 1200) {
                if (interceptChecker != null) {
                    interceptChecker.onHide();
                }
                return;
            }

            // Distance below the resting position. With screenHeight 2000 and contentHeight 600
            // the view rests at 1400, so y = 1950 gives 550, which is past the 500 limit and
            // hides.
            float newY = getY() - (screenHeight - contentHeight);
            if (newY > contentHeight / 6F * 5) {
                if (interceptChecker != null) {
                    interceptChecker.onHide();
                }
                return;
            }

            d = -newY;
            if (yVelocity < 0) {
                duration = Math.min(300, (int) Math.abs(contentHeight / yVelocity * 100));
            }
        } else {
            d = 0;
        }

        // The start is captured once, so each frame sets an absolute position (start plus animated
        // value) rather than adding to a Y that is already moving.
        float fY = getY();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, d);
        valueAnimator.addUpdateListener(animation -> applyAnimatedHeight(fY, animation));
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }


    private void applyAnimatedHeight(float from, ValueAnimator animation) {
        float d = (float) animation.getAnimatedValue();
        // Going through setHeight keeps every animated frame inside the mode's range.
        setHeight(from + d);
        requestLayout();
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean shouldIntercept() {
        if (interceptChecker != null) {
            return interceptChecker.checkIfIntercept();
        }
        return true;
    }

    /**
     * Clamps y to [-contentHeight, 0] in UP_MODE or to [0, screenHeight] in DOWN_MODE, then
     * applies it with setY.
     */
    private void setHeight(float y) {
        if (directionMode == DirectionMode.UP_MODE) { //向上模式
            if (y > 0) {//超出起始范围
                y = 0;
            } else if (y < -contentHeight) {//超出结束范围
                y = -contentHeight;
            }
            setY(y);
        } else if (directionMode == DirectionMode.DOWN_MODE) { //向下模式
            if (y < 0) {//超出起始范围
                y = 0;
            } else if (y > screenHeight) {//超出结束范围
                y = screenHeight;
            }
            setY(y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!shouldIntercept()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is recorded but not consumed, so children still receive it and
                // keep the gesture if no drag follows.
                lastRawY = ev.getRawY();
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastRawY;
                if (Math.abs(deltaY) > 2) {
                    lastRawY = ev.getRawY();
                    // Returning true sends the rest of the gesture to onTouchEvent. lastRawY is
                    // updated so the distance already travelled is not applied again there.
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first changed layout sets the height; later size changes keep the original
        // value.
        if (changed && !heightInitialized) {
            contentHeight = bottom - top;
            heightInitialized = true;
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) {
                    // A move with no tracker means the down event never went through the intercept
                    // path, so the move is consumed without moving the view.
                    return true;
                }
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);

                float deltaY = event.getRawY() - lastRawY;
                if (Math.abs(deltaY) > 2) {
                    lastRawY = event.getRawY();
                } else {
                    // Moves of 2 px or less leave lastRawY unchanged, so small steps add up until
                    // their total passes the threshold.
                    break;
                }

                //向上模式
                if (directionMode == DirectionMode.UP_MODE) {
                    if (deltaY > 0) {//向下滑动
                        if (getY() + Math.abs(deltaY) > 0) { //将要超出起始位置
                            setHeight(0);
                        } else {
                            setHeight(getY() + Math.abs(deltaY));
                        }
                    } else if (deltaY <= 0) { //向上滑动
                        float newY = getY() - Math.abs(deltaY);
                        setHeight(newY);
                    }
                    requestLayout();
                    return true;
                } else if (directionMode == DirectionMode.DOWN_MODE) { //向下模式
                    if (deltaY > 0) {//向下滑动
                        setHeight(getY() + deltaY);
                    } else {//向上滑动
                        float newY = getY() - Math.abs(deltaY);
                        // setHeight clamps DOWN_MODE only at 0, so the upward drag is stopped
                        // here, at the resting position.
                        if (newY + contentHeight < screenHeight) { //将要高过起始位置
                            setHeight(screenHeight - contentHeight);
                        } else {
                            setHeight(getY() - Math.abs(deltaY));
                        }
                    }
                    requestLayout();
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // settle must run before the tracker is released because it reads the velocity
                // from it.
                settle();
                releaseVelocityTracker();
                break;
        }
        return super.onTouchEvent(event);
    }

    public void reset() {
        // Jumps straight to the resting position with no animation.
        if (directionMode == DirectionMode.UP_MODE) {
            setHeight(0);
        } else if (directionMode == DirectionMode.DOWN_MODE) {
            setHeight(screenHeight - contentHeight);
        }
    }

    public void setDirectionMode(DirectionMode directionMode) {
        this.directionMode = directionMode;
    }

    public void setInterceptChecker(IInterceptChecker interceptChecker) {
        this.interceptChecker = interceptChecker;
    }

}
