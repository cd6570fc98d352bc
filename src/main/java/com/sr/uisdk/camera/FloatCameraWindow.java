/*
 * A lazily created singleton that shows the camera preview in a draggable overlay window. `start`
 * must run first: it sets the preparing flag and builds the window manager and the 350x622 layout
 * params. `show` checks the overlay permission, then inflates the view, wires the close, switch
 * and full-screen buttons, attaches `CameraPreview` with `sizeListener` and adds the window. The
 * preparing flag set on `RecordFlags` is cleared when the preview reports its size, which reveals
 * the menu 500 ms later, or on `hide`. These are the flags `openCamera` reads.
 */
package com.sr.uisdk.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sr.uisdk.R;
import com.sr.uisdk.utils.RecordFlags;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * @description 摄像头悬浮窗
 */

public class FloatCameraWindow {
    /**
     * The instance is created on the first `getInstance` call and reused afterwards.
     */
    private static FloatCameraWindow instance;
    private Context appContext;
    private WindowManager windowManager;

    /**
     * Set to true by `start`; `hide` does not clear it.
     */
    public static boolean isStarted = false;

    private WindowManager.LayoutParams layoutParams;
    //悬浮window相关
    private View floatView;

    /**
     * Bound to the looper of the thread that creates the singleton. It is used to post
     * `showMenuRunnable` and the full-screen rebuild; `handleMessage` acts on no message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Reset to false for each new view and flipped only after the preview is rebuilt. While it is
     * true, dragging is disabled.
     */
    private boolean isFullScreen = false;

    /**
     * When the preview reports a size, the height is recomputed from the current width. For
     * example, a width of 350 with a ratio of 0.5625 gives 622. The pending menu reveal is removed
     * and reposted, so repeated reports restart the 500 ms delay instead of stacking. With no
     * view, only the preparing flag is cleared.
     */
    private OnSizeChangedListener sizeListener = new OnSizeChangedListener() {
        @Override
        public void onSizeChanged(int orientation) {
            if (floatView != null) {
                layoutParams.height = (int) (layoutParams.width / CameraPreview.getInstance().getAspectRatio());
                windowManager.updateViewLayout(floatView, layoutParams);
                messageHandler.removeCallbacks(showMenuRunnable);
                messageHandler.postDelayed(showMenuRunnable, 500);
            } else {
                RecordFlags.getInstance().setCameraPreparing(false);
            }
        }
    };

    /**
     * Ends the preparing state. It shows the menu only if the view still exists.
     */
    private Runnable showMenuRunnable = new Runnable() {
        @Override
        public void run() {
            RecordFlags.getInstance().setCameraPreparing(false);
            if (floatView != null) {
                floatView.findViewById(R.id.cameraMenuLayout).setVisibility(View.VISIBLE);
            }
        }
    };

    public static FloatCameraWindow getInstance() {
        if (instance == null) {
            instance = new FloatCameraWindow();
        }
        return instance;
    }

    private FloatCameraWindow() {
    }

    /**
     * Prepares state only and adds no view. The default size is 350 by 350*16/9, where integer
     * division gives 622, placed at (10,150).
     */
    public void start(Context context) {
        RecordFlags.getInstance().setCameraPreparing(true);
        isStarted = true;
        appContext = context.getApplicationContext();
        // 获取WindowManager
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Android O and above requires TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The window takes no key focus. Touches outside it pass to the windows behind.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        int width = 350;
        int height = width * 16 / 9;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.x = 10;
        layoutParams.y = 150;
    }

    /**
     * The preview is released and both flags cleared before the view is removed. Called again with
     * no view, it only releases the preview and clears the flags.
     */
    public void hide() {
        CameraPreview.getInstance().release();
        RecordFlags.getInstance().setCameraShowing(false);
        RecordFlags.getInstance().setCameraPreparing(false);
        if (windowManager != null) {
            if (floatView != null) {
                windowManager.removeView(floatView);
            }
        }
        floatView = null;
    }

    public void show() {
        // Below M no overlay check is made and the view is added directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without overlay permission nothing is added and the preparing flag set in start
            // is cleared.
            if (Settings.canDrawOverlays(appContext)) {
                addFloatView();
            } else {
                RecordFlags.getInstance().setCameraPreparing(false);
            }
        } else {
            addFloatView();
        }
    }

    private void addFloatView() {
        // Preparing is set again because the flag is cleared only once the preview reports its
        // size.
        RecordFlags.getInstance().setCameraPreparing(true);
        // 初始化布局
        floatView = LayoutInflater.from(appContext).inflate(R.layout.float_camera_layout, null);

        // 设置布局的Touch监听
        RelativeLayout relativeLayout = floatView.findViewById(R.id.float_camera_parent);
        // Dragging is handled on the parent layout.
        relativeLayout.setOnTouchListener(new DragTouchListener());
        floatView.findViewById(R.id.ivCameraClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        floatView.findViewById(R.id.ivCameraSwitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraPreview.getInstance().reopenCamera();
            }
        });
        // Each new view starts in windowed mode.
        isFullScreen = false;
        floatView.findViewById(R.id.ivCameraFull).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen button toggles size. Windowed returns to 350x622 at (10,150)
                // with no menu padding; full screen uses the origin, MATCH_PARENT and 10 dp menu
                // padding. The preview is released before the layout update and rebuilt in a
                // posted runnable, which is also when `isFullScreen` flips.
                floatView.findViewById(R.id.cameraMenuLayout).setVisibility(View.GONE);
                if (isFullScreen) {
                    layoutParams.width = 350;
                    layoutParams.height = layoutParams.width * 16 / 9;
                    layoutParams.x = 10;
                    layoutParams.y = 150;
                    floatView.findViewById(R.id.cameraMenuLayout).setPadding(0, 0, 0, 0);
                } else {
                    layoutParams.x = 0;
                    layoutParams.y = 0;
                    layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    int offset = CoreUtils.dpToPixel(10);
                    floatView.findViewById(R.id.cameraMenuLayout).setPadding(offset, offset, offset, offset);
                }
                CameraPreview.getInstance().release();
                windowManager.updateViewLayout(floatView, layoutParams);
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CameraPreview.getInstance().rebuildTextureView();
                        isFullScreen = !isFullScreen;
                    }
                });
            }
        });
        // The preview is attached with `sizeListener` before the window is added, so size reports
        // can resize it.
        CameraPreview.getInstance().setContext(relativeLayout.getContext());
        CameraPreview.getInstance().attachPreview(relativeLayout, sizeListener);
        // 将布局加入 window
        windowManager.addView(floatView, layoutParams);
        // The showing flag is set only after the view is in the window.
        RecordFlags.getInstance().setCameraShowing(true);
    }

    private class DragTouchListener implements View.OnTouchListener {
        private int lastRawX;
        private int lastRawY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // In full screen, touches are consumed without moving the window.
            if (isFullScreen) {
                return true;   //全屏模式不允许拖拽
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Raw screen coordinates are used, so moving the window does not skew the
                    // deltas.
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    // Each move adds the change since the last event. From (100,200) to (130,180),
                    // the window shifts x+30 and y-20. Returning true keeps the move events coming
                    // after the down event.
                    int deltaX = rawX - lastRawX;
                    int deltaY = rawY - lastRawY;
                    layoutParams.x = layoutParams.x + deltaX;
                    layoutParams.y = layoutParams.y + deltaY;
                    // 更新悬浮窗的位置
                    if (windowManager != null && floatView != null) {
                        windowManager.updateViewLayout(floatView, layoutParams);
                    }
                    lastRawX = rawX;
                    lastRawY = rawY;
                    break;
                }
            }
            return true;
        }
    }
}
