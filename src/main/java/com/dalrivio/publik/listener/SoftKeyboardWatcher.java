/*
 * Detects the soft keyboard by comparing the window's visible frame with a root view height
 * snapshot on every global layout pass, and moves a target view to sit above the keyboard. The
 * constructor reads the root height, insets and available space once, and view heights read before
 * layout are 0. The instance must then be registered as a global layout listener to receive
 * passes. When more than 300 px of the root is hidden, the target is placed at a computed Y, an
 * optional view is hidden and the listener is told once. When the hidden part shrinks again, the
 * translation is reset and the listener is notified unless notification was disabled.
 */
package com.dalrivio.publik.listener;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.dalrivio.publik.R;

/**
 * 软键盘观察者
 */
public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Pixels of root height that must be hidden before the keyboard counts as shown; any smaller
     * gap is treated as hidden.
     */
    private final int keyboardThreshold = 300;
    private boolean keyboardShown = false;
    /**
     * 布局挂靠
     */
    private View anchorView;
    /**
     * 根视图高度
     */
    private int rootViewHeight;
    /**
     * 可视区域
     */
    private Rect visibleRect = new Rect();
    /**
     * 软键盘显示区域偏移量
     */
    private int offset = 0;
    /**
     * 移动默认底部偏移
     */
    private int baseHeight;
    /**
     * 上内边距
     */
    private int topInset;
    /**
     * 底部内边距
     */
    private int bottomInset;
    private Context context;
    /**
     * 输入容器
     */
    private View inputView;
    /**
     * Room above the target: the visible frame bottom (or frame height in fullscreen) minus the
     * target height, for example 1800 - 300 = 1500.
     */
    private int space = 0;
    /**
     * 目标视图
     */
    private View targetView;
    private KeyboardListener listener;
    /**
     * Gates only the hide notification; every newly detected show sets it back to true.
     */
    private boolean notifyEnabled = true;
    private Rect displayFrame = new Rect();
    //是否是全屏
    private boolean fullscreen = false;
    private View hiddenView;

    /**
     * 滚动监听器
     *
     * @param context         上下文
     * @param anchor          锚
     * @param target          目标视图
     * @param inputView       布局
     * @param hiddenView      软键盘弹出时隐藏的视图
     * @param baseHeight      默认偏移量
     * @param bottomInsetIews 未使用
     * @param fullscreen      是否全屏
     * @param listener        软键盘监听
     */
    public SoftKeyboardWatcher(Context context, @NonNull View anchor, @NonNull View target,
                               @NonNull View inputView, View hiddenView, int baseHeight,
                               RadioGroup bottomInsetIews, boolean fullscreen,
                               KeyboardListener listener) {
        this.context = context;
        this.baseHeight = baseHeight;
        anchorView = anchor;
        this.listener = listener;
        targetView = target;
        anchor.getGlobalVisibleRect(visibleRect);
        this.inputView = inputView;
        keyboardShown = false;
        // Both insets come from the same dimension resource, so the offset subtracts that size
        // twice.
        topInset = anchor.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        bottomInset =
                anchor.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        // The root height is fixed here, and later layouts measure the keyboard against this
        // snapshot.
        rootViewHeight = anchor.getRootView().getHeight();
        anchor.getWindowVisibleDisplayFrame(displayFrame);
        this.fullscreen = fullscreen;
        int height = target.getHeight();
        int top = fullscreen ? displayFrame.height() : displayFrame.bottom;
        space = top - height;
        this.hiddenView = hiddenView;
    }

    /**
     * 软键盘隐藏
     */
    private void onKeyboardHidden() {
        // The keyboardShown check makes repeated hidden layouts do nothing, so hiding is reported
        // once per show.
        if (targetView != null && keyboardShown) {
            // resetState only acts while keyboardShown is true, so it must run before the flag is
            // cleared below.
            resetState();
            notifyHidden();
            keyboardShown = false;
        }
    }

    private void notifyHidden() {
        if (notifyEnabled && listener != null) {
            listener.onKeyboardVisibilityChanged(false);
        }
    }

    public int getOffset() {
        return offset;
    }

    public int getAvailableSpace() {
        return space;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void restoreIfNeeded() {
        // Acts only when positive space was recorded, either by the constructor or by
        // setAvailableSpace.
        if (space > 0) {
            onKeyboardHidden();
        }
    }

    public void setAvailableSpace(int space) {
        this.space = space;
    }

    public void resetState() {
        if (keyboardShown) {
            // Clearing translationY returns the target to its laid-out position, undoing the setY
            // applied on show.
            targetView.setTranslationY(0f);
            keyboardShown = true;
        }
    }

    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    @Override
    public void onGlobalLayout() {
        anchorView.getWindowVisibleDisplayFrame(displayFrame);

        int top = fullscreen ? displayFrame.height() : displayFrame.bottom;
        int heightDiff = rootViewHeight - top;
        // For example, a root of 2000 and a frame bottom of 1200 give heightDiff 800, which
        // exceeds 300, so the keyboard counts as shown.
        if (heightDiff > keyboardThreshold) {
            int[] screenLocalLocation = new int[2];
            inputView.getLocationInWindow(screenLocalLocation);
            // Continuing the example with insets of 100 each: 2000 - 800 - 100 - 100 = 1000
            // becomes the target's Y.
            offset = rootViewHeight - heightDiff - topInset - bottomInset;

            if (hiddenView != null) {
                hiddenView.setVisibility(View.GONE);
            }
            // offset and hiddenView update on every shown layout, but the target moves and the
            // listener fires only on the first one.
            if (targetView != null && !keyboardShown) {
                keyboardShown = true;
                notifyEnabled = true;
                targetView.setY(offset);

                if (listener != null) {
                    listener.onKeyboardVisibilityChanged(true);
                }
            }
        } else {
            onKeyboardHidden();

        }
    }

}
