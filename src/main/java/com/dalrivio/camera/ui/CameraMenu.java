package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

    /**
     * Shows or hides the label under the icon.
     */
    public void setTextVisible(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                getChildAt(i).setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    /**
     * @param resId the icon's drawable
     */
    public void setSrc(int resId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageView) {
                ((ImageView) getChildAt(i)).setImageResource(resId);
                return;
            }
        }
    }

    public void setMenuEnabled(boolean enabled) {
        setEnabled(enabled);
        setClickable(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
