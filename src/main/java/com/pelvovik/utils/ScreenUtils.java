package com.pelvovik.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * What the screen shows over the app.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * @return whether the soft keyboard covers part of the window (more than a quarter of its
     * height is hidden below the visible frame)
     */
    public static boolean isKeyboardShown(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getRootView().getHeight();
        return height > 0 && height - visible.bottom > height / 4;
    }
}
