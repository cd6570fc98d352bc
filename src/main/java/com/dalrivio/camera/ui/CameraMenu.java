package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * One entry of the camera's side menu (icon and label from the layout). A disabled menu is
 * dimmed and ignores clicks.
 */
public class CameraMenu extends LinearLayout {

    public CameraMenu(Context context) {
        this(context, null);
    }

    public CameraMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void setMenuEnabled(boolean enabled) {
        setEnabled(enabled);
        setClickable(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
