/*
 * Draggable overlay button that shows either a cover image or a recording timer and reports taps
 * to a FloatClickListener. It moves by overwriting x and y in the WindowManager.LayoutParams it
 * was given and passing them to updateViewLayout, so it must already be attached to the window
 * manager with those params. onTouchEvent drives each touch: ACTION_DOWN records the grab offset
 * and start point, ACTION_MOVE drags the window, and ACTION_UP or ACTION_CANCEL pins it to the
 * right screen edge.
 */
package com.sr.uisdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovik.utils.TimeFormatter;
import com.sr.uisdk.UiResourceIds;

/**
 * 录制浮窗 View（带悬浮按钮）。
 */
public class FloatWindow extends LinearLayout {

    /**
     * Runs on the UI thread from onTouchEvent when a released touch moved less than touchSlop on
     * both axes.
     */
    public interface FloatClickListener {
        void onFloatClick();
    }

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Context context;
    private FloatClickListener listener;

    private TextView durationView;
    private ImageView coverView;

    /**
     * Touch point inside the view at ACTION_DOWN; this grab offset keeps the window from jumping
     * under the finger.
     */
    private float downX;
    private float downY;
    private float rawX;
    private float rawY;
    private float lastRawX;
    private float lastRawY;
    private boolean recording = false;
    private boolean paused = false;
    private final int touchSlop = 10;

    public FloatWindow(Context context, FloatClickListener listener, WindowManager.LayoutParams layoutParams) {
        super(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = layoutParams;
        this.context = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View btnLayout = layoutInflater.inflate(UiResourceIds.layout.float_main_button_layout, null);
        durationView = btnLayout.findViewById(UiResourceIds.id.tvFloatDuration);
        coverView = btnLayout.findViewById(UiResourceIds.id.flCover);
        addView(btnLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Always writes the formatted time, but only reveals it while recording; when idle the text
     * updates behind the cover.
     */
    public void setProgress(int mRecordStartTime) {
        if (durationView != null) {
            if (recording && durationView.getVisibility() != View.VISIBLE) {
                durationView.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.GONE);
            }
            durationView.setText(
                    TimeFormatter.format(
                            mRecordStartTime, false, true));
        }
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        this.paused = false;
        updateState();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        updateState();
    }

    private void updateState() {
        if (recording) {
            durationView.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.GONE);
        } else {
            durationView.setVisibility(View.GONE);
            coverView.setVisibility(View.VISIBLE);
        }
    }

    private void notifyTap() {
        listener.onFloatClick();
    }

    /**
     * 重置浮窗到默认位置（右侧）
     */
    public void resetPosition() {
        if (windowManager != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            // Right-aligns using the requested layoutParams size; e.g. on a 1080x2340 display with
            // a 150x150 window, x becomes 930 and y becomes 1170 - 150 = 1020.
            layoutParams.x = metrics.widthPixels - layoutParams.width;
            layoutParams.y = metrics.heightPixels / 2 - layoutParams.height;
            // updateViewLayout throws when the view is not attached to the window manager; that
            // case is caught and logged.
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame is taken as the status bar height; subtracting it
        // keeps rawY in the same space as layoutParams.y.
        int statusBarHeight = rect.top;
        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastRawX = rawX;
                lastRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveWindow();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps first, then judges the tap on total travel since ACTION_DOWN, so a released
                // drag that ends where it began still counts as a tap.
                snapToEdge();
                if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(rawX - lastRawX) < touchSlop && Math.abs(rawY - lastRawY) < touchSlop) {
                    notifyTap();
                }
                break;
        }
        return true;
    }

    private void moveWindow() {
        // The grab offset keeps the same point of the view under the finger: a touch 40 px into
        // the view at screen x 500 puts the window at x 460.
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    private void snapToEdge() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        // Unlike resetPosition, this uses the laid-out width, and it keeps the vertical position
        // where the drag ended.
        layoutParams.x = metrics.widthPixels - getWidth();
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(this, layoutParams);
    }
}
