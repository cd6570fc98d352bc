/*
 * Shows one tip popup at a time next to an anchor view. showPopup first adds the inflated content,
 * invisible, to the anchor's root view so it gets laid out, then posts a ShowPopupTask to run 500
 * ms later. The task reads the measured size from AutoView, moves the content into a focusable
 * PopupWindow and places it below or above the anchor. The static popupWindow and pendingTask
 * fields hold the shown window and the queued task, and dismiss clears both.
 */
package com.dalrivio.publik.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalrivio.publik.R;

public class TipPopupHelper {
    private static PopupWindow popupWindow;
    private static ShowPopupTask pendingTask;
    /**
     * Bound to the main looper, so the delayed task runs on the UI thread, where views may be
     * changed.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * @param anchor        控件
     * @param upOrDown      true 显示在控件下方，false 显示在上方
     * @param leftOrRight   传给 AutoView.setUpOrDown
     * @param anchorMode    传给 AutoView.setUpOrDown
     * @param useOffset     true 按 locationRatio 水平偏移，false 与控件右侧对齐
     * @param locationRatio 水平偏移（像素），±0.5 表示相对控件居中
     * @param clickCallback 窗体点击或关闭时回调
     * @param screenWidth   传给 AutoView.setUpOrDown
     * @param widthScale    传给 AutoView.setUpOrDown
     */
    public static void show(View anchor, boolean upOrDown, boolean leftOrRight, int anchorMode, boolean useOffset, double locationRatio, ClickCallback clickCallback, int screenWidth, double widthScale) {
        // Passes center as true, so in the below-anchor branch a pixel offset other than ±0.5
        // places the popup's middle, not its left edge.
        showPopup(anchor, upOrDown, leftOrRight, anchorMode, useOffset, locationRatio, clickCallback, screenWidth, widthScale, true);
    }

    public static void dismiss() {
        // Cancels a task that is still waiting and takes its invisible content back out of the
        // root view, so no hidden view is left behind.
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask.parent.removeView(pendingTask.popupView);
            pendingTask = null;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private static void showPopup(View anchor, final boolean upOrDown, boolean leftOrRight, int anchorMode, boolean useOffset, double locationRatio, final ClickCallback clickCallback, int screenWidth, double widthScale, boolean center) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            View top = anchor.getRootView();
            if (top instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup) top;
                View popView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.vepub_popwind_layout, null);
                final AutoView autoViewDrag = popView.findViewById(R.id.auto_listview_drag);

                autoViewDrag.setUpOrDown(upOrDown, anchorMode, screenWidth, leftOrRight, widthScale);
                // 先隐藏加入布局，待测量后再显示为弹窗
                popView.setVisibility(View.INVISIBLE);
                viewGroup.addView(popView);

                // This is called after addView because it removes the old pending task's view, and
                // pendingTask still points to the old task until the next line.
                dismiss();
                pendingTask = new ShowPopupTask(viewGroup, popView, autoViewDrag, clickCallback, anchor, upOrDown, anchorMode, useOffset, locationRatio, center);
                handler.removeCallbacks(pendingTask);
                // The delay gives the invisible view time to be laid out before its size is read.
                handler.postDelayed(pendingTask, 500);

            }
        }
    }

    public interface ClickCallback {
        void onClick();
    }

    static class ShowPopupTask implements Runnable {
        private ViewGroup parent;
        private View popupView;
        private AutoView autoView;
        private ClickCallback listener;
        private View anchor;
        private boolean alignEnd;
        private double offsetRatio;
        private int touchMode;
        private boolean useOffset;
        private boolean centerOffset;

        public ShowPopupTask(ViewGroup parent, View popupView, AutoView autoView, ClickCallback listener, View anchor, boolean alignEnd, int touchMode, boolean useOffset, double offsetRatio, boolean centerOffset) {
            this.parent = parent;
            this.popupView = popupView;
            this.autoView = autoView;
            this.listener = listener;
            this.anchor = anchor;
            this.alignEnd = alignEnd;
            this.touchMode = touchMode;
            this.useOffset = useOffset;
            this.offsetRatio = offsetRatio;
            this.centerOffset = centerOffset;
        }

        @Override
        public void run() {
            int[] wh = autoView.getPopupSize();
            // The content must leave the root view before the PopupWindow can take it as its
            // content view.
            parent.removeView(popupView);
            popupView.setVisibility(View.VISIBLE);

            popupWindow = new PopupWindow(popupView, wh[0], wh[1], true);
            // 设置后popupWindow就可以获得响应
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
            // On a dismiss not started by the touch handler below, this clears the static state
            // and then calls the callback.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    TipPopupHelper.dismiss();
                    listener.onClick();
                }
            });

            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupWindow != null) {
                        // The dismiss listener is removed first so that the dismiss() below does
                        // not call listener.onClick a second time; returning false leaves the
                        // touch unconsumed.
                        popupWindow.setOnDismissListener(null);
                    }
                    listener.onClick();
                    TipPopupHelper.dismiss();
                    return false;
                }
            });
            try {
                if (alignEnd) {
                    if (useOffset) {
                        double offsetX = offsetRatio;
                        // ±0.5 means centering, not pixels: with a 200-pixel popup and a 100-pixel
                        // anchor, the integer math gives -50, so the popup's middle lines up with
                        // the anchor's.
                        if (Math.abs(offsetX) == 0.5) {
                            offsetX = -(wh[0] - anchor.getWidth()) / 2;
                        }
                        if (centerOffset && Math.abs(offsetRatio) != 0.5) {
                            // Otherwise offsetX is a pixel shift from the anchor's left, minus
                            // half the popup width: an offset of 80 with a 200-pixel popup gives
                            // -20.
                            popupWindow.showAsDropDown(anchor, (int) offsetX - wh[0] / 2, 0);
                        } else {
                            popupWindow.showAsDropDown(anchor, (int) offsetX, 0);
                        }
                    } else {
                        // Right edges line up: a 100-pixel anchor and a 200-pixel popup give -100.
                        popupWindow.showAsDropDown(anchor, anchor.getWidth() - wh[0], 0);
                    }
                } else {
                    if (useOffset) {
                        double offsetX = offsetRatio;
                        if (Math.abs(offsetX) == 0.5) {
                            offsetX = -(wh[0] - anchor.getWidth()) / 2;
                        }
                        // A y offset of -(popup height + anchor height) moves the drop-down
                        // position from below the anchor to just above it.
                        popupWindow.showAsDropDown(anchor, (int) offsetX, -(wh[1] + anchor.getHeight()));
                    } else {
                        popupWindow.showAsDropDown(anchor, anchor.getWidth() - wh[0], -(wh[1] + anchor.getHeight()));
                    }
                }
            } catch (Exception e) {
                // 弹窗无法显示时忽略
            }
        }
    }
}
