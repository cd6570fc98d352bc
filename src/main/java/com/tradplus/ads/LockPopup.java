package com.tradplus.ads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.alvaza.base.lib.utils.CoreUtils;
import com.pelvovik.R;
import com.pelvovik.ui.edit.EditDragMediaView;

/**
 * The editors' lock button: a popup above it with two switches, the clip frame's size and angle
 * locked against dragging (the drag view's own locks). The window dims while it shows.
 */
public class LockPopup {

    public void show(Activity activity, View anchor, EditDragMediaView dragView) {
        View root = LayoutInflater.from(activity).inflate(R.layout.popup_lock, null);
        CheckBox size = root.findViewById(R.id.cb_size);
        CheckBox angle = root.findViewById(R.id.cb_angle);
        size.setChecked(dragView.isLockSize());
        angle.setChecked(dragView.isLockAngle());
        size.setOnCheckedChangeListener((button, checked) -> dragView.setLockSize(checked));
        angle.setOnCheckedChangeListener((button, checked) -> dragView.setLockAngle(checked));

        PopupWindow popup = new PopupWindow(root, CoreUtils.dip2px(activity, 140), CoreUtils.dip2px(activity, 120), true);
        popup.setAnimationStyle(R.style.vemultitrack_popup);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        Window window = activity.getWindow();
        setAlpha(window, 0.6f);
        popup.setOnDismissListener(() -> setAlpha(window, 1f));
        // Above the button, its right edge on the button's.
        popup.showAsDropDown(anchor, anchor.getWidth() - CoreUtils.dip2px(activity, 140),
                -anchor.getHeight() - CoreUtils.dip2px(activity, 120));
    }

    private static void setAlpha(Window window, float alpha) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }
}
