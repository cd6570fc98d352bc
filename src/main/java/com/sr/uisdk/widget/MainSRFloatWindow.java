/*
 * Draggable overlay panel with tools, record/pause, camera and home/stop buttons, repositioned
 * through the WindowManager.LayoutParams it is given just as FloatWindow is. Views are inflated
 * from a context wrapped by ChangeLanguageHelper with the app language, and that context is also
 * passed to the SRUISdkEntry calls the buttons make. Button taps are split by view id between the
 * FloatActionListener and direct SRUISdkEntry commands, while a tap elsewhere on the panel opens
 * the menu. The recording and paused flags decide which icons show and stay as set by setRecording
 * and setPaused, except that the stop button resets them.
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

import com.sr.uisdk.UiResourceIds;
import com.sr.uisdk.api.SRUISdkEntry;
import com.synerel.ChangeLanguageHelper;

/**
 * 主界面屏幕录制浮窗
 */
public class MainSRFloatWindow extends LinearLayout {

    /**
     * Callbacks for actions this panel leaves to its host; pausing, resuming and stopping a
     * recording and opening the camera go straight to SRUISdkEntry instead.
     */
    public interface FloatActionListener {

        void onStartRecord();

        void onMenuClick();

        void onOpenTools();
    }

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Context context;
    private FloatActionListener listener;

    private TextView durationView;
    private ImageView coverView;
    private ImageView recordIcon;
    private ImageView homeIcon;

    private float downX;
    private float downY;
    private float rawX;
    private float rawY;
    private float lastRawX;
    private float lastRawY;
    private boolean recording = false;
    private boolean paused = false;
    private final int touchSlop = 10; // 点击与拖动判定阈值

    public MainSRFloatWindow(Context context, FloatActionListener listener, WindowManager.LayoutParams layoutParams) {
        super(context);
        // Only inflation and the SRUISdkEntry calls use the language-wrapped context; the
        // WindowManager comes from the context passed in.
        Context baseContext = ChangeLanguageHelper.attachBaseContext(context, ChangeLanguageHelper.getAppLanguage(context));
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = layoutParams;
        this.context = baseContext;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View btnLayout = layoutInflater.inflate(UiResourceIds.layout.float_main_screen_capture_window_layout, null);

        // 编辑/工具
        btnLayout.findViewById(UiResourceIds.id.float_tools).setOnClickListener(clickListener);
        // 录制/暂停
        btnLayout.findViewById(UiResourceIds.id.float_sr_record).setOnClickListener(clickListener);
        // 摄像头
        btnLayout.findViewById(UiResourceIds.id.float_camera).setOnClickListener(clickListener);
        // 首页/停止
        btnLayout.findViewById(UiResourceIds.id.float_back_home).setOnClickListener(clickListener);

        coverView = btnLayout.findViewById(UiResourceIds.id.flCover);
        recordIcon = btnLayout.findViewById(UiResourceIds.id.ivSRRecord);
        homeIcon = btnLayout.findViewById(UiResourceIds.id.ivHome);
        durationView = btnLayout.findViewById(UiResourceIds.id.tvFloatDuration);

        addView(btnLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * As in FloatWindow, the text always updates, but it is revealed only while recording.
     */
    public void setProgress(int mRecordStartTime) {
        if (durationView != null) {
            if (recording && durationView.getVisibility() != View.VISIBLE) {
                durationView.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.GONE);
            }
            durationView.setText(com.pelvovik.utils.TimeFormatter.format(
                    mRecordStartTime, false, true));
        }
    }

    private void toggleMenu() {
        listener.onMenuClick();
    }

    /**
     * Clears paused, so a new recording starts with the pause icon.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
        this.paused = false;
        updateState();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        updateState();
    }

    /**
     * Icon choice: recording and paused shows resume, recording alone shows pause, and both put
     * the stop icon on the home button; idle restores the home and record icons and hides the
     * timer.
     */
    private void updateState() {
        if (recording) {
            durationView.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.GONE);
            homeIcon.setImageResource(UiResourceIds.drawable.sr_float_stop);
            if (paused) {
                recordIcon.setImageResource(UiResourceIds.drawable.sr_float_resume);
            } else {
                recordIcon.setImageResource(UiResourceIds.drawable.sr_float_pause);
            }
        } else {
            homeIcon.setImageResource(UiResourceIds.drawable.sr_float_home);
            recordIcon.setImageResource(UiResourceIds.drawable.float_ver_rec);
            durationView.setVisibility(View.GONE);
            coverView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created by a field initializer, which runs after super(context) and before the constructor
     * body, so it is already set when initViews registers it on the buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int resId = v.getId();
            if (resId == UiResourceIds.id.float_tools) {
                listener.onOpenTools();
            } else if (resId == UiResourceIds.id.float_sr_record) {
                // While recording, this only asks SRUISdkEntry to pause or resume; the local
                // paused flag and the icon change only when setPaused is called.
                if (recording) {
                    if (paused) {
                        SRUISdkEntry.resumeRecording(context);
                    } else {
                        SRUISdkEntry.pauseRecording(context);
                    }
                } else {
                    listener.onStartRecord();
                }
            } else if (resId == UiResourceIds.id.float_centerMenu) {
                toggleMenu();
            } else if (resId == UiResourceIds.id.float_camera) {
                SRUISdkEntry.openCamera(context);
            } else if (resId == UiResourceIds.id.float_back_home) {
                // Checks the SDK's own recording state rather than the local flag. When recording,
                // it stops and resets the panel to idle at once; otherwise it fires onMenuClick
                // before opening the record activity.
                if (SRUISdkEntry.isRecordEnabled()) {
                    SRUISdkEntry.stopRecording(context);
                    setRecording(false);
                } else {
                    toggleMenu();
                    SRUISdkEntry.startRecordActivity(context);
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame is treated as the status bar height.
        int statusBarHeight = rect.top;
        rawX = event.getRawX();
        // adjust for statusBarHeight
        rawY = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastRawX = rawX;
                // Start point for the tap test on release.
                lastRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveWindow();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps before the tap test; a released touch travelling under touchSlop on both
                // axes opens the menu instead of only dragging.
                snapToEdge();
                if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(rawX - lastRawX) < touchSlop && Math.abs(rawY - lastRawY) < touchSlop) {
                    toggleMenu();
                }
                break;
        }
        return true;
    }

    private void moveWindow() {
        // Keeps the grab point under the finger: a touch 40 px into the panel at screen x 500
        // places it at x 460.
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    private void snapToEdge() {
        // 获取屏幕尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so x lands at the true right edge: a 1080 px
        // display and a 200 px panel give x = 880, while y keeps where the drag ended.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);

        // 获取当前控件的宽度
        int width = getWidth();

        // 吸附到屏幕右侧
        layoutParams.x = metrics.widthPixels - width;
        layoutParams.y = (int) (rawY - downY);
        // 更新窗口参数
        windowManager.updateViewLayout(this, layoutParams);
    }
}
