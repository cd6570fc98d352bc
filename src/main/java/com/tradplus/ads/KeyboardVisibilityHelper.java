/*
 * Watches the activity's content view on every global layout pass. It tells a KeyboardListener
 * whether the soft keyboard seems open, judged by how much of the root view's height the visible
 * window frame leaves out. attach builds a helper and sets the listener. The layout listener is
 * never removed, so it stays registered for the life of the view tree.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class KeyboardVisibilityHelper {

    private View contentView;
    private Rect visibleFrame = new Rect();
    private KeyboardListener listener;

    public interface KeyboardListener {
        void onKeyboardShown(int visibleHeight);
        void onKeyboardHidden();
    }

    public KeyboardVisibilityHelper(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this::checkKeyboardVisibility);
    }

    private void checkKeyboardVisibility() {
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = contentView.getRootView().getHeight();
        // More than 300 px hidden counts as shown. Example: root 2400 px and a visible frame of
        // 1500 px give 900, so onKeyboardShown(1500) is called. Callbacks repeat on every layout
        // pass, not only when the state changes.
        int keyboardHeight = screenHeight - visibleFrame.height();
        if (keyboardHeight > 300) {
            listener.onKeyboardShown(visibleFrame.height());
        } else {
            listener.onKeyboardHidden();
        }
    }

    public static void attach(Activity activity, KeyboardListener listener) {
        KeyboardVisibilityHelper helper = new KeyboardVisibilityHelper(activity);
        helper.setListener(listener);
    }

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }
}
