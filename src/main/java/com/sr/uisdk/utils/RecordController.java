/*
 * Shows and drives the floating recording controls: a small button docked at the right screen edge
 * that expands into a control panel with a full-screen shadow behind it. A single instance keeps
 * the recording, paused and progress state and pushes it to whichever windows exist, so state set
 * before show is applied when the windows are made. show must run before the other calls, because
 * it sets the context and window manager; dismiss removes the windows and the configuration
 * receiver. The button and panel share one layout params object, so each switch resizes and moves
 * that object before adding the next view.
 */
package com.sr.uisdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.sr.core.ScreenRecorder;
import com.sr.uisdk.UiResourceIds;
import com.sr.uisdk.api.SRUISdkEntry;
import com.sr.uisdk.widget.FloatPaintWindow;
import com.sr.uisdk.widget.FloatToolsWindow;
import com.sr.uisdk.widget.FloatWindow;
import com.sr.uisdk.widget.MainSRFloatWindow;
import com.sr.uisdk.widget.ShadowSRFloatWindow;

public class RecordController {

    private boolean active = false;
    private boolean recording;
    private boolean paused = false;

    private int buttonHeight = 70;
    private int buttonWidth = 50;
    private int progress = 0;

    private Context context;

    // 悬浮在最顶层的窗口管理器
    private WindowManager windowManager;
    //window的属性布局LayoutParams
    private WindowManager.LayoutParams layoutParams;

    private FloatWindow floatWindow;
    private MainSRFloatWindow mainWindow;
    private ShadowSRFloatWindow shadowWindow;

    /**
     * This is the view attached to the window manager right now: the button, the panel, or null.
     * The shadow is tracked apart from it and is attached only while the panel is.
     */
    private View currentView;

    private FloatToolsWindow toolsWindow;
    private FloatPaintWindow paintWindow;

    private ConfigReceiver configReceiver;

    private static RecordController instance;

    private RecordController() {

    }

    public static RecordController getInstance() {
        if (instance == null) {
            instance = new RecordController();
        }
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public void setRecording(boolean r) {
        recording = r;
        applyRecording();
    }

    private void applyRecording() {
        if (mainWindow != null) {
            mainWindow.setRecording(recording);
        }
        if (floatWindow != null) {
            floatWindow.setRecording(recording);
        }
    }

    public void setPaused(boolean p) {
        paused = p;
        applyPaused();
    }

    private void applyPaused() {
        if (mainWindow != null) {
            mainWindow.setPaused(paused);
        }
        if (floatWindow != null) {
            floatWindow.setPaused(paused);
        }
    }

    public void show(Context context) {
        buttonHeight = context.getResources().getDimensionPixelSize(UiResourceIds.DimenIds.float_button_height);
        // The collapsed window width adds the right padding dimension to the button width, so the
        // window is that much wider than the button itself.
        buttonWidth = context.getResources().getDimensionPixelSize(UiResourceIds.DimenIds.float_button_width)
                      + context.getResources().getDimensionPixelSize(UiResourceIds.DimenIds.sr_float_padding_right);
        initWindowManager(context);
        createWindows();
        active = true;
        // On a configuration change such as rotation, only a showing collapsed button is
        // repositioned; an open panel is left where it is.
        configReceiver = new ConfigReceiver() {
            @Override
            public void onConfigChanged() {
                if (floatWindow != null && isActive() && currentView == floatWindow) {
                    floatWindow.resetPosition();
                }
            }
        };
        context.getApplicationContext().registerReceiver(configReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    // 关闭悬浮框
    public void dismiss() {
        active = false;
        if (windowManager != null && currentView != null) {
            // The shadow is attached only while the panel shows, so it is removed only in that
            // case.
            if (currentView == mainWindow && shadowWindow != null) {
                windowManager.removeViewImmediate(shadowWindow);
            }
            windowManager.removeViewImmediate(currentView);
            currentView = null;
        }
        // The button and panel are dropped so the next show builds new ones, while the shadow
        // object is kept and reused.
        floatWindow = null;
        mainWindow = null;
        if (configReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(configReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
           configReceiver = null;
        }
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    private void initWindowManager(Context context) {
        // Only the application context is stored, so this long-lived singleton never holds on to
        // an Activity.
        context = context.getApplicationContext();
        this.context = context;
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (layoutParams == null) {
            // The shared params are set up once; later shows reuse the same object, and
            // createWindows then resets its size and position.
            layoutParams = Global.WIN_LAYOUT_PARAMS;
            // 设置参数
            Global.setDefaultParam(layoutParams);
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
    }

    public void setProgress(int p) {
        progress = p;
        applyProgress();
    }

    private void applyProgress() {
        if (mainWindow != null) {
            mainWindow.setProgress(progress);
        }
        if (floatWindow != null) {
            floatWindow.setProgress(progress);
        }
    }

    /**
     * The panel must be attached when this runs; collapseIfNeeded makes sure of that by checking
     * that the current view is not the button.
     */
    private void collapseToFloatWindow() {
        if (shadowWindow != null) {
            windowManager.removeViewImmediate(shadowWindow);
        }
        layoutParams.width = buttonWidth;
        layoutParams.height = buttonHeight;
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        layoutParams.x = dm.widthPixels - layoutParams.width;
        // This undoes the expand offset: with a 432 px panel and a 210 px button, y moves down by
        // (432 - 210) / 2 = 111, the amount onFloatClick moved it up.
        layoutParams.y +=  (mainWindow.getHeight() - layoutParams.height) / 2;
        windowManager.removeViewImmediate(mainWindow);
        // Cleared because the panel was just removed, so setCurrentView does not try to remove it
        // a second time.
        currentView  = null;
        setCurrentView(floatWindow);
    }

    public void collapseIfNeeded() {
        if (!active || windowManager == null) {
            return;
        }
        if (currentView == null) {
            return;
        }
        if (floatWindow == currentView) {
            return;
        }
        collapseToFloatWindow();
    }

    private void startCapture() {
        SRUISdkEntry.startScreenRecord(context);
        setProgress(0);
    }

    private void createWindows() {
        if (shadowWindow == null) {
            shadowWindow = new ShadowSRFloatWindow(context.getApplicationContext(), new ShadowSRFloatWindow.ShadowClickListener() {
                @Override
                public void onShadowClick() {
                    collapseToFloatWindow();
                }
            });
        }
        if (mainWindow == null) {
            mainWindow = new MainSRFloatWindow(context.getApplicationContext(), new MainSRFloatWindow.FloatActionListener() {
                @Override
                public void onStartRecord() {
                    // 开始录制
                    if(RecordHelper.getInstance().isRecording()){
                        // A recording already in progress is not restarted; only the notice is
                        // shown.
                        Toast.makeText(context,context.getString(UiResourceIds.ResourceIds.sr_record_prepareing),Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    startCapture();
                }

                @Override
                public void onMenuClick() {
                   collapseToFloatWindow();
                }

                @Override
                public void onOpenTools() {
                    // 展开工具箱
                    onMenuClick();
                    // This runs after onMenuClick has collapsed the panel to the button, and it
                    // toggles the tools window rather than only opening it.
                    showToolsWindow();
                }
            }, layoutParams);
        }
        if (floatWindow == null) {
            floatWindow = new FloatWindow(context.getApplicationContext(), new FloatWindow.FloatClickListener() {
                @Override
                public void onFloatClick() {
                    // 恢复显示
                    windowManager.removeViewImmediate(floatWindow);
                    currentView = null;
                    DisplayMetrics dm = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getRealMetrics(dm);
                    // The panel is a square of 40% of the real screen width, capped at 480 px:
                    // 1080 px gives min(432, 480) = 432, and 1440 px gives 480.
                    int panelSize = Math.min((int)(dm.widthPixels * 0.4f),480);
                    layoutParams.width = panelSize;
                    layoutParams.height = panelSize;
                    layoutParams.x = dm.widthPixels - panelSize;
                    // y moves up by half the size difference so the panel is centred on the
                    // button's middle, for example (432 - 210) / 2 = 111 px.
                    layoutParams.y -= (layoutParams.height - buttonHeight) / 2;
                    // The shadow gets its own full-screen params so MATCH_PARENT never touches the
                    // shared params of the panel; tapping the shadow collapses back to the button.
                    WindowManager.LayoutParams fullScreenParams = Global.createWindowParams();
                    fullScreenParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    fullScreenParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    windowManager.addView(shadowWindow, fullScreenParams);
                    setCurrentView(mainWindow);
                }
            }, layoutParams);
        }
        // Initial docking puts the window at the right edge with the button's bottom at
        // mid-height, for example y = 2340 / 2 - 210 = 960.
        layoutParams.width = buttonWidth;
        layoutParams.height = buttonHeight;
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        layoutParams.x = dm.widthPixels - layoutParams.width;
        layoutParams.y = dm.heightPixels / 2 - layoutParams.height;
        setCurrentView(floatWindow);
        active = true;
        // Pushes any state set before the windows existed onto the new windows.
        applyRecording();
        applyPaused();
        applyProgress();
    }

    private void showToolsWindow() {
         if (toolsWindow == null) {
             toolsWindow = new FloatToolsWindow(context, new FloatToolsWindow.ToolsListener() {
                 @Override
                 public void onShotToggled(boolean enabled) {
                    if (enabled) {
                        // A screenshot is taken only when shot is switched on, and it is written
                        // to a fresh path from StorageHelper.
                        String outFile = StorageHelper.newImagePath();
                        ScreenRecorder.takeScreenshot(context,outFile);
                    }
                 }

                 @Override
                 public void onPaintToggled(boolean enabled) {
                    if (enabled) {
                        showPaintWindow();
                    }
                 }

                 @Override
                 public void onClosed() {
                    // Dropping the reference makes the next call build a new tools window.
                    toolsWindow = null;
                 }
             });
         }
         if (toolsWindow.isShowing()) {
             toolsWindow.dismiss();
         } else {
             toolsWindow.show();
         }
    }

    private void showPaintWindow() {
        if (paintWindow == null) {
            paintWindow = new FloatPaintWindow(context, new FloatPaintWindow.DismissListener() {
                @Override
                public void onDismissed() {
                    paintWindow = null;
                }
            });
        }
        // A second call while the paint window is showing closes it.
        if (paintWindow.isShowing()) {
            paintWindow.dismiss();
        } else {
            paintWindow.show();
        }
    }

    public void hidePaintWindow() {
        if (paintWindow != null && paintWindow.isShowing()) {
            paintWindow.dismiss();
        }
    }

    /**
     * Any attached view is removed before the new one is added, so at most one of the button or
     * panel is attached, using the shared layoutParams as they stand at that moment.
     */
    private void setCurrentView(View view) {
         if (currentView != null && windowManager != null) {
             windowManager.removeViewImmediate(currentView);
             currentView = null;
         }
         currentView = view;
        if (windowManager != null) {
            windowManager.addView(currentView,layoutParams);
        }
    }

}
